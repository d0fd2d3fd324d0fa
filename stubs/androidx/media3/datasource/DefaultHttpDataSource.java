// Stand-in for Media3's DefaultHttpDataSource.Factory, with its request properties and user agent. It
// opens http(s) URIs with HttpURLConnection; a non-2xx answer is an IO failure.
package androidx.media3.datasource;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class DefaultHttpDataSource {
    /** An IO failure with Media3's error code: 2001 connection failed, 2004 bad HTTP status. */
    public static final class HttpFailure extends IOException {
        public final int errorCode;

        HttpFailure(int errorCode, String message, Throwable cause) {
            super(message, cause);
            this.errorCode = errorCode;
        }
    }

    public static final class Factory implements DataSourceFactory {
        public final HttpDataSource.RequestProperties defaultRequestProperties = new HttpDataSource.RequestProperties();
        public String userAgent;

        /**
         * Both arguments are ignored, so default connection timeouts apply; Media3's factory sets
         * timeouts and cross-protocol redirects through its own setters instead.
         */
        public Factory(int unusedTimeout, boolean unusedCrossProtocolRedirects) {}

        @Override
        public InputStream open(Uri uri, String cacheKey) throws IOException {
            HttpURLConnection connection;
            int status;
            try {
                connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                if (userAgent != null) connection.setRequestProperty("User-Agent", userAgent);
                for (Map.Entry<String, String> header : defaultRequestProperties.getSnapshot().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                status = connection.getResponseCode();
            } catch (IOException error) {
                throw new HttpFailure(2001, "Unable to connect to " + uri, error);
            }
            if (status < 200 || status > 299) {
                connection.disconnect();
                throw new HttpFailure(2004, "Response code: " + status + " for " + uri, null);
            }
            return connection.getInputStream();
        }
    }
}
