/*
 * Stand-in for the app's own web backend (sign-in, purchase config, orders, income and
 * withdrawals), which cannot be had here. It answers exactly the requests of the app's clients in
 * cn.zendenia.light.api (BaseApi: POST of a JSON object, client parameters in the query string,
 * 2xx with the JSON result, otherwise {"message": ...} with the HTTP status as the error code).
 * Sign-in and billing are not rebuilt: a login code simply names an account, and orders are only
 * recorded, never paid. Everything it returns comes from its config file or from what it was
 * sent and keeps in memory.
 *
 * Run: mvn -o -q compile exec:java -Dexec.mainClass=backend.BackendServer [-Dbackend.port=8090]
 *      [-Dbackend.config=stubs/backend/config.json]
 * In-process (tests): BackendServer server = BackendServer.start(0); ... server.stop();
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class BackendServer {

    public static final int DEFAULT_PORT = 8090;
    public static final String DEFAULT_CONFIG = "stubs/backend/config.json";

    private static final BigDecimal MIN_TRANSFER = new BigDecimal(10);

    private final File configFile;
    private HttpServer server;

    private long nextUserId = 10001;
    private long nextOrderSeq = 1;
    private final SecureRandom random = new SecureRandom();
    final Map<String, Account> accountsById = new HashMap<>();
    private final Map<String, String> userIdByCode = new HashMap<>();
    private final Map<String, String> userIdByToken = new HashMap<>();
    final Map<String, JSONObject> orders = new LinkedHashMap<>();

    public BackendServer(File configFile) {
        this.configFile = configFile;
    }

    public static BackendServer start(int port) throws IOException {
        return start(port, new File(DEFAULT_CONFIG));
    }

    /**
     * Listens on 127.0.0.1; port 0 picks a free port (see getPort()).
     */
    public static BackendServer start(int port, File configFile) throws IOException {
        BackendServer backend = new BackendServer(configFile);
        backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        backend.server.createContext("/", backend::handle);
        backend.server.start();
        return backend;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        // Arguments, or -Dbackend.port / -Dbackend.config (exec:java runs in the Maven JVM).
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("backend.port", String.valueOf(DEFAULT_PORT)));
        File config = new File(args.length > 1 ? args[1] : System.getProperty("backend.config", DEFAULT_CONFIG));
        BackendServer backend = start(port, config);
        System.out.println("backend stand-in listening on " + backend.getBaseUrl()
                + ", config " + config.getAbsolutePath());
    }

    /**
     * A copy of the recorded order, or null.
     */
    public synchronized JSONObject getOrder(String orderNumber) {
        JSONObject order = orders.get(orderNumber);
        return order == null ? null : (JSONObject) order.clone();
    }

    public synchronized List<String> getOrderNumbers() {
        return new ArrayList<>(orders.keySet());
    }

    // ------------------------------------------------------------------
    // HTTP
    // ------------------------------------------------------------------

    private static class ApiError extends Exception {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new ApiError(405, "只接受 POST 请求");
            }
            String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            JSONObject body = text.trim().isEmpty() ? new JSONObject() : JSON.parseObject(text);
            if (body == null) {
                body = new JSONObject();
            }
            Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
            synchronized (this) {
                answer = JSON.toJSONString(dispatch(exchange.getRequestURI().getPath(), body, params));
            }
        } catch (ApiError e) {
            status = e.status;
            JSONObject error = new JSONObject(true);
            error.put("code", e.status);
            error.put("message", e.getMessage());
            answer = error.toJSONString();
        } catch (RuntimeException e) {
            status = 400;
            JSONObject error = new JSONObject(true);
            error.put("code", status);
            error.put("message", "请求无法解析：" + e.getMessage());
            answer = error.toJSONString();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private Object dispatch(String path, JSONObject body, Map<String, String> params) throws ApiError {
        switch (path) {
            case "/api/config":
                return loadBuyConfig();
            case "/api/login":
                return login(body.getString("code"));
            case "/api/refresh":
                return accountJson(requireAccount(body), body.getString("accessToken"), false);
            case "/api/logout":
                requireAccount(body);
                userIdByToken.remove(body.getString("accessToken"));
                return new JSONObject();
            case "/api/unregister":
                unregister(requireAccount(body));
                return new JSONObject();
            case "/api/order":
                return createOrder(requireAccount(body), body.getString("payType"), params);
            case "/api/transfer":
                return transfer(requireAccount(body), body.getString("amount"));
            case "/api/income/list":
                return requireAccount(body).incomes;
            case "/api/transfer/list":
                return requireAccount(body).transfers;
            default:
                throw new ApiError(404, "没有这个接口：" + path);
        }
    }

    // ------------------------------------------------------------------
    // Config
    // ------------------------------------------------------------------

    private JSONObject readConfigFile() throws ApiError {
        try {
            JSONObject config = JSON.parseObject(new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8));
            if (config == null) {
                throw new ApiError(500, "配置文件为空：" + configFile);
            }
            return config;
        } catch (IOException e) {
            throw new ApiError(500, "无法读取配置文件：" + configFile);
        }
    }

    /**
     * Read from the file on every request, so edits apply without a restart.
     */
    private JSONObject loadBuyConfig() throws ApiError {
        JSONObject buyConfig = readConfigFile().getJSONObject("buyConfig");
        if (buyConfig == null) {
            throw new ApiError(500, "配置文件缺少 buyConfig：" + configFile);
        }
        return buyConfig;
    }

    // ------------------------------------------------------------------
    // Accounts
    // ------------------------------------------------------------------

    static class Account {
        String userId;
        String code;
        String nickname;
        String referCode;
        BigDecimal balance = BigDecimal.ZERO.setScale(2);
        BigDecimal amount = BigDecimal.ZERO.setScale(2);
        boolean bought;
        final JSONArray incomes = new JSONArray();
        final JSONArray transfers = new JSONArray();
    }

    private JSONObject login(String code) throws ApiError {
        if (code == null || code.trim().isEmpty()) {
            throw new ApiError(400, "缺少登录凭证");
        }
        boolean created = false;
        Account account = accountsById.get(userIdByCode.get(code));
        if (account == null) {
            account = new Account();
            account.userId = String.valueOf(nextUserId++);
            account.code = code;
            account.nickname = "微信用户" + account.userId;
            account.referCode = Long.toString(Long.parseLong(account.userId), 36).toUpperCase();
            accountsById.put(account.userId, account);
            userIdByCode.put(code, account.userId);
            created = true;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        userIdByToken.put(token, account.userId);
        return accountJson(account, token, created);
    }

    private Account requireAccount(JSONObject body) throws ApiError {
        String token = body.getString("accessToken");
        Account account = token == null ? null : accountsById.get(userIdByToken.get(token));
        if (account == null) {
            throw new ApiError(404, "账号不存在或登录已失效，请重新登录");
        }
        return account;
    }

    private void unregister(Account account) {
        accountsById.remove(account.userId);
        userIdByCode.remove(account.code);
        Iterator<Map.Entry<String, String>> it = userIdByToken.entrySet().iterator();
        while (it.hasNext()) {
            if (account.userId.equals(it.next().getValue())) {
                it.remove();
            }
        }
    }

    private static JSONObject accountJson(Account account, String token, boolean firstLogin) {
        JSONObject json = new JSONObject(true);
        json.put("userId", account.userId);
        json.put("accessToken", token);
        json.put("nickname", account.nickname);
        json.put("avatar", "");
        json.put("referCode", account.referCode);
        json.put("amount", account.amount.toPlainString());
        json.put("balance", account.balance.toPlainString());
        json.put("bought", account.bought);
        json.put("firstLogin", firstLogin);
        json.put("inputRefer", false);
        return json;
    }

    // ------------------------------------------------------------------
    // Orders and withdrawals
    // ------------------------------------------------------------------

    private JSONObject createOrder(Account account, String payType, Map<String, String> params) throws ApiError {
        if (!"alipay".equals(payType) && !"weixin".equals(payType)) {
            throw new ApiError(400, "不支持的支付方式：" + payType);
        }
        JSONObject config = readConfigFile();
        JSONObject buyConfig = loadBuyConfig();
        String price = new BigDecimal(buyConfig.getString("price")).setScale(2, RoundingMode.DOWN).toPlainString();
        String orderNumber = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + String.format("%06d", nextOrderSeq++);
        String subject = config.getString("orderSubject");

        JSONObject order = new JSONObject(true);
        order.put("orderNumber", orderNumber);
        order.put("userId", account.userId);
        order.put("payType", payType);
        order.put("amount", price);
        order.put("status", "UNPAID");
        order.put("createTime", System.currentTimeMillis());
        order.put("client", params);
        orders.put(orderNumber, order);

        String content;
        if ("alipay".equals(payType)) {
            Map<String, String> fields = new TreeMap<>();
            fields.put("app_id", config.getString("alipayAppId"));
            fields.put("out_trade_no", orderNumber);
            fields.put("total_amount", price);
            fields.put("subject", subject);
            fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // Only the sorted fields are joined, without URL encoding. The string also lacks the
            // sign and sign_type fields that an Alipay app-payment order string carries.
            content = join(fields);
        } else {
            Map<String, String> fields = new TreeMap<>();
            fields.put("appid", config.getString("weixinAppId"));
            fields.put("partnerid", config.getString("weixinPartnerId"));
            // A real prepay id is issued by WeChat Pay's order API; this one is made locally from
            // the order number.
            fields.put("prepayid", "wx" + orderNumber);
            fields.put("package", "Sign=WXPay");
            fields.put("noncestr", Long.toHexString(random.nextLong()));
            fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            JSONObject pay = new JSONObject(true);
            pay.putAll(fields);
            // Here the sign is the uppercase MD5 of the sorted fields alone. WeChat Pay instead
            // signs that string with the merchant's API key appended as "&key=" before hashing.
            pay.put("sign", md5(join(fields)).toUpperCase());
            content = pay.toJSONString();
        }

        JSONObject answer = new JSONObject(true);
        answer.put("orderNumber", orderNumber);
        answer.put("content", content);
        return answer;
    }

    private JSONObject transfer(Account account, String text) throws ApiError {
        if (text == null || !text.trim().matches("\\d+")) {
            throw new ApiError(400, "提现金额必须是整数");
        }
        BigDecimal amount = new BigDecimal(text.trim()).setScale(2);
        if (amount.compareTo(MIN_TRANSFER) < 0) {
            throw new ApiError(400, "提现金额不能小于10元");
        }
        if (amount.compareTo(account.balance) > 0) {
            throw new ApiError(400, "提现金额不能大于：" + account.balance.toPlainString());
        }
        account.balance = account.balance.subtract(amount);
        JSONObject transfer = new JSONObject(true);
        transfer.put("amount", amount.toPlainString());
        transfer.put("status", "审核中");
        transfer.put("createTime", System.currentTimeMillis());
        account.transfers.add(0, transfer);

        JSONObject answer = new JSONObject(true);
        answer.put("balance", account.balance.toPlainString());
        return answer;
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    private static String join(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int index = pair.indexOf('=');
            String key = index < 0 ? pair : pair.substring(0, index);
            String value = index < 0 ? "" : pair.substring(index + 1);
            try {
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IOException e) {
                // UTF-8 is always there
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
