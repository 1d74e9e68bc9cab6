/*
 * Stand-in for the service repository and the xUML and Angular dev containers, which command other
 * machines and cannot be had here. One JDK-only HTTP server plays all three: it keeps the dev
 * stacks in memory, and every stack's containers answer on this server. It answers from what it
 * was sent. Start: java stubs/devstack/DevStackServer.java PORT [CONTAINER_PORT]
 */
package devstack;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class DevStackServer {

    public record Stack(String id, String projectId, String options) {
    }

    /** The dev stacks by id, each with the options it was created with. */
    public final Map<String, Stack> stacks = new LinkedHashMap<>();
    /** The last Angular sources uploaded, and the last xUML repository. */
    public volatile byte[] angularSources;
    public volatile byte[] repository;
    /** The port that new stacks give their containers: this server's, unless changed. */
    public volatile int containerPort;

    private final HttpServer server;
    private int stackCount;

    public DevStackServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        containerPort = getPort();
        server.createContext("/", exchange -> {
            try (exchange) {
                handle(exchange, exchange.getRequestURI().getPath().split("/"));
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        var server = new DevStackServer(Integer.parseInt(args[0]));
        if (args.length > 1) {
            server.containerPort = Integer.parseInt(args[1]);
        }
        System.out.println("dev stack stand-in listening on http://localhost:" + server.getPort());
    }

    private synchronized void handle(HttpExchange exchange, String[] path) throws IOException {
        var method = exchange.getRequestMethod();
        var body = exchange.getRequestBody().readAllBytes();
        var route = String.join("/", path);
        if (path.length == 4 && path[1].equals("projects") && path[3].equals("devstacks")) {
            if (method.equals("POST")) {
                var stack = new Stack("stack-" + ++stackCount, path[2], new String(body, StandardCharsets.UTF_8));
                stacks.put(stack.id(), stack);
                xml(exchange, 200, toXml(stack));
            } else {
                var list = new StringBuilder("<devStacks>");
                stacks.values().stream().filter(stack -> stack.projectId().equals(path[2]))
                        .forEach(stack -> list.append(toXml(stack)));
                xml(exchange, 200, list.append("</devStacks>").toString());
            }
        } else if (path.length == 3 && path[1].equals("devstacks")) {
            var stack = method.equals("DELETE") ? stacks.remove(path[2]) : stacks.get(path[2]);
            if (stack == null) {
                answer(exchange, 404, "text/plain", ("no dev stack " + path[2]).getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("DELETE")) {
                exchange.sendResponseHeaders(204, -1);
            } else {
                xml(exchange, 200, toXml(stack));
            }
        } else if (route.equals("/health")) {
            json(exchange, 200, "{\"status\": \"UP\"}");
        } else if (route.equals("/angular/sources")) {
            angularSources = body;
            json(exchange, 200, "{\"files\": %d}".formatted(entries(body).size()));
        } else if (route.equals("/angular/npm-install") || route.equals("/angular/serve")) {
            json(exchange, angularSources == null ? 409 : 200, "{}");
        } else if (route.equals("/angular/stop")) {
            json(exchange, 200, "{}");
        } else if (route.equals("/angular/build")) {
            var sources = angularSources == null ? Map.<String, byte[]>of() : entries(angularSources);
            if (sources.isEmpty()) {
                json(exchange, 409, "{\"error\": \"no sources to build\"}");
            } else {
                answer(exchange, 200, "application/zip", build(sources));
            }
        } else if (route.equals("/xuml/repository")) {
            var ok = entries(body).containsKey("project.xml");
            if (ok) {
                repository = body;
            }
            json(exchange, ok ? 200 : 400, ok ? "{}" : "{\"error\": \"no project.xml in the repository\"}");
        } else {
            answer(exchange, 404, "text/plain", route.getBytes(StandardCharsets.UTF_8));
        }
    }

    private String toXml(Stack stack) {
        var xml = new StringBuilder("<devStack><id>%s</id>".formatted(stack.id()));
        for (var type : List.of("XUML", "ANGULAR")) {
            xml.append("<container><hostname>localhost</hostname><port>%d</port><type>%s</type></container>"
                    .formatted(containerPort, type));
        }
        return xml.append("</devStack>").toString();
    }

    /** The Angular build: each uploaded source file under dist/. */
    private static byte[] build(Map<String, byte[]> sources) throws IOException {
        var out = new ByteArrayOutputStream();
        try (var zip = new ZipOutputStream(out)) {
            for (var source : sources.entrySet()) {
                zip.putNextEntry(new ZipEntry("dist/" + source.getKey().replaceFirst("^angular/", "")));
                zip.write(source.getValue());
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private static Map<String, byte[]> entries(byte[] zipBytes) throws IOException {
        var entries = new LinkedHashMap<String, byte[]>();
        try (var zip = new ZipInputStream(new ByteArrayInputStream(zipBytes))) {
            for (var entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                entries.put(entry.getName(), zip.readAllBytes());
            }
        }
        return entries;
    }

    private static void xml(HttpExchange exchange, int status, String xml) throws IOException {
        answer(exchange, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void json(HttpExchange exchange, int status, String json) throws IOException {
        answer(exchange, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
