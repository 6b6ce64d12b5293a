/*
 * Stand-in for the more-games ads server, which can't be had here. It serves one data folder on
 * loopback:
 *   POST ty=version_code  -> "versionCode=" + the text of <folder>/version_code
 *   POST ty=<list>        -> the "name;package;" lines of <folder>/<list>.txt, or NONE
 *   GET  /images/<name>   -> the file <folder>/images/<name>
 * Run: java stubs/ads-server/adsserver/AdsServer.java <port> <folder>, then point ArbMoreOnline.url1 at
 * http://127.0.0.1:<port>/index.php
 */
package adsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AdsServer {
    private final HttpServer server;
    private final File folder;

    public AdsServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        byte[] body;
        int status = 200;
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/images/")) {
            File image = new File(folder, "images/" + new File(path).getName());
            body = image.isFile() ? Files.readAllBytes(image.toPath()) : new byte[0];
            status = image.isFile() ? 200 : 404;
        } else {
            String list = "";
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
                if (pair.startsWith("ty="))
                    list = new File(URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8)).getName();
            File file = new File(folder, list.equals("version_code") ? list : list + ".txt");
            String text = file.isFile() ? Files.readString(file.toPath()).trim() : "";
            if (list.equals("version_code"))
                text = "versionCode=" + text;
            else if (text.isEmpty())
                text = "NONE";
            body = (text + "\n").getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        AdsServer server = new AdsServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("ads server on http://127.0.0.1:" + server.getPort() + "/index.php");
    }
}
