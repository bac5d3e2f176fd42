// Stand-in of the app's server (the host R.string.main_url points at), for running and testing the
// app on this machine. It answers every path the app posts to through ConnectUtil.postRequest with
// {"data": {...}}, computed from the request and from state held in memory, seeded at each start from
// stubs/server/data.json. Pictures are served under /img/NAME.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    // Texts of the app's BaseData maps, by code.
    private static final Map<String, String> LOGIN = codes("1", "用户名为空", "2", "密码为空", "3", "用户名不存在", "4", "密码有误", "8", "恭喜，登录成功");
    private static final Map<String, String> REGISTER = codes("1", "账户为空", "2", "重复密码错误", "3", "账号已注册", "4", "注册失败", "5", "注册成功");
    private static final Map<String, String> COLLECTION = codes("0", "恭喜，收藏成功", "1", "您已经收藏过该商品，不用再次收藏");
    private static final Map<String, String> COMMENTED = codes("1", "会员不存在", "2", "亲！请说点什么吧", "3", "评论提交失败", "4", "评论提交成功");
    private static final Map<String, String> PWD = codes("0", "密码修改成功", "1", "用户不存在", "2", "旧密码不正确", "3", "两次输入新密码不一致", "4", "参数不正确");
    private static final Map<String, String> CANCEL = codes("1", "记录不存在", "2", "用户不存在", "3", "修改失败", "4", "修改成功");
    private static final Map<String, String> IMG = codes("1", "上传成功", "2", "图片类型不对", "3", "图片大小超限制", "4", "保存图片失败", "5", "用户不存在", "6", "类型为空", "7", "图片名称为空");
    private static final Map<String, String> ORDER = codes("0", "订单提交成功", "1", "订单提交失败", "2", "会员不存在");
    private static final String ICON = "¥";

    private final HttpServer server;
    private final int port;
    private int nextId = 1000;
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private JsonArray classes, dataCodes, areas, batches;
    private JsonObject adverts;
    private List<JsonObject> members, services, orders, comments, consults, needs;

    private StubServer(int port) throws IOException {
        loadSeed();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.port = server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on 127.0.0.1:port (0 picks a free port) with state freshly loaded from the seed. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return port;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18089);
        System.out.println("stub server on http://127.0.0.1:" + s.port() + "/");
    }

    // ---------------------------------------------------------------- seed

    private void loadSeed() throws IOException {
        File f = new File("stubs/server/data.json");
        if (!f.exists()) f = new File("data.json");
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        classes = seed.getAsJsonArray("classes");
        dataCodes = seed.getAsJsonArray("dataCodes");
        areas = seed.getAsJsonArray("areas");
        batches = seed.getAsJsonArray("couponBatches");
        adverts = seed.getAsJsonObject("adverts");
        members = list(seed, "members");
        services = list(seed, "services");
        orders = list(seed, "orders");
        comments = list(seed, "comments");
        consults = list(seed, "consults");
        needs = list(seed, "needs");
        for (JsonObject m : members) {
            if (!m.has("favs")) m.add("favs", new JsonArray());
        }
        for (JsonObject o : orders) {   // seed orders carry only the essentials; fill the rest as sendOrder would
            JsonObject sv = service(s(o, "productId")), m = member(s(o, "mid"));
            BigDecimal amount = money(s(sv, "classProfitPrice")).multiply(new BigDecimal(i(o, "qty", 1)));
            o.addProperty("unitPrice", fmt(money(s(sv, "classProfitPrice"))));
            o.addProperty("companyId", i(sv, "sellerId", 0));
            o.addProperty("sumAmout", fmt(amount));
            BigDecimal sum = amount.subtract(money(s(o, "couponMoney"))).max(BigDecimal.ZERO);
            o.addProperty("productAmout", fmt(sum));
            o.addProperty("couponMoney", fmt(amount.subtract(sum)));
            o.addProperty("receiveName", s(m, "name"));
            o.addProperty("receiveMobile", s(m, "mobile"));
            o.addProperty("receiveEmail", s(m, "email"));
            o.addProperty("receiveAddress", address(m));
            o.addProperty("finishDate", "");
            o.add("couponIds", new JsonArray());
        }
        for (JsonObject c : comments) c.addProperty("id", ++nextId);
        for (JsonObject c : consults) {
            c.addProperty("id", ++nextId);
            c.addProperty("companyId", i(service(s(c, "productId")), "sellerId", 0));
        }
    }

    private static List<JsonObject> list(JsonObject seed, String key) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        if (seed.has(key)) for (JsonElement e : seed.getAsJsonArray(key)) l.add(e.getAsJsonObject());
        return l;
    }

    // ---------------------------------------------------------------- http

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                serveImg(ex, path.substring(5));
                return;
            }
            Map<String, String> form = new HashMap<String, String>();
            parseForm(ex.getRequestURI().getRawQuery(), form);
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), form);
            JsonObject p = new JsonObject();
            String param = form.get("param");
            if (param != null && param.trim().startsWith("{")) p = JsonParser.parseString(param).getAsJsonObject();
            for (Map.Entry<String, String> e : form.entrySet()) {   // plain fields, for callers that send no param
                if (!Arrays.asList("param", "token", "version", "mn", "ts", "imei", "sign").contains(e.getKey()) && !p.has(e.getKey()))
                    p.addProperty(e.getKey(), e.getValue());
            }
            String route = path.replaceAll("^/+|/+$", "");
            JsonObject data;
            synchronized (this) {
                data = route(route, p);
            }
            int code = 200;
            if (data == null) {
                code = 404;
                data = fail("1", "no such path: " + route);
            }
            JsonObject out = new JsonObject();
            out.add("data", data);
            send(ex, code, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            JsonObject out = new JsonObject();
            out.add("data", fail("1", String.valueOf(e)));
            send(ex, 500, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject route(String r, JsonObject p) {
        switch (r) {
            case "member/1234/login": return login(p);
            case "member/1234/register": return register(p);
            case "member/1234/updateMember": return updateMember(p);
            case "member/1234/updatePassWord": return updatePassword(p);
            case "member/1234/dataCodeGroupList": return dataCodeItems(p);
            case "member/1234/getIndexDataCodeGroupList": return dataCodeGroups();
            case "member/1234/comment/add": return addComment(p);
            case "member/1234/comment/weblist": return commentList(p);
            case "member/1234/comment/addMemberFavory": return addFavory(p);
            case "member/1234/comment/showMemberFavory": return showFavory(p);
            case "member/1234/comment/removeMemberFavory": return removeFavory(p);
            case "member/1234/myCouponsList/list": return myCoupons(p);
            case "member/1234/myCouponsBathList/allCouponsBathList": return couponBatches();
            case "member/1234/myCouponsList/exchangeMemberCouponsRecord": return exchange(p);
            case "member/1234/memberGoldLog/list": return goldLog(p);
            case "common/1234/consultRecord/addConsultRecord": return addConsult(p);
            case "common/1234/consultRecord/getConsultRecordList": return consultRecords(p);
            case "common/1234/consultRecord/getMyConsultRecordList": return consultThreads(p, "mid");
            case "common/1234/consultRecord/getCompanyConsultRecordList": return consultThreads(p, "companyId");
            case "common/1234/imageAdv/groupKey": return adverts(p);
            case "common/1234/area/list/pid": return areaChildren(p);
            case "product/1234/product/getClassTree": return classTree();
            case "product/1234/product/getIndexServiceList": return serviceList(p);
            case "product/1234/product/getIndexServiceDetail": return serviceDetail(p);
            case "product/1234/product/getProductDetail": return productDetail(p);
            case "product/1234/product/addRequirement": return addNeed(p);
            case "product/1234/product/updateRequirement": return updateNeed(p);
            case "product/1234/product/getMyRequirementList": return myNeeds(p);
            case "order/1234/order/fillInOrderMessage": return fillInOrder(p);
            case "order/1234/sendOrder": return sendOrder(p);
            case "order/1234/order/list": return orderList(p);
            case "order/1234/order/update": return updateOrder(p);
            case "pay/1234/getAliPay": return aliPay(p);
            case "upload/1234/img/uploadImg": return upload(p);
            default:
        }
        if (r.startsWith("member/1234/getMemberInfo")) return memberInfo(r.substring("member/1234/getMemberInfo".length()).replace("/", ""));
        if (r.startsWith("order/1234/order/detail/id")) return orderDetail(r.substring("order/1234/order/detail/id".length()).replace("/", ""));
        return null;
    }

    // ---------------------------------------------------------------- members

    private JsonObject login(JsonObject p) {
        String acc = s(p, "account"), pwd = s(p, "password");
        if (acc.isEmpty()) return fail("1", LOGIN.get("1"));
        if (pwd.isEmpty()) return fail("2", LOGIN.get("2"));
        int type = "2".equals(s(p, "type")) ? 2 : 1;
        JsonObject m = null;
        for (JsonObject x : members) {
            if (i(x, "type", 1) == type && (acc.equals(s(x, "account")) || acc.equals(s(x, "mobile")) || acc.equals(s(x, "email")))) m = x;
        }
        if (m == null) return fail("3", LOGIN.get("3"));
        if (!pwd.equals(s(m, "password"))) return fail("4", LOGIN.get("4"));
        JsonObject d = ok(LOGIN.get("8"));
        d.add("memberInfo", memberJson(m));
        return d;
    }

    private JsonObject memberJson(JsonObject m) {
        JsonObject o = new JsonObject();
        o.addProperty("mid", s(m, "mid"));
        o.addProperty("account", s(m, "account"));
        if (i(m, "type", 1) == 2) {
            o.addProperty("companyName", s(m, "companyName"));
            o.addProperty("img", img(s(m, "img")));
            o.addProperty("comStatus", s(m, "comStatus"));
            return o;
        }
        for (String k : new String[]{"nickName", "name", "mobile", "email", "birthday", "address", "province", "province_text",
                "city", "city_text", "district", "district_text"}) o.addProperty(k, s(m, k));
        o.addProperty("headImg", img(s(m, "headImg")));
        return o;
    }

    private JsonObject memberInfo(String mid) {
        JsonObject m = member(mid);
        if (m == null) return fail("1", CANCEL.get("2"));
        JsonObject d = ok("");
        d.add("baseMemberInfo", memberJson(m));
        JsonObject map = new JsonObject();
        if (i(m, "type", 1) == 2) {
            int count = 0, consult = 0;
            for (JsonObject o : orders) if (s(o, "companyId").equals(s(m, "mid"))) count++;
            for (JsonObject c : consults) if (s(c, "companyId").equals(s(m, "mid"))) consult++;
            map.addProperty("orderCount", String.valueOf(count));
            map.addProperty("consultCount", String.valueOf(consult));
        } else {
            int pay = 0, accept = 0, comment = 0;
            for (JsonObject o : orders) {
                if (!s(o, "mid").equals(s(m, "mid"))) continue;
                int st = i(o, "handleStatus", 0);
                if (st == 0) pay++;
                if (st == 1) accept++;
                if (st == 3 && i(o, "isComment", -1) == -1) comment++;
            }
            map.addProperty("score", s(m, "score"));
            map.addProperty("gold", s(m, "score"));
            map.addProperty("daiPayCount", String.valueOf(pay));
            map.addProperty("daiShouCount", String.valueOf(accept));
            map.addProperty("daiPingCount", String.valueOf(comment));
        }
        d.add("orderMap", map);
        return d;
    }

    private JsonObject register(JsonObject p) {
        String mobile = s(p, "mobile"), email = s(p, "email"), pwd = s(p, "pwd");
        if (mobile.isEmpty()) return fail("1", REGISTER.get("1"));
        if (!pwd.equals(s(p, "repwd"))) return fail("2", REGISTER.get("2"));
        if (pwd.isEmpty()) return fail("4", REGISTER.get("4"));
        for (JsonObject x : members) {
            if (mobile.equals(s(x, "account")) || mobile.equals(s(x, "mobile")) || (!email.isEmpty() && email.equals(s(x, "email"))))
                return fail("3", REGISTER.get("3"));
        }
        JsonObject m = new JsonObject();
        m.addProperty("mid", ++nextId);
        m.addProperty("type", 1);
        m.addProperty("account", mobile);
        m.addProperty("password", pwd);
        m.addProperty("mobile", mobile);
        m.addProperty("email", email);
        m.addProperty("score", 0);
        m.add("goldLog", new JsonArray());
        m.add("coupons", new JsonArray());
        m.add("favs", new JsonArray());
        members.add(m);
        JsonObject d = ok(REGISTER.get("5"));
        d.addProperty("mid", s(m, "mid"));
        return d;
    }

    private JsonObject updateMember(JsonObject p) {
        JsonObject m = member(s(p, "mid"));
        if (m == null) return fail("2", CANCEL.get("2"));
        String[][] keys = {{"nick_name", "nickName"}, {"name", "name"}, {"temp_email", "email"}, {"temp_mobile", "mobile"},
                {"birthday", "birthday"}, {"province", "province"}, {"city", "city"}, {"county", "district"}, {"address", "address"},
                {"province_text", "province_text"}, {"city_text", "city_text"}, {"county_text", "district_text"}};
        int changed = 0;
        for (String[] k : keys) {
            if (p.has(k[0]) && !p.get(k[0]).isJsonNull()) {
                m.addProperty(k[1], s(p, k[0]));
                changed++;
            }
        }
        return changed == 0 ? fail("3", CANCEL.get("3")) : ok(CANCEL.get("4"));
    }

    private JsonObject updatePassword(JsonObject p) {
        JsonObject m = member(s(p, "mid"));
        if (m == null) return fail("1", PWD.get("1"));
        if (!s(p, "oldPwd").equals(s(m, "password"))) return fail("2", PWD.get("2"));
        if (!s(p, "newPwd").equals(s(p, "reNewPwd"))) return fail("3", PWD.get("3"));
        if (s(p, "newPwd").isEmpty()) return fail("4", PWD.get("4"));
        m.addProperty("password", s(p, "newPwd"));
        return ok(PWD.get("0"));
    }

    private JsonObject dataCodeItems(JsonObject p) {
        String gid = s(p, "groupId");   // no group: the home screen's city list, the first group's items
        JsonArray result = new JsonArray();
        for (JsonElement e : dataCodes) {
            JsonObject g = e.getAsJsonObject();
            if (gid.isEmpty() ? g == dataCodes.get(0) : gid.equals(s(g, "id"))) {
                for (JsonElement it : g.getAsJsonArray("items")) result.add(it.deepCopy());
            }
        }
        JsonObject d = ok("");
        d.add("result", result);
        return d;
    }

    private JsonObject dataCodeGroups() {
        JsonArray result = new JsonArray();
        for (JsonElement e : dataCodes) {
            JsonObject g = new JsonObject();
            g.addProperty("id", s(e.getAsJsonObject(), "id"));
            g.addProperty("group_name", s(e.getAsJsonObject(), "group_name"));
            result.add(g);
        }
        JsonObject d = ok("");
        d.add("result", result);
        return d;
    }

    private JsonObject areaChildren(JsonObject p) {
        String pid = s(p, "pid").isEmpty() ? "0" : s(p, "pid");
        JsonArray list = new JsonArray();
        for (JsonElement e : areas) {
            JsonObject a = e.getAsJsonObject();
            if (pid.equals(s(a, "pid"))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", s(a, "id"));
                o.addProperty("title", s(a, "title"));
                list.add(o);
            }
        }
        JsonObject d = ok("");
        d.add("dataList", list);
        return d;
    }

    // ---------------------------------------------------------------- comments and collections

    private JsonObject addComment(JsonObject p) {
        JsonObject m = member(s(p, "mid"));
        if (m == null) return fail("1", COMMENTED.get("1"));
        if (s(p, "contents").trim().isEmpty()) return fail("2", COMMENTED.get("2"));
        JsonObject o = order(s(p, "orderId"));
        int level = i(p, "pelevel", 0);
        if (o == null || !s(o, "mid").equals(s(m, "mid")) || i(o, "handleStatus", 0) != 3 || i(o, "isComment", -1) != -1
                || level < 1 || level > 3) return fail("3", COMMENTED.get("3"));
        JsonObject c = new JsonObject();
        c.addProperty("id", ++nextId);
        c.addProperty("mid", i(m, "mid", 0));
        c.addProperty("productId", i(o, "productId", 0));
        c.addProperty("orderId", i(o, "id", 0));
        c.addProperty("contents", s(p, "contents"));
        c.addProperty("pelevel", level);
        c.addProperty("postTime", now());
        comments.add(c);
        o.addProperty("isComment", 1);
        return ok(COMMENTED.get("4"));
    }

    private JsonObject commentList(JsonObject p) {
        String pid = s(p, "pid"), level = s(p, "pelevel"), orderId = s(p, "orderid"), mid = s(p, "mid");
        List<JsonObject> base = new ArrayList<JsonObject>(), rows = new ArrayList<JsonObject>();
        for (JsonObject c : comments) {
            if ((pid.isEmpty() || pid.equals(s(c, "productId"))) && (orderId.isEmpty() || orderId.equals(s(c, "orderId")))
                    && (mid.isEmpty() || mid.equals(s(c, "mid")))) base.add(c);
        }
        int[] counts = new int[4];
        for (JsonObject c : base) {
            counts[Math.max(0, Math.min(3, i(c, "pelevel", 0)))]++;
            if (level.isEmpty() || "0".equals(level) || level.equals(s(c, "pelevel"))) rows.add(c);
        }
        Collections.sort(rows, Comparator.comparing((JsonObject c) -> s(c, "postTime")).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject c : page(rows, p)) {
            JsonObject m = member(s(c, "mid"));
            JsonObject o = new JsonObject();
            o.addProperty("id", i(c, "id", 0));
            o.addProperty("name", s(m, "nickName").isEmpty() ? s(m, "account") : s(m, "nickName"));
            o.addProperty("headImg", img(s(m, "headImg")));
            o.addProperty("postTime", s(c, "postTime"));
            o.addProperty("contents", s(c, "contents"));
            o.addProperty("pelevel", i(c, "pelevel", 0));
            list.add(o);
        }
        JsonObject countMap = new JsonObject();
        countMap.addProperty("goodCount", counts[3]);
        countMap.addProperty("mediumCount", counts[2]);
        countMap.addProperty("badCount", counts[1]);
        JsonObject d = ok("");
        d.addProperty("total", rows.size());
        d.add("commentList", list);
        d.add("countMap", countMap);
        return d;
    }

    private JsonObject addFavory(JsonObject p) {
        JsonObject m = member(s(p, "mid")), sv = service(s(p, "productId"));
        if (m == null) return fail("2", CANCEL.get("2"));
        if (sv == null) return fail("3", CANCEL.get("1"));
        JsonArray favs = m.getAsJsonArray("favs");
        for (JsonElement e : favs) if (e.getAsString().equals(s(sv, "id"))) return fail("1", COLLECTION.get("1"));
        favs.add(s(sv, "id"));
        return ok(COLLECTION.get("0"));
    }

    private JsonObject showFavory(JsonObject p) {
        JsonObject m = member(s(p, "mid"));
        if (m == null) return fail("2", CANCEL.get("2"));
        List<JsonObject> rows = new ArrayList<JsonObject>();
        JsonArray favs = m.getAsJsonArray("favs");
        for (int k = favs.size() - 1; k >= 0; k--) {
            JsonObject sv = service(favs.get(k).getAsString());
            if (sv == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", i(sv, "id", 0));
            o.addProperty("f_name", s(sv, "serviceName"));
            o.addProperty("f_price", s(sv, "price"));
            o.addProperty("f_image", img(firstImage(sv)));
            rows.add(o);
        }
        JsonObject d = ok("");
        d.addProperty("total", rows.size());
        d.add("favoryList", array(page(rows, p)));
        return d;
    }

    private JsonObject removeFavory(JsonObject p) {
        JsonObject m = member(s(p, "mid"));
        if (m == null) return fail("2", CANCEL.get("2"));
        List<String> ids = Arrays.asList(s(p, "favoryId").split(","));
        JsonArray kept = new JsonArray();
        for (JsonElement e : m.getAsJsonArray("favs")) if (!ids.contains(e.getAsString())) kept.add(e);
        int removed = m.getAsJsonArray("favs").size() - kept.size();
        m.add("favs", kept);
        return removed == 0 ? fail("1", CANCEL.get("1")) : ok("删除成功");
    }

    // ---------------------------------------------------------------- coupons and points

    private JsonObject myCoupons(JsonObject p) {
        JsonObject m = member(s(p, "mid"));
        if (m == null) return fail("2", CANCEL.get("2"));
        String filter = s(p, "isActivate");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonElement e : m.getAsJsonArray("coupons")) {
            JsonObject c = e.getAsJsonObject(), b = batch(s(c, "batchId"));
            if (i(c, "isActivate", 0) == 0) sum = sum.add(money(s(b, "favour")));
            if (!filter.isEmpty() && !filter.equals(s(c, "isActivate"))) continue;
            rows.add(couponJson(c, true));
        }
        Collections.reverse(rows);
        JsonObject d = ok("");
        d.addProperty("couponsSum", sum.stripTrailingZeros().toPlainString());
        d.addProperty("rowCount", rows.size());
        d.add("couponsList", array(page(rows, p)));
        return d;
    }

    private JsonObject couponJson(JsonObject c, boolean full) {
        JsonObject b = batch(s(c, "batchId"));
        JsonObject o = new JsonObject();
        o.addProperty("id", i(c, "id", 0));
        o.addProperty("batchname", s(b, "name"));
        o.add("favour", b.get("favour"));
        if (full) {
            o.addProperty("createTime", s(c, "createTime"));
            o.addProperty("isActivate", i(c, "isActivate", 0));
        }
        return o;
    }

    private JsonObject couponBatches() {
        JsonArray list = new JsonArray();
        for (JsonElement e : batches) {
            JsonObject b = e.getAsJsonObject(), o = new JsonObject();
            o.addProperty("couponsBathId", i(b, "id", 0));
            o.addProperty("name", s(b, "name"));
            o.add("favour", b.get("favour"));
            o.addProperty("exchangeScore", i(b, "exchangeScore", 0));
            list.add(o);
        }
        JsonObject d = ok("");
        d.add("couponsList", list);
        return d;
    }

    private JsonObject exchange(JsonObject p) {
        JsonObject m = member(s(p, "mid")), b = batch(s(p, "couponsBathId"));
        if (m == null) return fail("2", CANCEL.get("2"));
        if (b == null) return fail("1", CANCEL.get("1"));
        int score = i(m, "score", 0), need = i(b, "exchangeScore", 0);
        if (score < need) return fail("3", "积分不足，兑换失败");
        m.addProperty("score", score - need);
        addGold(m, -need, "兑换" + s(b, "name"));
        JsonObject c = new JsonObject();
        c.addProperty("id", ++nextId);
        c.addProperty("batchId", i(b, "id", 0));
        c.addProperty("isActivate", 0);
        c.addProperty("createTime", now());
        m.getAsJsonArray("coupons").add(c);
        return ok("兑换成功");
    }

    private void addGold(JsonObject m, int gold, String remark) {
        JsonObject g = new JsonObject();
        g.addProperty("gold", gold);
        g.addProperty("creattime", now());
        g.addProperty("remark", remark);
        m.getAsJsonArray("goldLog").add(g);
    }

    private JsonObject goldLog(JsonObject p) {
        JsonObject m = member(s(p, "mid"));
        if (m == null) return fail("2", CANCEL.get("2"));
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement e : m.getAsJsonArray("goldLog")) rows.add(e.getAsJsonObject());
        Collections.reverse(rows);
        JsonObject d = ok("");
        d.addProperty("gcInfoGold", s(m, "score"));
        d.addProperty("rowCount", rows.size());
        d.add("goldList", array(page(rows, p)));
        return d;
    }

    // ---------------------------------------------------------------- consultations

    private JsonObject addConsult(JsonObject p) {
        String content = s(p, "answerTextarea").trim();
        if (content.isEmpty()) return fail("1", "咨询内容不能为空");
        JsonObject m = member(s(p, "loginMid")), sv = service(s(p, "relevanceId"));
        if (m == null) return fail("2", CANCEL.get("2"));
        if (sv == null) return fail("3", CANCEL.get("1"));
        int type = i(p, "recordType", 1) == 2 ? 2 : 1;
        JsonObject thread = null;
        for (JsonObject c : consults) if (s(c, "mid").equals(s(m, "mid")) && s(c, "productId").equals(s(sv, "id"))) thread = c;
        if (thread == null) {
            if (type == 2) return fail("4", CANCEL.get("1"));
            thread = new JsonObject();
            thread.addProperty("id", ++nextId);
            thread.addProperty("mid", i(m, "mid", 0));
            thread.addProperty("productId", i(sv, "id", 0));
            thread.addProperty("companyId", i(sv, "sellerId", 0));
            thread.addProperty("isEnlist", s(p, "isEnlist").isEmpty() ? "0" : s(p, "isEnlist"));
            thread.add("records", new JsonArray());
            consults.add(thread);
        }
        JsonObject r = new JsonObject();
        r.addProperty("recordType", type);
        r.addProperty("content", content);
        r.addProperty("time", now());
        thread.getAsJsonArray("records").add(r);
        return ok(type == 2 ? "回复成功" : "咨询提交成功");
    }

    private JsonObject consultRecords(JsonObject p) {
        String pid = s(p, "productId"), mid = s(p, "mid");
        JsonArray result = new JsonArray();
        for (JsonObject c : consults) {
            if (!pid.equals(s(c, "productId")) || (!mid.isEmpty() && !mid.equals(s(c, "mid")))) continue;
            JsonObject buyer = member(s(c, "mid")), seller = member(s(c, "companyId"));
            for (JsonElement e : c.getAsJsonArray("records")) {
                JsonObject r = e.getAsJsonObject(), o = new JsonObject();
                boolean reply = i(r, "recordType", 1) == 2;
                o.addProperty("recordType", reply ? 2 : 1);
                o.addProperty("recordContent", s(r, "content"));
                o.addProperty("account", reply ? s(seller, "account") : s(buyer, "account"));
                o.addProperty("img", img(reply ? s(seller, "img") : s(buyer, "headImg")));
                o.addProperty("createTime", s(r, "time"));
                result.add(o);
            }
        }
        JsonObject d = ok("");
        d.add("result", result);
        return d;
    }

    /** The member's consultations (by "mid") or the seller's (by "companyId"), one row per buyer and service. */
    private JsonObject consultThreads(JsonObject p, String by) {
        String id = s(p, by), since = s(p, "time");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject c : consults) {
            JsonArray recs = c.getAsJsonArray("records");
            String first = recs.size() > 0 ? s(recs.get(0).getAsJsonObject(), "time") : "";
            if (!id.equals(s(c, by)) || (!since.isEmpty() && first.compareTo(since) < 0)) continue;
            JsonObject sv = service(s(c, "productId")), buyer = member(s(c, "mid"));
            int asks = 0, answers = 0, last = 1;
            for (JsonElement e : recs) {
                last = i(e.getAsJsonObject(), "recordType", 1);
                if (last == 2) answers++; else asks++;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", i(c, "id", 0));
            if ("mid".equals(by)) {
                o.addProperty("state", last == 2 ? "1" : "0");
                o.addProperty("SERVICE_NAME", s(sv, "serviceName"));
                o.addProperty("moneyIcon", ICON);
                o.addProperty("PRICE", s(sv, "price"));
                o.addProperty("IMAGE_MAIN", img(firstImage(sv)));
                o.addProperty("createTime", first);
                o.addProperty("consult_replay", answers);
                o.addProperty("serviceId", i(sv, "id", 0));
                o.addProperty("PRODUCT_MEMBER_ID", i(sv, "sellerId", 0));
            } else {
                o.addProperty("mid", i(c, "mid", 0));
                o.addProperty("relevanceId", i(c, "productId", 0));
                o.addProperty("companyId", i(c, "companyId", 0));
                o.addProperty("isEnlist", s(c, "isEnlist"));
                o.addProperty("serviceName", s(sv, "serviceName"));
                o.addProperty("IMAGE_MAIN", img(firstImage(sv)));
                o.addProperty("serverCreateTime", s(sv, "createTime"));
                o.addProperty("personMemberImg", img(s(buyer, "headImg")));
                o.addProperty("personMemberNickName", s(buyer, "nickName"));
                o.addProperty("personMemberName", s(buyer, "name"));
                o.addProperty("account", s(buyer, "account"));
                o.addProperty("consultTotal", asks);
                o.addProperty("answerTotal", answers);
            }
            rows.add(o);
        }
        Collections.reverse(rows);
        JsonObject d = ok("");
        d.addProperty("total", rows.size());
        d.add("mid".equals(by) ? "serverList" : "consultRecordResultList", array(page(rows, p)));
        return d;
    }

    // ---------------------------------------------------------------- home, classes, services

    private JsonObject adverts(JsonObject p) {
        String key = s(p, "key"), city = s(p, "city");
        JsonObject d = ok("");
        JsonArray out = new JsonArray();
        JsonArray group = adverts.has(key) ? adverts.getAsJsonArray(key) : new JsonArray();
        if ("index_service_list".equals(key)) {
            for (JsonElement e : group) {
                JsonObject floor = e.getAsJsonObject(), o = new JsonObject();
                JsonArray items = new JsonArray();
                for (JsonObject sv : services) {
                    if (!s(floor, "classId").equals(parentClassId(s(sv, "classId"))) || !inCity(sv, city)) continue;
                    JsonObject it = new JsonObject();
                    it.addProperty("serverId", i(sv, "id", 0));
                    it.addProperty("param1", s(sv, "serviceName"));
                    it.addProperty("param2", s(sv, "money2"));
                    it.addProperty("param3", s(sv, "shortDesc"));
                    it.addProperty("imgSrc", img(firstImage(sv)));
                    items.add(it);
                }
                o.addProperty("index_service_list_name", s(floor, "name"));
                o.addProperty("belongClassId", s(floor, "classId"));
                o.add("index_service_list", items);
                out.add(o);
            }
            d.add("data", out);
            return d;
        }
        for (JsonElement e : group) {
            JsonObject a = e.getAsJsonObject();
            if (!s(a, "city").isEmpty() && !city.isEmpty() && !city.equals(s(a, "city"))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("name", s(a, "name"));
            o.addProperty("imgSrc", img(s(a, "img")));
            o.addProperty("imgUrl", s(a, "imgUrl"));
            if (a.has("serverId")) o.addProperty("serverId", s(a, "serverId"));
            out.add(o);
        }
        d.add("bannerList", out);
        return d;
    }

    private JsonObject classTree() {
        JsonArray result = new JsonArray();
        for (JsonElement e : classes) {
            JsonObject c = e.getAsJsonObject(), o = new JsonObject();
            o.addProperty("id", i(c, "id", 0));
            o.addProperty("name", s(c, "name"));
            JsonArray kids = new JsonArray();
            if (c.has("children")) for (JsonElement k : c.getAsJsonArray("children")) kids.add(k.deepCopy());
            o.add("classList", kids);
            result.add(o);
        }
        JsonObject d = ok("");
        d.add("result", result);
        return d;
    }

    private JsonObject serviceList(JsonObject p) {
        String city = s(p, "city"), parent = s(p, "serviceTypeParentId"), type = s(p, "serverTypeId"), name = s(p, "serviceName");
        BigDecimal[] range = priceRange(s(p, "priceFlag"));
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject sv : services) {
            BigDecimal price = money(s(sv, "money2"));
            if (inCity(sv, city) && (parent.isEmpty() || parent.equals(parentClassId(s(sv, "classId"))))
                    && (type.isEmpty() || type.equals(s(sv, "classId"))) && (name.isEmpty() || s(sv, "serviceName").contains(name))
                    && (range == null || (price.compareTo(range[0]) >= 0 && (range[1] == null || price.compareTo(range[1]) < 0))))
                rows.add(serviceJson(sv));
        }
        final String sort = s(p, "serverSort");
        if (!sort.isEmpty()) {
            Comparator<JsonObject> cmp = "1".equals(sort) || "2".equals(sort)
                    ? Comparator.comparingInt((JsonObject o) -> i(o, "sales", 0))
                    : Comparator.comparing((JsonObject o) -> money(s(o, "money2")));
            Collections.sort(rows, "1".equals(sort) || "3".equals(sort) ? cmp.reversed() : cmp);
        }
        JsonObject d = ok("");
        d.addProperty("rowCount", rows.size());
        d.add("result", array(page(rows, p)));
        return d;
    }

    /** priceFlag from the price filter: 1 under 100, 2 100-300, 3 300-500, 4 500-1000, 7 1000 and up; 0 or none for all. */
    private static BigDecimal[] priceRange(String flag) {
        switch (flag) {
            case "1": return new BigDecimal[]{BigDecimal.ZERO, new BigDecimal(100)};
            case "2": return new BigDecimal[]{new BigDecimal(100), new BigDecimal(300)};
            case "3": return new BigDecimal[]{new BigDecimal(300), new BigDecimal(500)};
            case "4": return new BigDecimal[]{new BigDecimal(500), new BigDecimal(1000)};
            case "7": return new BigDecimal[]{new BigDecimal(1000), null};
            default: return null;
        }
    }

    private JsonObject serviceDetail(JsonObject p) {
        JsonObject sv = service(s(p, "serverId"));
        if (sv == null) return fail("1", CANCEL.get("1"));
        JsonObject d = ok("");
        d.add("result", serviceJson(sv));
        return d;
    }

    private JsonObject serviceJson(JsonObject sv) {
        JsonObject o = new JsonObject();
        o.addProperty("id", i(sv, "id", 0));
        for (String k : new String[]{"serviceName", "shortDesc", "description", "price", "money2", "classProfitPrice", "city", "createTime"})
            o.addProperty(k, s(sv, k));
        o.addProperty("moneyIcon", ICON);
        o.addProperty("imageMain", img(firstImage(sv)));
        JsonArray imgs = sv.getAsJsonArray("images");
        for (int k = 0; imgs != null && k < imgs.size() && k < 5; k++) o.addProperty("image" + (k + 1), img(imgs.get(k).getAsString()));
        o.addProperty("productMemberId", i(sv, "sellerId", 0));
        o.addProperty("serverTypeId", s(sv, "classId"));
        o.addProperty("className", className(s(sv, "classId")));
        o.addProperty("serviceTypeParentId", parentClassId(s(sv, "classId")));
        int sales = i(sv, "sales", 0), good = 0, all = 0;
        for (JsonObject ord : orders) if (s(ord, "productId").equals(s(sv, "id")) && i(ord, "handleStatus", 0) != 100) sales++;
        for (JsonObject c : comments) {
            if (!s(c, "productId").equals(s(sv, "id"))) continue;
            all++;
            if (i(c, "pelevel", 0) == 3) good++;
        }
        o.addProperty("sales", sales);
        o.addProperty("evaluateCount", String.valueOf(all));
        o.addProperty("goodEvaluateRate", String.valueOf(all == 0 ? 0 : good * 100 / all));
        return o;
    }

    // ---------------------------------------------------------------- needs

    private JsonObject addNeed(JsonObject p) {
        JsonObject m = member(s(p, "productMemberId"));
        if (m == null) return fail("2", CANCEL.get("2"));
        int priceType = i(p, "priceTypeNo", -1);
        List<String> required = new ArrayList<String>(Arrays.asList("serviceName", "param4", "param5", "serverTypeId", "shortDesc", "description"));
        required.addAll(priceType == 2 ? Arrays.asList("unitPrice", "unitTime", "minTime") : Collections.singletonList("price"));
        for (String k : required) if (s(p, k).trim().isEmpty()) return fail("1", "发布失败，请填写完整信息");
        if (priceType < 0 || priceType > 2 || className(s(p, "serverTypeId")).isEmpty()) return fail("1", "发布失败，请填写完整信息");
        JsonObject n = new JsonObject();
        n.addProperty("id", ++nextId);
        n.addProperty("mid", i(m, "mid", 0));
        for (String k : new String[]{"serviceName", "price", "unitPrice", "unitTime", "unitTimeText", "minTime", "country", "param4",
                "city", "param5", "serverTypeId", "shortDesc", "description"}) n.addProperty(k, s(p, k));
        n.addProperty("priceTypeNo", String.valueOf(priceType));
        n.addProperty("isRecommend", 0);
        n.addProperty("isAbility", 0);
        n.addProperty("createTime", now());
        needs.add(n);
        return ok("发布成功");
    }

    private JsonObject updateNeed(JsonObject p) {
        JsonObject n = need(s(p, "serverId"));
        if (n == null) return fail("1", CANCEL.get("1"));
        if (!p.has("serviceName") && p.has("isAbility")) {   // on / off shelf
            int a = i(p, "isAbility", -1);
            if (a != 0 && a != 1) return fail("3", CANCEL.get("3"));
            n.addProperty("isAbility", a);
            return ok(CANCEL.get("4"));
        }
        if (i(n, "isRecommend", 0) != 0) return fail("3", CANCEL.get("3"));
        String[] keys = {"serviceName", "country", "param4", "city", "param5", "shortDesc", "description"};
        for (String k : keys) if (s(p, k).trim().isEmpty()) return fail("3", CANCEL.get("3"));
        for (String k : keys) n.addProperty(k, s(p, k));
        return ok(CANCEL.get("4"));
    }

    private JsonObject myNeeds(JsonObject p) {
        String mid = s(p, "mid"), state = s(p, "isRecommend");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject n : needs) {
            if (mid.equals(s(n, "mid")) && (state.isEmpty() || "-1".equals(state) || state.equals(s(n, "isRecommend")))) rows.add(needJson(n));
        }
        Collections.reverse(rows);
        JsonObject d = ok("");
        d.addProperty("rowCount", rows.size());
        d.add("result", array(page(rows, p)));
        return d;
    }

    private JsonObject productDetail(JsonObject p) {
        JsonObject n = need(s(p, "serverId"));
        JsonObject sv = n == null ? service(s(p, "serverId")) : null;
        if (n == null && sv == null) return fail("1", CANCEL.get("1"));
        JsonObject d = ok("");
        d.add("result", n != null ? needJson(n) : serviceJson(sv));
        return d;
    }

    private JsonObject needJson(JsonObject n) {
        JsonObject o = new JsonObject();
        o.addProperty("id", i(n, "id", 0));
        for (String k : new String[]{"serviceName", "priceTypeNo", "unitPrice", "unitTime", "unitTimeText", "minTime", "country", "param4",
                "city", "param5", "serverTypeId", "shortDesc", "description", "createTime"}) o.addProperty(k, s(n, k));
        o.addProperty("price", "2".equals(s(n, "priceTypeNo")) ? s(n, "unitPrice") : s(n, "price"));
        o.addProperty("moneyIcon", ICON);
        String cls = s(n, "serverTypeId"), parent = parentClassId(cls);
        o.addProperty("className", className(cls));
        o.addProperty("parentClassId", parent.equals(cls) ? "" : parent);
        o.addProperty("parentClassName", parent.equals(cls) ? "" : className(parent));
        o.addProperty("isRecommend", i(n, "isRecommend", 0));
        o.addProperty("isAbility", i(n, "isAbility", 0));
        o.addProperty("productMemberId", i(n, "mid", 0));
        return o;
    }

    // ---------------------------------------------------------------- orders and payment

    private BigDecimal couponMin(JsonObject coupon) {
        return money(s(batch(s(coupon, "batchId")), "minAmount"));
    }

    private JsonObject fillInOrder(JsonObject p) {
        JsonObject m = member(s(p, "mid")), sv = service(s(p, "productId"));
        if (m == null) return fail("2", ORDER.get("2"));
        if (sv == null) return fail("1", ORDER.get("1"));
        BigDecimal amount = money(s(sv, "classProfitPrice")).multiply(new BigDecimal(Math.max(1, i(p, "serviceQty", 1))));
        JsonObject info = new JsonObject();
        info.addProperty("name", s(m, "name"));
        info.addProperty("tempMobile", s(m, "mobile"));
        info.addProperty("tempEmail", s(m, "email"));
        JsonArray coupons = new JsonArray();
        for (JsonElement e : m.getAsJsonArray("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (i(c, "isActivate", 0) == 0 && amount.compareTo(couponMin(c)) >= 0) coupons.add(couponJson(c, false));
        }
        JsonObject inner = new JsonObject();
        inner.add("memberInfoMap", info);
        inner.add("couponsList", coupons);
        JsonObject d = ok("");
        d.add("data", inner);
        return d;
    }

    private JsonObject sendOrder(JsonObject p) {
        JsonObject m = member(s(p, "mid")), sv = service(s(p, "productId"));
        if (m == null) return fail("2", ORDER.get("2"));
        int qty = i(p, "serviceQty", 0);
        if (sv == null || qty < 1) return fail("1", ORDER.get("1"));
        BigDecimal amount = money(s(sv, "classProfitPrice")).multiply(new BigDecimal(qty)), off = BigDecimal.ZERO;
        List<JsonObject> used = new ArrayList<JsonObject>();
        for (String id : s(p, "couponsIds").split(",")) {
            if (id.trim().isEmpty()) continue;
            JsonObject c = null;
            for (JsonElement e : m.getAsJsonArray("coupons")) if (s(e.getAsJsonObject(), "id").equals(id.trim())) c = e.getAsJsonObject();
            if (c == null || i(c, "isActivate", 0) != 0 || used.contains(c) || amount.compareTo(couponMin(c)) < 0) return fail("1", ORDER.get("1"));
            used.add(c);
            off = off.add(money(s(batch(s(c, "batchId")), "favour")));
        }
        BigDecimal sum = amount.subtract(off).max(BigDecimal.ZERO);
        JsonObject o = new JsonObject();
        o.addProperty("id", ++nextId);
        o.addProperty("mid", i(m, "mid", 0));
        o.addProperty("productId", i(sv, "id", 0));
        o.addProperty("companyId", i(sv, "sellerId", 0));
        o.addProperty("qty", qty);
        o.addProperty("unitPrice", fmt(money(s(sv, "classProfitPrice"))));
        o.addProperty("productAmout", fmt(sum));
        o.addProperty("couponMoney", fmt(amount.subtract(sum)));
        o.addProperty("sumAmout", fmt(amount));
        JsonArray ids = new JsonArray();
        for (JsonObject c : used) {
            c.addProperty("isActivate", 1);
            ids.add(s(c, "id"));
        }
        o.add("couponIds", ids);
        o.addProperty("handleStatus", sum.signum() == 0 ? 1 : 0);
        o.addProperty("isComment", -1);
        o.addProperty("postTime", now());
        o.addProperty("receiveName", s(p, "name"));
        o.addProperty("receiveMobile", s(p, "mobile"));
        o.addProperty("receiveEmail", s(p, "email"));
        o.addProperty("receiveAddress", address(m));
        o.addProperty("finishDate", s(p, "orderServerAutioFinishDate"));
        orders.add(o);
        JsonObject d = ok(ORDER.get("0"));
        d.addProperty("payStatus", sum.signum() == 0 ? "2" : "0");
        d.addProperty("id", s(o, "id"));
        d.addProperty("orderCodes", orderCode(o));
        d.addProperty("sumAmout", s(o, "productAmout"));
        return d;
    }

    private String orderCode(JsonObject o) {
        return "QQ" + s(o, "postTime").replaceAll("[^0-9]", "").substring(0, 8) + String.format("%05d", i(o, "id", 0));
    }

    private JsonObject orderJson(JsonObject o, boolean withLines) {
        JsonObject sv = service(s(o, "productId")), j = new JsonObject();
        j.addProperty("id", i(o, "id", 0));
        j.addProperty("orderCode", orderCode(o));
        j.addProperty("handleStatus", i(o, "handleStatus", 0));
        j.addProperty("isComment", i(o, "isComment", -1));
        j.addProperty("moneyIcon", ICON);
        for (String k : new String[]{"productAmout", "couponMoney", "sumAmout", "postTime", "receiveName", "receiveMobile", "receiveEmail",
                "receiveAddress", "finishDate"}) j.addProperty(k, s(o, k));
        j.addProperty("name", s(o, "receiveName"));
        j.addProperty("sumOrderLineNum", s(o, "qty"));
        JsonObject line = new JsonObject();
        line.addProperty("orderId", i(o, "id", 0));
        line.addProperty("productId", i(o, "productId", 0));
        line.addProperty("serverName", s(sv, "serviceName"));
        line.addProperty("productName", s(sv, "serviceName"));
        line.addProperty("imageMain", img(firstImage(sv)));
        line.addProperty("moneyIcon", ICON);
        line.addProperty("skuPrice", s(o, "unitPrice"));
        line.addProperty("skuQty", s(o, "qty"));
        line.addProperty("skuAmout", s(o, "sumAmout"));
        JsonArray lines = new JsonArray();
        lines.add(line);
        if (withLines) j.add("orderLine", lines);
        return j;
    }

    private JsonObject orderList(JsonObject p) {
        String mid = s(p, "mid"), company = s(p, "companyId"), status = s(p, "handleStatus"), commented = s(p, "isComment");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject o : orders) {
            boolean mine = !mid.isEmpty() ? mid.equals(s(o, "mid")) : !company.isEmpty() && company.equals(s(o, "companyId"));
            if (mine && (status.isEmpty() || status.equals(s(o, "handleStatus"))) && (commented.isEmpty() || commented.equals(s(o, "isComment"))))
                rows.add(orderJson(o, true));
        }
        Collections.reverse(rows);
        JsonObject d = ok("");
        d.addProperty("total", rows.size());
        d.add("orderList", array(page(rows, p)));
        return d;
    }

    private JsonObject orderDetail(String id) {
        JsonObject o = order(id);
        if (o == null) return fail("1", CANCEL.get("1"));
        JsonObject inner = new JsonObject(), result = new JsonObject();
        inner.add("order", orderJson(o, false));
        inner.add("orderLine", orderJson(o, true).getAsJsonArray("orderLine"));
        result.add("data", inner);
        JsonObject d = ok("");
        d.add("result", result);
        return d;
    }

    /** o_type 1 cancels an unpaid order (its coupons come back), 3 confirms an order waiting for the buyer. */
    private JsonObject updateOrder(JsonObject p) {
        JsonObject o = order(s(p, "id"));
        JsonObject d;
        String type = s(p, "o_type");
        if (o == null) {
            d = fail("1", CANCEL.get("1"));
        } else if (!s(p, "mid").equals(s(o, "mid"))) {
            d = fail("2", CANCEL.get("2"));
        } else if ("1".equals(type) && i(o, "handleStatus", 0) == 0) {
            o.addProperty("handleStatus", 100);
            JsonObject m = member(s(o, "mid"));
            for (JsonElement cid : o.getAsJsonArray("couponIds"))
                for (JsonElement e : m.getAsJsonArray("coupons"))
                    if (s(e.getAsJsonObject(), "id").equals(cid.getAsString())) e.getAsJsonObject().addProperty("isActivate", 0);
            d = ok(CANCEL.get("4"));
        } else if ("3".equals(type) && i(o, "handleStatus", 0) == 2) {
            o.addProperty("handleStatus", 3);
            d = ok(CANCEL.get("4"));
        } else {
            d = fail("3", CANCEL.get("3"));
        }
        d.add("message", d.remove("msg"));
        return d;
    }

    private JsonObject aliPay(JsonObject p) {
        String mid = s(p, "mid");
        StringBuilder codes = new StringBuilder(), names = new StringBuilder();
        BigDecimal total = BigDecimal.ZERO;
        for (String id : s(p, "oids").split(",")) {
            JsonObject o = order(id.trim());
            if (o == null || (!mid.isEmpty() && !mid.equals(s(o, "mid"))) || i(o, "handleStatus", 0) != 0)
                return fail("1", "订单不存在或不是待付款订单");
            codes.append(codes.length() > 0 ? "," : "").append(orderCode(o));
            names.append(names.length() > 0 ? "," : "").append(s(service(s(o, "productId")), "serviceName"));
            total = total.add(money(s(o, "productAmout")));
        }
        // The sign field is a fixed word, not the RSA signature over the order string that
        // Alipay's mobile payment requires.
        String info = "partner=\"2088000000000000\"&out_trade_no=\"" + codes + "\"&subject=\"" + names + "\"&body=\"" + names
                + "\"&total_fee=\"" + fmt(total) + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\""
                + "&sign=\"stub\"&sign_type=\"RSA\"";
        JsonObject d = ok("请在支付宝中完成付款");
        d.addProperty("payInfo", info);
        return d;
    }

    private JsonObject upload(JsonObject p) {
        JsonObject m = member(s(p, "mid"));
        String name = s(p, "imgName").replaceAll("[^A-Za-z0-9._-]", "");
        if (m == null) return fail("5", IMG.get("5"));
        if (s(p, "type").isEmpty()) return fail("6", IMG.get("6"));
        if (name.isEmpty()) return fail("7", IMG.get("7"));
        if (!name.toLowerCase().matches(".*\\.(jpg|jpeg|png|gif)")) return fail("2", IMG.get("2"));
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(s(p, "imgData"));
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0) return fail("4", IMG.get("4"));
        if (bytes.length > 2 * 1024 * 1024) return fail("3", IMG.get("3"));
        name = "u" + (++nextId) + "_" + name;
        uploads.put(name, bytes);
        if ("memLogo".equals(s(p, "type"))) m.addProperty(i(m, "type", 1) == 2 ? "img" : "headImg", name);
        JsonObject d = ok(IMG.get("1"));
        d.addProperty("imgUrl", img(name));
        return d;
    }

    private void serveImg(HttpExchange ex, String name) throws IOException {
        byte[] bytes = uploads.get(name);
        File f = new File("src/main/res/drawable-nodpi", name);
        if (bytes == null && name.matches("[A-Za-z0-9._-]+") && f.isFile()) bytes = Files.readAllBytes(f.toPath());
        if (bytes == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, name.toLowerCase().endsWith(".png") ? "image/png" : name.toLowerCase().endsWith(".gif") ? "image/gif" : "image/jpeg", bytes);
    }

    // ---------------------------------------------------------------- lookups and helpers

    private JsonObject member(String mid) {
        return find(members, "mid", mid);
    }

    private JsonObject service(String id) {
        return find(services, "id", id);
    }

    private JsonObject order(String id) {
        return find(orders, "id", id);
    }

    private JsonObject need(String id) {
        return find(needs, "id", id);
    }

    private JsonObject batch(String id) {
        for (JsonElement e : batches) if (s(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject find(List<JsonObject> l, String key, String value) {
        for (JsonObject o : l) if (s(o, key).equals(value)) return o;
        return null;
    }

    private JsonObject classOf(String id) {
        for (JsonElement e : classes) {
            JsonObject c = e.getAsJsonObject();
            if (s(c, "id").equals(id)) return c;
            if (c.has("children")) for (JsonElement k : c.getAsJsonArray("children")) if (s(k.getAsJsonObject(), "id").equals(id)) return k.getAsJsonObject();
        }
        return null;
    }

    private String className(String id) {
        return s(classOf(id), "name");
    }

    /** The top class a class belongs to (a top class is its own). */
    private String parentClassId(String id) {
        for (JsonElement e : classes) {
            JsonObject c = e.getAsJsonObject();
            if (s(c, "id").equals(id)) return id;
            if (c.has("children")) for (JsonElement k : c.getAsJsonArray("children")) if (s(k.getAsJsonObject(), "id").equals(id)) return s(c, "id");
        }
        return "";
    }

    private static boolean inCity(JsonObject sv, String city) {
        return city.isEmpty() || s(sv, "city").isEmpty() || city.equals(s(sv, "city"));
    }

    private static String firstImage(JsonObject sv) {
        JsonArray imgs = sv == null ? null : sv.getAsJsonArray("images");
        return imgs == null || imgs.size() == 0 ? "" : imgs.get(0).getAsString();
    }

    private static String address(JsonObject m) {
        return s(m, "province_text") + s(m, "city_text") + s(m, "district_text") + s(m, "address");
    }

    private String img(String name) {
        if (name == null || name.isEmpty() || name.startsWith("http")) return name == null ? "" : name;
        return "http://127.0.0.1:" + port + "/img/" + name;
    }

    private static List<JsonObject> page(List<JsonObject> rows, JsonObject p) {
        int size = i(p, "pageSize", 0), index = Math.max(0, i(p, "pageIndex", 0));
        if (size <= 0) return rows;
        int from = Math.min(rows.size(), index * size);
        return rows.subList(from, Math.min(rows.size(), from + size));
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject o : rows) a.add(o);
        return a;
    }

    private static JsonObject ok(String msg) {
        return fail("0", msg);
    }

    private static JsonObject fail(String state, String msg) {
        JsonObject d = new JsonObject();
        d.addProperty("state", state);
        if (!msg.isEmpty()) d.addProperty("msg", msg);
        return d;
    }

    /** A field as text: "" when absent or null. */
    private static String s(JsonObject o, String k) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) return "";
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int i(JsonObject o, String k, int def) {
        try {
            return new BigDecimal(s(o, k).trim()).intValue();
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static BigDecimal money(String v) {
        try {
            return new BigDecimal(v.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private static String fmt(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Map<String, String> codes(String... kv) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int k = 0; k < kv.length; k += 2) m.put(kv[k], kv[k + 1]);
        return m;
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }
}
