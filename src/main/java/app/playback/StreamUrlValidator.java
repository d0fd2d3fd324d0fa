/*
 * Decides whether a playback URL may be streamed. It checks length, URI syntax, scheme, host,
 * port, path and query parameters in that order and returns a denied result at the first failure.
 * The path selects one of five route kinds, each with its own required parameters, and syntax or
 * percent-decoding errors are caught and turned into denials.
 */
package app.playback;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class StreamUrlValidator {
    /**
     * Each route is accepted with or without a .php suffix.
     */
    public static final Set<String> trackPaths = unmodifiableSetOf("/audio-stream", "/audio-stream.php");
    public static final Set<String> podcastPaths = unmodifiableSetOf("/podcast-audio-stream", "/podcast-audio-stream.php");
    public static final Set<String> trackStreamPaths = unmodifiableSetOf("/api/mobile/v1/stream/track", "/api/mobile/v1/stream/track.php");
    public static final Set<String> podcastStreamPaths = unmodifiableSetOf("/api/mobile/v1/stream/podcast", "/api/mobile/v1/stream/podcast.php");
    public static final Set<String> adStreamPaths = unmodifiableSetOf("/api/mobile/v1/stream/ad", "/api/mobile/v1/stream/ad.php");
    public static final Set<String> allowedPlacements = unmodifiableSetOf("music", "podcast", "podcast_cta");

    public static Set<String> unmodifiableSetOf(String... elements) {
        Set<String> set = new HashSet<>(Arrays.asList(elements));
        return Collections.unmodifiableSet(set);
    }

    public static StreamAccess validateStreamUrl(String url) {
        String rawQuery;
        String decodedKey;
        String decodedValue;
        if (url.trim().isEmpty() || url.length() > 8192) {
            return StreamAccess.denied();
        }
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            return StreamAccess.denied();
        }
        // Only absolute https URLs to the one allowed host are accepted, on the default port or
        // explicit 443, with no user info and no fragment; e.g. port 8443 or a #fragment is
        // denied.
        if (uri.isOpaque() || !"https".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null || !"stream-host.example".equalsIgnoreCase(uri.getHost()) || (uri.getPort() != -1 && uri.getPort() != 443) || uri.getUserInfo() != null || uri.getFragment() != null) {
            return StreamAccess.denied();
        }
        String path = uri.getRawPath();
        // Percent-encoded paths are not accepted
        if (path == null || path.isEmpty() || path.indexOf('%') >= 0) {
            path = "";
        } else {
            // Trailing slashes are stripped but a lone "/" is kept, so "/audio-stream//" matches
            // "/audio-stream".
            int end = path.length();
            while (end > 1 && path.charAt(end - 1) == '/') {
                end -= 1;
            }
            path = path.substring(0, end);
        }
        // Kinds 2 and 3 are the plain track and podcast paths, 4 and 5 the mobile track and
        // podcast streams, 6 ads, and 1 means no match, which includes a path emptied above.
        int pathType = trackPaths.contains(path) ? 2 : podcastPaths.contains(path) ? 3 : trackStreamPaths.contains(path) ? 4 : podcastStreamPaths.contains(path) ? 5 : adStreamPaths.contains(path) ? 6 : 1;
        if (pathType == 1 || (rawQuery = uri.getRawQuery()) == null || rawQuery.isEmpty()) {
            return StreamAccess.denied();
        }
        Map<String, String> params = new HashMap<>();
        try {
            // The -1 limit keeps empty pieces, so a trailing "&" yields an empty pair that has no
            // "=" and is denied.
            for (String pair : rawQuery.split("&", -1)) {
                int separator = pair.indexOf('=');
                // A pair with no "=" or an empty name is denied; a value may contain further "="
                // signs.
                if (separator <= 0) {
                    return StreamAccess.denied();
                }
                // URLDecoder turns "+" into a space, and a malformed escape such as "%G1" throws
                // IllegalArgumentException, which is caught below.
                decodedKey = URLDecoder.decode(pair.substring(0, separator), StandardCharsets.UTF_8.name());
                decodedValue = URLDecoder.decode(pair.substring(separator + 1), StandardCharsets.UTF_8.name());
                // Blank, oversized or repeated parameters reject the whole URL
                if (decodedKey.trim().isEmpty() || decodedValue.trim().isEmpty() || decodedValue.length() > 4096 || params.putIfAbsent(decodedKey, decodedValue) != null) {
                    return StreamAccess.denied();
                }
            }
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return StreamAccess.denied();
        }
        Map<String, String> query = Collections.unmodifiableMap(params);
        // Values are already non-blank here, so this enforces only that exp, playback_key and sig
        // are present on every route.
        for (String name : new String[]{"exp", "playback_key", "sig"}) {
            String value = query.get(name);
            if (value == null || value.trim().isEmpty()) {
                return StreamAccess.denied();
            }
        }
        // Ads need no id but need mobile_app=1, an ad_key of 1 to 80 letters, digits, "_" or "-",
        // and an allowed placement; e.g. ad_key=a_1&placement=music passes.
        if (pathType == 6) {
            String adKey = query.getOrDefault("ad_key", "");
            String placement = query.getOrDefault("placement", "");
            if ("1".equals(query.get("mobile_app")) && adKey.matches("[A-Za-z0-9_-]{1,80}") && allowedPlacements.contains(placement)) {
                return new StreamAccess(true);
            }
            return StreamAccess.denied();
        }
        String id = query.get("id");
        if (id == null || id.trim().isEmpty()) {
            return StreamAccess.denied();
        }
        // Plain track and podcast paths pass with an id alone; mobile stream routes also need
        // mobile_app equal to exactly "1".
        switch (pathType) {
            case 1:
            case 2:
            case 3:
                break;
            case 4:
            case 5:
            case 6:
                if (!"1".equals(query.get("mobile_app"))) {
                    return StreamAccess.denied();
                }
                return new StreamAccess(true);
            default:
                throw null;
        }
        return new StreamAccess(true);
    }
}
