// Stand-in for Guava's Preconditions: t is checkState.
package g3;

public final class a_2 {
    private a_2() {}

    public static void t(boolean expression) {
        if (!expression) throw new IllegalStateException();
    }
}
