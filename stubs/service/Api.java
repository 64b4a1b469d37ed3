// Stand-in of the app's backend: the endpoints that CommManager calls, each answer computed from what earlier requests stored.
package service;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

class Api {
    /** An answer with a nonzero retcode. */
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    /** The parameters of one request (query, form or multipart text parts) and its file parts. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        final List<Service.Part> files = new ArrayList<>();

        String s(String k) {
            String v = p.get(k);
            if (v == null) throw new Fail(-2, "필수 항목이 없습니다: " + k);
            return v;
        }
        String s(String k, String def) { return p.containsKey(k) ? p.get(k) : def; }
        double d(String k) {
            try { return Double.parseDouble(s(k).trim()); } catch (NumberFormatException e) { throw new Fail(-2, "잘못된 값입니다: " + k); }
        }
        int i(String k) { return (int) d(k); }
        int i(String k, int def) { return s(k, "").trim().isEmpty() ? def : i(k); }
        List<Service.Part> files(String field) { return list(files.stream().filter(f -> f.field.equals(field))); }
    }

    /** A stored record: id, creation time "at" and named values. */
    static class Row extends LinkedHashMap<String, Object> {
        int id() { return i("id"); }
        long at() { return (Long) get("at"); }
        int i(String k) { Object v = get(k); return v instanceof Number ? ((Number) v).intValue() : 0; }
        double d(String k) { Object v = get(k); return v instanceof Number ? ((Number) v).doubleValue() : 0; }
        String s(String k) { Object v = get(k); return v == null ? "" : v.toString(); }
        boolean is(Object... kv) {
            for (int j = 0; j < kv.length; j += 2) if (!String.valueOf(get(kv[j])).equals(String.valueOf(kv[j + 1]))) return false;
            return true;
        }
    }

    /** A table of rows with its own id sequence. */
    static class Table extends ArrayList<Row> {
        private int seq;
        Row add(Object... kv) {
            Row r = new Row();
            r.put("id", ++seq);
            r.put("at", now());
            for (int j = 0; j < kv.length; j += 2) r.put((String) kv[j], kv[j + 1]);
            add(r);
            return r;
        }
        Row byId(int id) { for (Row r : this) if (r.id() == id) return r; return null; }
        List<Row> where(Object... kv) { return stream().filter(r -> r.is(kv)).collect(Collectors.toList()); }
        Row first(Object... kv) { for (Row r : this) if (r.is(kv)) return r; return null; }
        int count(Object... kv) { return (int) stream().filter(r -> r.is(kv)).count(); }
        void drop(Object... kv) { removeIf(r -> r.is(kv)); }
    }

    final Service svc;
    final Map<String, Object> data;
    final Map<String, Function<Req, Object>> routes = new HashMap<>();
    final Table users = new Table(), soops = new Table(), locs = new Table(), members = new Table(), posts = new Table(),
            favs = new Table(), comments = new Table(), follows = new Table(), forbids = new Table(), msgs = new Table(),
            chats = new Table(), news = new Table(), reports = new Table(), notices = new Table(), adverts = new Table(),
            adHistory = new Table(), points = new Table(), payouts = new Table();

    Object call(String name, Req r) {
        Function<Req, Object> f = routes.get(name);
        if (f == null) return null;
        try {
            return f.apply(r);
        } catch (Fail e) {
            return env(e.code, e.getMessage(), "");
        }
    }

    static Map<String, Object> env(int code, String msg, Object data) { return obj("retcode", code, "retmsg", msg, "retdata", data); }
    static Map<String, Object> ok(Object data) { return env(0, "Success", data); }
    static Map<String, Object> msg(Object retmsg) { return env(0, String.valueOf(retmsg), ""); }
    static Map<String, Object> done() { return msg("Success"); }

