// Stand-in for the app's backend (content lists, user, task, point, shop and album servers): a small
// local HTTP server that answers the endpoints the app calls from its own data (stubserver/data.json)
// and from what it was sent. Routes on the path's last segments only, so any host prefix works.
// Request `data` fields and replies are plain JSON. Media URLs point at small files it makes itself.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    private static final String FILE = "file@";
    private final HttpServer server;
    private final JsonObject data;
    private final Map<Integer, JsonObject> cats = new LinkedHashMap<>();
    private final List<JsonObject> users = new ArrayList<>(), works = new ArrayList<>(), orders = new ArrayList<>();
    private final Map<Integer, Integer> hits = new HashMap<>(), listVers = new HashMap<>();
    private final Map<String, Long> devices = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Integer> taskTimes = new HashMap<>();
    private final Map<String, String> usedCodes = new HashMap<>();
    private final Map<String, JsonArray> logs = new HashMap<>();
    private final Set<String> likes = new HashSet<>(), follows = new HashSet<>();
    private String appVer = "1", appConstraint = "1";
    private int seq = 1;

    private BackendServer(int port) throws IOException {
        data = JsonParser.parseReader(new InputStreamReader(
                BackendServer.class.getResourceAsStream("/stubserver/data.json"), UTF_8)).getAsJsonObject();
        JsonObject templates = data.getAsJsonObject("templates");
        for (JsonElement e : data.getAsJsonArray("cats")) {
            JsonObject c = e.getAsJsonObject();
            int id = c.get("id").getAsInt(), n = c.has("n") ? c.get("n").getAsInt() : 0;
            int c0 = c.has("c0") ? c.get("c0").getAsInt() : id * 100 + 1;
            JsonObject spec = data.getAsJsonObject("song").deepCopy();
            for (JsonElement over : new JsonElement[]{c.has("t") ? templates.get(c.get("t").getAsString()) : null, c.get("s")})
                if (over != null) for (Map.Entry<String, JsonElement> f : over.getAsJsonObject().entrySet()) spec.add(f.getKey(), f.getValue());
            JsonArray songs = new JsonArray();
            for (int i = 0; i < n; i++) {
                JsonObject s = obj("conid", c0 + i, "catid", id);
                for (Map.Entry<String, JsonElement> f : spec.entrySet()) {
                    JsonElement v = f.getValue();
                    if (v.isJsonArray()) v = v.getAsJsonArray().get(i % v.getAsJsonArray().size());
                    s.addProperty(f.getKey(), v.getAsString().replace("%c", "" + (c0 + i))
                            .replace("%i", "" + (i + 1)).replace("%n", c.get("name").getAsString()));
                }
                songs.add(s);
            }
            cats.put(id, obj("catid", id, "parentid", c.has("p") ? c.get("p").getAsInt() : 0, "catname", c.get("name"),
                    "catpic", "/media/cat" + id + ".jpg", "vip_type", c.has("vip_type") ? c.get("vip_type") : "0",
                    "orders", c.has("orders") ? c.get("orders").getAsInt() : 0, "cat_contents", songs));
        }
        for (JsonElement u : data.getAsJsonArray("users")) users.add(u.getAsJsonObject());
        JsonArray titles = data.getAsJsonArray("work_titles");
        for (Map.Entry<String, JsonElement> a : data.getAsJsonObject("works").entrySet())
            for (int i = 0; i < a.getValue().getAsInt(); i++) {
                int id = works.size() + 1;
                works.add(obj("id", id, "uid", a.getKey(), "title", titles.get(i % titles.size()), "pic", "/media/w" + id + ".jpg",
                        "pics", "/media/w" + id + ".jpg", "hits", "0", "like_num", "0", "create_at", "" + (now() - id * 3600)));
            }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
    }

    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() { server.stop(0); }

    /** Play counts received through update_hits/<conid>. */
    public synchronized int hits(int conid) { return hits.getOrDefault(conid, 0); }

    /** What ver/3437 and ver/2169 offer: android_version and softname (the forced-upgrade bound). */
    public synchronized void setAppVersion(String ver, String constraint) { appVer = ver; appConstraint = constraint; }

    /** A category as lists/<id> serves it, with its songs under cat_contents; a test may change it. */
    public synchronized JsonObject cat(int id) { return cats.get(id); }

    /** The list_ver that ver/<id> offers (1 until set). */
    public synchronized void setListVersion(int id, int ver) { listVers.put(id, ver); }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/media/") || path.matches(".*\\.(jpe?g|png|gif|webp)")) { // any other picture is made too
                media(ex, path.substring(path.startsWith("/media/") ? 7 : 1));
                return;
            }
            Map<String, String> p = params(ex);
            String[] seg = path.split("\\?")[0].replaceAll("/+$", "").split("/");
            String last = seg[seg.length - 1];
            int id = last.matches("\\d+") ? Integer.parseInt(last) : -1;
            String d = p.get("data");
            JsonElement parsed = d == null || d.isEmpty() ? null : JsonParser.parseString(d);
            JsonElement r = answer(id >= 0 && seg.length > 1 ? seg[seg.length - 2] : last, id, p,
                    parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject());
            byte[] body = (r == null ? err("没有这个接口!") : r).toString()
                    .replace("\"/media/", "\"" + baseUrl() + "/media/").getBytes(UTF_8);
            send(ex, r == null ? 404 : 200, "application/json; charset=utf-8", body, 0, body.length);
        } catch (Exception e) {
            byte[] b = err("服务器错误: " + e).toString().getBytes(UTF_8);
            send(ex, 500, "application/json; charset=utf-8", b, 0, b.length);
        }
    }

    private JsonElement answer(String act, int id, Map<String, String> p, JsonObject d) {
        switch (act) {
            case "ver": {
                JsonObject v = obj("list_ver", "" + listVers.getOrDefault(id, 1));
                if (id == 3437 || id == 2169) {
                    v = obj("list_ver", "1", "softname", appConstraint, "android_version", appVer,
                            "android_downurl", "/media/songs-" + appVer + ".apk", "introduction", "新版本 " + appVer + "@修复已知问题", "ads_interval", "12");
                    for (String k : "ads_baidu ads_baidux ads_qq ads ads_1 ads_2 ads_3 ads_kaiping ads_kaiping_link ads_kaiping_start_time ads_kaiping_end_time".split(" "))
                        v.addProperty(k, "");
                }
                return v;
            }
            case "lists": {
                JsonArray a = new JsonArray();
                if (cats.containsKey(id)) a.add(cats.get(id));
                for (JsonObject c : cats.values()) if (c.get("parentid").getAsInt() == id) a.add(c);
                return a;
            }
            case "update_hits":
                hits.merge(id, 1, Integer::sum);
                return ok(obj("conid", id, "hits", hits.get(id)));
            case "get_device_free_time": {
                String dev = p.getOrDefault("device_id", "");
                if (dev.isEmpty()) return err("缺少device_id!");
                long first = devices.computeIfAbsent(dev, k -> now());
                return ok(obj("end_time", "" + (first + data.get("free_seconds").getAsLong()), "current_time", "" + now()));
            }
            case "login": {
                JsonObject u = auth(d);
                return u == null ? err("用户名或密码错误!") : ok(obj("user", u.deepCopy(), "t", t()));
            }
            case "register": {
                String name = key(d), pwd = str(d, "password");
                if (name.isEmpty() || pwd.isEmpty()) return err("请输入手机号和密码!");
                if (find(name) != null) return err("该用户已注册!");
                int uid = 10000;
                for (JsonObject u : users) uid = Math.max(uid, Integer.parseInt(str(u, "uid")));
                JsonObject u = obj("uid", "" + (uid + 1), "mobile", name, "password", pwd, "avater", "/media/avatar.png",
                        "baby_nikename", str(d, "baby_nikename"), "point", "0", "vip", "0", "vip_time", "0", "vip_time2", "0");
                users.add(u);
                return ok(obj("user", u.deepCopy(), "t", t()));
            }
            case "get_vip_goods":
                return ok(obj("goods", vipGoods(), "t", t()));
            case "get_album_pics": {
                String uid = str(d, "uid");
                int page = Math.max(1, d.has("page") ? d.get("page").getAsInt() : 1);
                JsonArray a = new JsonArray();
                for (JsonObject w : works) if (uid.isEmpty() || str(w, "uid").equals(uid)) a.add(w);
                JsonArray pg = new JsonArray();
                for (int i = (page - 1) * 6; i < Math.min(a.size(), page * 6); i++) pg.add(a.get(i));
                return obj("retcode", "0", "msg", "成功!", "pics", obj("pics", pg));
            }
            case "get_pic":
            case "add_hits": {
                JsonObject w = work(id);
                if (w == null) return err("作品不存在!");
                if (act.equals("add_hits")) w.addProperty("hits", "" + (Integer.parseInt(str(w, "hits")) + 1));
                return obj("retcode", "0", "msg", "成功!", "pics", obj("pic", w, "user", pub(find(str(w, "uid")))));
            }
        }
        if (!Arrays.asList("get_userinfo", "update_userinfo", "update_point", "get_points", "upload_avater", "get_task_list", "do_task",
                "create_goods", "get_orders", "get_coupon_goods", "buy_coupon", "exchange_code", "get_exchange_list",
                "is_follow", "add_follow", "del_follow", "is_like", "add_like", "upload_pic").contains(act)) return null;
        JsonObject u = auth(d);
        if (u == null) return err("用户名或密码错误!");
        String uid = str(u, "uid");
        switch (act) {
            case "get_userinfo":
                return ok(obj("user", u.deepCopy(), "t", t()));
            case "update_userinfo":
                for (String k : new String[]{"baby_nikename", "avater"}) if (d.has(k)) u.addProperty(k, str(d, k));
                u.addProperty("vip", vipLevel(u));
                return ok(obj("user", u.deepCopy(), "t", t()));
            case "update_point": {
                int add = Integer.parseInt(str(d, "oper_point")), point = Integer.parseInt(str(u, "point")) + add;
                if (point < 0) return err("积分不足!");
                u.addProperty("point", "" + point);
                log("points", uid).add(obj("oper", str(d, "oper"), "oper_point", "" + add, "oper_app", str(d, "oper_app"), "create_at", t()));
                return ok(obj("point", "" + point, "user", u.deepCopy(), "t", t()));
            }
            case "get_points":
                return ok(obj("points", log("points", uid), "user", u.deepCopy(), "t", t()));
            case "upload_avater": {
                if (!p.containsKey(FILE)) return err("请选择图片!");
                String name = "up" + seq++ + ".jpg";
                files.put(name, p.get(FILE).getBytes(ISO_8859_1));
                u.addProperty("avater", "/media/" + name);
                return ok(obj("avater", "/media/" + name, "user", u.deepCopy(), "t", t()));
            }
            case "get_task_list": {
                JsonArray a = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("tasks")) {
                    JsonObject k = e.getAsJsonObject().deepCopy();
                    int times = taskTimes.getOrDefault(uid + ":" + str(k, "id") + ":" + now() / 86400, 0);
                    k.addProperty("do_times", "" + times);
                    k.addProperty("is_done", times >= Integer.parseInt(str(k, "task_max_times")) ? "1" : "0");
                    k.addProperty("create_at", t());
                    a.add(k);
                }
                return ok(obj("task_list", a, "t", t()));
            }
            case "do_task":
                for (JsonElement e : data.getAsJsonArray("tasks"))
                    if (str(e.getAsJsonObject(), "id").equals(str(d, "tid"))) {
                        String k = uid + ":" + str(d, "tid") + ":" + now() / 86400;
                        if (taskTimes.getOrDefault(k, 0) >= Integer.parseInt(str(e.getAsJsonObject(), "task_max_times")))
                            return err("今日任务已完成!");
                        taskTimes.merge(k, 1, Integer::sum);
                        return ok(obj("user", u.deepCopy(), "t", t()));
                    }
                return err("任务不存在!");
            case "create_goods": {
                JsonObject g = goods(vipGoods(), str(d, "goods_id"));
                if (g == null || str(d, "order_id").isEmpty()) return err("商品或订单号无效!");
                JsonObject o = obj("order_id", str(d, "order_id"), "goods_id", str(g, "goods_id"), "uid", uid, "title", str(g, "title"),
                        "price", str(g, "sale_price"), "payment", str(d, "payment"), "source", str(d, "source"), "status", "0", "create_at", t());
                orders.add(o);
                return ok(obj("order", o, "t", t()));
            }
            case "get_orders": {
                JsonArray a = new JsonArray();
                for (JsonObject o : orders) if (str(o, "uid").equals(uid) && str(o, "status").equals("1")) a.add(o);
                return ok(obj("buy_list", a, "t", t()));
            }
            case "get_coupon_goods":
                return ok(obj("goods", data.getAsJsonArray("coupons"), "buy_list", log("coupons", uid), "t", t()));
            case "buy_coupon": {
                JsonObject g = goods(data.getAsJsonArray("coupons"), str(d, "goods_id"));
                if (g == null) return err("商品不存在!");
                int cost = Integer.parseInt(str(g, "point")), point = Integer.parseInt(str(u, "point"));
                if (point < cost) return err("积分不足!");
                u.addProperty("point", "" + (point - cost));
                log("points", uid).add(obj("oper", "兑换" + str(g, "title"), "oper_point", "-" + cost, "oper_app", "", "create_at", t()));
                JsonObject c = obj("id", "" + seq, "code", "QB" + uid + str(g, "goods_id") + seq++, "goods_id", str(g, "goods_id"),
                        "create_at", t(), "buy_at", t(), "is_buy", "1");
                log("coupons", uid).add(c);
                return ok(obj("code", c, "goods", g, "user", u.deepCopy(), "t", t()));
            }
            case "exchange_code": {
                String code = str(d, "code");
                for (JsonElement e : data.getAsJsonArray("codes"))
                    if (str(e.getAsJsonObject(), "code").equals(code)) {
                        if (usedCodes.containsKey(code)) return err("兑换码已使用!");
                        usedCodes.put(code, uid);
                        JsonObject g = goods(vipGoods(), str(e.getAsJsonObject(), "goods_id"));
                        addVip(u, str(g, "goods_id"));
                        log("codes", uid).add(obj("id", seq++, "code", code, "create_at", t(), "uid", uid, "goods", g));
                        return ok(obj("user", u.deepCopy(), "t", t()));
                    }
                return err("兑换码无效!");
            }
            case "get_exchange_list":
                return ok(obj("buy_list", log("codes", uid), "t", t()));
            case "upload_pic": {
                if (!p.containsKey(FILE)) return err("请选择图片!");
                int wid = works.size() + 1;
                files.put("w" + wid + ".jpg", p.get(FILE).getBytes(ISO_8859_1));
                JsonObject w = obj("id", wid, "uid", uid, "title", str(d, "title"), "pic", "/media/w" + wid + ".jpg",
                        "pics", "/media/w" + wid + ".jpg", "hits", "0", "like_num", "0", "create_at", t());
                works.add(0, w);
                return obj("retcode", "0", "msg", "上传图片成功!", "data", obj("pic", w, "t", t()));
            }
        }
        JsonObject w = work(d.has("pid") ? d.get("pid").getAsLong() : -1);
        if (w == null) return err("作品不存在!");
        String f = uid + ">" + str(w, "uid"), l = uid + ">" + str(w, "id");
        switch (act) {
            case "is_follow":
                return follows.contains(f) ? obj("retcode", "0", "msg", "是!") : obj("retcode", "1", "msg", "否!");
            case "add_follow":
                return follows.add(f) ? obj("retcode", "0", "msg", "关注成功!") : obj("retcode", "1", "msg", "您已关注过了!");
            case "del_follow":
                return follows.remove(f) ? obj("retcode", "0", "msg", "取消关注成功!") : obj("retcode", "1", "msg", "您还没有关注!");
            case "is_like":
                return likes.contains(l) ? obj("retcode", "0", "msg", "是!") : obj("retcode", "1", "msg", "否!");
            default:
                if (!likes.add(l)) return obj("retcode", "1", "msg", "您已点赞过了!");
                w.addProperty("like_num", "" + (Integer.parseInt(str(w, "like_num")) + 1));
                return obj("retcode", "0", "msg", "点赞成功!");
        }
    }

    private JsonArray vipGoods() {
        JsonArray a = new JsonArray();
        for (JsonElement e : cats.get(3520).getAsJsonArray("cat_contents")) {
            JsonObject s = e.getAsJsonObject();
            a.add(obj("goods_id", str(s, "pic_s"), "title", str(s, "title"), "sale_price", str(s, "pic_b"),
                    "original_price", str(s, "pic_bh"), "days", str(s, "days")));
        }
        return a;
    }

    private static JsonObject goods(JsonArray list, String id) {
        for (JsonElement e : list) if (str(e.getAsJsonObject(), "goods_id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    private void addVip(JsonObject u, String goodsId) {
        long end = Math.max(now(), Long.parseLong(str(u, "vip_time2"))) + 86400L * Integer.parseInt(str(goods(vipGoods(), goodsId), "days"));
        u.addProperty("vip_time", "" + end);
        u.addProperty("vip_time2", "" + end);
        u.addProperty("vip", vipLevel(u));
    }

    private static String vipLevel(JsonObject u) {
        long left = Long.parseLong(str(u, "vip_time2")) - now();
        return left > 365 * 86400L ? "2" : left > 0 ? "1" : "0";
    }

    private JsonArray log(String kind, String uid) { return logs.computeIfAbsent(kind + ":" + uid, k -> new JsonArray()); }

    private JsonObject work(long id) {
        for (JsonObject w : works) if (w.get("id").getAsLong() == id) return w;
        return null;
    }

    private static String key(JsonObject d) {
        for (String k : new String[]{"uid", "mobile", "username"}) if (!str(d, k).isEmpty()) return str(d, k);
        return "";
    }

    private JsonObject find(String name) {
        for (JsonObject u : users) if (str(u, "uid").equals(name) || str(u, "mobile").equals(name)) return u;
        return null;
    }

    private JsonObject auth(JsonObject d) {
        JsonObject u = find(key(d));
        return u != null && !key(d).isEmpty() && str(u, "password").equals(str(d, "password")) ? u : null;
    }

    private static JsonObject pub(JsonObject u) {
        if (u == null) return null;
        JsonObject c = u.deepCopy();
        c.remove("password");
        c.remove("mobile");
        return c;
    }

    private static long now() { return System.currentTimeMillis() / 1000; }

    private static String t() { return "" + now(); }

    private static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static JsonObject ok(JsonObject data) { return obj("retcode", "0", "msg", "成功!", "data", data); }

    private static JsonObject err(String msg) { return obj("retcode", "1", "msg", msg); }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v != null) o.addProperty((String) kv[i], v.toString());
        }
        return o;
    }

    // Query string, form body, plain JSON body or multipart (its file part under FILE, as ISO-8859-1 text).
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> m = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), m);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.contains("multipart/")) {
            String boundary = type.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
                if (!n.find()) continue;
                String v = part.substring(h + 4);
                if (v.endsWith("\r\n")) v = v.substring(0, v.length() - 2);
                if (part.substring(0, h).contains("filename=")) m.putIfAbsent(FILE, v);
                else m.put(n.group(1), new String(v.getBytes(ISO_8859_1), UTF_8));
            }
        } else {
            String s = new String(body, UTF_8).trim();
            if (s.startsWith("{")) m.put("data", s);
            else form(s, m);
        }
        return m;
    }

    private static void form(String s, Map<String, String> m) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    private void media(HttpExchange ex, String name) throws IOException {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(), type;
        byte[] b = files.get(name);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        if (b != null || ext.matches("jpe?g|png|gif|webp")) {
            type = b != null ? "image/jpeg" : "image/png";
            if (b == null) {
                BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = img.createGraphics();
                g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.95f));
                g.fillRect(0, 0, 160, 120);
                g.setColor(Color.WHITE);
                g.fillOval(50, 30, 60, 60);
                g.dispose();
                ImageIO.write(img, "png", o);
            }
        } else if (ext.equals("mp3")) {
            type = "audio/mpeg";
            for (int i = 0; i < 38; i++) { // one second of silent MPEG-1 layer III frames, 128 kbit/s, 44.1 kHz, mono
                o.write(new byte[]{(byte) 0xFF, (byte) 0xFB, (byte) 0x90, (byte) 0xC0});
                o.write(new byte[413]);
            }
        } else if (ext.equals("mp4")) {
            type = "video/mp4";
            o.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'});
        } else if (ext.equals("apk")) {
            type = "application/vnd.android.package-archive";
            try (ZipOutputStream z = new ZipOutputStream(o)) {
                z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            }
        } else {
            type = "text/html; charset=utf-8";
            o.write(("<html><head><title>" + name + "</title></head><body><h3>" + name + "</h3></body></html>").getBytes(UTF_8));
        }
        if (b == null) b = o.toByteArray();
        int from = 0, to = b.length - 1, code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            String[] r = range.substring(6).split("-", -1);
            from = Math.min(Integer.parseInt(r[0]), b.length);
            if (!r[1].isEmpty()) to = Math.min(to, Integer.parseInt(r[1]));
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        send(ex, code, type, b, from, Math.max(0, to - from + 1));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b, int off, int len) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        if (head) ex.getResponseHeaders().set("Content-Length", "" + len);
        ex.sendResponseHeaders(code, head ? -1 : len == 0 ? -1 : len);
        ex.getResponseBody().write(b, off, head ? 0 : len);
        ex.close();
    }
}
