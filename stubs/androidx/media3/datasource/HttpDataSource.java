// Stand-in for Media3's HttpDataSource: only its RequestProperties, the headers and their snapshot.
package androidx.media3.datasource;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class HttpDataSource {
    public static final class RequestProperties {
        public final Map<String, String> requestProperties = new HashMap<>();
        public Map<String, String> requestPropertiesSnapshot;

        public synchronized Map<String, String> getSnapshot() {
            // Kept once built; Media3's setters discard it on change.
            if (requestPropertiesSnapshot == null) {
                requestPropertiesSnapshot = Collections.unmodifiableMap(new HashMap<>(requestProperties));
            }
            return requestPropertiesSnapshot;
        }
    }
}
