/*
 * Stand-in for the app's web server, http://www.efemerides.example/efemerides, which can't be
 * reached from here. It serves the files of a data folder under /efemerides/ (datos.json, images,
 * audio) with their content types, and 404 for a missing file. start() points the JVM's HTTP proxy
 * (http.proxyHost, http.proxyPort) at it, so the app keeps its URL.
 */
package com.SOLNOLIA.efemerides;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;

public class ServidorEfemerides {
    private static final String PREFIJO = "/efemerides/";

    public static HttpServer start(File datos) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PREFIJO, exchange -> {
            File file = new File(datos, exchange.getRequestURI().getPath().substring(PREFIJO.length()));
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", URLConnection.guessContentTypeFromName(file.getName()));
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream body = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), body);
                }
            }
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }
}
