/*
 * Replacement for the two outside services GetXpress calls over Volley: the payments service
 * (https://payments-service.example/api: accounts, balances, banks, top-ups, products, PLN
 * electricity, wallet payments, transaction history) and the region service
 * (https://geo-service.example: provinces, cities, districts, villages, top-up amounts, shipping
 * rates). For local runs and tests only.
 *
 * It does the real work in memory: state (accounts, balances, transactions, PLN inquiries) is
 * seeded from the JSON files under /stubdata/ on the classpath and changes as requests arrive.
 * start() binds 127.0.0.1 on an ephemeral port and publishes the base URLs in the System
 * properties getxpress.payments.url (".../api") and getxpress.region.url (".../region").
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;

public final class ReplacementServer {
    public static final String PAYMENTS_URL_PROPERTY = "getxpress.payments.url";
    public static final String REGION_URL_PROPERTY = "getxpress.region.url";

    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final JsonObject config = load("config");
    private final JsonObject catalog = load("catalog");
    private final JsonObject regions = load("regions");
    private final JsonObject rates = load("ongkir");
    private final Map<String, JsonObject> subscribers = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final List<Transaction> transactions = new ArrayList<>();
    private final Map<String, Inquiry> inquiries = new HashMap<>();
    private final Set<String> paidBills = new HashSet<>();
    private int lastTrxId;
    private int lastInquiryId;

    /** A wallet; pin is the decoded PIN. */
    private static final class Account {
        final String phone, pin;
        double balance;

        Account(String phone, String pin, double balance) {
            this.phone = phone;
            this.pin = pin;
            this.balance = balance;
        }
    }

    private record Transaction(String phone, JsonObject json) {}

    private record Inquiry(String trxId, String subscriberId, boolean postpaid, double total,
                           JsonObject productInfo) {}

    /** Thrown by handlers; becomes an HTTP error status with body {"result": message}. */
    private static final class ApiException extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiException(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private ReplacementServer() {
        for (JsonElement e : load("pln").getAsJsonArray("subscribers")) {
            subscribers.put(str(e, "subscriber_id"), e.getAsJsonObject());
        }
        for (JsonElement e : load("accounts").getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            String phone = str(a, "phone");
            accounts.put(phone, new Account(phone, str(a, "pin"), a.get("balance").getAsDouble()));
        }
    }

    /** Starts the server once per JVM (the guard is a System property, so it spans class loaders). */
    public static synchronized void start() {
        if (System.getProperty(PAYMENTS_URL_PROPERTY, "").startsWith("http://127.0.0.1")) {
            return;
        }
        ReplacementServer state = new ReplacementServer();
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> state.serve(exchange));
            server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "replacement-server");
                thread.setDaemon(true);
                return thread;
            }));
            // The dispatcher thread inherits daemon status from the thread that starts it, so
            // start it from a daemon thread to never keep the JVM alive.
            Thread starter = new Thread(server::start, "replacement-server-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            System.setProperty(REGION_URL_PROPERTY, base + "/region");
            System.setProperty(PAYMENTS_URL_PROPERTY, base + "/api");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement reply;
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/api/")) {
                reply = payments(method + " " + path.substring(5), exchange.getRequestHeaders(), query, body);
            } else if (path.startsWith("/region/") && method.equals("GET")) {
                reply = region(path.substring(8), query);
            } else {
                throw new ApiException(404, "Not found");
            }
        } catch (ApiException e) {
            status = e.status;
            reply = obj("result", e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            reply = obj("result", "Server error: " + e);
        }
        byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(decode(key), decode(value));
            }
        }
        return query;
    }

    private static String decode(String encoded) {
        return URLDecoder.decode(encoded, StandardCharsets.UTF_8);
    }

    private static JsonObject load(String name) {
        try (InputStream in = ReplacementServer.class.getResourceAsStream("/stubdata/" + name + ".json")) {
            if (in == null) {
                throw new IllegalStateException("Missing /stubdata/" + name + ".json on the classpath");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---------------------------------------------------------------- payments service

    private synchronized JsonElement payments(String route, Headers headers, Map<String, String> query,
                                              String body) {
        if (!str(config, "key").equals(headers.getFirst("key"))
                || !str(config, "authorization").equals(headers.getFirst("Authorization"))) {
            throw new ApiException(401, "Unauthorized");
        }
        JsonElement result = switch (route) {
            case "POST Account/create" -> createAccount(parseBody(body));
            case "GET Account/balance" -> balance(query.getOrDefault("phone", ""));
            case "GET Account/city_list" -> cityList();
            case "GET Bank/list" -> catalog.get("banks").deepCopy();
            case "GET Transaction/category_list" -> catalog.get("payment_categories").deepCopy();
            case "GET Product/product_category_list" -> catalog.get("operators").deepCopy();
            case "GET Product/list" -> products(query.get("product_category_id"), query.get("product_type"));
            case "POST Transaction/top_up_balance" -> topUp(parseBody(body));
            case "POST Transaction/product_purchase" -> productPurchase(parseBody(body));
            case "POST Transaction/pln_inquiry" -> plnInquiry(parseBody(body));
            case "POST Transaction/pln_purchase" -> plnPurchase(parseBody(body));
            case "POST Transaction/wallet_payment" -> walletPayment(parseBody(body));
            case "GET Transaction/list" -> transactionList(query.getOrDefault("phone_number", ""));
            default -> throw new ApiException(404, "Not found");
        };
        return obj("code", 200, "result", result);
    }

    private JsonElement createAccount(JsonObject body) {
        String phone = field(body, "phone");
        field(body, "name");
        String pin = decodePin(field(body, "pin"));
        require(find(cityList(), "id", field(body, "city_id")), 400, "City not found");
        check(!accounts.containsKey(phone), 400, "Phone number already registered");
        accounts.put(phone, new Account(phone, pin, 0));
        return new JsonPrimitive("Account created");
    }

    private JsonElement balance(String phone) {
        return obj("balance", number(account(phone).balance));
    }

    private JsonArray cityList() {
        JsonArray cities = new JsonArray();
        for (JsonElement province : regions.getAsJsonArray("provinces")) {
            for (JsonElement city : province.getAsJsonObject().getAsJsonArray("cities")) {
                JsonObject entry = idAndName(city);
                entry.add("province_id", province.getAsJsonObject().get("id"));
                entry.add("province_name", province.getAsJsonObject().get("name"));
                cities.add(entry);
            }
        }
        return cities;
    }

    private JsonElement products(String categoryId, String type) {
        JsonArray matches = new JsonArray();
        for (JsonElement product : catalog.getAsJsonArray("products")) {
            if ((isBlank(categoryId) || str(product, "category_id").equals(categoryId))
                    && (isBlank(type) || str(product, "type").equalsIgnoreCase(type))) {
                matches.add(product.deepCopy());
            }
        }
        check(!matches.isEmpty(), 404, "Product not found");
        return matches;
    }

    private JsonElement topUp(JsonObject body) {
        Account account = account(field(body, "phone"));
        double nominal = amount(body, "nominal");
        JsonObject bank = require(find(catalog.getAsJsonArray("banks"), "id", field(body, "bank_id")),
                404, "Bank not found");
        account.balance += nominal;
        record(account, "Top Up", "credit", nominal, bank.deepCopy(), null);
        return obj("top_up_nominal", plain(nominal),
                "expire_date", LocalDateTime.now().plusDays(1).format(DATE_FORMAT));
    }

    private JsonElement productPurchase(JsonObject body) {
        Account account = account(field(body, "phone"));
        String msisdn = field(body, "msisdn");
        checkPin(account, body);
        JsonObject product = product(field(body, "product_id"));
        String category = categoryName(body);
        double price = product.get("price").getAsDouble();
        debit(account, price);
        record(account, category, "debit", price, null, productInfo(product));
        return obj("status", "Purchase success: " + str(product, "name") + " to " + msisdn);
    }

    private JsonElement plnInquiry(JsonObject body) {
        String subscriberId = field(body, "subscriber_id");
        String type = field(body, "type").toLowerCase(Locale.ROOT);
        JsonObject subscriber = require(subscribers.get(subscriberId), 404, "Subscriber not found");
        double adminFee = config.get("pln_admin_fee").getAsDouble();
        lastInquiryId++;
        String refId = "REF" + (100000 + lastInquiryId);
        String trxId = "INQ" + (100000 + lastInquiryId);
        JsonObject result = obj("action", "inquiry", "ref_id", refId, "trx_id", trxId,
                "subscriber_id", subscriberId, "name", str(subscriber, "name"), "admin_fee", plain(adminFee));
        double amount;
        JsonObject info;
        if (type.equals("prepaid")) {
            check(str(subscriber, "prepaid").equals("true"), 400, "Subscriber is not a prepaid customer");
            JsonObject product = product(field(body, "product_id"));
            check(str(product, "type").equals("pln"), 404, "Product not found");
            amount = product.get("price").getAsDouble();
            result.addProperty("denom", plain(amount));
            info = productInfo(product);
        } else if (type.equals("postpaid")) {
            JsonObject bill = require(subscriber.getAsJsonObject("postpaid"), 400,
                    "Subscriber is not a postpaid customer");
            check(!paidBills.contains(subscriberId), 400, "Bill already paid");
            amount = bill.get("bill").getAsDouble();
            result.addProperty("sn", str(bill, "sn"));
            result.addProperty("tagihan_pln", plain(amount));
            result.addProperty("jml_tagihan", str(bill, "months"));
            result.addProperty("periode", str(bill, "periode"));
            info = obj("code", "PLNPOST", "name", "PLN Postpaid " + str(bill, "periode"), "type", "pln");
        } else {
            throw new ApiException(400, "Unknown type: " + type);
        }
        result.addProperty("totay_bayar", plain(amount + adminFee));
        inquiries.put(refId, new Inquiry(trxId, subscriberId, type.equals("postpaid"), amount + adminFee, info));
        return result;
    }

    private JsonElement plnPurchase(JsonObject body) {
        Account account = account(field(body, "phone"));
        checkPin(account, body);
        String refId = field(body, "ref_id");
        Inquiry inquiry = require(inquiries.get(refId), 404, "Inquiry not found");
        check(inquiry.trxId().equals(field(body, "trx_id")), 404, "Inquiry not found");
        check(!inquiry.postpaid() || !paidBills.contains(inquiry.subscriberId()), 400, "Bill already paid");
        String category = categoryName(body);
        debit(account, inquiry.total());
        inquiries.remove(refId);
        record(account, category, "debit", inquiry.total(), null, inquiry.productInfo().deepCopy());
        if (inquiry.postpaid()) {
            paidBills.add(inquiry.subscriberId());
            return obj("status", "PLN bill payment success for " + inquiry.subscriberId());
        }
        return obj("status", "PLN token purchase success, token: " + token());
    }

    private JsonElement walletPayment(JsonObject body) {
        Account account = account(field(body, "phone"));
        checkPin(account, body);
        double nominal = amount(body, "nominal");
        String category = categoryName(body);
        debit(account, nominal);
        record(account, category, "debit", nominal, null, null);
        return obj("status", "Payment success");
    }

    private JsonElement transactionList(String phone) {
        account(phone);
        JsonArray list = new JsonArray();
        for (Transaction transaction : transactions) {
            if (transaction.phone().equals(phone)) {
                list.add(transaction.json().deepCopy());
            }
        }
        check(!list.isEmpty(), 404, "No transaction yet");
        return obj("transaction_list", list);
    }

    // ---------------------------------------------------------------- payments helpers

    private Account account(String phone) {
        return require(accounts.get(phone), 404, "Account not found");
    }

    private JsonObject product(String id) {
        return require(find(catalog.getAsJsonArray("products"), "id", id), 404, "Product not found");
    }

    private String categoryName(JsonObject body) {
        JsonObject category = require(find(catalog.getAsJsonArray("payment_categories"), "id",
                field(body, "category_id")), 404, "Category not found");
        return str(category, "name");
    }

    private static void checkPin(Account account, JsonObject body) {
        String encoded = field(body, "pin");
        try {
            check(decodePin(encoded).equals(account.pin), 401, "Wrong PIN");
        } catch (ApiException e) {
            throw new ApiException(401, "Wrong PIN");
        }
    }

    private static String decodePin(String encoded) {
        try {
            return new String(Base64.getMimeDecoder().decode(encoded), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new ApiException(400, "PIN must be Base64-encoded");
        }
    }

    private static void debit(Account account, double amount) {
        check(account.balance >= amount, 400, "Balance not enough");
        account.balance -= amount;
    }

    private void record(Account account, String category, String type, double nominal, JsonObject bank,
                        JsonObject product) {
        transactions.add(new Transaction(account.phone, obj("trx_id", ++lastTrxId,
                "date", LocalDateTime.now().format(DATE_FORMAT), "kategori", category, "type", type,
                "nominal", number(nominal), "status", "Success", "bank_info", bank, "product_info", product)));
    }

    private static JsonObject productInfo(JsonObject product) {
        return obj("code", str(product, "product_code"), "name", str(product, "name"),
                "type", str(product, "type"));
    }

    /** A random 20-digit prepaid electricity token, grouped in fours. */
    private static String token() {
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            token.append(i > 0 && i % 4 == 0 ? "-" : "").append(ThreadLocalRandom.current().nextInt(10));
        }
        return token.toString();
    }

    private static JsonObject parseBody(String body) {
        try {
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiException(400, "Request body must be a JSON object");
        }
    }

    /** A required, non-blank string field of a request body. */
    private static String field(JsonObject body, String name) {
        JsonElement value = body.get(name);
        check(value != null && value.isJsonPrimitive() && !value.getAsString().isBlank(), 400,
                "Field '" + name + "' is required");
        return value.getAsString().trim();
    }

    private static double amount(JsonObject body, String name) {
        double value;
        try {
            value = Double.parseDouble(field(body, name));
        } catch (NumberFormatException e) {
            throw new ApiException(400, "Invalid " + name);
        }
        check(value > 0 && !Double.isInfinite(value), 400, "Nominal must be greater than 0");
        return value;
    }

    // ---------------------------------------------------------------- region service

    private JsonArray region(String file, Map<String, String> query) {
        JsonArray provinces = regions.getAsJsonArray("provinces");
        List<JsonElement> cities = below(provinces, "cities");
        return switch (file) {
            case "get-provinces.php" -> children(List.of(regions), "provinces", null);
            case "get-cities.php" -> children(provinces, "cities", id(query, "id_province"));
            case "get-districs.php" -> children(cities, "districts", id(query, "id_city"));
            case "get-villages.php" -> children(below(cities, "districts"), "villages", id(query, "id_district"));
            case "get-topup.php" -> topUpNominals();
            case "get-ongkir.php" -> ongkir(query.getOrDefault("from", ""), query.getOrDefault("destination", ""));
            default -> throw new ApiException(404, "Not found");
        };
    }

    /** The {id, name} of each child of the parent whose id is parentId (of every parent when null). */
    private static JsonArray children(Iterable<? extends JsonElement> parents, String key, String parentId) {
        JsonArray result = new JsonArray();
        for (JsonElement parent : parents) {
            if (parentId == null || str(parent, "id").equals(parentId)) {
                for (JsonElement child : parent.getAsJsonObject().getAsJsonArray(key)) {
                    result.add(idAndName(child));
                }
            }
        }
        return result;
    }

    /** All nodes one level down, e.g. every city of every province. */
    private static List<JsonElement> below(Iterable<? extends JsonElement> parents, String key) {
        List<JsonElement> result = new ArrayList<>();
        for (JsonElement parent : parents) {
            parent.getAsJsonObject().getAsJsonArray(key).forEach(result::add);
        }
        return result;
    }

    private static String id(Map<String, String> query, String name) {
        String value = query.getOrDefault(name, "").trim();
        if (!value.matches("\\d+")) {
            throw new ApiException(400, "Invalid " + name);
        }
        return String.valueOf(Integer.parseInt(value));
    }

    private JsonArray topUpNominals() {
        JsonArray result = new JsonArray();
        for (JsonElement nominal : regions.getAsJsonArray("topup_nominals")) {
            result.add(obj("nominal", nominal.getAsString()));
        }
        return result;
    }

    private JsonArray ongkir(String from, String destination) {
        JsonArray boxes = rates.getAsJsonArray("boxes");
        JsonArray result = new JsonArray();
        for (JsonElement route : rates.getAsJsonArray("routes")) {
            if (str(route, "from").equalsIgnoreCase(from.trim())
                    && str(route, "destination").equalsIgnoreCase(destination.trim())) {
                JsonArray prices = route.getAsJsonObject().getAsJsonArray("prices");
                for (int i = 0; i < boxes.size(); i++) {
                    result.add(obj("price", number(prices.get(i).getAsDouble()),
                            "name", str(boxes.get(i), "name"), "size", str(boxes.get(i), "size")));
                }
                break;
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- JSON helpers

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            if (str(element, key).equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String str(JsonElement object, String key) {
        JsonElement value = object.getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject idAndName(JsonElement node) {
        return obj("id", node.getAsJsonObject().get("id"), "name", node.getAsJsonObject().get("name"));
    }

    /** A JSON object from key/value pairs; values are strings, numbers, JSON elements or null. */
    private static JsonObject obj(Object... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            object.add((String) keysAndValues[i], value == null ? JsonNull.INSTANCE
                    : value instanceof JsonElement element ? element
                    : value instanceof Number number ? new JsonPrimitive(number)
                    : new JsonPrimitive(value.toString()));
        }
        return object;
    }

    private static <T> T require(T value, int status, String message) {
        check(value != null, status, message);
        return value;
    }

    private static void check(boolean condition, int status, String message) {
        if (!condition) {
            throw new ApiException(status, message);
        }
    }

    /** Whole amounts as integers (50000 rather than 50000.0). */
    private static JsonPrimitive number(double value) {
        boolean whole = value == Math.rint(value) && Math.abs(value) < 1e15;
        return whole ? new JsonPrimitive((long) value) : new JsonPrimitive(value);
    }

    /** A plain number string: "50000", "12500.5". */
    private static String plain(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}
