// Stand-in of the app's backend: an HTTP server on the JDK's com.sun.net.httpserver, state in memory.
package service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Endpoints answer at http://127.0.0.1:PORT/service/NAME (the base the app reads from the system
 * property soop.server); stored files at http://127.0.0.1:PORT/content-host.example/files/NAME.
 */
public class Service {
    static final String FILES = "content-host.example/files/";

    /** A file part of a multipart request. */
    static class Part {
        final String field, name;
        final byte[] data;
        Part(String field, String name, byte[] data) { this.field = field; this.name = name; this.data = data; }
    }

    final HttpServer server;
    final String base;
    final Api api;
    private final Map<String, byte[]> files = new HashMap<>();
    private int fileSeq;

    Service(int port, File data) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        @SuppressWarnings("unchecked")
        Map<String, Object> d = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
        api = new Api(this, d);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the data file found from the project root or this folder. */
    public static Service start(int port) throws IOException { return start(port, null); }

    public static Service start(int port, String dataFile) throws IOException {
        File f = new File(dataFile != null ? dataFile : System.getProperty("soop.data", "stubs/service/data.json"));
        if (!f.exists() && dataFile == null) f = new File("data.json");
        return new Service(port, f);
    }

    /** The base URL of the endpoints, for the soop.server property. */
    public String serviceUrl() { return base + "service/"; }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    public static void main(String[] args) throws IOException {
        Service s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : null);
        System.out.println("SooP stand-in service at " + s.serviceUrl() + " (run the app with -Dsoop.server=" + s.serviceUrl() + ")");
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            if (path.startsWith("/" + FILES)) {
                byte[] b;
                synchronized (this) { b = files.get(path.substring(FILES.length() + 1)); }
                if (b == null) { send(x, 404, "text/plain", "not found".getBytes()); return; }
                send(x, 200, type(path), b);
            } else if (path.startsWith("/service/")) {
                Api.Req r = new Api.Req();
                query(x.getRequestURI().getRawQuery(), r.p);
                byte[] body = x.getRequestBody().readAllBytes();
                String ct = x.getRequestHeaders().getFirst("Content-Type");
                if (ct != null && ct.startsWith("multipart/form-data")) multipart(body, ct, r);
                else if (body.length > 0) query(new String(body, StandardCharsets.UTF_8), r.p);
                Object out;
                synchronized (api) { out = api.call(path.substring(9), r); }
                if (out == null) send(x, 404, "text/plain", "no such endpoint".getBytes());
                else send(x, 200, "application/json; charset=utf-8", Json.write(out).getBytes(StandardCharsets.UTF_8));
            } else send(x, 404, "text/plain", "not found".getBytes());
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream o = x.getResponseBody()) { o.write(b); }
    }

    private static String type(String name) {
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    private static void query(String q, Map<String, String> p) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int e = kv.indexOf('=');
            String k = e < 0 ? kv : kv.substring(0, e), v = e < 0 ? "" : kv.substring(e + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, String ct, Api.Req r) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (!m.find()) return;
        byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1), crlf2 = "\r\n\r\n".getBytes();
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int st = pos + delim.length;
            if (st + 1 < body.length && body[st] == '-' && body[st + 1] == '-') break;
            int next = indexOf(body, delim, st), h = indexOf(body, crlf2, st);
            if (next < 0 || h < 0 || h > next) break;
            String head = new String(body, st, h - st, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, h + 4, Math.max(h + 4, next - 2));
            String name = attr(head, "name"), fn = attr(head, "filename");
            if (name != null) {
                if (fn == null) r.p.put(name, new String(content, StandardCharsets.UTF_8));
                else r.files.add(new Part(name, fn, content));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("\\b" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Keeps an uploaded file and returns the link it loads from. */
    synchronized String store(Part p) {
        byte[] d = p.data;
        String ext = d.length > 3 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8 ? "jpg"
                : d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' ? "png"
                : d.length > 8 && d[4] == 'f' && d[5] == 't' && d[6] == 'y' && d[7] == 'p' ? "mp4"
                : p.name.matches(".*\\.\\w{1,4}$") ? p.name.substring(p.name.lastIndexOf('.') + 1).toLowerCase() : "bin";
        return put("f" + (++fileSeq) + "." + ext, d);
    }

    synchronized String put(String name, byte[] data) {
        files.put(name, data);
        return base + FILES + name;
    }

    /** Drops a stored file given its link; links of other hosts are left alone. */
    synchronized void delete(String url) {
        if (url.startsWith(base + FILES)) files.remove(url.substring((base + FILES).length()));
    }

    /** A solid-colour PNG of w x h, colour 0xRRGGBB. */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + w * 3];
                for (int x = 0; x < w; x++) { row[1 + x * 3] = (byte) (rgb >> 16); row[2 + x * 3] = (byte) (rgb >> 8); row[3 + x * 3] = (byte) rgb; }
                for (int y = 0; y < h; y++) z.write(row);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(out);
            o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream ih = new DataOutputStream(ihdr);
            ih.writeInt(w); ih.writeInt(h); ih.write(new byte[]{8, 2, 0, 0, 0});
            chunk(o, "IHDR", ihdr.toByteArray());
            chunk(o, "IDAT", raw.toByteArray());
            chunk(o, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream o, String type, byte[] d) throws IOException {
        o.writeInt(d.length);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        o.write(t);
        o.write(d);
        CRC32 c = new CRC32();
        c.update(t);
        c.update(d);
        o.writeInt((int) c.getValue());
    }
}
