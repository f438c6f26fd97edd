// Stand-in for the app's backend: the calls of qz17 groups, newzone posts and news (Qz17ZoneApi,
// and the list views of those screens). Posts are Drupal nodes of type "quanzi17" and their
// comments are comment entities, both made through the entity layer (EntityRoutes); likes are
// "dianzan" flaggings and follows are relations, as the zone calls (ZoneRoutes) store them.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Qz17Routes {

    /** Node type of a post. */
    static final String POST_TYPE = "quanzi17";
    /** Flag name of a like. */
    static final String LIKE_FLAG = "dianzan";

    private Qz17Routes() {
    }

    /** The reply to a call of this part, or null when the call is not one of its own. */
    static StubServer.Resp handle(StubServer.Req r) {
        if (!r.isGet() || r.seg.length != 1) return null;
        switch (r.seg[0]) {
            case "qz-items": return items(r);
            case "qz-terms": return terms(r);
            case "qz-comments": return comments(r);
            case "qz-like-list": return likes(r);
            case "qz-follow-list": return follows(r, true);
            case "qz-followed-list": return follows(r, false);
            case "articlelist": return articles(r);
            default: return null;
        }
    }

    // ------------------------------------------------------------------ posts

    /**
     * GET /qz-items: posts newest first, 10 a page (?page=N) or older than a post (?nid=N).
     * Filters: uid (author), tid (one of its tags, comma-separated for any of several),
     * rtype + rid (its recipient), username (posts of that user and of those the user follows).
     * A post's visibility: 0 everyone, 1 its author's followers, 2 its author only.
     */
    private static StubServer.Resp items(StubServer.Req r) {
        Store st = Store.get();
        String viewer = r.uid();
        String uid = r.query.get("uid");
        String tid = r.query.get("tid");
        String rtype = r.query.get("rtype");
        String rid = r.query.get("rid");
        String username = r.query.get("username");
        String before = r.query.get("nid");
        List<String> authors = null;
        if (!empty(username)) {
            Map<String, Object> u = userNamed(username);
            authors = new ArrayList<String>();
            if (u != null) {
                String id = u.get("uid").toString();
                authors.add(id);
                authors.addAll(followed(id));
            }
        }
        List<Object> rows = new ArrayList<Object>();
        for (Map<String, Object> n : EntityRoutes.newestFirst(st.kind("node").values())) {
            if (!POST_TYPE.equals(n.get("type"))) continue;
            String author = String.valueOf(n.get("uid"));
            if (!empty(uid) && !uid.equals(author)) continue;
            if (authors != null && !authors.contains(author)) continue;
            if (!empty(tid) && !anyOf(tid, Store.values(n, "field_qz_tags", "value"))) continue;
            if (!empty(rtype) && !rtype.equals(Store.value(n, "field_qz_recipient_type"))) continue;
            if (!empty(rid) && !rid.equals(Store.value(n, "field_qz_recipient_id"))) continue;
            if (!empty(before) && EntityRoutes.parseInt(n.get("nid")) >= EntityRoutes.parseInt(before)) continue;
            if (!visible(n, viewer)) continue;
            rows.add(postRow(n, viewer));
        }
        return StubServer.Resp.ok(EntityRoutes.page(rows, r.query, EntityRoutes.PAGE_SIZE));
    }

    static boolean visible(Map<String, Object> n, String viewer) {
        String author = String.valueOf(n.get("uid"));
        if (author.equals(viewer)) return true;
        String v = Store.value(n, "field_qz_visibility");
        if ("2".equals(v)) return false;
        if ("1".equals(v)) return viewer != null && followed(viewer).contains(author);
        return true;
    }

    /** A post as the feed lists it: its fields flat, lists as JSON array text, with author, counts and time. */
    static Map<String, Object> postRow(Map<String, Object> n, String viewer) {
        Store st = Store.get();
        Map<String, Object> row = st.flat(n);
        String nid = n.get("nid").toString();
        List<String> images = Store.values(n, "field_qz_image", "uri_full");
        row.put("field_qz_image", Json.write(images));
        row.put("field_qz_image_medium", Json.write(images));
        row.put("field_qz_tags", Json.write(Store.values(n, "field_qz_tags", "value")));
        row.put("field_qz_foldtags", Json.write(Store.values(n, "field_qz_foldtags", "value")));
        row.put("field_qz_at", Json.write(Store.values(n, "field_qz_at", "target_id")));
        author(row, String.valueOf(n.get("uid")), "");
        row.put("time", time(n.get("created")));
        row.put("comment_cnt", String.valueOf(commentsOf(nid).size()));
        List<Map<String, Object>> likes = likesOf(nid);
        row.put("flag_cnt", String.valueOf(likes.size()));
        boolean mine = false;
        for (Map<String, Object> f : likes) if (String.valueOf(f.get("uid")).equals(viewer)) mine = true;
        row.put("is_flagged", mine ? "1" : "0");
        String topic = "";
        String rtype = Store.value(n, "field_qz_recipient_type");
        if (rtype != null && !"0".equals(rtype)) {
            Map<String, Object> target = st.entity("node", Store.value(n, "field_qz_recipient_id"));
            if (target != null) {
                topic = Store.value(target, "field_qz_text");
                if (empty(topic)) topic = String.valueOf(target.get("title"));
            }
        }
        row.put("topic", topic);
        row.put("target", str(row.get("field_qz_recipient_action")));
        return row;
    }

    // ------------------------------------------------------------------ comments and likes

    static List<Map<String, Object>> commentsOf(String nid) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : EntityRoutes.newestFirst(Store.get().kind("comment").values())) {
            if (nid.equals(String.valueOf(c.get("nid")))) out.add(c);
        }
        return out;
    }

    /** GET /qz-comments?nid=N: the post's comments newest first, each with its author and the one it answers. */
    private static StubServer.Resp comments(StubServer.Req r) {
        String nid = r.query.get("nid");
        if (empty(nid)) return StubServer.Resp.error(406, "Missing nid");
        Store st = Store.get();
        List<Object> rows = new ArrayList<Object>();
        for (Map<String, Object> c : commentsOf(nid)) {
            Map<String, Object> row = st.flat(c);
            String body = Store.value(c, "comment_body");
            row.put("comment", body == null ? "" : body);
            row.put("comment_body", body == null ? "" : body);
            String uid = String.valueOf(c.get("uid"));
            row.put("comnment_uid", uid);
            author(row, uid, "");
            String pid = c.get("pid") == null ? "" : c.get("pid").toString();
            Map<String, Object> parent = pid.isEmpty() || pid.equals("0") ? null : st.entity("comment", pid);
            row.put("parent_cid", parent == null ? "0" : pid);
            if (parent != null) {
                author(row, String.valueOf(parent.get("uid")), "parent_");
                row.put("parent_uid", String.valueOf(parent.get("uid")));
            } else {
                row.put("parent_field_nickname", "");
                row.put("parent_field_user_avatar", "");
            }
            row.put("time", time(c.get("created")));
            row.put("comment_time", row.get("time"));
            rows.add(row);
        }
        return StubServer.Resp.ok(EntityRoutes.page(rows, r.query, EntityRoutes.PAGE_SIZE));
    }

    static List<Map<String, Object>> likesOf(String nid) {
        return EntityRoutes.newestFirst(ZoneRoutes.flaggings(LIKE_FLAG, nid));
    }

    /** GET /qz-like-list?nid=N: the users who like the post, latest like first. */
    private static StubServer.Resp likes(StubServer.Req r) {
        String nid = r.query.get("nid");
        if (empty(nid)) return StubServer.Resp.error(406, "Missing nid");
        List<Object> rows = new ArrayList<Object>();
        for (Map<String, Object> f : likesOf(nid)) {
            Map<String, Object> row = userRow(String.valueOf(f.get("uid")));
            if (row == null) continue;
            row.put("fid", f.get("fid"));
            row.put("flagged_time", time(f.get("created")));
            rows.add(row);
        }
        return StubServer.Resp.ok(EntityRoutes.page(rows, r.query, EntityRoutes.PAGE_SIZE));
    }

    // ------------------------------------------------------------------ follows

    /** The uids the user follows. */
    static List<String> followed(String uid) {
        return uids(ZoneRoutes.related(uid, true));
    }

    /** The uids that follow the user. */
    static List<String> followers(String uid) {
        return uids(ZoneRoutes.related(uid, false));
    }

    private static List<String> uids(List<Map<String, Object>> users) {
        List<String> out = new ArrayList<String>();
        for (Map<String, Object> u : users) out.add(String.valueOf(u.get("uid")));
        return out;
    }

    /**
     * GET /qz-follow-list (whom the user follows) and /qz-followed-list (who follows the user),
     * the user named by uid or username (default: the caller). Login needed.
     */
    private static StubServer.Resp follows(StubServer.Req r, boolean following) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        String uid = r.query.get("uid");
        if (empty(uid) && !empty(r.query.get("username"))) {
            Map<String, Object> u = userNamed(r.query.get("username"));
            if (u == null) return StubServer.Resp.error(404, "User " + r.query.get("username") + " not found");
            uid = u.get("uid").toString();
        }
        if (empty(uid)) uid = r.uid();
        List<Object> rows = new ArrayList<Object>();
        for (String id : following ? followed(uid) : followers(uid)) {
            Map<String, Object> row = userRow(id);
            if (row != null) rows.add(row);
        }
        return StubServer.Resp.ok(EntityRoutes.page(rows, r.query, EntityRoutes.PAGE_SIZE));
    }

    // ------------------------------------------------------------------ terms

    /**
     * GET /qz-terms[?vid=V[&tid=T]]: terms (of vocabulary V, under term T), by weight then name,
     * with termID, termName, vocabularyID, vocabularyName, parentTermID, parentTermName,
     * field_foldtag_color besides the Drupal keys.
     */
    private static StubServer.Resp terms(StubServer.Req r) {
        Store st = Store.get();
        String vid = r.query.get("vid");
        String tid = r.query.get("tid");
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> t : st.kind("taxonomy_term").values()) {
            if (!empty(vid) && !vid.equals(String.valueOf(t.get("vid")))) continue;
            if (!empty(tid) && !tid.equals(parentOf(t))) continue;
            l.add(t);
        }
        l.sort((a, b) -> {
            int wa = EntityRoutes.parseInt(a.get("weight")), wb = EntityRoutes.parseInt(b.get("weight"));
            return wa != wb ? wa - wb : String.valueOf(a.get("name")).compareTo(String.valueOf(b.get("name")));
        });
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> t : l) {
            Map<String, Object> row = st.flat(t);
            String parent = parentOf(t);
            Map<String, Object> p = st.entity("taxonomy_term", parent);
            String v = String.valueOf(t.get("vid"));
            row.put("termID", t.get("tid"));
            row.put("termName", t.get("name"));
            row.put("vocabularyID", v);
            row.put("vocabularyName", vocabularyName(v));
            row.put("parentTermID", parent);
            row.put("parentTermName", p == null ? "" : p.get("name"));
            String color = Store.value(t, "field_foldtag_color");
            row.put("field_foldtag_color", color == null ? "" : color);
            out.add(row);
        }
        return StubServer.Resp.ok(out);
    }

    @SuppressWarnings("unchecked")
    static String parentOf(Map<String, Object> t) {
        Object p = t.get("parent");
        if (p instanceof List) p = ((List<Object>) p).isEmpty() ? null : ((List<Object>) p).get(0);
        return p == null || p.toString().isEmpty() ? "0" : p.toString();
    }

    static String vocabularyName(String vid) {
        for (String kind : Arrays.asList("taxonomy_vocabulary", "vocabulary")) {
            for (Map<String, Object> v : Store.get().kind(kind).values()) {
                if (vid.equals(String.valueOf(v.get("vid"))) && v.get("name") != null) return v.get("name").toString();
            }
        }
        return "";
    }

    // ------------------------------------------------------------------ news

    /** GET /articlelist: article nodes newest first, 10 a page, with their time. */
    private static StubServer.Resp articles(StubServer.Req r) {
        List<Object> rows = new ArrayList<Object>();
        for (Map<String, Object> n : EntityRoutes.filter(EntityRoutes.newestFirst(Store.get().kind("node").values()), r.query, true)) {
            if (!"article".equals(n.get("type"))) continue;
            Map<String, Object> row = EntityRoutes.row(n);
            row.put("time", time(n.get("created")));
            rows.add(row);
        }
        return StubServer.Resp.ok(EntityRoutes.page(rows, r.query, EntityRoutes.PAGE_SIZE));
    }

    // ------------------------------------------------------------------ users

    static Map<String, Object> userNamed(String name) {
        for (Map<String, Object> u : Store.get().kind("user").values()) {
            if (name.equals(u.get("name")) || name.equals(u.get("uid"))) return u;
        }
        return null;
    }

    /** A user as the lists show one: uid, name, field_nickname, field_user_avatar (URL or ""). */
    static Map<String, Object> userRow(String uid) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        if (!author(row, uid, "")) return null;
        row.put("uid", uid);
        row.put("Uid", uid);
        row.put("name", row.get("username"));
        return row;
    }

    /** Puts the user's username, field_nickname, field_user_avatar, field_user_title under prefix; false if no such user. */
    static boolean author(Map<String, Object> row, String uid, String prefix) {
        Map<String, Object> u = Store.get().entity("user", uid);
        if (u == null) return false;
        Map<String, Object> flat = Store.get().flat(u);
        row.put(prefix + "username", u.get("name"));
        row.put(prefix + "field_nickname", str(flat.get("field_nickname")));
        row.put(prefix + "field_user_avatar", str(flat.get("field_user_avatar")));
        if (prefix.isEmpty()) row.put("field_user_title", str(flat.get("field_user_title")));
        return true;
    }

    // ------------------------------------------------------------------ helpers

    static String time(Object seconds) {
        long s = seconds == null ? 0L : Long.parseLong(seconds.toString());
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(s * 1000L));
    }

    private static boolean anyOf(String commaList, List<String> values) {
        for (String v : commaList.split("[,+ ]")) if (values.contains(v.trim())) return true;
        return false;
    }

    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
