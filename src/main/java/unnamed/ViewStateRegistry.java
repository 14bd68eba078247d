/*
 * One static map attaches state to views; weak keys let collected views drop out.
 */
package unnamed;

import android.view.View;

import java.util.WeakHashMap;

public final class ViewStateRegistry {
    public static final WeakHashMap<View, Object> viewStates = new WeakHashMap<>();
}
