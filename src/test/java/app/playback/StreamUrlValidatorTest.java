/*
 * Pins down which stream URLs the validator lets through, one group of rules per test, reading
 * only the allowed flag of the result.
 */
package app.playback;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The allow-list rules for signed stream URLs. */
public class StreamUrlValidatorTest {
    /**
     * The signing parameters every accepted URL here carries; they are added to each case so only
     * the part under test changes.
     */
    private static final String SIGNED = "exp=1&playback_key=k&sig=s";

    private static boolean allowed(String url) {
        return StreamUrlValidator.validateStreamUrl(url).allowed;
    }

    @Test
    public void onlyHttpsToTheStreamHostOnItsPort() {
        assertTrue(allowed("https://stream-host.example/audio-stream?id=7&" + SIGNED));
        assertTrue(allowed("https://STREAM-HOST.example:443/audio-stream?id=7&" + SIGNED));
        assertFalse(allowed("http://stream-host.example/audio-stream?id=7&" + SIGNED));
        assertFalse(allowed("https://other.example/audio-stream?id=7&" + SIGNED));
        assertFalse(allowed("https://stream-host.example:8443/audio-stream?id=7&" + SIGNED));
        assertFalse(allowed("https://user@stream-host.example/audio-stream?id=7&" + SIGNED));
        assertFalse(allowed("https://stream-host.example/audio-stream?id=7&" + SIGNED + "#f"));
        assertFalse(allowed(" "));
    }

    @Test
    public void knownPathTypesOnly() {
        // Extra slashes after a known path are still accepted, but a percent-encoded path is not
        // decoded into a match. The mobile track path is accepted with mobile_app=1.
        assertTrue(allowed("https://stream-host.example/podcast-audio-stream.php//?id=7&" + SIGNED));
        assertFalse(allowed("https://stream-host.example/other?id=7&" + SIGNED));
        assertFalse(allowed("https://stream-host.example/audio%2Dstream?id=7&" + SIGNED));
        assertTrue(allowed("https://stream-host.example/api/mobile/v1/stream/track?id=7&mobile_app=1&" + SIGNED));
        assertFalse(allowed("https://stream-host.example/api/mobile/v1/stream/podcast?id=7&" + SIGNED));
    }

    @Test
    public void queryMustBeStrictlyFormed() {
        assertFalse(allowed("https://stream-host.example/audio-stream"));
        assertFalse(allowed("https://stream-host.example/audio-stream?id=7&&" + SIGNED));
        assertFalse(allowed("https://stream-host.example/audio-stream?id=7&=x&" + SIGNED));
        assertFalse(allowed("https://stream-host.example/audio-stream?id=7&id=8&" + SIGNED));
        assertFalse(allowed("https://stream-host.example/audio-stream?id=+&" + SIGNED));
        assertFalse(allowed("https://stream-host.example/audio-stream?id=%zz&" + SIGNED));
    }

    @Test
    public void requiredAndAdParameters() {
        // Dropping sig or id rejects a stream URL. The ad path accepts ad_key spot_1 with
        // placement podcast_cta, but rejects placement radio, a dotted key, or a URL without
        // mobile_app=1.
        assertFalse(allowed("https://stream-host.example/audio-stream?id=7&exp=1&playback_key=k"));
        assertFalse(allowed("https://stream-host.example/audio-stream?" + SIGNED));
        String ad = "https://stream-host.example/api/mobile/v1/stream/ad?mobile_app=1&" + SIGNED;
        assertTrue(allowed(ad + "&ad_key=spot_1&placement=podcast_cta"));
        assertFalse(allowed(ad + "&ad_key=spot.1&placement=music"));
        assertFalse(allowed(ad + "&ad_key=spot_1&placement=radio"));
        assertFalse(allowed(ad.replace("mobile_app=1&", "") + "&ad_key=spot_1&placement=music"));
    }
}
