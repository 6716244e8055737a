// Stand-in for the game's servers (not rebuilt): a small local HTTP server for runs and tests.
// GET /cheat?... answers the cheat reply {"Code":0,"Message":"","Data":{"RomName","GameName","Cheat"}}
// with the text of the cheat file it is given; GET /AppDown/... sends the download file it is given.
// Anything else, or a file that is not there, gets 404.
package local.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StandInServer {

    private volatile File cheatFile;
    private volatile String romName;
    private volatile String gameName;
    private volatile File downloadFile;
    private HttpServer server;

    /** The cheat reply is built from this file ("C name#code", "D group" … "E" lines), read on each request. */
    public StandInServer setCheat(File cheatFile, String romName, String gameName) {
        this.cheatFile = cheatFile;
        this.romName = romName;
        this.gameName = gameName;
        return this;
    }

    /** The file sent for /AppDown/... */
    public StandInServer setDownload(File downloadFile) {
        this.downloadFile = downloadFile;
        return this;
    }

    /** Listens on 127.0.0.1 at the port (0: any free one) and returns the bound port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cheat", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serveCheat(exchange);
            }
        });
        server.createContext("/AppDown/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serveDownload(exchange);
            }
        });
        server.start();
        return getPort();
    }

    public synchronized int getPort() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void serveCheat(HttpExchange exchange) throws IOException {
        File file = cheatFile;
        if (file == null || !file.isFile()) {
            send(exchange, 404, null, new byte[0]);
            return;
        }
        JSONObject data = new JSONObject();
        data.put("RomName", romName);
        data.put("GameName", gameName);
        data.put("Cheat", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        JSONObject reply = new JSONObject();
        reply.put("Code", 0);
        reply.put("Message", "");
        reply.put("Data", data);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, null, reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private void serveDownload(HttpExchange exchange) throws IOException {
        File file = downloadFile;
        if (file == null || !file.isFile()) {
            send(exchange, 404, null, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        send(exchange, 200, "attachment; filename=\"" + file.getName() + "\"",
                Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int code, String disposition, byte[] body)
            throws IOException {
        if (disposition != null) {
            exchange.getResponseHeaders().set("Content-Disposition", disposition);
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
