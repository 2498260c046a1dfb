/*
 * Stand-in for the news portal's backend (stubs/): a small HTTP server on the JDK's own
 * com.sun.net.httpserver. It answers the relative "/portal/..." paths the app calls, keeps its
 * state in memory, seeded from data.json beside it, checks the Md5Util signature where a request
 * carries one and decrypts the app's RSA-encrypted fields with the private key that matches the
 * app's public key. Tests start it in-process; "main" starts it alone.
 */
package portal.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

public class PortalServer {
    /** The port the app's "api_host" setting (res/values/config.xml) names. */
    public static final int PORT = 8089;
    static final String ACCESS_KEY = "YOUR_ACCESS_KEY";
    static final String SECRET_KEY = "YOUR_SECRET_KEY";
    private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAJvvOCcsZZNF829ZiSHCUZziIZl+yLU3QDroRU0yllgDGsPXJN915aprTtvh3yyn563K/rUsdb0zriLD5+KduWLJ/4rFwl6C8h3jMgC51169hqyFk9M7YObEOUezInJGspmQ4IHlEHDrhZVHb2ItJdgJ+041bmWDuDdpg8NlCcPFAgMBAAECgYA5n2rmvvdCNwVATpvoR8CU8tNrv3g3zxUDL7X8UwdPusX3PNe5Y/3cvg7EHnG0NM/eXzdEiAtyQVjGLBLSoWpRzZNVpah6ahXPH82QbSG88eU+Dm5sFZ82E6GRA6GPUgNgfi1CML/4GSFM0W0MB5ycOPbWypYIApI0ie2iSTA4uQJBAMxnD4G7xvjT4DziGCH9RFS47rZUEsd8ei/JXYrcgCh2DMMjFlD5uCUkjKRBAxFvjExnzJlD3y7BJQaj8HcDqisCQQDDTArz4LS6zd61S0a09jhkQZ4PDGTjpxNFI9IAVMxNA80pmfvIfxD2/T9SgeKp4W0FfNhsGm4OKR9oaViIuwHPAkB1l2jlYujyJ7pebFgj3bec4hN6011GZIdKzJbDF12naVqoPJxPE4rr214J9NjWBA17u0+KcPCJzlYFvvTNE0+nAkEAjUI0bd/reW6tFr7C/uNVOJcJp2LUmqFfW9Qj8l9jgpUsUVnydzwJXk0g/yG5fBz0iVKbC942GoH+GLyR8BwrmwJAHIvIrYpbjyZeVJhyUa6/LD2ROBrCajhIyUl2ip7bI6yk8zPnj3xjJMzG2OvM99AcKwM0qQKOKaMxtaz4FyTqcA==";

    /** One request: its path, its query and form parameters, and its uploaded files. */
    public static class Req {
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final String body;
        /**
         * The caller's session id, from its JSESSIONID cookie; a caller without one is given a new
         * one (Set-Cookie). CoreEndpoints.currentUser/signIn/signOut tie a user to it.
         */
        public String session;

        Req(String path, String body) {
            this.path = path;
            this.body = body;
        }

        public String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        public int getInt(String key, int def) {
            try {
                return Integer.parseInt(get(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** Answers one path; what it returns is sent as JSON (a String is sent as it is). */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** An HTTP error status with its message. */
    public static class HttpError extends RuntimeException {
        final int status;

        public HttpError(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    private final HttpServer http;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    /** The in-memory state, seeded from data.json. */
    public final JSONObject data;

    public PortalServer(int port) throws IOException {
        try (InputStream in = PortalServer.class.getResourceAsStream("data.json")) {
            data = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        CoreEndpoints.register(this);
        IndexEndpoints.register(this);
        LifeEndpoints.register(this);
        VideoEndpoints.register(this);
        MineEndpoints.register(this);
    }

    public static PortalServer start(int port) throws IOException {
        PortalServer s = new PortalServer(port);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** The JSON shape most endpoints answer with: {"res": code, "resMsg": msg, "obj": obj}. */
    public static JSONObject res(String code, String msg, Object obj) {
        JSONObject o = new JSONObject(true);
        o.put("res", code);
        o.put("resMsg", msg);
        if (obj != null) {
            o.put("obj", obj);
        }
        return o;
    }

    /** Decrypts a Base64 RSA/ECB/PKCS1Padding block the app's RSAUtil made. */
    public static String decrypt(String base64) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, key);
        return new String(c.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    static String md5Upper(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /** Checks the signature Md5Util puts on a query: sorted params plus AccessKey, then SecretKey. */
    static boolean signatureOk(Map<String, String> rawQuery) throws Exception {
        Map<String, String> m = new HashMap<>(rawQuery);
        String sign = m.remove("sign");
        m.put("AccessKey", ACCESS_KEY);
        String[] keys = m.keySet().toArray(new String[0]);
        Arrays.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            sb.append(sb.length() == 0 ? "" : "&").append(k).append('=').append(m.get(k));
        }
        sb.append("&SecretKey=").append(SECRET_KEY);
        return md5Upper(sb.toString()).equals(sign);
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String out;
        try {
            String path = ex.getRequestURI().getRawPath();
            Handler h = routes.get(path);
            if (h == null) {
                throw new HttpError(404, "no such path: " + path);
            }
            byte[] raw = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Req req = new Req(path, type != null && type.startsWith("multipart/") ? "" : new String(raw, StandardCharsets.UTF_8));
            req.session = cookie(ex.getRequestHeaders().getFirst("Cookie"), "JSESSIONID");
            if (req.session == null) {
                req.session = UUID.randomUUID().toString().replace("-", "");
                ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + req.session + "; Path=/");
            }
            Map<String, String> query = parse(ex.getRequestURI().getRawQuery(), false);
            if (query.containsKey("sign") && !signatureOk(query)) {
                throw new HttpError(403, "bad signature");
            }
            req.params.putAll(parse(ex.getRequestURI().getRawQuery(), true));
            if (type != null && type.startsWith("multipart/")) {
                Multipart.parse(raw, type, req.params, req.files);
            } else {
                req.params.putAll(parse(req.body, true));
            }
            Object r = h.handle(req);
            out = r instanceof String ? (String) r : JSON.toJSONString(r);
        } catch (HttpError e) {
            status = e.status;
            out = e.getMessage();
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e);
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Splits "a=1&b=2"; with decode the values are URL-decoded (repeatedly encoded values are decoded once more). */
    static Map<String, String> parse(String query, boolean decode) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return m;
        }
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(decode ? URLDecoder.decode(k, "UTF-8") : k, decode ? URLDecoder.decode(v, "UTF-8") : v);
        }
        return m;
    }

    /** The value of one cookie in a Cookie header ("a=1; b=2"), or null. */
    static String cookie(String header, String name) {
        if (header != null) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name) && !kv[1].isEmpty()) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            b.write(buf, 0, n);
        }
        return b.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("portal stand-in listening on 127.0.0.1:" + (args.length > 0 ? args[0] : PORT));
    }
}
