package themeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for the theme server (https://videos.example/getvideostatusfortest.php), which can't be
 * had. A POST to /getvideostatusfortest.php lists one post for each .mp4 in its folder, as
 * {"data":{"posts":[{"file_name":"<its URL>"}, ...]}}; a GET serves the folder's files with their
 * length, so that x.mp4, videothumb/x.mp4 and thumbs/x.jpg are found beside each other.
 * Run it with: java -cp target/classes themeserver.ThemeServer stubs/themes 8099
 */
public class ThemeServer {

    public static void main(String[] args) throws IOException {
        start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Theme server on http://127.0.0.1:" + args[1] + "/getvideostatusfortest.php");
    }

    /** Starts serving the folder on 127.0.0.1:port (0 picks a free port). */
    public static HttpServer start(final File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    String path = exchange.getRequestURI().getPath();
                    if (path.equals("/getvideostatusfortest.php") && exchange.getRequestMethod().equals("POST")) {
                        exchange.getRequestBody().readAllBytes();
                        send(exchange, 200, "application/json", posts(folder, exchange.getRequestHeaders().getFirst("Host")));
                        return;
                    }
                    File file = new File(folder, path).getCanonicalFile();
                    if (!file.isFile() || !file.getPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                        send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    send(exchange, 200, path.endsWith(".jpg") ? "image/jpeg" : "video/mp4", Files.readAllBytes(file.toPath()));
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return server;
    }

    private static byte[] posts(File folder, String host) {
        String[] names = folder.list();
        Arrays.sort(names);
        StringBuilder json = new StringBuilder("{\"data\":{\"posts\":[");
        for (String name : names) {
            if (!name.endsWith(".mp4")) continue;
            if (json.charAt(json.length() - 1) == '}') json.append(',');
            json.append("{\"file_name\":\"http://").append(host).append('/').append(name).append("\"}");
        }
        return json.append("]}}").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
