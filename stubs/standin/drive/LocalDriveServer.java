/*
 * Stand-in for the Google Drive server, which can't be had here: serves on loopback the Drive v3
 * REST calls that DriveServiceHelper makes (list, multipart upload, metadata, download, delete),
 * keeping the files in memory. Point the app at it with the default preference "drive_root_url"
 * set to getRootUrl().
 */
package standin.drive;

import com.google.api.client.util.DateTime;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

public class LocalDriveServer {

    private final HttpServer server;
    private final Map<String, JsonObject> metadata = new LinkedHashMap<>();
    private final Map<String, byte[]> contents = new LinkedHashMap<>();

    public LocalDriveServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getRootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * No request is checked for an authorization header, though the real Drive API refuses calls
     * that lack one.
     */
    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        String method = exchange.getRequestMethod();
        try {
            if (method.equals("POST") && path.equals("/upload/drive/v3/files")) {
                upload(exchange);
            } else if (method.equals("GET") && path.equals("/drive/v3/files")) {
                // Unlike Drive, the list ignores every query parameter (search query, spaces,
                // fields, ordering, page size) and returns all stored files in upload order, with
                // no next page token.
                List<JsonObject> files = new ArrayList<>(metadata.values());
                JsonObject list = new JsonObject();
                list.add("files", new Gson().toJsonTree(files));
                send(exchange, 200, "application/json", list.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/(download/)?drive/v3/files/.+") && metadata.containsKey(path.substring(path.lastIndexOf('/') + 1))) {
                String id = path.substring(path.lastIndexOf('/') + 1);
                if (method.equals("DELETE")) {
                    metadata.remove(id);
                    contents.remove(id);
                    send(exchange, 204, null, null);
                } else if (query.contains("alt=media")) {
                    send(exchange, 200, "application/octet-stream", contents.get(id));
                } else {
                    send(exchange, 200, "application/json", metadata.get(id).toString().getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(exchange, 404, "application/json", "{\"error\":{\"code\":404,\"message\":\"not found\"}}".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "application/json", "{\"error\":{\"code\":400,\"message\":\"bad request\"}}".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A multipart/related body: the file's JSON metadata, then its bytes. */
    private void upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        String body = new String(readAll(in), StandardCharsets.ISO_8859_1);
        String[] parts = body.split(java.util.regex.Pattern.quote(boundary));
        String json = parts[1].substring(parts[1].indexOf("\r\n\r\n") + 4).trim();
        String media = parts[2].substring(parts[2].indexOf("\r\n\r\n") + 4);
        byte[] bytes = media.substring(0, media.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
        JsonObject file = new Gson().fromJson(new String(json.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), JsonObject.class);
        JsonObject stored = new JsonObject();
        String id = UUID.randomUUID().toString();
        stored.addProperty("id", id);
        // Only the name is kept from the uploaded metadata; other fields such as parents are
        // dropped, where Drive would store them.
        stored.addProperty("name", file.get("name").getAsString());
        stored.addProperty("size", String.valueOf(bytes.length));
        stored.addProperty("createdTime", new DateTime(System.currentTimeMillis()).toStringRfc3339());
        metadata.put(id, stored);
        contents.put(id, bytes);
        send(exchange, 200, "application/json", stored.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
