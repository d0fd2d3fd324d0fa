// Stand-in for Media3's ExoPlayer.Builder: d media-source-factory supplier, j wake mode, k handle
// audio becoming noisy, x build called.
package d1;

import android.content.Context;

import java.util.function.Supplier;

public final class p_2 {
    public Supplier<?> d;
    public int j;
    public boolean k;
    public boolean x;

    public p_2(Context context) {}
}
