package unnamed;

import java.util.AbstractList;

/**
 * A list that can only be read; every change throws UnsupportedOperationException.
 */
public abstract class AbstractReadOnlyList<E> extends AbstractList<E> {
    public abstract int getSize();

    @Override
    public final int size() {
        return getSize();
    }
}
