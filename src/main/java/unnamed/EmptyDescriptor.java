package unnamed;

public final class EmptyDescriptor extends BaseDescriptor {
}
