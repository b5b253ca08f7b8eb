/*
 * Stand-in for the hotel backend (the XML service and the photo upload): an HTTP server on the loopback address over
 * the in-memory State. Function classes register a Handler per function id with handle().
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class HotelServer {

    /** Answers one function: reads req, writes the reply body to out; a Fail answers its code instead. */
    public interface Handler {
        void handle(Request req, Xml out);
    }

    /** A non-0000 answer with its Chinese resultdesc. */
    public static class Fail extends RuntimeException {
        public final String code;

        public Fail(String code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    private final Map<String, Handler> handlers = new HashMap<>();
    private final HttpServer http;
    private final String url;
    private final State state;

    private HotelServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        state = State.load(url);
        new AccountFunctions(this);
        new CatalogFunctions(this);
        new CartFunctions(this);
        new OrderFunctions(this);
        new WalletFunctions(this);
        http.createContext("/hotel/client/xml/service.do", this::service);
        http.createContext("/hotel/image/upload.do", this::upload);
        http.createContext("/upload/", this::file);
        http.start();
    }

    /** Loads the seed data, starts on a free port and points the app at it (system property hotel.server). */
    public static HotelServer start() {
        try {
            HotelServer server = new HotelServer();
            System.setProperty("hotel.server", server.url);
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        System.clearProperty("hotel.server");
    }

    public State state() {
        return state;
    }

    public List<String> log() {
        return state.log;
    }

    /** The base URL, http://127.0.0.1:port. */
    public String url() {
        return url;
    }

    /**
     * Stands in for WeChat Pay's own notice to this server that the payment of a prepay id went through (the app
     * sends none): the order or top-up becomes paid. False when nothing waits for that payment.
     */
    public boolean weChatPaid(String prepayid) {
        synchronized (state) {
            return OrderFunctions.paid(state, prepayid);
        }
    }

    public void handle(String functionid, Handler handler) {
        handlers.put(functionid, handler);
    }

    /** The answer to a function id this server does not serve, or to a request that does not parse. */
    public static void unknown(Request req, Xml out) {
        if (req.functionid().isEmpty()) {
            throw new Fail("1000", "请求格式有误");
        }
        throw new Fail("1002", "不支持的功能：" + req.functionid());
    }

    private void service(HttpExchange ex) throws IOException {
        Request req = Request.parse(new String(ex.getRequestBody().readAllBytes(), UTF_8), state);
        Xml body = new Xml();
        String code = "0000", desc = "成功";
        synchronized (state) {
            try {
                handlers.getOrDefault(req.functionid(), HotelServer::unknown).handle(req, body);
            } catch (RuntimeException e) {
                Fail fail = e instanceof Fail ? (Fail) e : new Fail("9999", "服务器内部错误");
                if (fail != e) e.printStackTrace();
                code = fail.code;
                desc = fail.getMessage();
                body = new Xml();
            }
            state.log(req.functionid() + " " + code + " " + desc);
        }
        Xml head = new Xml().add("resultcode", code).add("resultdesc", desc);
        reply(ex, 200, "text/xml; charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><head>" + head
                + "</head><body>" + body + "</body></response>").getBytes(UTF_8));
    }

    /**
     * multipart/form-data with the text fields userid and ut and the file part "file", whose filename names the
     * upload. Answers the JSON of JsonParser.parseUploadPhotoRsp; the file is served back under /upload/.
     */
    private void upload(HttpExchange ex) throws IOException {
        String type = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]*).*", "$1");
        Map<String, String> fields = new HashMap<>();
        String name = null;
        byte[] data = null;
        for (String part : new String(ex.getRequestBody().readAllBytes(), ISO_8859_1).split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String headers = part.substring(0, end);
            String content = part.substring(end + 4, Math.max(end + 4, part.length() - 2));
            String file = attribute(headers, "filename");
            if (file != null && data == null) {
                name = file;
                data = content.getBytes(ISO_8859_1);
            } else if (attribute(headers, "name") != null) {
                fields.put(attribute(headers, "name"), new String(content.getBytes(ISO_8859_1), UTF_8));
            }
        }
        String json;
        synchronized (state) {
            try {
                state.auth(fields.get("userid"), fields.get("ut"));
                if (data == null) {
                    throw new Fail("1005", "没有收到图片");
                }
                String image = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(data));
                String path = "/upload/" + name.replaceAll("[^\\w.-]", "_")
                        + (image != null && image.startsWith("image/") ? "." + image.substring(6) : "");
                state.files.put(path.substring(8), data);
                json = String.format("{\"resultcode\":\"1\",\"resultdesc\":\"上传成功\",\"fileurl\":\"%s\","
                        + "\"zipfileurl\":\"%1$s\",\"filepath\":\"%s\"}", url + path, path);
            } catch (Fail f) {
                json = String.format("{\"resultcode\":\"%s\",\"resultdesc\":\"%s\"}", f.code, f.getMessage());
            }
            state.log("upload " + json);
        }
        reply(ex, 200, "application/json; charset=UTF-8", json.getBytes(UTF_8));
    }

    private void file(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/upload/".length());
        byte[] data = state.files.get(name);
        if (data == null) {
            reply(ex, 404, "text/plain", new byte[0]);
        } else {
            reply(ex, 200, Objects.toString(URLConnection.guessContentTypeFromName(name), "application/octet-stream"), data);
        }
    }

    private static String attribute(String headers, String name) {
        Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        ex.getResponseBody().write(data);
        ex.close();
    }
}
