// Stand-in for the other-apps server, which is the app maker's and can't be had here: a small
// HTTP server on this machine. GET /apps?category=NAME answers the JSON array that the exit
// screen reads (app_name, url, app_img) for that category's apps in apps.tsv beside this file;
// GET /icons/FILE serves the icon files that apps.tsv names.
// Start: java stubs/server/OtherAppsServer.java [port, default 8080] [data folder, default stubs/server]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class OtherAppsServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File folder = new File(args.length > 1 ? args[1] : "stubs/server");
        System.out.println("Other-apps server on http://localhost:" + start(port, folder).getAddress().getPort() + "/apps");
    }

    /**
     * Starts the server on the loopback address; port 0 takes a free port.
     */
    public static HttpServer start(int port, final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/apps", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String category = parameter(exchange.getRequestURI().getRawQuery(), "category");
                String iconBase = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/icons/";
                StringBuilder json = new StringBuilder("[");
                for (String line : Files.readAllLines(new File(folder, "apps.tsv").toPath(), StandardCharsets.UTF_8)) {
                    // category, app name, app URL, icon file
                    String[] fields = line.split("\t");
                    if (fields.length == 4 && fields[0].equals(category)) {
                        json.append(json.length() > 1 ? "," : "")
                                .append("{\"app_name\":").append(quote(fields[1]))
                                .append(",\"url\":").append(quote(fields[2]))
                                .append(",\"app_img\":").append(quote(iconBase + fields[3])).append("}");
                    }
                }
                send(exchange, 200, "application/json", json.append("]").toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/icons/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/icons/".length());
                File icon = new File(new File(folder, "icons"), name);
                if (name.contains("/") || name.contains("..") || !icon.isFile()) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "image/png", Files.readAllBytes(icon.toPath()));
                }
            }
        });
        server.start();
        return server;
    }

    private static String parameter(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return java.net.URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
