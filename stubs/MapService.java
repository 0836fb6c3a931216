// Stand-in for the map service's web server (the product's domain), for trying the applet on this
// machine: serves the JNLP, the built jar, the map, the sprites and a widget's stored places and
// live feed, reading its files on every request. Run from the project's root as
// `java stubs/MapService.java PORT` (0 for a free one); it prints the port it listens on.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapService {
    static final Map<String, Integer> visits = new HashMap<>();

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", MapService::handle);
        server.start();
        System.out.println(server.getAddress().getPort());
    }

    static void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
            byte[] body = null;
            if (path.equals("/c.php") || path.equals("/h.php") || path.equals("/l.php")) {
                File file = new File("stubs/widgets", query.get("i") + ".tsv");
                if (file.isFile()) body = widget(path, query, Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            } else {
                File file = path.equals("/lens.jar") ? new File("target/lens.jar") : new File("stubs/www", path);
                if (file.isFile()) body = Files.readAllBytes(file.toPath());
            }
            boolean head = exchange.getRequestMethod().equals("HEAD");
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, head ? -1 : body.length);
                if (!head) try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        exchange.close();
    }

    // A widget file: its settings line, then a place a line, "x y" in pixels on a 1024x512 map and
    // optionally "name region icon", tab-separated.
    static synchronized String widget(String path, Map<String, String> query, List<String> lines) {
        String id = query.get("i");
        if (path.equals("/h.php")) visits.merge(id, 1, Integer::sum);
        StringBuilder out = new StringBuilder();
        if (path.equals("/l.php")) {
            int version = Integer.parseInt(query.get("v"), 36);
            out.append("OK\n").append(Integer.toString(lines.size() - 1, 36)).append("\n1\n").append(visits.getOrDefault(id, 0)).append('\n');
            for (int n = version + 1; n < lines.size(); n++) {
                String[] f = lines.get(n).split("\t");
                out.append(f[0]).append('\t').append(f[1]);
                if (f.length == 5) out.append('\t').append(n).append('\t').append(f[2]).append('\t').append(f[3]).append('\t').append(f[4]);
                out.append('\n');
            }
        } else {
            out.append(lines.get(0)).append('\n');
            for (int n = 1; n < lines.size(); n++) {
                String[] f = lines.get(n).split("\t");
                out.append(Float.parseFloat(f[0]) / 1024F).append('\t').append(Float.parseFloat(f[1]) / 512F);
                if (f.length == 5) out.append('\t').append(f[3]).append('\t').append(f[2]).append('\t').append(f[4]);
                out.append('\n');
            }
        }
        return out.toString();
    }
}
