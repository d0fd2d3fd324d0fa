/*
 * Masks sensitive parts of free-form text: cookie and authorization values, stream URLs with
 * queries, any http(s) URL and leftover secret query parameters. It then collapses whitespace and
 * caps the length.
 */
package app.playback;

import java.util.regex.Pattern;

public abstract class UrlRedactor {
    public static final Pattern urlPattern;
    public static final Pattern streamUrlPattern;
    public static final Pattern secretParamPattern;
    public static final Pattern cookiePattern;
    public static final Pattern whitespacePattern;

    static {
        urlPattern = Pattern.compile("(?i)https?://[^\\s\\\"'<>]+");
        streamUrlPattern = Pattern.compile("(?i)(?:audio-stream(?:\\.php)?|podcast-audio-stream(?:\\.php)?|/api/mobile/v1/stream/[^?\\s]+)\\?[^\\s\\\"'<>]+");
        secretParamPattern = Pattern.compile("(?i)([?&](?:token|signature|expires|exp|sig|key|playback_key)=)[^\\s&\\\"'<>]+");
        cookiePattern = Pattern.compile("(?i)\\b(set-cookie|cookie|authorization)\\s*[:=]\\s*[^;\\r\\n]+");
        whitespacePattern = Pattern.compile("\\s+");
    }

    public static String redact(String str) {
        if (str == null || str.trim().isEmpty()) {
            return "";
        }
        // Header values run to the next ";" or line break and the name is kept, e.g. "Cookie: a=b;
        // c=d" becomes "Cookie=[redacted]; c=d".
        String withoutCookies = cookiePattern.matcher(str).replaceAll("$1=[redacted]");
        // Stream URLs are replaced before generic URLs, so stream paths written without a scheme
        // are caught too.
        String withoutStreamUrls = streamUrlPattern.matcher(withoutCookies).replaceAll("[redacted-stream-url]");
        String withoutUrls = urlPattern.matcher(withoutStreamUrls).replaceAll("[redacted-url]");
        // Secret parameters outside any URL, such as "?sig=abc" in plain text, are masked last,
        // keeping the parameter name.
        String withoutSecrets = secretParamPattern.matcher(withoutUrls).replaceAll("$1[redacted]");
        String redacted = whitespacePattern.matcher(withoutSecrets).replaceAll(" ").trim();
        // Longer text keeps its first 237 characters plus "...", exactly 240 in all.
        return redacted.length() > 240 ? redacted.substring(0, 237) + "..." : redacted;
    }
}
