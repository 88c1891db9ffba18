/*
 * Stand-in for the bike app's backend (the PHP server behind Config.CONNECT_URL) and its SMS gateway: an HTTP server
 * on 127.0.0.1 answering the app's UserService calls from in-memory state (Store) seeded from seed.json.
 */
package bikeserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The backend stand-in. Requests are handled one at a time on a single thread.
 */
public class BikeServer {
    private static final String PREFIX = "/index.php/Home/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;

    private BikeServer(HttpServer server, ExecutorService executor, Store store) {
        this.server = server;
        this.executor = executor;
        this.store = store;
    }

    /**
     * Starts a server on 127.0.0.1 with state freshly loaded from seed.json.
     *
     * @param port the port, or 0 for any free port
     */
    public static BikeServer start(int port) {
        Store store = Store.load();
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ExecutorService executor = Executors.newSingleThreadExecutor();
        BikeServer bikeServer = new BikeServer(server, executor, store);
        store.host = "http://127.0.0.1:" + bikeServer.port() + "/";
        server.setExecutor(executor);
        server.createContext("/", bikeServer::handle);
        server.start();
        return bikeServer;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + PREFIX;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * The last text the SMS gateway stand-in "sent" to the phone, or null.
     */
    public String lastSms(String phone) {
        synchronized (store) {
            return store.lastSms.get(phone);
        }
    }

    /**
     * The bike lock's stand-in: the lock of the bike has closed, so the backend ends its ride. Returns the push text
     * the backend sends the rider (a run delivers it as the push broadcast), or null when the bike is on no ride.
     */
    public String lockClosed(String bicycleSn) {
        synchronized (store) {
            return store.lockClosed(bicycleSn);
        }
    }

    public static void main(String[] args) {
        BikeServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String route = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path.substring(1);
            if (route.startsWith("upload/")) {
                byte[] image;
                synchronized (store) {
                    image = store.uploads.get(route);
                }
                if (image == null) {
                    send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "image/jpeg", image);
                }
                return;
            }
            Map<String, String> params = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            readParams(exchange, params, files);
            Store.Answer answer;
            synchronized (store) {
                answer = route(route, params, files.get("file"));
            }
            if (answer == null) {
                System.out.println(exchange.getRequestMethod() + " " + path + " -> 404");
                send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (answer.text != null) {
                System.out.println(exchange.getRequestMethod() + " " + path + " -> " + answer.text);
                send(exchange, 200, "text/plain; charset=utf-8", answer.text.getBytes(StandardCharsets.UTF_8));
            } else {
                System.out.println(exchange.getRequestMethod() + " " + path + " -> " + answer.status);
                Map<String, Object> envelope = new LinkedHashMap<>();
                envelope.put("status", answer.status);
                envelope.put("message", answer.message);
                if (answer.data != null) {
                    envelope.put("data", answer.data);
                }
                send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
            }
        } catch (IllegalArgumentException e) {
            System.out.println(exchange.getRequestURI() + " -> 400 " + e.getMessage());
            send(exchange, 400, "text/plain; charset=utf-8", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private Store.Answer route(String route, Map<String, String> p, byte[] file) {
        switch (route) {
            case "System/config.html":
                return store.config();
            case "Users/getPhoneVerifyCode.html":
                return store.sendRegisterCode(p);
            case "Users/getPhoneVerifyPass.html":
                return store.sendPasswordCode(p);
            case "Users/toRegist.html":
                return store.register(p);
            case "Users/findPass.html":
                return store.findPassword(p);
            case "Users/checkLogin.html":
                return store.login(p);
            case "Users/getUsersInfo.html":
                return store.userInfo(p);
            case "Users/editUserName.html":
                return store.editName(p);
            case "Users/editPushed.html":
                return store.editPushed(p);
            case "Users/editHeadImg.html":
                return store.editHeadImage(p, file);
            case "Suggestion/suggestion.html":
                return store.suggestion(p);
            case "Freeride/checkAuth.html":
                return store.checkFreeRide(p);
            case "Freeride/index.html":
                return store.consumeFreeRide(p);
            case "Bicycle/queryList.html":
                return store.queryBikes(p);
            case "Bicycle/proceed.html":
                return store.reserve(p);
            case "Bicycle/unProceed.html":
                return store.cancelReservation(p);
            case "Bicycle/paging.html":
                return store.ringBike(p);
            case "Bicycle/sweepTheCode.html":
                return store.scan(p);
            case "Bicycle/carHire.html":
                return store.rent(p);
            case "Warning/warn.html":
                return store.warn(p, file);
            case "Message/index.html":
                return store.messageIndex(p);
            case "Message/getMessageByType.html":
                return store.messagesOfType(p);
            case "Message/delMessage.html":
                return store.deleteMessage(p);
            case "UsersIncome/index.html":
                return store.incomes(p);
            case "UsersLeaseLog/index.html":
                return store.rides(p);
            case "Activity/getInfo.html":
                return store.couponInfo(p);
            case "Activity/index/requestStr/string.html":
                return store.redeemCoupon(p);
            case "Pay/alibaba.html":
                return store.prepareAlipay(p);
            case "Pay/weixin.html":
                return store.prepareWeixin(p);
            case "Pay/notify.html":
                return store.payNotify(p);
            case "Pay/refund.html":
                return store.refund(p);
            default:
                return null;
        }
    }

    /**
     * Reads the query and the form or multipart body into params (the requestStr JSON object's entries
     * over the plain fields) and files (file parts by name).
     */
    private static void readParams(HttpExchange exchange, Map<String, String> params, Map<String, byte[]> files)
            throws IOException {
        Map<String, String> fields = new HashMap<>();
        parseUrlEncoded(exchange.getRequestURI().getRawQuery(), fields);
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, boundary(contentType), fields, files);
        } else {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), fields);
        }
        params.putAll(fields);
        String requestStr = fields.get("requestStr");
        if (requestStr != null && !requestStr.trim().isEmpty()) {
            JsonElement json;
            try {
                json = new JsonParser().parse(requestStr);
            } catch (RuntimeException e) {
                throw new IllegalArgumentException("requestStr is not JSON: " + requestStr);
            }
            if (!json.isJsonObject()) {
                throw new IllegalArgumentException("requestStr is not a JSON object: " + requestStr);
            }
            for (Map.Entry<String, JsonElement> e : ((JsonObject) json).entrySet()) {
                if (!e.getValue().isJsonNull()) {
                    params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            }
        }
    }

