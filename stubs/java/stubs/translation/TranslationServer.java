// Stand-in for the online translation service that Translator asks, which can't be had here (see
// README). It translates word by word with the app's own word database, read through SQLite JDBC,
// and leaves a word it doesn't know as it is.
// GET /translate?from=en|id&to=en|id&q=text answers the translated text (text/plain, UTF-8).
// Run: java stubs.translation.TranslationServer [port] [database file]
package stubs.translation;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TranslationServer {
    public static final String DEFAULT_DATABASE = "src/main/assets/indonesian_database.sqlite";
    private static final String FIRST_TRANSLATION = "SELECT t.name FROM word w"
            + " JOIN translation tr ON tr.idWord = w.id JOIN word t ON t.id = tr.idTranslation"
            + " WHERE w.name = ? COLLATE NOCASE AND w.langId = ? ORDER BY tr.id LIMIT 1";
    private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}'-]+");

    private final Connection database;

    public TranslationServer(String databaseFile) throws SQLException {
        database = DriverManager.getConnection("jdbc:sqlite:" + databaseFile);
    }

    /** Serves /translate on the loopback address at port (0 picks a free one). */
    public HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/translate", this::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        int status = 200;
        String answer;
        String from = query.get("from");
        if (query.get("q") == null || !("en".equals(from) || "id".equals(from))) {
            status = 400;
            answer = "expected from=en|id and q";
        } else {
            try {
                answer = translate(query.get("q"), "en".equals(from) ? 1 : 0);
            } catch (SQLException e) {
                status = 500;
                answer = e.getMessage();
            }
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Replaces each word of text with its first translation from the language langId. */
    synchronized String translate(String text, int langId) throws SQLException {
        StringBuilder result = new StringBuilder();
        Matcher word = WORD.matcher(text);
        int last = 0;
        try (PreparedStatement statement = database.prepareStatement(FIRST_TRANSLATION)) {
            while (word.find()) {
                result.append(text, last, word.start());
                statement.setString(1, word.group());
                statement.setInt(2, langId);
                try (ResultSet row = statement.executeQuery()) {
                    result.append(row.next() ? row.getString(1) : word.group());
                }
                last = word.end();
            }
        }
        return result.append(text.substring(last)).toString();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        new TranslationServer(args.length > 1 ? args[1] : DEFAULT_DATABASE).start(port);
        System.out.println("Translation stand-in serving http://localhost:" + port + "/translate");
    }
}
