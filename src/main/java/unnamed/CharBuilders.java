package unnamed;

public final class CharBuilders {
    public static java.lang.StringBuilder newBuilderWithChar(char c) {
        return new StringBuilder().append(c);
    }
}
