// Stand-in for Media3's MediaItem: the parts the plugin builds; the player reads localConfiguration.
package u0;

public final class z_2 {
    public final String mediaId;
    public final t_2 clippingConfiguration;
    public final w_2 localConfiguration;
    public final v_2 liveConfiguration;
    public final c0_2 mediaMetadata;
    public final x requestMetadata;

    public z_2(String mediaId, t_2 clippingConfiguration, w_2 localConfiguration, v_2 liveConfiguration, c0_2 mediaMetadata, x requestMetadata) {
        this.mediaId = mediaId;
        this.clippingConfiguration = clippingConfiguration;
        this.localConfiguration = localConfiguration;
        this.liveConfiguration = liveConfiguration;
        this.mediaMetadata = mediaMetadata;
        this.requestMetadata = requestMetadata;
    }
}
