// Stand-in for the game's server, which is not rebuilt here: a small HTTP server on this machine
// that answers each path MainHttp posts to from the request, its own state (users, coins, orders,
// bought products) and the data files shop.json, gamelist.json and codes.json. It records every
// request it gets.
package gameserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameServer {
    static final long MONTH = 30L * 24 * 60 * 60 * 1000;
    private final HttpServer server;
    private final List<JSONObject> received = new ArrayList<>();
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final Map<String, String> tokenOrders = new HashMap<>();
    public final JSONObject shop = JSON.parseObject(read("shop.json"));
    private final String gameList = read("gamelist.json");
    private final JSONObject codes = JSON.parseObject(read("codes.json"));

    private GameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getRawQuery();
                String path = exchange.getRequestURI().getPath() + (query == null ? "" : "?" + query);
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                byte[] answer = answer(path, body).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            }
        });
        server.start();
    }

    public static GameServer start(int port) throws IOException {
        return new GameServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    /** The bodies of the requests whose path holds pathPart, oldest first. */
    public synchronized List<JSONObject> requests(String pathPart) {
        List<JSONObject> bodies = new ArrayList<>();
        for (JSONObject request : received) {
            if (request.getString("path").contains(pathPart)) {
                bodies.add(request.getJSONObject("body"));
            }
        }
        return bodies;
    }

    synchronized String answer(String path, String body) {
        JSONObject request = body.trim().isEmpty() ? new JSONObject() : JSON.parseObject(body);
        JSONObject record = new JSONObject();
        record.put("path", path);
        record.put("body", request);
        received.add(record);
        String act = path.contains("act=") ? path.substring(path.indexOf("act=") + 4) : "";
        JSONObject user = users.get(request.getString("userid"));
        JSONObject answer = new JSONObject();
        answer.put("errcode", 0);
        switch (act) {
            case "yykj_login_android":
                if (user == null) {
                    user = new JSONObject();
                    user.put("userid", request.getString("userid"));
                    user.put("showid", String.valueOf(100001 + users.size()));
                    user.put("coin", 0);
                    user.put("vip_endtime", 0L);
                    user.put("is_show_types", new JSONArray());
                    users.put(request.getString("userid"), user);
                }
                user.put("mac", request.getString("mac"));
                answer.putAll(user);
                answer.remove("mac");
                break;
            case "get_all_yy_game_data":
                return gameList;
            case "get_shop_info":
                answer.put("data", shop);
                break;
            case "addOrder":
                if (user == null || !inShop(request.getString("product_id"))) {
                    return error(1, "unknown user or product");
                }
                String orderId = "GPA." + (1000 + orders.size());
                request.put("order_id", orderId);
                orders.put(orderId, request);
                answer.put("order_id", orderId);
                break;
            case "get_result":
                return payResult(request);
            case "use_coin":
            case "change_coin":
                if (user == null) {
                    return error(1, "unknown user");
                }
                int change = "use_coin".equals(act) ? -request.getIntValue("use_coin") : request.getIntValue("coin");
                if (user.getIntValue("coin") + change < 0) {
                    answer.put("errcode", 2);
                    answer.put("msg", "not enough coins");
                } else {
                    user.put("coin", user.getIntValue("coin") + change);
                }
                answer.put("coin", user.getIntValue("coin"));
                break;
            case "find_user_back":
                JSONObject found = null;
                for (JSONObject known : users.values()) {
                    if (known.getString("mac") != null && known.getString("mac").equals(request.getString("mac"))) {
                        found = known;
                    }
                }
                if (found == null) {
                    return error(1, "no purchase data for this device");
                }
                answer.put("userid", found.getString("userid"));
                answer.put("vip_endtime", found.getLongValue("vip_endtime"));
                answer.put("coin", found.getIntValue("coin"));
                break;
            case "use_code2":
                String code = request.getString("code");
                if (user == null || !codes.containsKey(code)) {
                    return error(1, "invalid code");
                }
                JSONArray usedCodes = user.getJSONArray("used_codes");
                if (usedCodes == null) {
                    usedCodes = new JSONArray();
                    user.put("used_codes", usedCodes);
                }
                if (usedCodes.contains(code)) {
                    return error(2, "code already used");
                }
                usedCodes.add(code);
                user.put("coin", user.getIntValue("coin") + codes.getIntValue(code));
                answer.put("coin", user.getIntValue("coin"));
                break;
            default:
                break;
        }
        return answer.toJSONString();
    }

    /**
     * Checks a purchase token for an order: a token that already paid another order leaves this one
     * unpaid (status 0); otherwise the order is paid (status 1), the product counts as bought and a
     * subscription runs a month past the later of now and the user's VIP end time, which the answer
     * holds once the user has one.
     */
    private String payResult(JSONObject request) {
        JSONObject order = orders.get(request.getString("order_id"));
        String token = request.getString("token");
        if (order == null || token == null || token.isEmpty()) {
            return error(1, "order or token not found");
        }
        JSONObject answer = new JSONObject();
        answer.put("errcode", 0);
        String paidOrder = tokenOrders.get(token);
        if (paidOrder != null && !paidOrder.equals(order.getString("order_id"))) {
            answer.put("status", 0);
            return answer.toJSONString();
        }
        tokenOrders.put(token, order.getString("order_id"));
        JSONObject user = users.get(order.getString("userid"));
        JSONArray bought = user.getJSONArray("is_show_types");
        if (!bought.contains(order.getString("product_id"))) {
            bought.add(order.getString("product_id"));
        }
        JSONObject extraData = order.containsKey("extra_data") ? JSON.parseObject(order.getString("extra_data")) : null;
        if (paidOrder == null && extraData != null && extraData.containsKey("sub_product_id")) {
            user.put("vip_endtime", Math.max(System.currentTimeMillis(), user.getLongValue("vip_endtime")) + MONTH);
        }
        answer.put("status", 1);
        answer.put("is_show_types", bought);
        answer.put("coin", user.getIntValue("coin"));
        if (user.getLongValue("vip_endtime") > 0) {
            answer.put("vip_endtime", user.getLongValue("vip_endtime"));
        }
        if (extraData != null) {
            answer.put("extra_data", extraData);
        }
        return answer.toJSONString();
    }

    private boolean inShop(String productId) {
        for (Object entry : shop.getJSONArray("recharge")) {
            if (((JSONObject) entry).getString("product_id").equals(productId)) {
                return true;
            }
        }
        return false;
    }

    private static String error(int errcode, String message) {
        JSONObject answer = new JSONObject();
        answer.put("errcode", errcode);
        answer.put("msg", message);
        answer.put("errmsg", message);
        return answer.toJSONString();
    }

    private static String read(String name) {
        try (InputStream in = GameServer.class.getResourceAsStream("/stubdata/" + name)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(name, e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
