// Stand-in for the game's server behind UserPaymentSDK.host: a small HTTP server on 127.0.0.1 that
// keeps accounts, sessions, bindings, the shop items, orders, subscriptions and events in memory.
// It answers every path of UrlPath with {"code":0,"msg":"ok","data":...} or an error code, and
// prints each request it serves. A Google purchase passes its check only when the billing
// stand-in recorded that very purchase.
package com.peldafen.gateway;

import com.android.billingclient.api.BillingStandIn;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GameGateway {
    public static final String CONSUMABLE_ITEM = "coin_100";
    public static final String SUBSCRIPTION_ITEM = "vip_month";
    static final long SUBSCRIPTION_PERIOD_MS = 30L * 24 * 60 * 60 * 1000;

    private final HttpServer server;
    private final List<JsonObject> events = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final Map<Long, Account> accounts = new HashMap<>();
    private final Map<String, Long> logins = new HashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<String, JsonObject> items = new LinkedHashMap<>();
    private final Map<Long, Order> orders = new HashMap<>();
    private final Map<String, JsonObject> subscriptions = new HashMap<>();
    private long nextAccountId = 10001;
    private long nextOrderId = 900001;

    static class Account {
        long id;
        String gameName;
        Map<String, String> bound = new LinkedHashMap<>();
    }

    static class Order {
        long id;
        long accountId;
        String itemId;
        String cpOrderId;
        boolean paid;
        boolean consumed;
    }

    static class GatewayError extends Exception {
        final int code;

        GatewayError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public GameGateway() throws IOException {
        addItem(CONSUMABLE_ITEM, "consume", "com.melnevo.fish.coin100");
        addItem(SUBSCRIPTION_ITEM, "subscription", "com.melnevo.fish.vipmonth");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The events uploaded so far, oldest first.
     */
    public synchronized List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    /**
     * Each request served so far, oldest first: its path, a space, then its body.
     */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private void addItem(String itemId, String itemType, String googleProductId) {
        JsonObject item = new JsonObject();
        item.addProperty("itemId", itemId);
        item.addProperty("itemType", itemType);
        JsonObject methods = new JsonObject();
        methods.addProperty("GOOGLE", googleProductId);
        item.add("methodItemMap", methods);
        items.put(itemId, item);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        String token = exchange.getRequestHeaders().getFirst("token");
        System.out.println("[gateway] " + path + " token=" + token + " " + body);
        JsonObject answer = new JsonObject();
        try {
            JsonObject read = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            JsonElement data;
            synchronized (this) {
                requests.add(path + " " + body);
                data = answer(path, read, token);
            }
            answer.addProperty("code", 0);
            answer.addProperty("msg", "ok");
            answer.add("data", data);
        } catch (GatewayError e) {
            answer.addProperty("code", e.code);
            answer.addProperty("msg", e.getMessage());
        } catch (RuntimeException e) {
            answer.addProperty("code", 400);
            answer.addProperty("msg", "bad request " + e);
        }
        System.out.println("[gateway] " + path + " -> " + answer);
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement answer(String path, JsonObject read, String token) throws GatewayError {
        switch (path) {
            case "/user/login":
                return login(read);
            case "/user/auth": {
                Account account = session(token);
                JsonObject data = new JsonObject();
                data.addProperty("gameId", account.gameName);
                data.addProperty("gameAccountId", account.id);
                return data;
            }
            case "/user/info":
                return info(session(token));
            case "/user/bind":
                return bind(session(token), read);
            case "/user/unbind": {
                Account account = session(token);
                String type = read.get("loginType").getAsString();
                logins.remove(type + ":" + account.bound.remove(type));
                return info(account);
            }
            case "/shop/items": {
                JsonObject data = new JsonObject();
                JsonArray list = new JsonArray();
                for (JsonObject item : items.values()) {
                    list.add(item);
                }
                data.add("items", list);
                return data;
            }
            case "/payment/params":
                return newOrder(session(token), read);
            case "/payment/google/check":
                return googleCheck(read, false);
            case "/payment/google/subcheck":
                return googleCheck(read, true);
            case "/payment/google/querysub": {
                JsonArray list = new JsonArray();
                for (JsonElement id : read.getAsJsonArray("ids")) {
                    JsonObject subscription = subscriptions.get(id.getAsString());
                    if (subscription != null) {
                        list.add(subscription);
                    }
                }
                JsonObject data = new JsonObject();
                data.add("subscriptionItems", list);
                return data;
            }
            case "/payment/unconsumed":
                return unconsumed(session(token));
            case "/payment/consume": {
                Account account = session(token);
                Order order = orders.get(read.get("gameOrderId").getAsLong());
                if (order == null || order.accountId != account.id || !order.paid) {
                    throw new GatewayError(404, "no paid order " + read.get("gameOrderId"));
                }
                order.consumed = true;
                return new JsonObject();
            }
            case "/log/event":
                events.add(read);
                return new JsonObject();
            default:
                throw new GatewayError(404, "unknown path " + path);
        }
    }

    private Account session(String token) throws GatewayError {
        Long accountId = token == null ? null : sessions.get(token);
        if (accountId == null) {
            throw new GatewayError(401, "session token not valid");
        }
        return accounts.get(accountId);
    }

    /**
     * The identity that a login type's parameters name: the device id, the Facebook token, or the
     * Google account id.
     */
    private static String loginKey(String loginType, JsonObject params) throws GatewayError {
        String name;
        switch (loginType) {
            case "DEVICE":
                name = "deviceId";
                break;
            case "FACEBOOK":
                name = "accessToken";
                break;
            case "GOOGLE_PLAY":
                name = "id";
                break;
            default:
                throw new GatewayError(400, "login type not supported " + loginType);
        }
        JsonElement value = params == null ? null : params.get(name);
        if (value == null || value.isJsonNull() || value.getAsString().isEmpty()) {
            throw new GatewayError(400, "login params lack " + name);
        }
        return value.getAsString();
    }

    private JsonElement login(JsonObject read) throws GatewayError {
        String loginType = read.get("loginType").getAsString();
        String key = loginKey(loginType, read.getAsJsonObject("params"));
        Long accountId = logins.get(loginType + ":" + key);
        boolean isNew = accountId == null;
        Account account;
        if (isNew) {
            account = new Account();
            account.id = nextAccountId++;
            account.gameName = read.get("gameName").getAsString();
            account.bound.put(loginType, key);
            accounts.put(account.id, account);
            logins.put(loginType + ":" + key, account.id);
        } else {
            account = accounts.get(accountId);
        }
        String sessionToken = UUID.randomUUID().toString();
        sessions.put(sessionToken, account.id);
        JsonObject data = new JsonObject();
        data.addProperty("gameAccountId", account.id);
        data.addProperty("sessionToken", sessionToken);
        data.addProperty("loginType", loginType);
        data.addProperty("isNew", isNew);
        return data;
    }

    private JsonElement bind(Account account, JsonObject read) throws GatewayError {
        String loginType = read.get("loginType").getAsString();
        String key = loginKey(loginType, read.getAsJsonObject("params"));
        Long owner = logins.get(loginType + ":" + key);
        if (owner != null && owner != account.id) {
            throw new GatewayError(409, loginType + " already bound to another account");
        }
        logins.remove(loginType + ":" + account.bound.put(loginType, key));
        logins.put(loginType + ":" + key, account.id);
        return info(account);
    }

    private JsonElement info(Account account) {
        JsonObject data = new JsonObject();
        data.addProperty("gameAccountId", account.id);
        JsonArray types = new JsonArray();
        for (String type : account.bound.keySet()) {
            types.add(type);
        }
        data.add("loginTypes", types);
        return data;
    }

    private JsonElement newOrder(Account account, JsonObject read) throws GatewayError {
        String itemId = read.get("itemId").getAsString();
        if (!items.containsKey(itemId)) {
            throw new GatewayError(404, "unknown item " + itemId);
        }
        Order order = new Order();
        order.id = nextOrderId++;
        order.accountId = account.id;
        order.itemId = itemId;
        order.cpOrderId = read.has("cpOrderId") ? read.get("cpOrderId").getAsString() : "";
        orders.put(order.id, order);
        JsonObject data = new JsonObject();
        data.addProperty("gameOrderId", order.id);
        return data;
    }

    /**
     * Marks the order that the purchase carries in its profile id as paid; for a subscription it
     * also records the subscription under its original transaction id.
     */
    private JsonElement googleCheck(JsonObject read, boolean subscription) throws GatewayError {
        String originalJson = read.get("originalJson").getAsString();
        if (!BillingStandIn.isRecorded(originalJson, read.get("signature").getAsString())) {
            throw new GatewayError(403, "purchase not verified by Google Play");
        }
        JsonObject purchase = JsonParser.parseString(originalJson).getAsJsonObject();
        Order order = orders.get(Long.parseLong(purchase.get("obfuscatedProfileId").getAsString()));
        if (order == null) {
            throw new GatewayError(404, "no order for purchase " + purchase.get("orderId"));
        }
        order.paid = true;
        if (subscription) {
            String orderId = purchase.get("orderId").getAsString();
            int renewal = orderId.indexOf("..");
            String originalTransactionId = renewal >= 0 ? orderId.substring(0, renewal) : orderId;
            JsonObject item = new JsonObject();
            item.addProperty("itemId", order.itemId);
            item.addProperty("originalTransactionId", originalTransactionId);
            item.addProperty("expireTime", purchase.get("purchaseTime").getAsLong() + SUBSCRIPTION_PERIOD_MS);
            subscriptions.put(originalTransactionId, item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("gameOrderId", order.id);
        return data;
    }

    private JsonElement unconsumed(Account account) {
        JsonArray list = new JsonArray();
        for (Order order : orders.values()) {
            boolean consumable = "consume".equals(items.get(order.itemId).get("itemType").getAsString());
            if (order.accountId == account.id && order.paid && !order.consumed && consumable) {
                JsonObject item = new JsonObject();
                item.addProperty("gameOrderId", order.id);
                item.addProperty("itemId", order.itemId);
                item.addProperty("cpOrderId", order.cpOrderId);
                list.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add("items", list);
        return data;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString(StandardCharsets.UTF_8.name());
    }
}
