/*
 * Part of the local cloud (see LocalCloud): the HTTP server on 127.0.0.1 that stands in for the
 * app's own server. It turns each request (query, JSON/form body, multipart parts, the
 * "authorization" token header) into a LocalCloud.Call for the MX handlers (MxApi) and writes
 * their answer as {code, message, data} (code 0 = success). GET /files/<name> serves stored files.
 */
package localcloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

class MxServer {
    private final LocalCloud cloud;
    private final HttpServer http;

    MxServer(LocalCloud cloud, int port) {
        this.cloud = cloud;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("local cloud cannot listen on port " + port, e);
        }
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "localcloud-mx");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/files/")) {
                byte[] f = cloud.file(path.substring("/files/".length()));
                send(ex, f == null ? 404 : 200, f == null ? new byte[0] : f, "application/octet-stream");
                return;
            }
            LocalCloud.Call c = new LocalCloud.Call();
            c.path = path;
            c.method = ex.getRequestMethod();
            form(c.p, ex.getRequestURI().getRawQuery());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.contains("multipart/")) {
                multipart(c, body, type);
            } else if (body.length > 0) {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                if (text.startsWith("{")) {
                    c.p.putAll(JSON.parseObject(text));
                } else if (text.startsWith("[")) {
                    c.p.put("body", JSON.parseArray(text));
                } else if (text.contains("=")) {
                    form(c.p, text);
                }
            }
            c.token = ex.getRequestHeaders().getFirst("authorization");
            String answer;
            synchronized (cloud) {
                c.user = cloud.accountByToken(c.token);
                answer = answer(c);
            }
            send(ex, answer == null ? 404 : 200, answer == null
                    ? ("{\"code\":404,\"message\":\"unknown path " + path + "\"}").getBytes(StandardCharsets.UTF_8)
                    : answer.getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
        } catch (Throwable t) {
            send(ex, 500, ("{\"code\":500,\"message\":\"" + t.toString().replace("\"", "'") + "\"}")
                    .getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
        }
    }

    /** The JSON answer for a call, or null when no handler knows the path. */
    private String answer(LocalCloud.Call c) {
        LocalCloud.Handler h = cloud.mxRoutes.get(c.path);
        if (h == null && !c.path.startsWith("/app/")) {
            h = cloud.mxRoutes.get("/app" + c.path);
        }
        if (h == null) {
            return null;
        }
        JSONObject out = new JSONObject(true);
        try {
            Object data = h.handle(c);
            out.put("code", 0);
            out.put("message", "success");
            out.put("data", data);
        } catch (LocalCloud.Fail f) {
            out.put("code", f.code == 401 ? 10403 : f.code);
            out.put("message", f.getMessage());
            out.put("data", f.data);
        }
        return JSON.toJSONString(out);
    }

    private static void send(HttpExchange ex, int status, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void form(JSONObject p, String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8);
            if (!k.isEmpty()) {
                p.put(k, v);
            }
        }
    }

    /** Splits a multipart body: file parts go to c.files (with their file names), text parts to c.p. */
    private static void multipart(LocalCloud.Call c, byte[] body, String type) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary;
        int b = type.indexOf("boundary=");
        if (b >= 0) {
            boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        } else {
            boundary = text.substring(2, text.indexOf("\r\n"));
        }
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attr(headers, "name");
            String file = attr(headers, "filename");
            if (name == null) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (file != null) {
                c.files.put(name, bytes);
                c.p.put(name + ".filename", file);
            } else {
                c.p.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }
}
