// Stand-in for Media3's AudioAttributes: only the value the plugin builds it from.
package u0;

public final class d_2 {
    public final int usage;

    public d_2(int usage) {
        this.usage = usage;
    }
}