    static <T> List<T> list(java.util.stream.Stream<T> st) { return st.collect(Collectors.toList()); }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int j = 0; j < kv.length; j += 2) m.put((String) kv[j], kv[j + 1]);
        return m;
    }

    static String b64(String s) { return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8)); }

    /** Text the app sent Base64-encoded, decoded; a value that is not Base64 of UTF-8 is kept as sent. */
    static String unb64(String s) {
        try {
            byte[] b = Base64.getDecoder().decode(s.replaceAll("\\s", ""));
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b)).toString();
        } catch (Exception e) {
            return s;
        }
    }

    /** Wall-clock time read so that a host's clock stand-in (Robolectric's) does not replace it. */
    static long now() { return Instant.now().toEpochMilli(); }

    static String date(String fmt, long at) { return new SimpleDateFormat(fmt).format(new Date(at)); }
    static String stamp(long at) { return date("yyyy-MM-dd HH:mm:ss", at); }
    static int diff(Row r) { return (int) Math.max(1, (now() - r.at()) / 1000); }

    @SuppressWarnings("unchecked")
    <T> T cfg(String k) { return (T) data.get(k); }
    @SuppressWarnings("unchecked")
    int pts(String k) { return ((Number) ((Map<String, Object>) cfg("points")).get(k)).intValue(); }
    String label(String units, int k) { List<Object> l = cfg(units); return k >= 0 && k < l.size() ? l.get(k).toString() : ""; }

    // ---- lookups that answer "unknown id" ----
    Row find(Table t, Req r, String k, String what) {
        Row row = t.byId(r.i(k));
        if (row == null) throw new Fail(-3, what + " 정보를 찾을 수 없습니다.");
        return row;
    }
    Row user(Req r, String k) { return find(users, r, k, "사용자"); }
    Row soop(Req r, String k) { return find(soops, r, k, "SooP"); }
    Row post(Req r, String k) { return find(posts, r, k, "포스트"); }
    Row owner(Row item) { return users.byId(item.i("user_id")); }

    boolean blocked(int by, int who) { return forbids.count("user_id", by, "forbiden_id", who) > 0; }
    boolean member(Row s, int uid) { return s.i("user_id") == uid || members.count("soop_id", s.id(), "user_id", uid) > 0; }
    boolean visible(Row s, int uid) { return s.i("open_scope") == 0 || member(s, uid); }

    void feed(int to, int from, int type, int item) {
        if (to == from) return;
        List<Object> t = cfg("newsfeed");
        news.add("user_id", to, "sender_id", from, "type", type, "item_id", item, "contents", t.get(type), "visited", 0);
    }

    int unread(int uid, Integer from) {
        return (int) msgs.stream().filter(m -> m.is("receiver_id", uid, "read", 0) && (from == null || m.i("sender_id") == from)
                && !m.containsKey("hidden_" + uid)).count();
    }

    void earn(int uid, int amount) { if (amount != 0) points.add("user_id", uid, "amount", amount); }

    // ---- JSON of stored things ----
    Map<String, Object> user(Row u) {
        return obj("user_id", u.id(), "nick_name", b64(u.s("nick")), "desc", b64(u.s("desc")),
                "sex", u.i("sex"), "birthday", u.i("birthday"), "profile_image", u.s("profile_image"),
                "follower_cnt", follows.count("follow_id", u.id()), "following_cnt", follows.count("user_id", u.id()));
    }

    Map<String, Object> person(Row u, String idKey) {
        return obj(idKey, u.id(), "nick_name", b64(u.s("nick")), "profile_image", u.s("profile_image"));
    }

    String amount(Row p, String val, String unit, String units) { return p.i(val) == 0 ? "" : p.i(val) + label(units, p.i(unit)); }

    Map<String, Object> post(Row p, int viewer, Row loc) {
        Row a = owner(p);
        return obj("post_id", p.id(), "content", p.s("content"),
                "pos_x", loc != null ? loc.d("pos_x") : p.d("pos_x"), "pos_y", loc != null ? loc.d("pos_y") : p.d("pos_y"),
                "tag", loc != null ? loc.i("tag") : 0,
                "favourite_count", favs.count("type", 1, "item_id", p.id()), "comment_count", comments.count("type", 1, "item_id", p.id()),
                "avg_mark", p.d("avg_mark"), "cost", amount(p, "cost_val", "cost_unit", "money_units"),
                "cost_val", p.i("cost_val"), "cost_unit", p.i("cost_unit"), "time", amount(p, "time_val", "time_unit", "time_units"),
                "time_val", p.i("time_val"), "time_unit", p.i("time_unit"), "pos_name", p.s("pos_name"),
                "date", date("yyyy년 MM월 dd일", p.at()), "user_id", a.id(), "nick_name", b64(a.s("nick")),
                "profile_image", a.s("profile_image"), "is_favourite", favs.count("user_id", viewer, "type", 1, "item_id", p.id()) > 0 ? 1 : 0,
                "is_offline", 0);
    }

    List<Row> soopPosts(Row s) {
        List<Row> l = new ArrayList<>();
        for (String id : s.s("post_ids").split(",")) {
            Row p = id.isEmpty() ? null : posts.byId(Integer.parseInt(id));
            if (p != null) l.add(p);
        }
        return l;
    }

    double avgMark(List<Row> ps) {
        double avg = ps.stream().mapToDouble(p -> p.d("avg_mark")).filter(m -> m > 0).average().orElse(0);
        return Math.round(avg * 10) / 10.0;
    }

    /** The amounts of the posts summed per unit, e.g. "30000원 20달러". */
    String sum(List<Row> ps, String val, String unit, String units) {
        TreeMap<Integer, Long> m = new TreeMap<>();
        for (Row p : ps) if (p.i(val) != 0) m.merge(p.i(unit), (long) p.i(val), Long::sum);
        return m.entrySet().stream().map(e -> e.getValue() + label(units, e.getKey())).collect(Collectors.joining(" "));
    }

    static String thumb(String content) {
        for (String item : content.split("&&&")) {
            String media = item.contains(";;;") ? item.substring(0, item.indexOf(";;;")) : item;
            if (!media.isEmpty()) return media.contains("[") ? media.substring(0, media.indexOf('[')) : media;
        }
        return null;
    }

    Map<String, Object> soop(Row s, int viewer) {
        Row a = owner(s);
        List<Row> ps = soopPosts(s);
        List<String> thumbs = list(ps.stream().map(p -> thumb(p.s("content"))).filter(t -> t != null));
        return obj("soop_id", s.id(), "user_id", a.id(), "title", s.s("title"), "type", s.i("type"), "open_scope", s.i("open_scope"),
                "post_ids", s.s("post_ids"), "map_zoom", s.d("map_zoom"), "map_image", s.s("map_image"),
                "nick_name", b64(a.s("nick")), "profile_image", a.s("profile_image"), "diff_time", diff(s),
                "chatting_count", s.i("type") == 1 ? 1 + members.count("soop_id", s.id()) : 0,
                "is_follow", follows.count("user_id", viewer, "follow_id", a.id()) > 0 ? 1 : 0,
                "is_favourite", favs.count("user_id", viewer, "type", 0, "item_id", s.id()) > 0 ? 1 : 0,
                "favourite_count", favs.count("type", 0, "item_id", s.id()), "comment_count", comments.count("type", 0, "item_id", s.id()),
                "avg_mark", avgMark(ps), "time", sum(ps, "time_val", "time_unit", "time_units"),
                "cost", sum(ps, "cost_val", "cost_unit", "money_units"), "post_images", thumbs);
    }

    Map<String, Object> msgItem(Row m, String text) {
        Row u = users.byId(m.i("sender_id"));
        return obj("sender_id", u.id(), "nick_name", b64(u.s("nick")), "profile_image", u.s("profile_image"), "sex", u.i("sex"),
                "content", b64(text), "date_time", stamp(m.at()), "diff_time", diff(m));
    }

    /** Sort key of a post or soop for sort_type; time counts in minutes, cost only in the asked unit. */
    double key(Row x, boolean isSoop, String sort, int costUnit) {
        List<Object> minutes = cfg("time_unit_minutes");
        if (isSoop && (sort.equals("time") || sort.equals("cost")))
            return soopPosts(x).stream().mapToDouble(p -> key(p, false, sort, costUnit)).sum();
        switch (sort) {
            case "favourite": return favs.count("type", isSoop ? 0 : 1, "item_id", x.id());
            case "avg_mark": return isSoop ? avgMark(soopPosts(x)) : x.d("avg_mark");
            case "time": return x.i("time_unit") < minutes.size() ? x.i("time_val") * ((Number) minutes.get(x.i("time_unit"))).doubleValue() : 0;
            case "cost": return x.i("cost_unit") == costUnit ? x.i("cost_val") : 0;
            default: return x.id();
        }
    }

    List<Row> sorted(List<Row> l, boolean isSoop, String sort, boolean asc, int costUnit) {
        Comparator<Row> c = Comparator.comparingDouble(x -> key(x, isSoop, sort, costUnit));
        c = c.thenComparingInt(Row::id);
        l.sort(asc ? c : c.reversed());
        return l;
    }

    static double km(double la1, double lo1, double la2, double lo2) {
        double a = Math.pow(Math.sin(Math.toRadians(la2 - la1) / 2), 2)
                + Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.pow(Math.sin(Math.toRadians(lo2 - lo1) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    static boolean hasPos(Row p) { return p.d("pos_x") != 0 && p.d("pos_x") != -1 && p.d("pos_y") != 0 && p.d("pos_y") != -1; }

    boolean ageMatches(Row u, String age) {
        if (age.isEmpty()) return true;
        int years = u.i("birthday") > 0 ? Integer.parseInt(date("yyyy", now())) - u.i("birthday") : -1;
        boolean decade = years >= 10 && years < 70;
        return age.equals("other") ? !decade : decade && age.equals((years / 10 * 10) + "");
    }

    // ---- removals with everything that hangs on them ----
    void dropSoop(Row s) {
        soops.remove(s);
        locs.drop("soop_id", s.id());
        members.drop("soop_id", s.id());
        chats.drop("soop_id", s.id());
        favs.drop("type", 0, "item_id", s.id());
        comments.drop("type", 0, "item_id", s.id());
        news.removeIf(n -> n.i("item_id") == s.id() && Arrays.asList(0, 3, 5, 7, 9).contains(n.i("type")));
    }

    void dropPost(Row p) {
        posts.remove(p);
        favs.drop("type", 1, "item_id", p.id());
        comments.drop("type", 1, "item_id", p.id());
        locs.drop("post_id", p.id());
        news.removeIf(n -> n.i("item_id") == p.id() && Arrays.asList(4, 6, 8, 10).contains(n.i("type")));
        for (Row s : new ArrayList<>(soops)) {
            List<String> ids = new ArrayList<>(Arrays.asList(s.s("post_ids").split(",")));
            if (!ids.remove(p.id() + "")) continue;
            if (ids.isEmpty()) dropSoop(s);
            else s.put("post_ids", String.join(",", ids));
        }
        for (String item : p.s("content").split("&&&")) for (String url : item.split(";;;")[0].split("[\\[\\]]")) svc.delete(url);
    }

    /** The ordered post id list of writeSoop/updateSoop1, checked. */
    String postIds(Req r) {
        List<String> ids = new ArrayList<>();
        for (String id : r.s("post_ids").split(",")) {
            if (id.trim().isEmpty()) continue;
            if (posts.byId(parseId(id)) == null) throw new Fail(-3, "포스트를 찾을 수 없습니다.");
            ids.add(parseId(id) + "");
        }
        if (ids.isEmpty()) throw new Fail(-2, "포스트를 선택하세요.");
        return String.join(",", ids);
    }

    static int parseId(String id) {
        try { return Integer.parseInt(id.trim()); } catch (NumberFormatException e) { throw new Fail(-2, "잘못된 값입니다: " + id); }
    }

    /** Builds a post's content (media;;;desc items joined by &&&) from the writePost/updatePost fields and files. */
    void fillPost(Row p, Req r) {
        String fileItems = r.s("file_items"), textItems = r.s("text_items");
        String[] fl = fileItems.isEmpty() ? new String[0] : fileItems.split(","), tl = textItems.split(","), tx = r.s("texts").split("&&&");
        List<Service.Part> imgs = r.files("file[]"), vids = r.files("file_video[]");
        int fi = 0, vi = 0, ti = 0;
        StringBuilder c = new StringBuilder();
        for (int k = 0; k < fl.length; k++) {
            String t = fl[k].trim(), media;
            if (t.equals("1")) media = fi < imgs.size() ? svc.store(imgs.get(fi++)) : "";
            else if (t.equals("2")) {
                String th = fi < imgs.size() ? svc.store(imgs.get(fi++)) : "", vd = vi < vids.size() ? svc.store(vids.get(vi++)) : "";
                media = vd.isEmpty() ? th : th + "[" + vd + "]";
            } else media = t.equals("0") ? "" : t;
            String desc = k < tl.length && tl[k].trim().equals("1") && ti < tx.length ? tx[ti++] : "";
            c.append(k > 0 ? "&&&" : "").append(media).append(";;;").append(desc);
        }
        p.put("content", c.toString());
        p.put("pos_name", r.s("pos_name"));
        p.put("pos_x", r.d("pos_x"));
        p.put("pos_y", r.d("pos_y"));
        p.put("avg_mark", r.s("avg_mark", "").isEmpty() ? 0.0 : r.d("avg_mark"));
        p.put("cost_val", r.i("cost", 0));
        p.put("cost_unit", r.i("cost_unit", 0));
        p.put("time_val", r.i("time", 0));
        p.put("time_unit", r.i("time_unit", 0));
    }

    /** The decoded description texts of a post. */
    static String texts(Row p) {
        StringBuilder b = new StringBuilder();
        for (String item : p.s("content").split("&&&")) if (item.contains(";;;")) b.append(unb64(item.substring(item.indexOf(";;;") + 3))).append('\n');
        return b.toString();
    }

    Row userByEmail(String email) {
        for (Row u : users) if (u.s("email").equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    static String token(String t) { return t.startsWith("a_") ? t : "a_" + t; }

    void on(String name, Function<Req, Object> f) { routes.put(name, f); }

    @SuppressWarnings("unchecked")
    Api(Service svc, Map<String, Object> data) {
        this.svc = svc;
        this.data = data;
        long day = 24 * 3600 * 1000L;
        for (Object o : (List<Object>) data.get("notices")) {
            Map<String, Object> n = (Map<String, Object>) o;
            Row row = notices.add("title", n.get("title"), "contents", n.get("contents"));
            row.put("at", now() - ((Number) n.get("days_ago")).longValue() * day);
        }
        for (Object o : (List<Object>) data.get("adverts")) {
            Map<String, Object> a = (Map<String, Object>) o;
            Row row = adverts.add("mode", ((Number) a.get("mode")).intValue(), "positions", a.get("positions"));
            row.put("image", svc.put("ad" + row.id() + ".png", Service.png(((Number) a.get("width")).intValue(),
                    ((Number) a.get("height")).intValue(), Integer.parseInt(a.get("color").toString().substring(1), 16))));
        }

        // ---- users ----
        on("register", r -> {
            String email = r.s("email").trim(), pwd = r.s("password"), nick = unb64(r.s("nick_name"));
            if (email.isEmpty() || pwd.isEmpty() || nick.isEmpty()) throw new Fail(-2, "이메일, 닉네임, 비밀번호를 입력하세요.");
            if (userByEmail(email) != null) throw new Fail(-1, "이미 가입된 이메일입니다.");
            users.add("email", email, "password", pwd, "nick", nick, "desc", "", "sex", -1, "birthday", 0, "profile_image", "",
                    "token", token(r.s("token", "")), "agreed", 0);
            return done();
        });
        on("checkLogin", r -> {
            Row u = userByEmail(r.s("email"));
            if (u == null || !u.s("password").equals(r.s("password"))) throw new Fail(-1, "이메일 또는 비밀번호가 틀렸습니다.");
            u.put("token", token(r.s("token", "")));
            Map<String, Object> me = user(u);
            me.put("email", u.s("email"));
            me.put("token", u.s("token"));
            return ok(me);
        });
        on("logout", r -> { user(r, "user_id").put("token", ""); return done(); });
        on("getMyInfo", r -> ok(user(user(r, "user_id"))));
        on("updateInfo", r -> {
            Row u = user(r, "user_id");
            u.put("desc", unb64(r.s("desc")));
            u.put("birthday", r.i("birthday"));
            u.put("sex", r.i("sex"));
            u.put("nick", unb64(r.s("nick_name")));
            for (Service.Part f : r.files("file")) { svc.delete(u.s("profile_image")); u.put("profile_image", svc.store(f)); }
            return msg(u.s("profile_image"));
        });
        on("changePwd", r -> {
            Row u = user(r, "user_id");
            if (!u.s("password").equals(r.s("cur_password"))) throw new Fail(-1, "현재 비밀번호가 틀렸습니다.");
            if (r.s("password").isEmpty()) throw new Fail(-2, "비밀번호를 입력하세요.");
            u.put("password", r.s("password"));
            return done();
        });
        on("sendPwdResetEmail", r -> {
            Row u = userByEmail(r.s("email"));
            if (u == null) throw new Fail(-3, "가입되지 않은 이메일입니다.");
            u.put("reset_requested", now());
            return done();
        });

        // ---- SooPs and Plan SooPs ----
        on("writeSoop", r -> {
            Row u = user(r, "user_id");
            Row s = soops.add("user_id", u.id(), "title", r.s("title"), "type", r.i("type"), "tags", r.s("tags"),
                    "open_scope", r.i("open_scope"), "post_ids", postIds(r), "map_zoom", r.d("map_zoom"), "map_image", "");
            for (Service.Part f : r.files("file")) s.put("map_image", svc.store(f));
            return ok(s.id());
        });
        on("updateSoop1", r -> {
            Row s = soop(r, "soop_id");
            String ids = postIds(r);
            s.put("title", r.s("title"));
            s.put("tags", r.s("tags"));
            s.put("open_scope", r.i("open_scope"));
            s.put("post_ids", ids);
            List<String> keep = Arrays.asList(ids.split(","));
            locs.removeIf(l -> l.i("soop_id") == s.id() && !keep.contains(l.i("post_id") + ""));
            for (Service.Part f : r.files("file")) { svc.delete(s.s("map_image")); s.put("map_image", svc.store(f)); }
            return ok(s.id());
        });
        on("setSoopPostLocation", r -> {
            Row s = soop(r, "soop_id"), p = post(r, "post_id");
            Row l = locs.first("soop_id", s.id(), "post_id", p.id());
            if (l == null) l = locs.add("soop_id", s.id(), "post_id", p.id());
            l.put("pos_x", r.d("pos_x"));
            l.put("pos_y", r.d("pos_y"));
            l.put("tag", r.i("tag"));
            return done();
        });
        on("deleteSoop", r -> {
            Row u = user(r, "user_id"), s = soop(r, "soop_id");
            if (s.i("user_id") != u.id()) throw new Fail(-1, "본인의 SooP만 삭제할 수 있습니다.");
            dropSoop(s);
            return done();
        });
        on("getSoopList", r -> {
            int uid = user(r, "user_id").id(), type = r.i("type");
            boolean all = r.i("select_all") == 1;
            List<Object> l = new ArrayList<>();
            for (int k = soops.size() - 1; k >= 0; k--) {
                Row s = soops.get(k);
                if (s.i("type") == type && (all ? visible(s, uid) && !blocked(uid, s.i("user_id")) : s.i("user_id") == uid)) l.add(soop(s, uid));
            }
            return ok(l);
        });
        on("getSoopItem", r -> ok(List.of(soop(soop(r, "soop_id"), -1))));
        on("getSoopInfo", r -> {
            Row s = soop(r, "soop_id");
            int viewer = r.i("user_id", -1);
            List<String> tags = Arrays.stream(s.s("tags").split(",")).map(String::trim).filter(t -> !t.isEmpty()).collect(Collectors.toList());
            List<Object> ps = soopPosts(s).stream().map(p -> post(p, viewer, locs.first("soop_id", s.id(), "post_id", p.id()))).collect(Collectors.toList());
            return ok(obj("tags", tags, "posts", ps));
        });
        on("getUserList", r -> {
            Row u = user(r, "user_id"), s = soop(r, "soop_id");
            Set<Integer> ids = new LinkedHashSet<>();
            for (Row f : follows.where("user_id", u.id())) ids.add(f.i("follow_id"));
            for (Row f : follows.where("follow_id", u.id())) ids.add(f.i("user_id"));
            ids.remove(u.id());
            List<Object> l = new ArrayList<>();
            for (int id : ids) {
                Map<String, Object> m = person(users.byId(id), "user_id");
                m.put("is_invited", members.count("soop_id", s.id(), "user_id", id) > 0 ? 1 : 0);
                l.add(m);
            }
            return ok(l);
        });
        on("invite", r -> {
            Row u = user(r, "user_id"), s = soop(r, "plan_soop_id");
            if (s.i("user_id") != u.id()) throw new Fail(-1, "본인의 Plan SooP에만 초대할 수 있습니다.");
            Set<Integer> ids = new LinkedHashSet<>();
            for (String id : r.s("invited_ids").split(",")) {
                if (id.trim().isEmpty()) continue;
                if (users.byId(parseId(id)) == null) throw new Fail(-3, "사용자를 찾을 수 없습니다.");
                ids.add(parseId(id));
            }
            members.removeIf(m -> m.i("soop_id") == s.id() && !ids.contains(m.i("user_id")));
            for (int id : ids)
                if (id != u.id() && members.count("soop_id", s.id(), "user_id", id) == 0) {
                    members.add("soop_id", s.id(), "user_id", id);
                    feed(id, u.id(), 0, s.id());
                }
            return done();
        });
        Function<Req, Row> chatSoop = r -> {
            Row u = user(r, "user_id"), s = soop(r, "plan_soop_id");
            if (s.i("type") != 1 || !member(s, u.id())) throw new Fail(-1, "초대받지 않은 SooP입니다.");
            return s;
        };
        on("isChattingEnable", r -> { chatSoop.apply(r); return done(); });
        on("getChattingList", r -> {
            Row s = soop(r, "plan_soop_id");
            return ok(list(chats.where("soop_id", s.id()).stream().map(m -> msgItem(m, m.s("content")))));
        });
        on("sendChatting", r -> {
            Row s = chatSoop.apply(r);
            chats.add("soop_id", s.id(), "sender_id", r.i("user_id"), "content", unb64(r.s("content")));
            return done();
        });
        on("forcePSoopExit", r -> {
            Row u = user(r, "user_id"), s = soop(r, "plan_soop_id");
            if (s.i("user_id") != u.id()) throw new Fail(-1, "방장만 퇴장시킬 수 있습니다.");
            members.drop("soop_id", s.id());
            return done();
        });

        // ---- posts ----
        on("writePost", r -> {
            Row u = user(r, "user_id");
            Row p = new Row();
            fillPost(p, r);
            posts.add("user_id", u.id()).putAll(p);
            return done();
        });
        on("updatePost", r -> {
            Row p = post(r, "post_id"), n = new Row();
            fillPost(n, r);
            for (String url : r.s("del_items", "").split(",")) svc.delete(url.trim());
            p.putAll(n);
            return done();
        });
        on("deletePost", r -> {
            Row u = user(r, "user_id"), p = post(r, "post_id");
            if (p.i("user_id") != u.id()) throw new Fail(-1, "본인의 포스트만 삭제할 수 있습니다.");
            dropPost(p);
            return done();
        });
        on("getPostView", r -> ok(post(post(r, "post_id"), r.i("user_id", -1), null)));
        on("getMyPostList", r -> {
            Row u = user(r, "user_id");
            List<Row> l = sorted(posts.where("user_id", u.id()), false, "reg_date", false, 0);
            return ok(list(l.stream().map(p -> post(p, u.id(), null))));
        });
        on("getLikePostList", r -> {
            Row u = user(r, "user_id");
            List<Object> l = new ArrayList<>();
            List<Row> liked = favs.where("user_id", u.id(), "type", 1);
            for (int k = liked.size() - 1; k >= 0; k--) l.add(post(posts.byId(liked.get(k).i("item_id")), u.id(), null));
            return ok(l);
        });
        on("getPostListByPos", r -> {
            int uid = user(r, "user_id").id();
            double x = r.d("x"), y = r.d("y"), range = ((Number) cfg("nearby_km")).doubleValue();
            List<Row> l = posts.stream().filter(p -> hasPos(p) && !blocked(uid, p.i("user_id")) && km(x, y, p.d("pos_x"), p.d("pos_y")) <= range)
                    .collect(Collectors.toList());
            String sort = r.s("sort_type", "reg_date");
            l.sort(Comparator.comparingDouble((Row p) -> -key(p, false, sort, 0)).thenComparingDouble(p -> km(x, y, p.d("pos_x"), p.d("pos_y"))));
            return ok(list(l.stream().map(p -> post(p, uid, null))));
        });
        on("search", r -> {
            int uid = user(r, "user_id").id();
            String q = r.s("search").trim().toLowerCase(), sex = r.s("sex", ""), age = r.s("age", ""), sort = r.s("sort_type", "reg_date");
            boolean asc = r.s("sort_direction", "desc").equals("asc");
            int cu = r.i("sort_cost_unit", 0);
            if (q.isEmpty()) return ok(obj("user_list", List.of(), "post_list", List.of(), "soop_list", List.of()));
            Function<Row, Boolean> who = u -> u != null && !blocked(uid, u.id()) && (sex.isEmpty() || sex.equals(u.i("sex") + "")) && ageMatches(u, age);
            List<Row> us = list(users.stream().filter(u -> who.apply(u) && u.s("nick").toLowerCase().contains(q)));
            List<Row> ps = list(posts.stream().filter(p -> who.apply(owner(p)) && texts(p).toLowerCase().contains(q)));
            List<Row> ss = list(soops.stream().filter(s -> who.apply(owner(s)) && visible(s, uid)
                    && (s.s("title") + "," + s.s("tags")).toLowerCase().contains(q)));
            return ok(obj("user_list", list(sorted(us, false, "reg_date", asc, cu).stream().map(this::user)),
                    "post_list", list(sorted(ps, false, sort, asc, cu).stream().map(p -> post(p, uid, null))),
                    "soop_list", list(sorted(ss, true, sort, asc, cu).stream().map(s -> soop(s, uid)))));
        });

        // ---- favourite, comments ----
        Function<Req, Row> item = r -> {
            int type = r.i("type");
            if (type != 0 && type != 1) throw new Fail(-2, "잘못된 값입니다: type");
            return type == 0 ? soop(r, "item_id") : post(r, "item_id");
        };
        on("favourite", r -> {
            Row u = user(r, "user_id"), it = item.apply(r);
            int type = r.i("type"), own = it.i("user_id");
            Row f = favs.first("user_id", u.id(), "type", type, "item_id", it.id());
            if (r.i("state") == 1 && f == null) {
                favs.add("user_id", u.id(), "type", type, "item_id", it.id());
                feed(own, u.id(), type == 0 ? 3 : 4, it.id());
                if (own != u.id()) earn(own, pts("favourite"));
            } else if (r.i("state") != 1 && f != null) {
                favs.remove(f);
                if (own != u.id()) earn(own, -pts("favourite"));
            }
            return done();
        });
        on("getCommentList", r -> {
            Row it = item.apply(r);
            List<Object> l = new ArrayList<>();
            for (Row c : comments.where("type", r.i("type"), "item_id", it.id())) {
                Row u = users.byId(c.i("user_id"));
                l.add(obj("content", b64(c.s("content")), "date_time", stamp(c.at()),
                        "profile_image", u.s("profile_image"), "nick_name", b64(u.s("nick")), "diff_time", diff(c)));
            }
            return ok(l);
        });
        on("writeComment", r -> {
            Row u = user(r, "user_id"), it = item.apply(r);
            String text = unb64(r.s("content"));
            if (text.trim().isEmpty()) throw new Fail(-2, "내용을 입력하세요.");
            comments.add("type", r.i("type"), "item_id", it.id(), "user_id", u.id(), "content", text);
            feed(it.i("user_id"), u.id(), r.i("type") == 0 ? 5 : 6, it.id());
            return done();
        });

        // ---- follow and forbid ----
        on("follow", r -> {
            Row u = user(r, "user_id"), t = user(r, "follow_id");
            if (u == t) throw new Fail(-1, "자기 자신은 팔로우할 수 없습니다.");
            Row f = follows.first("user_id", u.id(), "follow_id", t.id());
            if (r.i("state") == 1 && f == null) { follows.add("user_id", u.id(), "follow_id", t.id()); feed(t.id(), u.id(), 1, u.id()); }
            else if (r.i("state") != 1 && f != null) { follows.remove(f); feed(t.id(), u.id(), 2, u.id()); }
            return done();
        });
        on("getFollowList", r -> ok(follows.where("user_id", user(r, "user_id").id()).stream()
                .map(f -> person(users.byId(f.i("follow_id")), "follow_id")).collect(Collectors.toList())));
        on("getFollowerList", r -> ok(follows.where("follow_id", user(r, "user_id").id()).stream()
                .map(f -> person(users.byId(f.i("user_id")), "follower_id")).collect(Collectors.toList())));
        on("isFollow", r -> msg(follows.count("user_id", user(r, "user_id").id(), "follow_id", user(r, "follow_id").id()) > 0 ? "1" : "0"));
        on("forbid", r -> {
            Row u = user(r, "user_id"), t = user(r, "forbiden_id");
            if (u == t) throw new Fail(-1, "자기 자신은 차단할 수 없습니다.");
            forbids.drop("user_id", u.id(), "forbiden_id", t.id());
            if (r.i("state") == 1) forbids.add("user_id", u.id(), "forbiden_id", t.id());
            return done();
        });
        on("isForbidden", r -> ok(obj("state", blocked(user(r, "user_id").id(), r.i("forbiden_id")) ? 1 : 0)));

        // ---- messages ----
        on("sendMsg", r -> {
            Row u = user(r, "user_id"), t = user(r, "receiver_id");
            if (blocked(t.id(), u.id())) throw new Fail(-1, "상대방이 쪽지를 차단했습니다.");
            String text = unb64(r.s("content"));
            if (text.trim().isEmpty()) throw new Fail(-2, "내용을 입력하세요.");
            msgs.add("sender_id", u.id(), "receiver_id", t.id(), "content", text, "read", 0);
            return done();
        });
        on("getMsgList", r -> {
            int uid = user(r, "user_id").id();
            Map<Integer, Row> last = new LinkedHashMap<>();
            for (int k = msgs.size() - 1; k >= 0; k--) {
                Row m = msgs.get(k);
                int other = m.i("sender_id") == uid ? m.i("receiver_id") : m.i("receiver_id") == uid ? m.i("sender_id") : -1;
                if (other >= 0 && !m.containsKey("hidden_" + uid)) last.putIfAbsent(other, m);
            }
            List<Object> l = new ArrayList<>();
            for (Map.Entry<Integer, Row> e : last.entrySet()) {
                Map<String, Object> o = person(users.byId(e.getKey()), "sender_id");
                Row m = e.getValue();
                o.put("content", b64(m.s("content")));
                o.put("date_time", stamp(m.at()));
                o.put("new_count", unread(uid, e.getKey()));
                o.put("diff_time", diff(m));
                l.add(o);
            }
            return ok(l);
        });
        on("getUserMsgList", r -> {
            Row u = user(r, "user_id"), t = user(r, "receiver_id");
            List<Object> l = new ArrayList<>();
            for (Row m : msgs)
                if (!m.containsKey("hidden_" + u.id()) && (m.is("sender_id", u.id(), "receiver_id", t.id()) || m.is("sender_id", t.id(), "receiver_id", u.id()))) {
                    if (m.i("receiver_id") == u.id()) m.put("read", 1);
                    l.add(msgItem(m, m.s("content")));
                }
            return ok(obj("nick_name", b64(t.s("nick")), "profile_image", t.s("profile_image"), "list", l));
        });
        on("visitMsg", r -> {
            Row u = user(r, "user_id"), t = user(r, "sender_id");
            for (Row m : msgs.where("sender_id", t.id(), "receiver_id", u.id())) m.put("read", 1);
            return done();
        });
        on("deleteMsg", r -> {
            Row u = user(r, "user_id"), t = user(r, "sender_id");
            for (Row m : msgs)
                if (m.is("sender_id", u.id(), "receiver_id", t.id()) || m.is("sender_id", t.id(), "receiver_id", u.id())) {
                    m.put("hidden_" + u.id(), 1);
                    if (m.i("receiver_id") == u.id()) m.put("read", 1);
                }
            return done();
        });

        // ---- news feed and badges ----
        on("getNewsfeedList", r -> {
            int uid = user(r, "user_id").id();
            List<Object> l = new ArrayList<>();
            for (int k = news.size() - 1; k >= 0; k--) {
                Row n = news.get(k);
                if (n.i("user_id") != uid) continue;
                Map<String, Object> o = person(users.byId(n.i("sender_id")), "sender_id");
                o.putAll(obj("id", n.id(), "type", n.i("type"), "item_id", n.i("item_id"), "contents", n.s("contents"),
                        "visited", n.i("visited"), "date_time", stamp(n.at()), "diff_time", diff(n)));
                l.add(o);
            }
            return ok(l);
        });
        on("visitNewsfeed", r -> {
            for (String id : r.s("newsfeed_id").split(",")) {
                Row n = id.trim().isEmpty() ? null : news.byId(parseId(id));
                if (n != null) n.put("visited", 1);
            }
            return msg(r.s("newsfeed_id"));
        });
        on("deleteNewsfeed", r -> {
            Row n = find(news, r, "newsfeed_id", "소식");
            news.remove(n);
            return msg(n.id());
        });
        on("getSettingNewList", r -> {
            int uid = user(r, "user_id").id();
            return ok(obj("newsfeed_count", news.count("user_id", uid, "visited", 0),
                    "msg_count", unread(uid, null)));
        });

        // ---- notices, terms, reports ----
        Function<Row, Object> notice = n -> obj("notice_id", n.id(), "title", n.s("title"), "date", date("yyyy-MM-dd", n.at()),
                "contents", n.s("contents"), "is_new", now() - n.at() <= 7 * day ? 1 : 0);
        on("getNoticeList", r -> {
            List<Row> l = new ArrayList<>(notices);
            l.sort(Comparator.comparingLong(Row::at).reversed());
            return ok(list(l.stream().map(notice)));
        });
        on("getNotice", r -> ok(notice.apply(find(notices, r, "notice_id", "공지"))));
        on("getSetting", r -> {
            Object html = ((Map<String, Object>) data.get("terms")).get(r.s("type"));
            if (html == null) throw new Fail(-3, "문서를 찾을 수 없습니다.");
            return msg(html);
        });
        on("report", r -> {
            Row u = user(r, "user_id"), t = user(r, "reported_id");
            int type = r.i("type"), id = r.i("item_id");
            String text = unb64(r.s("report_content"));
            reports.add("user_id", u.id(), "reported_id", t.id(), "type", type, "item_id", id, "report_content", text);
            Row s = soops.byId(id), p = posts.byId(id);
            if (type == 2) feed(t.id(), u.id(), 11, u.id());
            else if (type == 0 && s != null && s.i("user_id") == t.id()) feed(t.id(), u.id(), 9, id);
            else if (p != null && p.i("user_id") == t.id()) feed(t.id(), u.id(), 10, id);
            return done();
        });

        // ---- adverts, points and profit ----
        on("getAdvertise", r -> {
            int mode = r.i("mode");
            String pos = r.s("position");
            return ok(list(adverts.stream().filter(a -> a.i("mode") == mode && ((List<Object>) a.get("positions")).contains(pos))
                    .map(a -> obj("adver_id", a.id(), "image", a.s("image")))));
        });
        on("addAdverHistory", r -> {
            Row a = find(adverts, r, "adver_id", "광고"), u = user(r, "user_id");
            int type = r.i("type");
            adHistory.add("adver_id", a.id(), "user_id", u.id(), "type", type, "duration", r.i("duration", 0));
            earn(u.id(), type == 2 ? pts("ad_click") : pts("ad_view"));
            return done();
        });
        on("agreeProfit", r -> { user(r, "user_id").put("agreed", 1); return done(); });
        on("isProfitAgreed", r -> msg(user(r, "user_id").i("agreed")));
        Function<Integer, Integer> balance = uid -> points.where("user_id", uid).stream().mapToInt(x -> x.i("amount")).sum()
                - payouts.where("user_id", uid).stream().mapToInt(x -> x.i("request_point")).sum();
        on("getAvailablePoint", r -> {
            Row u = user(r, "user_id");
            int avail = balance.apply(u.id());
            return ok(obj("avail_point", avail, "is_available", u.i("agreed") == 1 && avail >= pts("min_payout") ? 1 : 0));
        });
        on("sendRequestPoint", r -> {
            Row u = user(r, "user_id");
            int want = r.i("request_point"), avail = balance.apply(u.id()), method = r.i("payment_method");
            if (u.i("agreed") != 1) throw new Fail(-1, "수익 공유에 동의해 주세요.");
            if (want <= 0 || want > avail) throw new Fail(-1, "신청 가능한 포인트는 " + avail + " 입니다.");
            if (want < pts("min_payout")) throw new Fail(-1, "최소 " + pts("min_payout") + " 포인트부터 신청할 수 있습니다.");
            Row p = payouts.add("user_id", u.id(), "request_point", want, "payment_method", method);
            for (String k : method == 1 ? new String[]{"bank_owner_name", "bank_account_number", "bank_name", "bank_password"} : new String[]{"paypal_account"})
                p.put(k, r.s(k));
            return done();
        });
        on("getProfitHistory", r -> {
            Row u = user(r, "user_id");
            int uid = u.id(), total = points.where("user_id", uid).stream().mapToInt(x -> x.i("amount")).sum();
            TreeMap<String, Integer> months = new TreeMap<>();
            for (Row x : points.where("user_id", uid)) months.merge(date("yyyy-MM", x.at()), x.i("amount"), Integer::sum);
            List<Object> amounts = list(months.entrySet().stream().map(e -> obj("month", e.getKey(), "amount", e.getValue())));
            List<Object> paid = payouts.where("user_id", uid).stream().map(x -> obj("month", date("yyyy-MM", x.at()),
                    "request_date", date("yyyy-MM-dd", x.at()), "request_amount", x.i("request_point"))).collect(Collectors.toList());
            int soopFav = 0, postFav = 0;
            for (Row f : favs) {
                Row it = f.i("type") == 0 ? soops.byId(f.i("item_id")) : posts.byId(f.i("item_id"));
                if (it != null && it.i("user_id") == uid && f.i("user_id") != uid) { if (f.i("type") == 0) soopFav++; else postFav++; }
            }
            List<Row> ads = adHistory.where("user_id", uid);
            return ok(obj("total_point", total, "current_point", balance.apply(uid), "soop_favourite", soopFav, "post_favourite", postFav,
                    "clicked_count", (int) ads.stream().filter(x -> x.i("type") == 2).count(),
                    "show_time", ads.stream().filter(x -> x.i("type") == 1).mapToInt(x -> x.i("duration")).sum(),
                    "amount_list", amounts, "paid_list", paid));
        });
    }
}
