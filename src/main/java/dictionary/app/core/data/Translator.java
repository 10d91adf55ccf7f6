/*
 * Sends a GET request with source and target codes and the URL-encoded text, then returns the
 * whole response body decoded as UTF-8, unchanged. The address is read from the property on every
 * call, so a change to it applies to the next translation.
 */
package dictionary.app.core.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Translates text through the translation service. Its address is the system property
 * translator.url, by default the translation stand-in on this machine.
 */
public class Translator {
    public static final String URL_PROPERTY = "translator.url";
    public static final String DEFAULT_URL = "http://localhost:8765/translate";

    /**
     * With englishSelected true the text is Indonesian and is translated to English, else the
     * other way round. Throws when the service can't be reached or answers with an error.
     */
    public String translate(boolean englishSelected, String text) throws IOException {
        // For example, true with "apa kabar" gives "?from=id&to=en&q=apa+kabar", since URLEncoder
        // turns a space into a plus.
        String query = "?from=" + (englishSelected ? "id" : "en") + "&to=" + (englishSelected ? "en" : "id")
                + "&q=" + URLEncoder.encode(text, "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty(URL_PROPERTY, DEFAULT_URL) + query).openConnection();
        try {
            // Every status other than 200, redirects included, becomes an IOException carrying the
            // code.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Translation failed: HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, which ends the loop. It returns 0 only
                // for an empty buffer, which this one never is.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs after both success and failure, releasing the connection.
            connection.disconnect();
        }
    }
}
