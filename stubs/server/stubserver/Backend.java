/*
 * Stand-in for the app's backend: the customers, sessions, settings, balances, numbers, top-ups,
 * gift cards, vouchers and transfers behind the "/api/app/..." calls, kept in memory. What it
 * serves as data (countries, rates, access and DSD numbers, numbers for sale, top-up networks,
 * gift cards, vouchers, paysafecards, settings, pages) comes from backend-data.json beside this class.
 * Codes it would send by SMS, call or e-mail go to its log and to lastCode(). Card and paysafecard
 * payments belong to a payment provider, which is not connected, so they answer unpaid.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

class Backend {
    private static final Logger LOG = Logger.getLogger("stubserver");
    private static final String COOKIE_NAME = "SESSID";
    private static final String NOT_AUTHORIZED = "Not authorized";

    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    private String baseUrl = "";

    private final Map<String, Customer> customers = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();          // session id -> login
    private final Map<String, Pending> pending = new HashMap<>();          // phone digits or e-mail -> registration
    private final Map<String, String> numberOwner = new HashMap<>();       // number -> login (active only)
    private final Map<String, String> voucherRedeemedBy = new HashMap<>(); // pin -> login
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, String> nextReplies = new HashMap<>();     // method name -> its next reply

    Backend() {
        InputStream in = Backend.class.getResourceAsStream("backend-data.json");
        if (in == null) throw new IllegalStateException("backend-data.json is not on the class path beside stubserver.Backend");
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    // ---------------------------------------------------------------------------------------
    // Test API

    synchronized String lastCode(String login) {
        return lastCodes.get(loginOf(login));
    }

    /** Adds a customer as a finished sign-up does; returns the code the app is given for it. */
    synchronized String addCustomer(String phoneNumber) {
        Customer c = new Customer(loginOf(phoneNumber));
        c.countryIso = countryOf(c.login).get("ic").getAsString();
        c.secret = code(32);
        customers.put(c.login, c);
        return c.secret;
    }

    synchronized boolean addBalance(String login, String amount) {
        Customer c = customers.get(loginOf(login));
        if (c == null) return false;
        c.balance = c.balance.add(money(amount));
        c.balanceChanged = true;
        return true;
    }

    synchronized boolean addCard(String login, String cardEnding) {
        Customer c = customers.get(loginOf(login));
        if (c == null) return false;
        c.cardEndings.add(cardEnding);
        return true;
    }

    synchronized String balance(String login) {
        Customer c = customers.get(loginOf(login));
        return c == null ? null : c.balance.toPlainString();
    }

    synchronized void dropSessions() {
        sessions.clear();
    }

    synchronized void seen(String login) {
        customers.get(loginOf(login)).lastSeen = System.currentTimeMillis();
    }

    synchronized int setMinAppVer(int version) {
        int old = data.get("minAppVer").getAsInt();
        data.addProperty("minAppVer", version);
        return old;
    }

    synchronized void answerNext(String method, String json) {
        nextReplies.put(method, json);
    }

    synchronized void setServiceSetting(String service, String key, String value) {
        data.getAsJsonObject("settings").getAsJsonObject("servicesSettings").getAsJsonObject(service).addProperty(key, value);
    }

    synchronized String customerSetting(String login, String key) {
        Customer c = customers.get(loginOf(login));
        return c == null ? null : c.settings.get(key);
    }

    synchronized boolean setCustomerSetting(String login, String key, String value) {
        Customer c = customers.get(loginOf(login));
        if (c == null) return false;
        c.settings.put(key, value);
        c.settingsPending = true;
        return true;
    }

    /** The customer's call log, each entry as "type:destination", oldest first; null if unknown. */
    synchronized List<String> callLog(String login) {
        Customer c = customers.get(loginOf(login));
        if (c == null) return null;
        List<String> out = new ArrayList<>();
        for (JsonElement e : c.callLog)
            out.add(e.getAsJsonObject().get("type").getAsString() + ":" + e.getAsJsonObject().get("destination").getAsString());
        return out;
    }

    /** The customer buys a number for sale (service 6) under this alias, as the app's buy does; false if refused. */
    synchronized boolean buyNumber(String login, String phone, String alias) {
        Customer c = customers.get(loginOf(login));
        if (c == null) return false;
        Request r = new Request("GET", "/api/app/buyNumber?serviceId=6&phone=" + phone + "&numberName=" + alias, new HashMap<>(), "");
        return !buyNumber(r, c).get("error").getAsBoolean();
    }

    /** Where a customer's number forwards to ("" for nowhere), or null if the customer has no such number. */
    synchronized String forwardTo(String login, String phone) {
        Customer c = customers.get(loginOf(login));
        JsonObject h = c == null ? null : activeNumber(c, loginOf(phone));
        return h == null ? null : h.get("forwardTo").getAsString();
    }

    // ---------------------------------------------------------------------------------------
    // Requests

    static class Request {
        final String method;
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final Set<String> cookies = new LinkedHashSet<>();

        Request(String method, String target, Map<String, List<String>> headers, String body) {
            this.method = method;
            int q = target.indexOf('?');
            String p = q >= 0 ? target.substring(0, q) : target;
            if (p.startsWith("http://")) p = p.indexOf('/', 7) < 0 ? "/" : p.substring(p.indexOf('/', 7));
            this.path = p.isEmpty() ? "/" : p;
            if (q >= 0) parseForm(target.substring(q + 1), params);
            if (!body.isEmpty()) parseForm(body, params);
            List<String> cookieHeaders = headers.get("cookie");
            if (cookieHeaders != null) {
                for (String h : cookieHeaders) {
                    for (String part : h.split("[;,]")) {
                        int eq = part.indexOf('=');
                        if (eq <= 0) continue;
                        String name = part.substring(0, eq).trim();
                        String value = part.substring(eq + 1).trim().replace("\"", "");
                        if (name.equals(COOKIE_NAME)) cookies.add(value);
                    }
                }
            }
        }

        String get(String name) {
            String v = params.get(name);
            return v == null || v.equals("null") ? "" : v.trim();
        }

        /** Phone-type values: the app sends "+" unencoded, so only the digits count. */
        String digits(String name) {
            return get(name).replaceAll("[^0-9]", "");
        }

        /** Values are sent unencoded; %XX is decoded when present and "+" is kept as it is. */
        private static void parseForm(String s, Map<String, String> into) {
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = decode(eq >= 0 ? pair.substring(0, eq) : pair);
                String v = eq >= 0 ? decode(pair.substring(eq + 1)) : "";
                if (k.equals("deviceModel")) v = v.replace('+', ' ');
                into.put(k, v);
            }
        }

        private static String decode(String s) {
            if (s.indexOf('%') < 0) return s;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < b.length; i++) {
                if (b[i] == '%' && i + 2 < b.length && hex(b[i + 1]) >= 0 && hex(b[i + 2]) >= 0) {
                    out.write(hex(b[i + 1]) * 16 + hex(b[i + 2]));
                    i += 2;
                } else {
                    out.write(b[i]);
                }
            }
            return out.toString(StandardCharsets.UTF_8);
        }

        private static int hex(byte c) {
            return Character.digit((char) c, 16);
        }
    }

    static class Response {
        final int status;
        final String contentType;
        final byte[] body;
        String setCookie;

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Response json(int status, String body) {
            return new Response(status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }
    }

    synchronized Response handle(Request r) throws IOException {
        LOG.info(r.method + " " + r.path + " " + r.params);
        if (r.path.startsWith("/img/")) return image(r.path.substring(5));
        if (r.path.startsWith("/pages/")) return page(r.path.substring(7));
        if (r.path.equals("/")) return reply(ok(new JsonObject()));
        if (r.path.equals("/api/getcustomerreferurl")) return reply(referUrl(r));
        if (!r.path.startsWith("/api/app/")) return Response.json(404, fail("Unknown method").toString());
        String name = r.path.substring(9);
        if (nextReplies.containsKey(name)) return Response.json(200, nextReplies.remove(name));

        // Calls that need no session.
        switch (name) {
            case "getAvailableCountries": return reply(countries());
            case "registerCustomer": return reply(registerCustomer(r));
            case "verifyCustomer": return reply(verifyCustomer(r));
            case "checkCustomer": return reply(checkCustomer(r));
            case "verifyCustomerByEmail": return reply(verifyCustomerByEmail(r));
            case "createCustomerFirebase": return createCustomerFirebase(r);
            case "authCustomer": return authCustomer(r);
            case "getApplicationSettings": return reply(applicationSettings(r, session(r)));
            case "getApplicationInterfaceSettings": return reply(interfaceSettings());
            case "applicationSettingsSaved": return reply(settingsSaved(session(r)));
            case "getRatesByContacts": return reply(ratesByContacts(r, session(r)));
            case "getRateByNumber": return reply(rateByNumber(r));
            case "getCustomerNewRates": return reply(newRates(r));
            case "confirmCustomerNewRates": return reply(confirmRates(session(r)));
            default:
        }

        Customer c = session(r);
        if (c == null) return reply(fail(NOT_AUTHORIZED));
        switch (name) {
            case "getCustomerBalance": return reply(balance(c));
            case "imOnline": return reply(imOnline(r, c));
            case "updateCustomerSettings": return reply(updateCustomerSettings(r, c));
            case "getDsd": return reply(dsd(r, c));
            case "makeCallback": return reply(callback(r, c));
            case "wakeUpDestination": return reply(wakeUp(r, c));
            case "saveAppToAppCallLog": return reply(callLog(r, c));
            case "getCountriesForInternationalTopup": return reply(ok(isoList(data.getAsJsonObject("topup"))));
            case "checkDestinationForInternationalTopup": return reply(checkTopup(r, c));
            case "getCustomerCreditCards": return reply(creditCards(c));
            case "makeInternationalTopupWithExistingCard": return reply(topup(r, c));
            case "getRecentInternationalTopups": return reply(ok(c.topups));
            case "paysafecardTopup": return reply(paysafecard(r));
            case "checkVoucher": return reply(voucher(r, c, false));
            case "voucherTopup": return reply(voucher(r, c, true));
            case "getNumbersServiceInfo": return reply(numbersInfo(r));
            case "getNumberForOrder": return reply(numbersForOrder(r));
            case "buyNumber": return reply(buyNumber(r, c));
            case "getCustomerNumberHistory": return reply(numberHistory(r, c));
            case "cancelNumber": return reply(cancelNumber(r, c));
            case "editDID": return reply(editNumber(r, c));
            case "getCustomerActiveCallNumbers": return reply(activeCallNumbers(c));
            case "getCountriesForGiftCards": return reply(ok(isoList(data.getAsJsonObject("giftCards"))));
            case "getGiftCardsByCountry": return reply(giftCards(r));
            case "buyGiftCard": return reply(buyGiftCard(r, c));
            case "getRecentGiftCardsOrders": return reply(ok(c.giftOrders));
            case "transferBalance": return reply(transfer(r, c));
            case "getTransferBalanceHistory": return reply(ok(c.transfers));
            default: return Response.json(404, fail("Unknown method").toString());
        }
    }

    // ---------------------------------------------------------------------------------------
    // Registration, verification, sign-in

    private JsonObject countries() {
        JsonObject d = new JsonObject();
        d.add("countries", data.getAsJsonArray("countries"));
        return ok(d);
    }

    private JsonObject registerCustomer(Request r) {
        String email = r.get("email");
        String phone = r.digits("phone");
        if (!email.isEmpty()) {
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("Please enter a valid e-mail address.");
            Pending p = new Pending(code(6), null);
            p.countryIso = r.get("countryIso").toUpperCase(Locale.ROOT);
            pending.put(email.toLowerCase(Locale.ROOT), p);
            send(email, "e-mail", p.code);
            return ok(new JsonObject());
        }
        if (phone.length() < 8 || phone.length() > 15) return fail("Please enter a valid phone number.");
        if (countryOf(phone) == null) return fail("This country is not available.");
        JsonObject numbers = data.getAsJsonObject("verificationNumbers");
        String iso = countryOf(phone).get("ic").getAsString();
        String dnid = (numbers.has(iso) ? numbers.get(iso) : numbers.get("default")).getAsString();
        Pending p = new Pending(dnid, dnid);
        pending.put(phone, p);
        send(phone, "call", dnid);
        JsonObject d = new JsonObject();
        d.addProperty("verificationNumber", dnid);
        d.addProperty("customerNumber", phone);
        return ok(d);
    }

    /** mode=call: the customer calls dnid from the number; the call is taken as received. */
    private JsonObject verifyCustomer(Request r) {
        Pending p = pending.get(r.digits("phone"));
        if (p == null) return fail("This number is not registered.");
        if (!"call".equals(r.get("mode")) || !r.digits("dnid").equals(p.dnid)) return fail("Wrong verification number.");
        p.verified = true;
        LOG.info("verification call from +" + r.digits("phone") + " to +" + p.dnid + " received");
        return ok(new JsonObject());
    }

    private JsonObject checkCustomer(Request r) {
        Pending p = pending.get(r.digits("phone"));
        if (p == null) return fail("This number is not registered.");
        if (!p.verified) return fail("The number is not verified yet.");
        return newCustomer(r.digits("phone"), p);
    }

    private JsonObject verifyCustomerByEmail(Request r) {
        Pending p = pending.get(r.get("email").toLowerCase(Locale.ROOT));
        if (p == null) return fail("This e-mail address is not registered.");
        if (!p.code.equals(r.get("code"))) return fail("Wrong code.");
        return newCustomer(r.get("email").toLowerCase(Locale.ROOT), p);
    }

    /**
     * A verified phone number or e-mail address becomes a customer, answered with its login and code
     * as createCustomerFirebase answers; the registration is then done, so the code is given once.
     */
    private JsonObject newCustomer(String login, Pending p) {
        pending.remove(login);
        Customer c = customers.get(login);
        if (c == null) {
            c = new Customer(login);
            c.countryIso = login.contains("@") ? p.countryIso : countryOf(login).get("ic").getAsString();
            c.secret = code(32);
            customers.put(login, c);
            LOG.info("new customer " + login);
        }
        JsonObject d = new JsonObject();
        d.addProperty("cli", c.login);
        d.addProperty("code", c.secret);
        return ok(d);
    }

    /**
     * The login of the phone number a Firebase uid belongs to, as a backend asks Firebase; null when
     * the uid is no user's. The project's uids are the hex digits of the number's characters as signed
     * in, as the app's Firebase stand-in gives them.
     */
    private static String firebaseLogin(String uid) {
        try {
            String login = loginOf(new String(new BigInteger(uid, 16).toByteArray(), StandardCharsets.UTF_8));
            return login.isEmpty() ? null : login;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Response createCustomerFirebase(Request r) {
        String login = firebaseLogin(r.get("code"));
        if (login == null) return reply(fail("Sign-in could not be confirmed."));
        Customer c = customers.get(login);
        if (c == null) {
            c = new Customer(login);
            JsonObject country = login.contains("@") ? null : countryOf(login);
            c.countryIso = country != null ? country.get("ic").getAsString() : r.get("countryIso").toUpperCase(Locale.ROOT);
            c.secret = code(32);
            customers.put(login, c);
            LOG.info("new customer " + login);
        }
        c.pushId = r.get("pushId");
        c.appVer = r.get("appVer");
        JsonObject d = new JsonObject();
        d.addProperty("cli", c.login);
        d.addProperty("code", c.secret);
        return withSession(reply(ok(d)), c);
    }

    /** code must be md5(md5(secret)): the app stores md5 of the md5 of the code it was given. */
    private Response authCustomer(Request r) {
        Customer c = customers.get(r.get("login"));
        if (c == null || !md5(md5(c.secret)).equalsIgnoreCase(r.get("code"))) return reply(fail("Wrong login or code."));
        return withSession(reply(ok(new JsonObject())), c);
    }

    private Response withSession(Response resp, Customer c) {
        String id = code(32);
        sessions.put(id, c.login);
        resp.setCookie = COOKIE_NAME + "=" + id + "; Path=/";
        return resp;
    }

    private Customer session(Request r) {
        for (String id : r.cookies) {
            String login = sessions.get(id);
            if (login != null) return customers.get(login);
        }
        return null;
    }

    /** Referral link of a customer (the app signs with a password it never has, so only the login counts). */
    private JsonObject referUrl(Request r) {
        String login = r.digits("login");
        for (Customer c : customers.values()) {
            if (!login.isEmpty() && c.login.endsWith(login)) {
                JsonObject o = new JsonObject();
                o.addProperty("error", "0");
                o.addProperty("data", general().get("referLink").getAsString() + c.referId);
                return o;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("error", "1");
        o.addProperty("message", "Unknown customer");
        return o;
    }

    // ---------------------------------------------------------------------------------------
    // Settings

    private JsonObject settings() {
        return withBase(data.getAsJsonObject("settings")).getAsJsonObject();
    }

    private JsonObject general() {
        return settings().getAsJsonObject("generalSettings");
    }

    /** getAll=1 gives every section; otherwise only the customer's settings when not yet applied. */
    private JsonObject applicationSettings(Request r, Customer c) {
        JsonObject s = settings();
        JsonObject d = new JsonObject();
        if (r.get("getAll").equals("1")) {
            for (String k : new String[]{"generalSettings", "servicesSettings", "paymentGateways", "interfaceSettings"}) d.add(k, s.get(k));
        }
        if (c != null && (c.settingsPending || r.get("getAll").equals("1"))) d.add("customerSettings", customerSettings(c));
        return ok(d);
    }

    private JsonObject customerSettings(Customer c) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : c.settings.entrySet()) o.addProperty(e.getKey(), e.getValue());
        o.addProperty("referId", c.referId);
        o.addProperty("freeCredits", c.freeCredits.toPlainString());
        o.addProperty("sipUsername", c.login.replaceAll("[^0-9A-Za-z]", ""));
        return o;
    }

    private JsonObject interfaceSettings() {
        JsonObject d = new JsonObject();
        d.add("interfaceSettings", settings().get("interfaceSettings"));
        return ok(d);
    }

    private JsonObject settingsSaved(Customer c) {
        if (c != null) c.settingsPending = false;
        JsonObject o = new JsonObject();
        o.addProperty("error", false);
        o.addProperty("message", "");
        return o;
    }

    private JsonObject updateCustomerSettings(Request r, Customer c) {
        for (String k : new String[]{"autoTopup", "localCalls", "callbackCalls", "wifiCalls"}) {
            String v = r.get(k);
            if (v.isEmpty()) continue;
            if (!v.equals("0") && !v.equals("1")) return fail("Wrong value for " + k + ".");
            if (!v.equals(c.settings.get(k))) c.settingsPending = true;
            c.settings.put(k, v);
        }
        if (!r.get("pushId").isEmpty()) c.pushId = r.get("pushId");
        if (!r.get("appVer").isEmpty()) c.appVer = r.get("appVer");
        return ok(new JsonObject());
    }

    // ---------------------------------------------------------------------------------------
    // Rates

    private JsonObject ratesByContacts(Request r, Customer c) {
        Set<String> contacts = new LinkedHashSet<>();
        for (String k : new String[]{"internationalContacts", "nationalContacts"}) {
            for (String n : r.get(k).split(",")) {
                String d = n.replaceAll("[^0-9]", "");
                if (!d.isEmpty()) contacts.add(d);
            }
        }
        Set<String> posted = contacts;
        if (c != null) {
            c.contacts.addAll(contacts);
            contacts = c.contacts;
        }
        Set<String> prefixes = new HashSet<>();
        for (JsonElement e : data.getAsJsonArray("rates")) {
            if (e.getAsJsonObject().get("major").getAsBoolean()) prefixes.add(e.getAsJsonObject().get("p").getAsString());
        }
        Set<String> postedPrefixes = new HashSet<>();
        for (String n : contacts) {
            JsonObject rate = rateFor(n);
            if (rate == null) continue;
            prefixes.add(rate.get("p").getAsString());
            if (posted.contains(n)) postedPrefixes.add(rate.get("p").getAsString());
        }
        String since = r.get("dateUpdate");
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("rates")) {
            JsonObject rate = e.getAsJsonObject();
            if (prefixes.contains(rate.get("p").getAsString()) && (rate.get("updated").getAsString().compareTo(since) > 0
                    || postedPrefixes.contains(rate.get("p").getAsString()))) out.add(rateOut(rate));
        }
        if (c != null && since.isEmpty()) c.ratesDate = latestRateDate();
        JsonObject d = new JsonObject();
        d.add("rates", out);
        return ok(d);
    }

    private JsonObject rateByNumber(Request r) {
        String n = r.digits("destinationPhone");
        JsonObject rate = rateFor(n);
        if (rate == null) return fail("There is no rate for this number.");
        JsonObject o = rateOut(rate);
        o.addProperty("phone", n);
        JsonObject d = new JsonObject();
        d.add("rates", o);
        return ok(d);
    }

    private JsonObject newRates(Request r) {
        String since = r.get("dateUpdate");
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("rates")) {
            if (e.getAsJsonObject().get("updated").getAsString().compareTo(since) > 0) out.add(rateOut(e.getAsJsonObject()));
        }
        JsonObject d = new JsonObject();
        d.add("rates", out);
        d.add("generalSettings", general());
        return ok(d);
    }

    private JsonObject confirmRates(Customer c) {
        if (c != null) c.ratesDate = latestRateDate();
        return ok(new JsonObject());
    }

    private JsonObject rateFor(String digits) {
        JsonObject best = null;
        for (JsonElement e : data.getAsJsonArray("rates")) {
            String p = e.getAsJsonObject().get("p").getAsString();
            if (digits.startsWith(p) && (best == null || p.length() > best.get("p").getAsString().length())) best = e.getAsJsonObject();
        }
        return best;
    }

    private static JsonObject rateOut(JsonObject rate) {
        JsonObject o = rate.deepCopy();
        o.remove("major");
        o.remove("updated");
        return o;
    }

    private String latestRateDate() {
        String latest = "";
        for (JsonElement e : data.getAsJsonArray("rates")) {
            String u = e.getAsJsonObject().get("updated").getAsString();
            if (u.compareTo(latest) > 0) latest = u;
        }
        return latest;
    }

    // ---------------------------------------------------------------------------------------
    // Balance, online list

    private JsonObject balance(Customer c) {
        c.balanceChanged = false;
        JsonObject d = new JsonObject();
        d.addProperty("balance", c.balance.toPlainString());
        d.addProperty("freeCredits", c.freeCredits.toPlainString());
        return ok(d);
    }

    /** allOnline=1 lists everyone online; otherwise only who came online or went offline since the last poll. */
    private JsonObject imOnline(Request r, Customer c) {
        long now = System.currentTimeMillis();
        c.lastSeen = now;
        long window = data.get("onlineSeconds").getAsLong() * 1000;
        Set<String> online = new LinkedHashSet<>();
        for (Customer o : customers.values()) {
            if (o != c && !o.login.contains("@") && o.lastSeen > 0 && now - o.lastSeen < window) online.add(o.login);
        }
        JsonArray on = new JsonArray();
        JsonArray off = new JsonArray();
        boolean all = r.get("allOnline").equals("1");
        for (String p : online) if (all || !c.reportedOnline.contains(p)) on.add(phoneItem(p));
        if (!all) for (String p : c.reportedOnline) if (!online.contains(p)) off.add(phoneItem(p));
        c.reportedOnline = online;

        JsonObject d = new JsonObject();
        d.add("online", on);
        d.add("offline", off);
        d.addProperty("needAppUpdate", c.appVer.matches("[0-9]+") && Integer.parseInt(c.appVer) < data.get("minAppVer").getAsInt() ? 1 : 0);
        JsonObject o = ok(d);
        o.addProperty("needUpdate", c.settingsPending ? 1 : 0);
        o.addProperty("getBalance", c.balanceChanged ? 1 : 0);
        o.addProperty("needUpdateRates", latestRateDate().compareTo(c.ratesDate) > 0 ? "1" : "0");
        return o;
    }

    private static JsonObject phoneItem(String p) {
        JsonObject o = new JsonObject();
        o.addProperty("p", p);
        return o;
    }

    // ---------------------------------------------------------------------------------------
    // Calls

    private JsonObject dsd(Request r, Customer c) {
        String dest = r.digits("destinationPhone");
        if (!"1".equals(c.settings.get("localCalls"))) return fail("Local calls are off for this account.");
        JsonObject rate = rateFor(dest);
        if (rate == null) return fail("There is no rate for this number.");
        if (!canPay(c, money(rate.get("lc").getAsString()))) return fail("Your balance is too low for this call.");
        JsonObject did = new JsonObject();
        String number = c.dsd.get(dest);
        if (number == null) {
            JsonObject pools = data.getAsJsonObject("dsdNumbers");
            if (pools.has(c.countryIso)) {
                for (JsonElement e : pools.getAsJsonArray(c.countryIso)) {
                    if (!c.dsd.containsValue(e.getAsString())) {
                        number = e.getAsString();
                        c.dsd.put(dest, number);
                        break;
                    }
                }
            }
        }
        if (number != null) {
            did.addProperty("number", number);
            did.addProperty("type", "dsd");
        } else {
            JsonObject access = data.getAsJsonObject("accessNumbers");
            did.addProperty("number", (access.has(c.countryIso) ? access.get(c.countryIso) : access.get("default")).getAsString());
            did.addProperty("type", "access");
        }
        c.callLog.add(logEntry(dest, "local"));
        JsonObject d = new JsonObject();
        d.add("did", did);
        return ok(d);
    }

    private JsonObject callback(Request r, Customer c) {
        String dest = r.digits("destination");
        if (c.login.contains("@")) return fail("Callback needs a phone number account.");
        if (!"1".equals(c.settings.get("callbackCalls"))) return fail("Callback calls are off for this account.");
        JsonObject rate = rateFor(dest);
        if (rate == null) return fail("There is no rate for this number.");
        if (!canPay(c, money(rate.get("cb").getAsString()))) return fail("Your balance is too low for this call.");
        c.callLog.add(logEntry(dest, "callback"));
        LOG.info("callback: would call +" + c.login + ", then connect +" + dest);
        return ok(new JsonObject());
    }

    private JsonObject wakeUp(Request r, Customer c) {
        Customer to = customerByNumber(r.digits("destination"), c);
        if (to == null) return fail("This number does not use the app.");
        LOG.info("push to " + to.login + " (" + to.pushId + "): incoming call from " + c.login);
        return ok(new JsonObject());
    }

    private JsonObject callLog(Request r, Customer c) {
        String type = r.get("type");
        if (!type.equals("calling") && !type.equals("receive")) return fail("Wrong call type.");
        c.callLog.add(logEntry(r.digits("destination"), type));
        return ok(new JsonObject());
    }

    private JsonObject logEntry(String destination, String type) {
        JsonObject o = new JsonObject();
        o.addProperty("destination", destination);
        o.addProperty("type", type);
        o.addProperty("dateCreate", now());
        return o;
    }

    // ---------------------------------------------------------------------------------------
    // Top-up, gift cards, vouchers, cards

    private JsonObject checkTopup(Request r, Customer c) {
        String dest = r.digits("destination");
        JsonObject country = countryOf(dest);
        JsonObject topup = data.getAsJsonObject("topup");
        if (country == null || dest.length() < country.get("p").getAsString().length() + 6
                || !topup.has(country.get("ic").getAsString())) return fail("Top-up is not available for this number.");
        String iso = country.get("ic").getAsString();
        JsonObject d = payment(topup.getAsJsonObject(iso));
        JsonArray networks = d.getAsJsonArray("networks");
        for (int i = 0; i < networks.size(); i++) {
            JsonArray prefixes = topup.getAsJsonObject(iso).getAsJsonArray("networks").get(i).getAsJsonObject().getAsJsonArray("prefixes");
            for (JsonElement p : prefixes) if (dest.startsWith(p.getAsString())) d.addProperty("selectedNetworkNum", i);
        }
        d.addProperty("domesticTopup", iso.equals(c.countryIso));
        return ok(d);
    }

    /** The app's payment shape: fee, both currencies, networks with logo and tickets. */
    private JsonObject payment(JsonObject src) {
        JsonObject d = new JsonObject();
        d.addProperty("transactionFee", src.get("transactionFee").getAsString());
        d.addProperty("denominationCurrency", data.get("currency").getAsString());
        d.addProperty("destinationCurrency", src.get("destinationCurrency").getAsString());
        d.addProperty("selectedNetworkNum", 0);
        JsonArray networks = new JsonArray();
        for (JsonElement e : src.getAsJsonArray("networks")) {
            JsonObject n = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.add("id", n.get("id"));
            o.add("name", n.get("name"));
            o.addProperty("logo", baseUrl + "/img/" + n.get("id").getAsString() + ".png");
            o.addProperty("selectedTicketNum", 0);
            o.add("tickets", n.get("tickets"));
            networks.add(o);
        }
        d.add("networks", networks);
        return d;
    }

    private JsonObject creditCards(Customer c) {
        // Saved cards are kept by the payment provider, which is not connected; only the endings
        // a customer was given (addCard) are listed, and charging one fails (topup).
        JsonArray cards = new JsonArray();
        for (String ending : c.cardEndings) {
            JsonObject o = new JsonObject();
            o.addProperty("type", "card");
            o.addProperty("cardEnding", ending);
            cards.add(o);
        }
        for (String type : new String[]{"balance", "newCard"}) {
            JsonObject o = new JsonObject();
            o.addProperty("type", type);
            o.addProperty("cardEnding", "");
            cards.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("cards", cards);
        return ok(d);
    }

    private JsonObject topup(Request r, Customer c) {
        if (!r.get("cardEnding").isEmpty() || r.get("type").equals("card") || r.get("type").equals("newCard")) {
            return fail("The card payment goes through the payment provider, which is not available. Nothing was paid.");
        }
        String dest = r.digits("destination");
        JsonObject country = countryOf(dest);
        JsonObject topup = data.getAsJsonObject("topup");
        if (country == null || !topup.has(country.get("ic").getAsString())) return fail("Top-up is not available for this number.");
        JsonObject src = topup.getAsJsonObject(country.get("ic").getAsString());
        JsonObject network = find(src.getAsJsonArray("networks"), "id", r.get("networkId"));
        JsonObject ticket = network == null ? null : find(network.getAsJsonArray("tickets"), "amount", r.get("amount"));
        if (ticket == null) return fail("This amount is not available for this network.");
        BigDecimal cost = cost(ticket, src.get("transactionFee").getAsString());
        if (c.balance.compareTo(cost) < 0) return fail("Your balance is too low.");
        c.balance = c.balance.subtract(cost);
        c.balanceChanged = true;
        boolean domestic = country.get("ic").getAsString().equals(c.countryIso);
        JsonObject item = order(dest, network, src, ticket, domestic ? code(12) : null);
        c.topups.add(item);
        LOG.info("top-up " + ticket.get("amount").getAsString() + " " + src.get("destinationCurrency").getAsString() + " to +" + dest + " for " + cost);
        JsonObject d = new JsonObject();
        if (domestic) {
            d.add("pin", item.get("pin"));
            d.add("instruction", network.get("instruction"));
        }
        return ok(d);
    }

    private JsonObject giftCards(Request r) {
        JsonObject cards = data.getAsJsonObject("giftCards");
        String iso = r.get("countryId").toUpperCase(Locale.ROOT);
        if (!cards.has(iso)) return fail("There are no gift cards for this country.");
        return ok(payment(cards.getAsJsonObject(iso)));
    }

    /** countryId is the country's name as the app shows it (or its ISO code). */
    private JsonObject buyGiftCard(Request r, Customer c) {
        JsonObject cards = data.getAsJsonObject("giftCards");
        String iso = null;
        for (JsonElement e : data.getAsJsonArray("countries")) {
            JsonObject ct = e.getAsJsonObject();
            if (ct.get("n").getAsString().equalsIgnoreCase(r.get("countryId")) || ct.get("ic").getAsString().equalsIgnoreCase(r.get("countryId"))) {
                iso = ct.get("ic").getAsString();
            }
        }
        if (iso == null || !cards.has(iso)) return fail("There are no gift cards for this country.");
        JsonObject src = cards.getAsJsonObject(iso);
        JsonObject network = find(src.getAsJsonArray("networks"), "id", r.get("networkId"));
        JsonObject ticket = network == null ? null : find(network.getAsJsonArray("tickets"), "amount", r.get("amount"));
        if (ticket == null) return fail("This gift card is not available.");
        BigDecimal cost = cost(ticket, src.get("transactionFee").getAsString());
        if (c.balance.compareTo(cost) < 0) return fail("Your balance is too low.");
        c.balance = c.balance.subtract(cost);
        c.balanceChanged = true;
        JsonObject item = order(c.login, network, src, ticket, code(16));
        c.giftOrders.add(item);
        JsonObject d = new JsonObject();
        d.add("pin", item.get("pin"));
        d.add("instruction", network.get("instruction"));
        return ok(d);
    }

    private JsonObject order(String destination, JsonObject network, JsonObject src, JsonObject ticket, String pin) {
        JsonObject o = new JsonObject();
        o.addProperty("destination", destination);
        o.addProperty("dateCreate", now());
        o.add("networkName", network.get("name"));
        o.add("isoCode", src.get("destinationCurrency"));
        o.add("amount", ticket.get("amount"));
        o.addProperty("pin", pin == null ? "" : pin);
        return o;
    }

    /** Denomination plus the fee: "2.5%" of the denomination, or a fixed amount. */
    private static BigDecimal cost(JsonObject ticket, String fee) {
        BigDecimal denomination = money(ticket.get("denomination").getAsString());
        BigDecimal f = fee.isEmpty() ? BigDecimal.ZERO
                : fee.endsWith("%") ? denomination.multiply(new BigDecimal(fee.substring(0, fee.length() - 1))).divide(BigDecimal.valueOf(100))
                : new BigDecimal(fee);
        return denomination.add(f).setScale(2, RoundingMode.HALF_UP);
    }

    private JsonObject voucher(Request r, Customer c, boolean redeem) {
        JsonObject v = find(data.getAsJsonArray("vouchers"), "pin", r.get("pin").replaceAll("\\s", ""));
        if (v == null) return fail("This voucher is not valid.");
        String pin = v.get("pin").getAsString();
        if (voucherRedeemedBy.containsKey(pin)) return fail("This voucher has already been used.");
        if (redeem) {
            voucherRedeemedBy.put(pin, c.login);
            c.balance = c.balance.add(money(v.get("balance").getAsString()));
            c.balanceChanged = true;
            return ok(new JsonObject());
        }
        JsonObject p = new JsonObject();
        p.add("balance", v.get("balance"));
        p.add("currency", v.get("currency"));
        JsonObject d = new JsonObject();
        d.add("pin", p);
        return ok(d);
    }

    /** The check (no amount) reads a listed card; the payment goes to the provider and stays unpaid. */
    private JsonObject paysafecard(Request r) {
        if (r.params.containsKey("amount")) return fail("paysafecard payments go through the payment provider, which is not available. Nothing was paid.");
        JsonObject card = find(data.getAsJsonArray("paysafecards"), "pin", r.get("pin").replaceAll("\\s", ""));
        if (card == null) return fail("This paysafecard is not valid.");
        JsonObject p = new JsonObject();
        p.add("balance", card.get("balance"));
        p.add("currency", card.get("currency"));
        p.add("tickets", card.get("tickets"));
        JsonObject d = new JsonObject();
        d.add("pin", p);
        return ok(d);
    }

    // ---------------------------------------------------------------------------------------
    // Numbers

    private List<JsonObject> numbersFor(Request r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("numbers")) {
            JsonObject n = e.getAsJsonObject();
            if (!r.get("serviceId").equals(n.get("serviceId").getAsString())) continue;
            if (!r.get("numbersCategory").isEmpty() && !r.get("numbersCategory").equals(n.get("category").getAsString())) continue;
            if (numberOwner.containsKey(n.get("phone").getAsString())) continue;
            out.add(n);
        }
        return out;
    }

    private JsonObject numbersInfo(Request r) {
        Set<String> countries = new LinkedHashSet<>();
        Set<String> types = new LinkedHashSet<>();
        for (JsonObject n : numbersFor(r)) {
            countries.add(n.get("country").getAsString());
            types.add(n.get("type").getAsString());
        }
        JsonArray cs = new JsonArray();
        for (String s : countries) cs.add(s);
        JsonArray ts = new JsonArray();
        for (String s : types) {
            JsonObject t = new JsonObject();
            t.addProperty("type", s);
            t.addProperty("serviceId", Integer.parseInt(r.get("serviceId")));
            ts.add(t);
        }
        JsonObject d = new JsonObject();
        d.add("countries", cs);
        d.add("types", ts);
        return ok(d);
    }

    private JsonObject numbersForOrder(Request r) {
        JsonArray out = new JsonArray();
        for (JsonObject n : numbersFor(r)) {
            if (n.get("country").getAsString().equalsIgnoreCase(r.get("countryId")) && n.get("type").getAsString().equals(r.get("type"))) {
                JsonObject o = n.deepCopy();
                o.remove("country");
                o.remove("category");
                out.add(o);
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("currency", data.get("currency").getAsString());
        d.add("numbers", out);
        return ok(d);
    }

    private JsonObject buyNumber(Request r, Customer c) {
        String phone = r.digits("phone");
        JsonObject n = find(data.getAsJsonArray("numbers"), "phone", phone);
        if (n == null || !n.get("serviceId").getAsString().equals(r.get("serviceId"))) return fail("This number is not for sale.");
        String owner = numberOwner.get(phone);
        if (c.login.equals(owner)) {
            JsonObject o = ok(new JsonObject());
            o.addProperty("alreadyOwner", 1);
            return o;
        }
        if (owner != null) return fail("This number has just been sold.");
        BigDecimal price = n.get("freeSubscribtionDuration").getAsString().isEmpty() ? money(n.get("price").getAsString()) : BigDecimal.ZERO;
        if (c.balance.compareTo(price) < 0) return fail("Your balance is too low.");
        c.balance = c.balance.subtract(price);
        c.balanceChanged = true;
        numberOwner.put(phone, c.login);
        JsonObject h = new JsonObject();
        h.addProperty("phone", phone);
        h.addProperty("numberName", r.get("numberName").isEmpty() ? phone : r.get("numberName"));
        h.add("numberType", n.get("numberType"));
        h.addProperty("status", 1);
        h.add("sms", n.get("sms"));
        h.add("calls", n.get("calls"));
        h.addProperty("dateBought", now());
        h.add("velocity", n.get("velocity"));
        h.add("amount", n.get("price"));
        h.addProperty("serviceId", n.get("serviceId").getAsInt());
        h.addProperty("forwardTo", r.digits("forwardTo"));
        h.addProperty("forwardToName", r.get("forwardToName"));
        c.numbers.add(h);
        return ok(new JsonObject());
    }

    private JsonObject numberHistory(Request r, Customer c) {
        JsonArray out = new JsonArray();
        for (JsonElement e : c.numbers) {
            if (e.getAsJsonObject().get("serviceId").getAsString().equals(r.get("serviceId"))) out.add(e);
        }
        return ok(out);
    }

    private JsonObject activeNumber(Customer c, String phone) {
        for (JsonElement e : c.numbers) {
            JsonObject h = e.getAsJsonObject();
            if (h.get("phone").getAsString().equals(phone) && h.get("status").getAsInt() == 1) return h;
        }
        return null;
    }

    private JsonObject cancelNumber(Request r, Customer c) {
        JsonObject h = activeNumber(c, r.digits("phone"));
        if (h == null) return fail("You have no such number.");
        h.addProperty("status", 0);
        numberOwner.remove(h.get("phone").getAsString());
        return ok(new JsonObject());
    }

    private JsonObject editNumber(Request r, Customer c) {
        JsonObject h = activeNumber(c, r.digits("did"));
        if (h == null) return fail("You have no such number.");
        if (!r.get("didName").isEmpty()) h.addProperty("numberName", r.get("didName"));
        if (r.params.containsKey("forwardTo")) h.addProperty("forwardTo", r.digits("forwardTo"));
        if (r.params.containsKey("forwardToName")) h.addProperty("forwardToName", r.get("forwardToName"));
        return ok(new JsonObject());
    }

    private JsonObject activeCallNumbers(Customer c) {
        JsonArray out = new JsonArray();
        for (JsonElement e : c.numbers) {
            JsonObject h = e.getAsJsonObject();
            if (h.get("status").getAsInt() == 1 && h.get("calls").getAsInt() == 1) {
                JsonObject o = new JsonObject();
                o.add("phone", h.get("phone"));
                o.add("alias", h.get("numberName"));
                out.add(o);
            }
        }
        return ok(out);
    }

    // ---------------------------------------------------------------------------------------
    // Transfers

    /** amount comes as the app shows it, e.g. "1,000.00". */
    private JsonObject transfer(Request r, Customer c) {
        Customer to = customerByNumber(r.digits("destination"), c);
        if (to == null) return fail("This number does not use the app.");
        if (to == c) return fail("You can not send credit to yourself.");
        BigDecimal amount;
        try {
            amount = money(r.get("amount").replace(",", ""));
        } catch (NumberFormatException e) {
            return fail("Wrong amount.");
        }
        if (amount.signum() <= 0) return fail("Wrong amount.");
        if (c.balance.compareTo(amount) < 0) return fail("Your balance is too low.");
        c.balance = c.balance.subtract(amount);
        to.balance = to.balance.add(amount);
        c.balanceChanged = true;
        to.balanceChanged = true;
        String date = now();
        c.transfers.add(transferItem(to.login, amount, date));
        to.transfers.add(transferItem(c.login, amount, date));
        if (r.get("sendMessage").equals("1")) {
            LOG.info("SMS to +" + to.login + ": " + settings().getAsJsonObject("paymentGateways").getAsJsonObject("transferBalance").get("notificationMessage").getAsString()
                    + " (" + amount + " " + data.get("currency").getAsString() + " from +" + c.login + ")");
        }
        return ok(new JsonObject());
    }

    /** A customer by number in international form, or in national form ("0...") of the caller's country. */
    private Customer customerByNumber(String digits, Customer from) {
        if (digits.startsWith("00")) digits = digits.substring(2);
        Customer c = customers.get(digits);
        if (c == null && digits.startsWith("0")) {
            for (JsonElement e : data.getAsJsonArray("countries")) {
                JsonObject ct = e.getAsJsonObject();
                if (ct.get("ic").getAsString().equals(from.countryIso)) c = customers.get(ct.get("p").getAsString() + digits.substring(1));
            }
        }
        return c;
    }

    private JsonObject transferItem(String other, BigDecimal amount, String date) {
        JsonObject o = new JsonObject();
        o.addProperty("destination", other);
        o.addProperty("amount", amount.toPlainString());
        o.addProperty("dateCreate", date);
        return o;
    }

    // ---------------------------------------------------------------------------------------
    // Pages and images

    private Response page(String name) {
        JsonObject pages = data.getAsJsonObject("pages");
        String body = (pages.has(name) ? pages.get(name) : pages.get("payment")).getAsString();
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body>" + body + "</body></html>";
        return new Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A plain PNG in a colour taken from its name, for skin images and network logos. */
    private Response image(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(name.hashCode() & 0xFFFFFF).getRGB();
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Response(200, "image/png", out.toByteArray());
    }

    // ---------------------------------------------------------------------------------------
    // Helpers

    private static Response reply(JsonObject o) {
        return Response.json(200, o.toString());
    }

    private static JsonObject ok(JsonElement d) {
        JsonObject o = new JsonObject();
        o.addProperty("error", false);
        o.addProperty("message", "");
        o.add("data", d);
        return o;
    }

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", true);
        o.addProperty("message", message);
        o.add("data", new JsonObject());
        return o;
    }

    private static JsonArray isoList(JsonObject byIso) {
        JsonArray a = new JsonArray();
        for (String k : byIso.keySet()) a.add(k);
        return a;
    }

    private static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The country whose dial prefix is the longest start of the number. */
    private JsonObject countryOf(String digits) {
        JsonObject best = null;
        for (JsonElement e : data.getAsJsonArray("countries")) {
            String p = e.getAsJsonObject().get("p").getAsString();
            if (digits.startsWith(p) && (best == null || p.length() > best.get("p").getAsString().length())) best = e.getAsJsonObject();
        }
        return best;
    }

    private JsonElement withBase(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) o.add(m.getKey(), withBase(m.getValue()));
            return o;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) return new JsonPrimitive(e.getAsString().replace("{base}", baseUrl));
        return e;
    }

    private boolean canPay(Customer c, BigDecimal perMinute) {
        return c.balance.add(c.freeCredits).compareTo(perMinute) >= 0 && c.balance.add(c.freeCredits).signum() > 0;
    }

    private void send(String to, String how, String code) {
        lastCodes.put(loginOf(to), code);
        LOG.info("verification by " + how + " to " + to + ": " + code);
    }

    private String code(int length) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) b.append((char) ('0' + random.nextInt(10)));
        return b.toString();
    }

    private static BigDecimal money(String s) {
        return new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP);
    }

    /** Phone numbers are kept as digits, e-mail addresses in lower case. */
    private static String loginOf(String s) {
        return s.contains("@") ? s.trim().toLowerCase(Locale.ROOT) : s.replaceAll("[^0-9]", "");
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static class Pending {
        final String code;
        final String dnid;
        boolean verified;
        String countryIso = "";

        Pending(String code, String dnid) {
            this.code = code;
            this.dnid = dnid;
        }
    }

    private class Customer {
        final String login;
        String secret;
        String countryIso = "";
        String referId = code(8);
        String pushId = "";
        String appVer = "";
        BigDecimal balance = money(data.getAsJsonObject("newCustomer").get("balance").getAsString());
        BigDecimal freeCredits = money(data.getAsJsonObject("newCustomer").get("freeCredits").getAsString());
        final Map<String, String> settings = new LinkedHashMap<>();
        boolean settingsPending = true;
        boolean balanceChanged;
        String ratesDate = latestRateDate();
        long lastSeen;
        Set<String> reportedOnline = new LinkedHashSet<>();
        final Set<String> contacts = new LinkedHashSet<>();
        final Map<String, String> dsd = new HashMap<>();
        final JsonArray callLog = new JsonArray();
        final JsonArray numbers = new JsonArray();
        final JsonArray topups = new JsonArray();
        final JsonArray giftOrders = new JsonArray();
        final List<String> cardEndings = new ArrayList<>();
        final JsonArray transfers = new JsonArray();

        Customer(String login) {
            this.login = login;
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("settings").getAsJsonObject("customerSettings").entrySet()) {
                settings.put(e.getKey(), e.getValue().getAsString());
            }
        }
    }
}
