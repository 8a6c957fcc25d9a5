/*
 * Serves the pages the scraper fetches from a local HTTP server built on the JDK's HttpServer. A
 * test registers a body under a path and gets back a full URL to it. The handler records each
 * request path in requested before looking it up, and answers an unknown path with a 404 and no
 * body. idleUntil is the polling loop the other tests use to wait for background work.
 */
package com.dradenex.videodownloaderformusically;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Serves the post pages a test needs on 127.0.0.1 and records which paths were asked for. */
class PostServer {
    final List<String> requested = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> pages = new ConcurrentHashMap<>();
    private final HttpServer server;

    PostServer() throws IOException {
        // Port 0 lets the OS pick a free port, which url reads back; a backlog of 0 means the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only the path is used, so a query string never affects lookup or the record.
            requested.add(exchange.getRequestURI().getPath());
            byte[] body = pages.get(exchange.getRequestURI().getPath());
            // A length of -1 tells HttpServer there is no body, matching the empty 404.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        // The og:image target is the app's own drawable, read by a path relative to the working
        // directory, so tests must run from the module directory.
        pages.put("/thumb.png", Files.readAllBytes(Paths.get("src/main/res/drawable/download.png")));
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** A post page longer than 1200 characters whose first "//" starts the given video link. */
    String post(String path, String videoLink) {
        // Adds an og:image tag pointing back at this server's /thumb.png, plus an og:title.
        return page(path, videoLink, "<meta property=\"og:image\" content=\"" + url("/thumb.png") + "\">"
                + "<meta property=\"og:title\" content=\"A post\">");
    }

    /** The same post page with other head tags after the script. */
    String page(String path, String videoLink, String meta) {
        // 1300 filler characters keep the page over 1200 even with empty meta, and the link sits
        // in a script string with no earlier "//" in the markup.
        pages.put(path, ("<!DOCTYPE html><html><head><title>Post</title>"
                + "<script>var video = \"" + videoLink + "\";</script>" + meta
                + "</head><body><p>" + new String(new char[1300]).replace('\0', 'x') + "</p></body></html>")
                .getBytes(StandardCharsets.UTF_8));
        return url(path);
    }

    String shortPage(String path) {
        // Holds a valid link but stays well under 1200 characters, so the scraper treats it as too
        // short.
        pages.put(path, "<html><head><script>var video = \"//m.example.test/v.mp4\";</script></head></html>"
                .getBytes(StandardCharsets.UTF_8));
        return url(path);
    }

    void stop() {
        server.stop(0);
    }

    /** Runs the main looper until the condition holds, as background tasks post their results. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives up after ten seconds; each pass sleeps 20 ms so background threads can work, then
        // drains the main looper so their posted results run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
