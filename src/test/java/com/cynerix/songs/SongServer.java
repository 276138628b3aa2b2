package com.cynerix.songs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Serves stubs/songserver (the song server's replacement) on a free port of this machine, with
 * the JSON files' links pointed at that port, and points the app's "songs.server" setting at it.
 */
public class SongServer implements AutoCloseable {
    /**
     * The stub JSON files' links use this base; they are rewritten to the real port.
     */
    private static final String README_BASE = "http://127.0.0.1:8765/";
    private final HttpServer server;
    public final String base;
    /** down: every file is missing (404); cut: the connection drops half way through a song. */
    public volatile boolean down, cut;

    public SongServer() throws IOException {
        // Port 0 lets the system pick a free port. Backlog 0 takes its default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Path root = Paths.get("stubs/songserver");
        server.createContext("/", exchange -> {
            // A path that leaves the root after normalizing is answered 404.
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            byte[] body = !down && file.startsWith(root) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            if (cut && body != null && file.toString().endsWith(".mp3")) {
                // Length 0 means chunked. Throwing after half the body, for instance 500 of 1000
                // bytes, drops the connection with no final chunk, so the client sees a broken
                // transfer.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(body, 0, body.length / 2);
                exchange.getResponseBody().flush();
                throw new IOException("cut");
            }
            if (body != null && file.toString().endsWith(".json")) {
                body = new String(body, StandardCharsets.UTF_8).replace(README_BASE, base).getBytes(StandardCharsets.UTF_8);
            }
            // A length of -1 sends no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) out.write(body);
            }
        });
        server.start();
        // The property is set after start, so the app only connects once files are served.
        System.setProperty("songs.server", base);
    }

    @Override
    public void close() {
        System.clearProperty("songs.server");
        server.stop(0);
    }
}
