/*
 * STAND-IN for the SDK's server (more-games config, images, tracking), which no run here can
 * reach. It serves the files of its data folder on loopback:
 *   GET  <base>v1/moregame   data/moregame.json, with {{BASE}} replaced by this server's base URL
 *   GET  <base><path>        the file at <path> under the data folder, 404 when missing
 *   POST <base>v1/tracking   keeps and prints the body, answers 200
 * Anything else answers 404. Run alone: java sdkserver.SdkServer <port> <data folder>.
 */
package sdkserver;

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
import java.util.Collections;
import java.util.List;

public class SdkServer {
    private final File data;
    private HttpServer server;
    /** Each request as "METHOD path", in arrival order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** Each tracking body, in arrival order. */
    public final List<String> tracked = Collections.synchronizedList(new ArrayList<>());

    public SdkServer(File data) {
        this.data = data;
    }

    /** Starts on the given loopback port, 0 for a free one. */
    public SdkServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        requests.add(method + " " + path);
        byte[] body = exchange.getRequestBody().readAllBytes();
        File file = new File(data, path.substring(1));
        if (method.equals("POST") && path.equals("/v1/tracking")) {
            String event = new String(body, StandardCharsets.UTF_8);
            tracked.add(event);
            System.out.println("[SdkServer] tracking: " + event);
            answer(exchange, 200, new byte[0]);
        } else if (method.equals("GET") && path.equals("/v1/moregame")) {
            String config = new String(Files.readAllBytes(new File(data, "moregame.json").toPath()), StandardCharsets.UTF_8);
            answer(exchange, 200, config.replace("{{BASE}}", getBaseUrl()).getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("GET") && file.isFile() && file.getCanonicalPath().startsWith(data.getCanonicalPath())) {
            answer(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            answer(exchange, 404, new byte[0]);
        }
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        SdkServer server = new SdkServer(new File(args[1])).start(Integer.parseInt(args[0]));
        System.out.println("[SdkServer] serving " + args[1] + " at " + server.getBaseUrl());
    }
}
