// Stand-in for Media3's Player.Listener: C isPlaying changed, d error, f position discontinuity
// (reason 1 = seek), u playback state changed.
package u0;

public interface l0_2 {
    default void C(boolean isPlaying) {}

    default void d(i0_2 error) {}

    default void f(int reason, m0_2 oldPosition, m0_2 newPosition) {}

    default void u(int playbackState) {}

    default void onAudioAttributesChanged(d_2 audioAttributes) {}
}
