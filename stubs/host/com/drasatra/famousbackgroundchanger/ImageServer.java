/*
 * Stand-in for the remote image server: a small HTTP server on a loopback port that serves
 * /famousbackgrounds/backgrounds.json, built at each request from the files of stubs/backgrounds,
 * and those files themselves. A picture NAME.png has its thumbnail NAME_thumb.png and, where there
 * is one, its licence page NAME_license.html.
 */
package com.drasatra.famousbackgroundchanger;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImageServer {
    private static final String ROOT = "/famousbackgrounds/";
    private static final File FOLDER = new File("stubs/backgrounds");
    private final HttpServer server;

    /** Starts serving on the given loopback port, or on a free one for 0. */
    public ImageServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(ROOT, this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getAddress() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + getPort();
    }

    /** Points the app's server and reachability probe settings at this server. */
    public void pointSettingsHere() {
        System.setProperty("famousbackgroundchanger.server", getAddress());
        System.setProperty("famousbackgroundchanger.probe.host", server.getAddress().getAddress().getHostAddress());
        System.setProperty("famousbackgroundchanger.probe.port", String.valueOf(getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(ROOT.length());
        File file = new File(FOLDER, name);
        byte[] body;
        if (name.equals("backgrounds.json")) {
            body = list().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        } else if (!name.contains("/") && file.isFile()) {
            body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "text/html");
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String list() {
        String base = getAddress() + ROOT;
        List<Map<String, String>> images = new ArrayList<>();
        String[] names = FOLDER.list();
        Arrays.sort(names);
        for (String name : names) {
            if (!name.endsWith(".png") || name.endsWith("_thumb.png")) {
                continue;
            }
            String stem = name.substring(0, name.length() - ".png".length());
            Map<String, String> image = new LinkedHashMap<>();
            image.put("image", name);
            image.put("thumbnail", stem + "_thumb.png");
            if (new File(FOLDER, stem + "_license.html").isFile()) {
                image.put("license", base + stem + "_license.html");
            }
            images.add(image);
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("base", base);
        json.put("images", images);
        return new Gson().toJson(json);
    }
}
