// Stand-in for Media3's FlagSet: which flags are set.
package androidx.media3.common;

import android.util.SparseBooleanArray;

public final class FlagSet {
    public final SparseBooleanArray flags = new SparseBooleanArray();
}