    private static void parseUrlEncoded(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static String boundary(String contentType) {
        for (String part : contentType.split(";")) {
            String p = part.trim();
            if (p.startsWith("boundary=")) {
                String b = p.substring("boundary=".length());
                return b.startsWith("\"") && b.endsWith("\"") ? b.substring(1, b.length() - 1) : b;
            }
        }
        throw new IllegalArgumentException("multipart body without boundary");
    }

    /** Text parts go to fields by name; parts with a filename go to files by name. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int lineEnd = pos + delimiter.length;
            if (lineEnd + 1 < body.length && body[lineEnd] == '-' && body[lineEnd + 1] == '-') {
                return;
            }
            int headersStart = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), lineEnd) + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersStart < 2 || headersEnd < 0) {
                throw new IllegalArgumentException("malformed multipart body");
            }
            int contentEnd = indexOf(body, nextDelimiter, headersEnd + 4);
            if (contentEnd < 0) {
                throw new IllegalArgumentException("unterminated multipart body");
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            String name = headerParam(headers, "name");
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, contentEnd);
            if (name != null) {
                if (headerParam(headers, "filename") != null) {
                    files.put(name, content);
                } else {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = contentEnd + 2;
        }
    }

    /** A parameter of the part's Content-Disposition header, e.g. name="file". */
    private static String headerParam(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) {
                continue;
            }
            for (String part : line.split(";")) {
                String p = part.trim();
                if (p.startsWith(key + "=")) {
                    String v = p.substring(key.length() + 1);
                    return v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
