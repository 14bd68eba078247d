package unnamed;

/**
 * Gives the text kept under a key. No table ships with the project, so each key stands for
 * itself: the same key always gives the same text.
 */
public final class StringDecoder {
    public static String decode(long key) {
        // The key's decimal form, with its minus sign.
        return String.valueOf(key);
    }
}
