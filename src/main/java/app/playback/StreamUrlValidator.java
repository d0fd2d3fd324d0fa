package app.playback;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Allow-list check for stream URLs: https to one fixed host, port absent or 443, no user info or
 * fragment, a known path and a strictly formed query.
 */
public abstract class StreamUrlValidator {
    public static final Set trackPaths = unmodifiableSetOf("/audio-stream", "/audio-stream.php");
    public static final Set podcastPaths = unmodifiableSetOf("/podcast-audio-stream", "/podcast-audio-stream.php");
    public static final Set trackStreamPaths = unmodifiableSetOf("/api/mobile/v1/stream/track", "/api/mobile/v1/stream/track.php");
    public static final Set podcastStreamPaths = unmodifiableSetOf("/api/mobile/v1/stream/podcast", "/api/mobile/v1/stream/podcast.php");
    public static final Set adStreamPaths = unmodifiableSetOf("/api/mobile/v1/stream/ad", "/api/mobile/v1/stream/ad.php");
    public static final Set allowedPlacements = unmodifiableSetOf("music", "podcast", "podcast_cta");

    public static Set unmodifiableSetOf(String... elements) {
        Set set = new HashSet(Arrays.asList(elements));
        return Collections.unmodifiableSet(set);
    }

    public static StreamAccess validateStreamUrl(String url) {
        String rawQuery;
        String decodedKey;
        String decodedValue;
        // The url must not be null. Blank input or input over 8192 chars is denied before parsing.
        if (url.trim().isEmpty() || url.length() > 8192) {
            return StreamAccess.denied();
        }
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            return StreamAccess.denied();
        }
        if (uri.isOpaque() || !"https".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null || !"stream-host.example".equalsIgnoreCase(uri.getHost()) || (uri.getPort() != -1 && uri.getPort() != 443) || uri.getUserInfo() != null || uri.getFragment() != null) {
            return StreamAccess.denied();
        }
        // Trailing slashes are trimmed but at least one character is kept, so "/audio-stream//"
        // matches and "/" stays "/". An empty or percent-encoded path becomes "" and maps to type
        // 1.
        String host = uri.getRawPath();
        // 37 is '%': percent-encoded paths are not accepted
        if (host == null || host.isEmpty() || host.indexOf(37) >= 0) {
            host = "";
        } else {
            int start = 0;
            int end = host.length();
            while (end > start + 1 && host.charAt(end - 1) == '/') {
                end -= 1;
            }
            host = host.substring(start, end);
        }
        // Type 1 means unknown path. Types 2 and 3 are the plain track and podcast paths. Types 4
        // to 6 are the /api/mobile/v1/stream paths.
        int pathType = (trackPaths.contains(host)) ? 2 : podcastPaths.contains(host) ? 3 : trackStreamPaths.contains(host) ? 4 : podcastStreamPaths.contains(host) ? 5 : adStreamPaths.contains(host) ? 6 : 1;
        if (pathType == 1 || (rawQuery = uri.getRawQuery()) == null || rawQuery.isEmpty()) {
            return StreamAccess.denied();
        }
        Map params = new HashMap();
        try {
            // Splitting with limit -1 keeps empty pairs, so "a=1&&b=2" or a trailing "&" gives an
            // empty pair that fails the separator check.
            for (String pair : rawQuery.split("&", -1)) {
                int separator = pair.indexOf('=');
                // A pair with no '=' or with an empty key such as "=x" is denied.
                if (separator <= 0) {
                    return StreamAccess.denied();
                }
                Charset utf8 = StandardCharsets.UTF_8;
                // URLDecoder turns '+' into a space and throws IllegalArgumentException on
                // malformed escapes, which is caught below.
                decodedKey = URLDecoder.decode(pair.substring(0, separator), utf8.name());
                decodedValue = URLDecoder.decode(pair.substring(separator + 1), utf8.name());
                // Blank, oversized or repeated parameters reject the whole URL
                if (decodedKey.trim().isEmpty() || decodedValue.trim().isEmpty() || decodedValue.length() > 4096 || params.putIfAbsent(decodedKey, decodedValue) != null) {
                    return StreamAccess.denied();
                }
            }
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return StreamAccess.denied();
        }
        Map query = Collections.unmodifiableMap(params);
        // exp, playback_key and sig are required on every path type.
        for (String name : new String[]{"exp", "playback_key", "sig"}) {
            String str = (String) query.get(name);
            if (str == null || str.trim().isEmpty()) {
                return StreamAccess.denied();
            }
        }
        // Ad paths need no id. They need mobile_app=1, an ad_key of 1 to 80 letters, digits, '_'
        // or '-', and a listed placement.
        if (pathType == 6) {
            String adKey = (String) query.getOrDefault("ad_key", "");
            String placement = (String) query.getOrDefault("placement", "");
            if ("1".equals(query.get("mobile_app")) && adKey.matches("[A-Za-z0-9_-]{1,80}") && allowedPlacements.contains(placement)) {
                return new StreamAccess(true);
            }
            return StreamAccess.denied();
        }
        // Every non-ad path requires a non-blank id.
        String id = (String) query.get((new String[]{"id"})[0]);
        if (id == null || id.trim().isEmpty()) {
            return StreamAccess.denied();
        }
        // Types 2 and 3 are allowed without mobile_app. Types 4 and 5 require mobile_app=1. Types
        // 1 and 6 have already returned before this point.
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
