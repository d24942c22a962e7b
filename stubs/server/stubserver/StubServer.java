/*
 * Stand-in for the app's backend (Const.server, "/api/app/..." calls): a small HTTP/1.1 server on
 * the loopback interface that answers every URL the app sends, backed by Backend and the data file
 * backend-data.json beside this class.
 *
 * It reads requests from a plain ServerSocket rather than com.sun.net.httpserver, because that
 * server writes every header name as "Set-cookie", and Interaction looks the session cookie up
 * with getHeaderFields().get("Set-Cookie"), which is case sensitive on the JDK's HttpURLConnection.
 *
 * Command line: java -cp <classes + gson> stubserver.StubServer [port]   (port 0 or none: a free one)
 */
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

public class StubServer {
    private static final Logger LOG = Logger.getLogger("stubserver");

    private final Backend backend;
    private ServerSocket socket;
    private ExecutorService workers;
    private String baseUrl;

    public StubServer() {
        backend = new Backend();
    }

    /** Starts on 127.0.0.1 at the given port (0 picks a free one) and returns the base URL. */
    public synchronized String start(int port) throws IOException {
        socket = new ServerSocket();
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        baseUrl = "http://127.0.0.1:" + socket.getLocalPort();
        backend.setBaseUrl(baseUrl);
        workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        workers.execute(this::acceptLoop);
        LOG.info("backend stand-in listening on " + baseUrl);
        return baseUrl;
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** The verification code (or number to call) last sent to a phone or e-mail address. */
    public String lastCode(String login) {
        return backend.lastCode(login);
    }

    /** Adds a registered customer with this phone number; returns the code the app is given. */
    public String addCustomer(String phoneNumber) {
        return backend.addCustomer(phoneNumber);
    }

    /** Adds amount (e.g. "10.00", may be negative) to a customer's balance; false if unknown. */
    public boolean addBalance(String login, String amount) {
        return backend.addBalance(login, amount);
    }

    /** Gives a customer a saved card with this ending (e.g. "4242"); false if unknown. */
    public boolean addCard(String login, String cardEnding) {
        return backend.addCard(login, cardEnding);
    }

    /** The customer's balance as the app gets it, or null if unknown. */
    public String balance(String login) {
        return backend.balance(login);
    }

    /** Forgets every session, as a restarted server does: the app's stored cookie no longer signs it in. */
    public void dropSessions() {
        backend.dropSessions();
    }

    /** Marks a customer as online now, as if its app had just polled. */
    public void seen(String login) {
        backend.seen(login);
    }

    /** The next call of this app method (e.g. "getCountriesForInternationalTopup") is answered with this JSON. */
    public void answerNext(String method, String json) {
        backend.answerNext(method, json);
    }

    /** Sets one value of a service's settings (e.g. "5", "active", "1") in what the server serves. */
    public void setServiceSetting(String service, String key, String value) {
        backend.setServiceSetting(service, key, value);
    }

    /** A customer's call setting (autoTopup, callbackCalls, localCalls, wifiCalls), or null. */
    public String customerSetting(String login, String key) {
        return backend.customerSetting(login, key);
    }

    /**
     * Changes a customer's call setting on the server, as the web account does; the app gets it
     * with its next settings reload. False if the customer is unknown.
     */
    public boolean setCustomerSetting(String login, String key, String value) {
        return backend.setCustomerSetting(login, key, value);
    }

    /** The customer's calls as the server logged them, each "type:destination" (e.g. "local:49301234567"), oldest first. */
    public List<String> callLog(String login) {
        return backend.callLog(login);
    }

    /** The customer buys a number for sale (service 6) under this alias, as in the app; false if refused. */
    public boolean buyNumber(String login, String phone, String alias) {
        return backend.buyNumber(login, phone, alias);
    }

    /** Sets the oldest app version the server accepts (an older app is told to update); returns the previous one. */
    public int setMinAppVer(int version) {
        return backend.setMinAppVer(version);
    }

    /** Where a customer's active number forwards to ("" for nowhere), or null if it has no such number. */
    public String forwardTo(String login, String phone) {
        return backend.forwardTo(login, phone);
    }

    /**
     * For tests: starts a server on a free port, once per loading of this class, and sets the
     * system property "app.server" to its URL. Call it before anything touches Const, whose URL
     * constants are built from that property when Const loads.
     */
    public static synchronized StubServer shared() {
        if (shared == null) {
            try {
                StubServer s = new StubServer();
                System.setProperty("app.server", s.start(0));
                shared = s;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return shared;
    }

    private static StubServer shared;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StubServer s = new StubServer();
        System.out.println(s.start(port));
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------------------------------
    // HTTP/1.1, one request per connection.

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket c = socket.accept();
                workers.execute(() -> serve(c));
            } catch (SocketException closed) {
                return;
            } catch (Exception e) {
                LOG.warning("accept: " + e);
            }
        }
    }

