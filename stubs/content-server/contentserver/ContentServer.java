/*
 * A stand-in for the app's content server, which can't be had here. It serves a folder on the
 * loopback address under <base> = http://<host>/mynameparallaxwallpapers/:
 * - <base>api?action=getmyname&category=<c> (WallpaperService.fetchWallpapers): the JSON list that
 *   WallpaperListFragment reads, [{"folder_name": "03", "data": ["<base>wallpaper/<c>/03/a.webp",
 *   ...]}], one entry per subfolder of <folder>/wallpaper/<c>/ (404 when that folder is missing);
 * - <base>wallpaper/<c>/<name>/<file>: the files themselves.
 * Run: java stubs/content-server/contentserver/ContentServer.java <folder> <port>
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class ContentServer {
    static final String PATH = "/mynameparallaxwallpapers/";

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        InetSocketAddress address = server.getAddress();
        System.out.println("Serving " + args[0] + " at http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + PATH);
    }

    /**
     * Serves folder on the loopback address at port (0 takes a free one); stop(0) ends it.
     */
    public static HttpServer start(File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, exchange -> {
            try {
                handle(folder, exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(File folder, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PATH.length());
        byte[] body = null;
        if (path.equals("api")) {
            String category = null;
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("category="))
                    category = URLDecoder.decode(pair.substring(9), StandardCharsets.UTF_8);
            }
            File dir = inside(folder, "wallpaper/" + category);
            if (dir != null && dir.isDirectory()) {
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + PATH + "wallpaper/" + category + "/";
                body = list(dir, base).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
        } else {
            File file = inside(folder, path);
            if (file != null && file.isFile())
                body = Files.readAllBytes(file.toPath());
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    /**
     * One entry per subfolder of dir, listing the urls of its files, both sorted by name.
     */
    private static String list(File dir, String base) {
        StringBuilder json = new StringBuilder("[");
        File[] folders = dir.listFiles(File::isDirectory);
        Arrays.sort(folders);
        for (File item : folders) {
            json.append(json.length() > 1 ? "," : "").append("{\"folder_name\":").append(quote(item.getName())).append(",\"data\":[");
            File[] files = item.listFiles(File::isFile);
            Arrays.sort(files);
            for (int i = 0; i < files.length; i++)
                json.append(i > 0 ? "," : "").append(quote(base + item.getName() + "/" + files[i].getName()));
            json.append("]}");
        }
        return json.append("]").toString();
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * The file at path below folder, or null when path leads outside it.
     */
    private static File inside(File folder, String path) throws IOException {
        File file = new File(folder, path);
        return file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator) ? file : null;
    }
}
