// Stand-in for Media3's MediaItem: the parts the plugin builds; the player reads localConfiguration.
package u0;

public final class z_2 {
    public final w_2 localConfiguration;

    public z_2(String mediaId, t_2 clippingConfiguration, w_2 localConfiguration, v_2 liveConfiguration, c0_2 mediaMetadata, x requestMetadata) {
        this.localConfiguration = localConfiguration;
    }
}
