// Stand-in for Media3's Player.PositionInfo.
package u0;

public final class m0_2 {
    public final long positionMs;

    public m0_2(long positionMs) {
        this.positionMs = positionMs;
    }
}
