/*
 * Stand-in for the developer's home server, which can't be had here. The app's upload worker PUTs
 * its records (WaterSync.payload) to /water-api/v1/state with "Authorization: Bearer <key>", <key>
 * being the installation's random key of 64 hex digits. This server keeps the last body per key in
 * memory and gives it back on GET with the same key, so a run on this machine can see what arrived.
 * A missing or malformed key gets 401, a body that is not a JSON object with numbers "version" and
 * "revision" 400, a key with nothing stored 404. It logs neither keys nor records.
 *
 * Start: java stubs/WaterServer.java [PORT]   (no port, or 0, takes a free one; the address is printed)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WaterServer {
    private static final String PATH = "/water-api/v1/state";
    private static final Pattern KEY = Pattern.compile("Bearer ([0-9a-f]{64})");
    private static final Map<String, byte[]> states = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, WaterServer::handle);
        server.start();
        System.out.println("WaterServer on http://127.0.0.1:" + server.getAddress().getPort() + PATH);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String header = exchange.getRequestHeaders().getFirst("Authorization");
            Matcher key = KEY.matcher(header == null ? "" : header);
            if (!exchange.getRequestURI().getPath().equals(PATH)) {
                send(exchange, 404, null);
            } else if (!key.matches()) {
                send(exchange, 401, null);
            } else if (exchange.getRequestMethod().equals("PUT")) {
                byte[] body = exchange.getRequestBody().readAllBytes();
                boolean valid = isState(new String(body, StandardCharsets.UTF_8));
                if (valid) states.put(key.group(1), body);
                send(exchange, valid ? 204 : 400, null);
            } else if (exchange.getRequestMethod().equals("GET")) {
                byte[] state = states.get(key.group(1));
                send(exchange, state == null ? 404 : 200, state);
            } else {
                send(exchange, 405, null);
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        if (body != null) exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) exchange.getResponseBody().write(body);
    }

    private static boolean isState(String text) {
        try {
            Json json = new Json(text);
            Object value = json.value();
            json.space();
            return json.at == text.length() && value instanceof Map<?, ?> map
                    && map.get("version") instanceof Number && map.get("revision") instanceof Number;
        } catch (RuntimeException error) {
            return false;
        }
    }

    /** Reads JSON text: objects become maps keyed by the names as written, arrays lists, numbers Doubles. */
    private static final class Json {
        private static final Pattern STRING = Pattern.compile("\"((?:[^\"\\\\\\x00-\\x1f]|\\\\[\"\\\\/bfnrt]|\\\\u[0-9a-fA-F]{4})*)\"");
        private static final Pattern NUMBER = Pattern.compile("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?");
        private static final Pattern WORD = Pattern.compile("true|false|null");
        private final String text;
        private int at;

        Json(String text) {
            this.text = text;
        }

        Object value() {
            space();
            if (next('{')) {
                Map<String, Object> map = new HashMap<>();
                if (!next('}')) {
                    do {
                        space();
                        String name = token(STRING);
                        if (!next(':')) throw new IllegalArgumentException();
                        map.put(name.substring(1, name.length() - 1), value());
                    } while (next(','));
                    if (!next('}')) throw new IllegalArgumentException();
                }
                return map;
            }
            if (next('[')) {
                List<Object> list = new ArrayList<>();
                if (!next(']')) {
                    do list.add(value()); while (next(','));
                    if (!next(']')) throw new IllegalArgumentException();
                }
                return list;
            }
            if (at < text.length() && text.charAt(at) == '"') return token(STRING);
            if (at < text.length() && Character.isLetter(text.charAt(at))) return token(WORD);
            return Double.valueOf(token(NUMBER));
        }

        private String token(Pattern pattern) {
            Matcher matcher = pattern.matcher(text).region(at, text.length());
            if (!matcher.lookingAt()) throw new IllegalArgumentException();
            at = matcher.end();
            return matcher.group();
        }

        private boolean next(char c) {
            space();
            if (at >= text.length() || text.charAt(at) != c) return false;
            at++;
            return true;
        }

        void space() {
            while (at < text.length() && " \t\r\n".indexOf(text.charAt(at)) >= 0) at++;
        }
    }
}
