// Stand-in for Media3's Timeline: one item, or none. p() is isEmpty.
package u0;

public final class Timeline {
    public final z_2 item;

    public Timeline(z_2 item) {
        this.item = item;
    }

    public boolean p() {
        return item == null;
    }
}
