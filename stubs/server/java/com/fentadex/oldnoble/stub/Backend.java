// Part of the backend stand-in (see BackendStub): the state it keeps and its answers to the app's calls.
package com.fentadex.oldnoble.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Users, captchas, tokens, balances, products, cards and collections in memory; cities, merchants, products,
 *  banners and messages from seed.json. Every answer is computed from that state and the request. */
final class Backend {
    static final String OK = "0000", REFUSED = "1001", BAD_TOKEN = "1002";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final BigDecimal ZERO = money("0");

    private final JsonObject seed;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> byToken = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Random random = new Random();
    private long nextId = 10001;

    static final class User {
        final String id, account;
        String password, token, avatar, name = "", sex = "", mobileNo, identityType = "", identityNo = "",
                email = "", birthday = "", agentCode = "";
        BigDecimal availBalance = ZERO;
        final List<Card> cards = new ArrayList<>();
        final List<Holding> holdings = new ArrayList<>();
        final Set<String> collections = new LinkedHashSet<>();
        final List<String[]> trades = new ArrayList<>(); // tradeAmount, trader, income, tradeDate

        User(String id, String account) {
            this.id = id;
            this.account = account;
            this.mobileNo = account;
        }
    }

    record Card(String id, String cardNo, String bank, String type) {}

    static final class Holding {
        final long id, productId;
        BigDecimal asset = ZERO;
        final List<String[]> records = new ArrayList<>();

        Holding(long id, long productId) {
            this.id = id;
            this.productId = productId;
        }
    }

    static final class Refusal extends RuntimeException {
        final String code;

