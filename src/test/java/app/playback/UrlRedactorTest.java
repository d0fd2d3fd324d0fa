/*
 * Each case pins one redaction rule; the expected strings show the exact marker that replaces
 * whatever is hidden.
 */
package app.playback;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** What the redactor hides before a message leaves the app. */
public class UrlRedactorTest {
    @Test
    public void secretsAreRedactedInOrder() {
        // One marker form per case: a name followed by =[redacted], a stream path, a whole URL,
        // and a token value. Runs of whitespace collapse to one space, with the ends trimmed.
        assertEquals("Cookie=[redacted]; path", UrlRedactor.redact("Cookie: sid=abc; path"));
        assertEquals("GET /[redacted-stream-url] failed", UrlRedactor.redact("GET /audio-stream.php?id=1&sig=x failed"));
        assertEquals("at [redacted-url] now", UrlRedactor.redact("at https://stream-host.example/audio-stream?sig=x now"));
        assertEquals("bad ?token=[redacted]&x=1", UrlRedactor.redact("bad ?token=abc&x=1"));
        assertEquals("a b", UrlRedactor.redact(" a \n  b "));
    }

    @Test
    public void blankIsEmptyAndLongTextIsCapped() {
        assertEquals("", UrlRedactor.redact(null));
        assertEquals("", UrlRedactor.redact("  "));
        String capped = UrlRedactor.redact("x".repeat(300));
        // 300 characters come back as 237 of them plus "...", 240 in all.
        assertEquals(240, capped.length());
        assertEquals("x".repeat(237) + "...", capped);
    }
}