    private void serve(Socket c) {
        try (Socket conn = c) {
            conn.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(conn.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) return;
            // The target may hold raw spaces (the app does not encode values), so the method is
            // the first word and the protocol the last one.
            int first = requestLine.indexOf(' ');
            int last = requestLine.lastIndexOf(' ');
            if (first < 0) return;
            String method = requestLine.substring(0, first).toUpperCase(Locale.ROOT);
            String target = last > first ? requestLine.substring(first + 1, last) : requestLine.substring(first + 1);

            Map<String, List<String>> headers = new LinkedHashMap<>();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon <= 0) continue;
                headers.computeIfAbsent(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), k -> new ArrayList<>())
                        .add(line.substring(colon + 1).trim());
            }
            byte[] body = readBody(in, headers);

            Backend.Request req = new Backend.Request(method, target, headers, new String(body, StandardCharsets.UTF_8));
            Backend.Response resp;
            try {
                resp = backend.handle(req);
            } catch (Exception e) {
                LOG.warning("error on " + target + ": " + e);
                resp = Backend.Response.json(500, "{\"error\":true,\"message\":\"Server error\",\"data\":{}}");
            }
            write(conn.getOutputStream(), resp);
        } catch (IOException e) {
            LOG.fine("connection: " + e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int ch;
        while ((ch = in.read()) != -1) {
            if (ch == '\n') break;
            if (ch != '\r') b.write(ch);
        }
        if (ch == -1 && b.size() == 0) return null;
        return b.toString(StandardCharsets.UTF_8);
    }

    private static byte[] readBody(InputStream in, Map<String, List<String>> headers) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<String> te = headers.get("transfer-encoding");
        if (te != null && te.get(0).toLowerCase(Locale.ROOT).contains("chunked")) {
            while (true) {
                String size = readLine(in);
                if (size == null) break;
                int semi = size.indexOf(';');
                int n = Integer.parseInt((semi >= 0 ? size.substring(0, semi) : size).trim(), 16);
                if (n == 0) {
                    while ((size = readLine(in)) != null && !size.isEmpty()) { }
                    break;
                }
                out.write(in.readNBytes(n));
                readLine(in);
            }
            return out.toByteArray();
        }
        List<String> cl = headers.get("content-length");
        if (cl != null) return in.readNBytes(Integer.parseInt(cl.get(0)));
        return new byte[0];
    }

    private static void write(OutputStream os, Backend.Response r) throws IOException {
        StringBuilder h = new StringBuilder();
        h.append("HTTP/1.1 ").append(r.status).append(r.status == 200 ? " OK" : r.status == 404 ? " Not Found" : " Error").append("\r\n");
        h.append("Content-Type: ").append(r.contentType).append("\r\n");
        h.append("Content-Length: ").append(r.body.length).append("\r\n");
        h.append("Cache-Control: no-store\r\n");
        if (r.setCookie != null) h.append("Set-Cookie: ").append(r.setCookie).append("\r\n");
        h.append("Connection: close\r\n\r\n");
        os.write(h.toString().getBytes(StandardCharsets.UTF_8));
        os.write(r.body);
        os.flush();
    }
}