        Refusal(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static Refusal refuse(String msg) {
        return new Refusal(REFUSED, msg);
    }

    /** One request: its body, its data object and the user its token names (null when it sends none). */
    private final class Call {
        final JsonObject req, data;
        final User tokenUser;

        Call(String body) {
            JsonElement parsed = JsonParser.parseString(body); // a few calls send "" or " "
            req = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            data = req.has("data") ? req.getAsJsonObject("data") : new JsonObject();
            if (req.has("token")) {
                User u = byToken.get(req.get("token").getAsString());
                if (u == null || !(field("userId").isEmpty() || field("userId").equals(u.id))) {
                    throw new Refusal(BAD_TOKEN, "登录已失效，请重新登录");
                }
                tokenUser = u;
            } else {
                tokenUser = null;
            }
        }

        String field(String key) {
            return text(data, key);
        }

        User user() {
            User u = tokenUser != null ? tokenUser : users.get(field("userId"));
            if (u == null) throw refuse("用户不存在，请重新登录");
            return u;
        }

        int pager(String key, int dflt) {
            JsonObject p = req.getAsJsonObject("pager");
            return p == null ? dflt : p.get(key).getAsInt();
        }

        /** The user's coordinates {longitude, latitude}, or null when not sent. */
        double[] at() {
            try {
                double lon = Double.parseDouble(field("userLongitude")), lat = Double.parseDouble(field("userLatitude"));
                return lon == 0 && lat == 0 ? null : new double[] {lon, lat};
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    Backend() {
        try (InputStreamReader in = new InputStreamReader(Backend.class.getResourceAsStream("seed.json"),
                StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Answers a POST/PUT to path (no leading slash) with the envelope, or null when no such call exists. */
    synchronized String call(String method, String path, String body) {
        try {
            JsonObject out = answer(method, path, new Call(body));
            return out == null ? null : envelope(OK, "成功", out);
        } catch (Refusal r) {
            return envelope(r.code, r.getMessage(), new JsonObject());
        }
    }

    private static String envelope(String code, String msg, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("retCode", code);
        o.addProperty("msg", msg);
        o.addProperty("sign", "");
        o.add("data", data);
        return o.toString();
    }

    private JsonObject answer(String method, String path, Call c) {
        if (path.startsWith("version/ANDROID/")) return version(path.substring("version/ANDROID/".length()));
        if (path.startsWith("agreement/")) return agreement(path.substring("agreement/".length()));
        return switch (path) {
            case "captcha.sms" -> captcha(c);
            case "user.register" -> register(c);
            case "user.registerykt" -> registerYkt(c);
            case "user.login" -> login(c);
            case "user.password.forget" -> forgetPassword(c);
            case "user.password" -> changePassword(c);
            case "user" -> "PUT".equals(method) ? updateUser(c) : userView(c.user());
            case "user.accountHis" -> accountHistory(c);
            case "userAvatar" -> avatar(c);
            case "userProduct.category" -> productCategory(c);
            case "userProduct.insure" -> insure(c);
            case "useProduct" -> useProduct(c);
            case "user.getUserMess" -> messages(c);
            case "user.getBroadcast" -> list("messList", byTimeDesc(array("broadcasts")));
            case "card.user" -> list("UserCardList", cardViews(c.user()));
            case "card.bind" -> bindCard(c);
            case "card.unbind" -> unbindCard(c);
            case "merchant.getAllCity" -> list("cityList", copies(array("cities")));
            case "merchant.getDomain" -> list("domainList", copies(array("domains")));
            case "merchant.goToNav" -> goToNav(c);
            case "merchant.getMerchantList" -> merchantList(c);
            case "merchant.getStoreMerchant" -> storedMerchants(c);
            case "merchant.storeMerchant" -> storeMerchant(c);
            case "merchant.getMerchantDetail" -> merchantDetail(c);
            default -> null;
        };
    }

    // ---- accounts ------------------------------------------------------------------------------------------

    private JsonObject version(String current) {
        JsonObject v = seed.getAsJsonObject("version");
        String newest = text(v, "newest");
        String flag = compareVersions(current, newest) >= 0 ? "NEWEST"
                : compareVersions(current, text(v, "necessaryBelow")) < 0 ? "NECESSARY" : "OPTIONAL";
        return obj("flag", flag, "function", text(v, "function"), "url", apkUrl(), "version", newest);
    }

    private String apkUrl() {
        JsonObject v = seed.getAsJsonObject("version");
        return text(v, "downloadBase") + "oldnoble-" + text(v, "newest") + ".apk";
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private JsonObject agreement(String type) {
        return obj("url", text(seed.getAsJsonObject("agreements"), type));
    }

    private JsonObject captcha(Call c) {
        String mobile = c.field("mobileNo"), type = c.field("type");
        User owner = account(mobile);
        switch (type) {
            case "REGISTER" -> { if (owner != null) throw refuse("该手机号已注册"); }
            case "FORGET_PASSWORD" -> { if (owner == null) throw refuse("该手机号尚未注册"); }
            case "MODIFY_PASSWORD" -> {
                User u = c.user();
                if (!mobile.equals(u.account) && !mobile.equals(u.mobileNo)) throw refuse("手机号与当前账户不符");
            }
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        captchas.put(mobile + "|" + type, code);
        return obj("captcha", code);
    }

    /** Uses up the captcha sent for one of the mobiles and type; false when none matches. */
    private boolean takeCaptcha(String type, String code, String... mobiles) {
        for (String m : mobiles) {
            if (!code.isEmpty() && code.equals(captchas.get(m + "|" + type))) {
                captchas.remove(m + "|" + type);
                return true;
            }
        }
        return false;
    }

    synchronized String lastCaptcha(String mobile, String type) {
        return captchas.get(mobile + "|" + type);
    }

    private JsonObject register(Call c) {
        String mobile = c.field("account");
        if (account(mobile) != null) throw refuse("该手机号已注册");
        if (!takeCaptcha("REGISTER", c.field("captcha"), mobile)) throw refuse("验证码错误");
        User u = newUser(mobile, c.field("password"));
        u.agentCode = c.field("agentCode");
        return obj("userId", u.id, "token", u.token);
    }

    private JsonObject registerYkt(Call c) {
        String mobile = c.field("mobileNo");
        if (account(mobile) != null) throw refuse("该手机号已注册");
        Card card = newCard(c.field("cardNo"), "YLYKT");
        User u = newUser(mobile, c.field("password"));
        u.name = c.field("name");
        u.identityType = c.field("identityType");
        u.identityNo = c.field("identityNo");
        u.agentCode = c.field("agentCode");
        u.cards.add(card);
        return obj("userId", u.id, "token", u.token);
    }

    synchronized User newUser(String mobile, String password) {
        User u = new User(String.valueOf(nextId++), mobile);
        u.password = md5(password);
        users.put(u.id, u);
        issueToken(u);
        return u;
    }

    private void issueToken(User u) {
        if (u.token != null) byToken.remove(u.token);
        u.token = md5(u.id + ":" + random.nextLong());
        byToken.put(u.token, u);
    }

    private User account(String mobile) {
        return users.values().stream().filter(u -> u.account.equals(mobile)).findFirst().orElse(null);
    }

    private JsonObject login(Call c) {
        User u = account(c.field("account"));
        if (u == null || !u.password.equalsIgnoreCase(c.field("password"))) throw refuse("用户名或密码错误");
        issueToken(u);
        return userView(u);
    }

    private JsonObject forgetPassword(Call c) {
        String mobile = c.field("mobileNo");
        if (!takeCaptcha("FORGET_PASSWORD", c.field("captcha"), mobile)) throw refuse("验证码错误");
        account(mobile).password = md5(c.field("newPassword")); // that captcha is sent to registered numbers only
        return obj("result", true);
    }

    private JsonObject changePassword(Call c) {
        User u = c.user();
        if (!u.password.equalsIgnoreCase(c.field("password"))) throw refuse("原始密码输入错误");
        if (!takeCaptcha("MODIFY_PASSWORD", c.field("captcha"), u.account, u.mobileNo)) throw refuse("验证码错误");
        u.password = md5(c.field("newPassword"));
        return obj("result", true);
    }

    private JsonObject updateUser(Call c) {
        User u = c.user();
        setProfile(u, c);
        return userView(u);
    }

    private static void setProfile(User u, Call c) {
        if (c.data.has("name")) u.name = c.field("name");
        if (c.data.has("identityType")) u.identityType = c.field("identityType");
        if (c.data.has("identityNo")) u.identityNo = c.field("identityNo");
        if (c.data.has("mobileNo")) u.mobileNo = c.field("mobileNo");
        if (c.data.has("sex")) u.sex = c.field("sex");
        if (c.data.has("email")) u.email = c.field("email");
        if (c.data.has("birthday")) u.birthday = c.field("birthday");
    }

    private JsonObject avatar(Call c) {
        User u = c.user();
        if (c.field("avatar").isEmpty()) throw refuse("请选择头像");
        u.avatar = c.field("avatar");
        return obj("avatar", u.avatar);
    }

    private JsonObject userView(User u) {
        JsonObject v = obj("userId", u.id, "token", u.token, "name", u.name, "sex", u.sex, "mobileNo", u.mobileNo,
                "identityType", u.identityType, "identityNo", u.identityNo, "email", u.email,
                "yktCardCount", u.cards.stream().filter(k -> "YLYKT".equals(k.type())).count(),
                "bankCardCount", u.cards.stream().filter(k -> !"YLYKT".equals(k.type())).count(),
                "balance", balance(u), "dzdp", text(seed, "dzdp"));
        if (u.avatar != null) v.addProperty("avatar", u.avatar);
        v.add("bannerList", seed.get("banners").deepCopy());
        JsonArray categories = new JsonArray();
        for (JsonObject cat : objects(array("productCategories"))) {
            List<JsonObject> products = objects(cat.getAsJsonArray("products"));
            JsonObject shown = products.stream().filter(p -> holding(u, p) != null).findFirst().orElse(products.get(0));
            Holding h = holding(u, shown);
            categories.add(obj("productCategoryId", text(cat, "id"), "productCategoryName", text(cat, "name"),
                    "servProdCategoryLogoUrl", text(cat, "logoUrl"), "defaultProductId", text(shown, "id"),
                    "defaultProductName", text(shown, "name"), "defaultProductAsset", h == null ? ZERO : h.asset));
        }
        v.add("userProductCategoryList", categories);
        return v;
    }

    private static BigDecimal balance(User u) {
        return u.holdings.stream().map(h -> h.asset).reduce(u.availBalance, BigDecimal::add);
    }

    private JsonObject accountHistory(Call c) {
        User u = c.user();
        List<JsonElement> rows = new ArrayList<>();
        for (int i = u.trades.size() - 1; i >= 0; i--) {
            String[] t = u.trades.get(i);
            rows.add(obj("tradeAmount", new BigDecimal(t[0]), "trader", t[1], "income", new BigDecimal(t[2]),
                    "tradeDate", t[3]));
        }
        JsonObject out = page(c, "userAccountHisList", rows);
        out.addProperty("balance", balance(u));
        out.addProperty("availBalance", u.availBalance);
        return out;
    }

    synchronized void addTrade(String userId, String trader, double tradeAmount, double income) {
        User u = users.get(userId);
        BigDecimal in = money(String.valueOf(income));
        u.availBalance = u.availBalance.add(in);
        u.trades.add(new String[] {money(String.valueOf(tradeAmount)).toPlainString(), trader, in.toPlainString(),
                LocalDateTime.now().format(TIME)});
    }

    // ---- products ------------------------------------------------------------------------------------------

    private Stream<JsonObject> products() {
        return objects(array("productCategories")).stream().flatMap(cat -> objects(cat.getAsJsonArray("products")).stream());
    }

    private JsonObject product(long id) {
        return products().filter(p -> p.get("id").getAsLong() == id).findFirst().orElse(null);
    }

    private static Holding holding(User u, JsonObject product) {
        long id = product.get("id").getAsLong();
        return u.holdings.stream().filter(h -> h.productId == id).findFirst().orElse(null);
    }

    private JsonObject productCategory(Call c) {
        User u = c.user();
        JsonObject cat = objects(array("productCategories")).stream()
                .filter(x -> text(x, "id").equals(c.field("productCategoryId"))).findFirst().orElseThrow();
        JsonArray productList = new JsonArray(), userProductList = new JsonArray();
        String choice = "";
        for (JsonObject p : objects(cat.getAsJsonArray("products"))) {
            Holding h = holding(u, p);
            JsonObject view = p.deepCopy();
            view.addProperty("userUse", h != null);
            productList.add(view);
            JsonArray records = new JsonArray();
            if (h != null) {
                for (int i = h.records.size() - 1; i >= 0; i--) records.add(strings(h.records.get(i)));
                if (choice.isEmpty()) choice = text(p, "id");
            }
            JsonObject up = obj("userProductId", h == null ? 0 : h.id, "productId", p.get("id").getAsLong(),
                    "productName", text(p, "name"), "productAsset", (h == null ? ZERO : h.asset).toPlainString());
            up.add("recordColumnList", p.get("recordColumnList").deepCopy());
            up.add("recordList", records);
            userProductList.add(up);
        }
        JsonObject out = new JsonObject();
        out.add("productList", productList);
        out.add("userProductList", userProductList);
        out.addProperty("choiceProductId", choice.isEmpty() ? text(productList.get(0).getAsJsonObject(), "id") : choice);
        return out;
    }

    private JsonObject useProduct(Call c) {
        User u = c.user();
        setProfile(u, c);
        u.holdings.add(new Holding(nextId++, Long.parseLong(c.field("productId"))));
        return new JsonObject();
    }

    private JsonObject insure(Call c) {
        User u = c.user();
        Holding h = u.holdings.stream().filter(x -> String.valueOf(x.id).equals(c.field("userProductId"))).findFirst()
                .orElseThrow();
        JsonObject p = product(h.productId);
        BigDecimal min = money(text(p, "minValue")), amount;
        try {
            amount = money(c.field("amount"));
        } catch (NumberFormatException e) {
            throw refuse("请输入正确的金额");
        }
        if (amount.compareTo(min) < 0) throw refuse("单次转入金额不能低于" + min.toPlainString() + "元");
        if (amount.compareTo(u.availBalance) > 0) {
            throw refuse("可用余额不足，当前可用余额" + u.availBalance.toPlainString() + "元");
        }
        u.availBalance = u.availBalance.subtract(amount);
        h.asset = h.asset.add(amount);
        LocalDateTime now = LocalDateTime.now();
        h.records.add(new String[] {now.format(DAY), amount.toPlainString()});
        u.trades.add(new String[] {amount.toPlainString(), text(p, "title"), ZERO.toPlainString(), now.format(TIME)});
        return obj("userProductId", String.valueOf(h.id), "amount", amount.toPlainString(), "minValue",
                min.toPlainString());
    }

    // ---- messages and cards --------------------------------------------------------------------------------

    private JsonObject messages(Call c) {
        c.user();
        String type = c.field("messType");
        List<JsonElement> found = byTimeDesc(array("messages")).stream()
                .filter(m -> type.isEmpty() || type.equals(text(m.getAsJsonObject(), "type")))
                .collect(Collectors.toList());
        return page(c, "messList", found);
    }

    private static List<JsonElement> byTimeDesc(JsonArray a) {
        return copies(a).stream().sorted(Comparator.comparing((JsonElement m) -> text(m.getAsJsonObject(), "time"))
                .reversed()).collect(Collectors.toList());
    }

    private List<JsonElement> cardViews(User u) {
        String logo = text(seed.getAsJsonObject("banks"), "bankLogoUrl");
        return u.cards.stream().map(k -> (JsonElement) obj("userCardId", k.id(), "cardNo", k.cardNo(), "bank", k.bank(),
                "type", k.type(), "bankLogoUrl", logo.replace("{0}", k.bank()))).collect(Collectors.toList());
    }

    private Card newCard(String cardNo, String type) {
        if (!cardNo.matches("\\d{12,19}")) throw refuse("卡号格式不正确");
        boolean taken = users.values().stream().flatMap(u -> u.cards.stream()).anyMatch(k -> k.cardNo().equals(cardNo));
        if (taken) throw refuse("该卡已被绑定");
        JsonObject bins = seed.getAsJsonObject("banks").getAsJsonObject("bins");
        String bank = bins.keySet().stream().filter(cardNo::startsWith).map(b -> text(bins, b)).findFirst()
                .orElse("YLYKT".equals(type) ? "YLYKT" : "OTHER");
        return new Card(String.valueOf(nextId++), cardNo, bank, type);
    }

    private JsonObject bindCard(Call c) {
        c.user().cards.add(newCard(c.field("cardNo"), c.field("type")));
        return obj("result", true);
    }

    private JsonObject unbindCard(Call c) {
        c.user().cards.removeIf(k -> k.id().equals(c.field("userCardId")));
        return obj("result", true);
    }

    // ---- merchants -----------------------------------------------------------------------------------------

    private Stream<JsonObject> merchants() {
        return objects(array("merchants")).stream();
    }

    private JsonObject merchant(String id) {
        return merchants().filter(m -> text(m, "id").equals(id)).findFirst().orElse(null);
    }

    private static double distance(JsonObject m, double[] at) {
        if (at == null) return Double.NaN;
        double lat1 = Math.toRadians(at[1]), lat2 = Math.toRadians(Double.parseDouble(text(m, "latitude")));
        double dLat = lat2 - lat1, dLon = Math.toRadians(Double.parseDouble(text(m, "longitude")) - at[0]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static JsonObject merchantView(JsonObject m, double[] at) {
        JsonObject v = new JsonObject();
        for (String k : new String[] {"id", "name", "navPic", "contactPhone", "streetAddress", "feature", "busiTime",
                "rebate", "rate", "latitude", "longitude"}) {
            v.addProperty(k, text(m, k));
        }
        double d = distance(m, at);
        v.addProperty("distance", Double.isNaN(d) ? "" : d < 1000 ? Math.round(d) + "m"
                : String.format(Locale.ROOT, "%.1fkm", d / 1000));
        v.addProperty("shortDis", Double.isNaN(d) ? "" : String.valueOf(Math.round(d)));
        return v;
    }

    private static List<JsonObject> ordered(List<JsonObject> ms, String order, double[] at) {
        List<JsonObject> out = new ArrayList<>(ms);
        if ("distance".equals(order) && at != null) {
            out.sort(Comparator.comparingDouble(m -> distance(m, at)));
        } else if ("rate".equals(order)) {
            out.sort(Comparator.comparingDouble((JsonObject m) -> Double.parseDouble(text(m, "rate"))).reversed());
        }
        return out;
    }

    private JsonObject merchantPage(Call c, List<JsonObject> ms) {
        double[] at = c.at();
        return page(c, "merchantList", ms.stream().map(m -> (JsonElement) merchantView(m, at)).collect(Collectors.toList()));
    }

    private JsonObject goToNav(Call c) {
        String name = c.field("userCity");
        JsonObject city = name.isEmpty() ? null : objects(array("cities")).stream()
                .filter(x -> text(x, "name").startsWith(name)).findFirst().orElse(null);
        List<JsonObject> near = merchants().filter(m -> city != null && text(m, "cityId").equals(text(city, "id")))
                .collect(Collectors.toList());
        JsonObject out = merchantPage(c, ordered(near, "distance", c.at()));
        out.add("commList", seed.get("navigation").deepCopy());
        out.addProperty("currentCityName", city == null ? name : text(city, "name"));
        out.addProperty("currentCityId", city == null ? "" : text(city, "id"));
        return out;
    }

    private JsonObject merchantList(Call c) {
        String city = c.field("cityId"), district = c.field("districtId"), domain = c.field("domainId"), name = c.field("merchantName");
        List<JsonObject> found = merchants().filter(m -> (city.isEmpty() || city.equals(text(m, "cityId")))
                && (district.isEmpty() || district.equals(text(m, "districtId")))
                && (domain.isEmpty() || domain.equals(text(m, "domainId")))
                && (name.isEmpty() || text(m, "name").contains(name))).collect(Collectors.toList());
        return merchantPage(c, ordered(found, c.field("orderRole"), c.at()));
    }

    private JsonObject storedMerchants(Call c) {
        List<String> ids = new ArrayList<>(c.user().collections);
        List<JsonObject> found = new ArrayList<>();
        for (int i = ids.size() - 1; i >= 0; i--) found.add(merchant(ids.get(i)));
        return merchantPage(c, found);
    }

    private JsonObject storeMerchant(Call c) {
        User u = c.user();
        String id = c.field("merchantId");
        boolean wasCollected = u.collections.remove(id);
        if (!wasCollected) u.collections.add(id);
        return obj("mes", wasCollected ? "已取消收藏" : "收藏成功");
    }

    private JsonObject merchantDetail(Call c) {
        String id = c.field("merchantId");
        JsonObject v = merchantView(merchant(id), c.at());
        v.addProperty("url", "merchant/detail/" + id + ".html");
        v.addProperty("collectFlag", c.user().collections.contains(id));
        return v;
    }

    // ---- the update file, served by GET -------------------------------------------------------------------

    /** The update file when path is its address's path, else null: a zip holding the version and its notes. */
    synchronized byte[] apk(String path) {
        if (!java.net.URI.create(apkUrl()).getPath().equals(path)) return null;
        JsonObject v = seed.getAsJsonObject("version");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write((text(v, "newest") + "\n" + text(v, "function").replace("&", "\n")).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    // ---- what tests arrange and inspect --------------------------------------------------------------------

    synchronized void setVersion(String newest, String necessaryBelow) {
        JsonObject v = seed.getAsJsonObject("version");
        v.addProperty("newest", newest);
        v.addProperty("necessaryBelow", necessaryBelow);
    }

    synchronized JsonObject inspect(String userId) {
        User u = users.get(userId);
        if (u == null) return null;
        JsonObject v = userView(u);
        v.addProperty("account", u.account);
        v.addProperty("availBalance", u.availBalance);
        v.addProperty("birthday", u.birthday);
        v.addProperty("agentCode", u.agentCode);
        JsonArray cards = new JsonArray(), holdings = new JsonArray(), collections = new JsonArray();
        cardViews(u).forEach(cards::add);
        for (Holding h : u.holdings) {
            holdings.add(obj("userProductId", h.id, "productId", h.productId, "productAsset", h.asset));
        }
        u.collections.forEach(collections::add);
        v.add("cards", cards);
        v.add("holdings", holdings);
        v.add("collections", collections);
        return v;
    }

    // ---- helpers -------------------------------------------------------------------------------------------

    private JsonArray array(String key) {
        return seed.getAsJsonArray(key);
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        a.forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    private static List<JsonElement> copies(JsonArray a) {
        List<JsonElement> out = new ArrayList<>();
        a.forEach(e -> out.add(e.deepCopy()));
        return out;
    }

    private static JsonObject list(String key, List<JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        JsonObject out = new JsonObject();
        out.add(key, a);
        return out;
    }

    /** The request's page of items under key, with pageCount (at least 1). */
    private static JsonObject page(Call c, String key, List<JsonElement> items) {
        int page = c.pager("page", 1), limit = c.pager("limit", 10);
        int from = Math.min(items.size(), (page - 1) * limit);
        JsonObject out = list(key, items.subList(from, Math.min(items.size(), from + limit)));
        out.addProperty("pageCount", Math.max(1, (items.size() + limit - 1) / limit));
        return out;
    }

    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    private static JsonArray strings(String[] values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(v);
        return a;
    }

    /** A JSON object from key, value pairs (String, Number or Boolean values). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Number n) o.addProperty((String) kv[i], n);
            else if (v instanceof Boolean b) o.addProperty((String) kv[i], b);
            else o.addProperty((String) kv[i], (String) v);
        }
        return o;
    }

    private static BigDecimal money(String s) {
        return new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP);
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
