// Stand-in for Media3's Player.Commands: a.a holds the available commands (5 = seek in item).
package u0;

import android.util.SparseBooleanArray;

public final class Commands {
    public static final class FlagSet {
        public final SparseBooleanArray a = new SparseBooleanArray();
    }

    public final FlagSet a = new FlagSet();
}
