// Stand-in for the cross-promotion config server that NetFileIO reads: serves the files of one
// folder (version.txt, switch.cfg, cfg.json, images and pages under gamemgr/<gameid>/) over HTTP
// on loopback. The sample folder is www/ beside this file.
package configserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ConfigServer {

    private final HttpServer server;

    /** Serves root on the given loopback port; port 0 takes a free one. */
    public ConfigServer(final File root, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            File f = new File(root, exchange.getRequestURI().getPath());
            if (f.isFile()) {
                byte[] data = Files.readAllBytes(f.toPath());
                exchange.sendResponseHeaders(200, data.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(data);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    /** The base address to give NetFileIO.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
