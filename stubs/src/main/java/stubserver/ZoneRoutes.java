// Stand-in for the app's backend: the calls of the zone feed and interact (ZoneApi).
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The zone feed: posts are Drupal nodes (type "quanzi", created through the entity layer with
 * field_body, field_image_quanzi files and field_interest terms), comments are Drupal comments
 * (plain nid and pid), likes are flaggings (kind "zone_flagging": flag_name, entity_id, uid) and
 * follows are relations (kind "zone_follow": uid follows followee, id rid). A user's company is its
 * field_company, its departments the terms named by field_department; departments are the terms of
 * vocabulary "department".
 */
final class ZoneRoutes {

    static final String FLAGGING = "zone_flagging";
    static final String FOLLOW = "zone_follow";
    static final String POST_TYPE = "quanzi";
    static final String DEPARTMENT_VID = "department";

    private ZoneRoutes() {
    }

    /** The reply to a call of this part, or null when the call is not one of its own. */
    static StubServer.Resp handle(StubServer.Req r) {
        String s0 = r.seg(0);
        if (s0 == null) return null;
        String s1 = r.seg(1);
        if (r.isGet() && r.seg.length == 1) {
            switch (s0) {
                case "quanzi": return posts(r, null);
                case "personalquanzi": return posts(r, r.query.get("uid_raw"));
                case "asr_detail": return detail(r);
                case "commentsOfNid": return comments(r);
                case "likeList": return likers(r);
                case "followList": return followRows(r, r.query.get("username"), true);
                case "followedList": return followRows(r, r.query.get("username"), false);
                case "qz-items-like": return interactLikes(r);
                case "qz-items-comment": return interactComments(r);
                default: break;
            }
        }
        if ("POST".equals(r.method) && r.seg.length == 1 && r.form.isEmpty()) {
            if (s0.equals("taxonomy_term")) return createTerm(r);
            if (s0.equals("taxonomy_vocabulary")) return createVocabulary(r);
        }
        if (s0.equals("zone") && s1 != null && r.seg.length == 2) {
            if (r.isGet()) {
                switch (s1) {
                    case "follow_list": return myFollowList(r, true);
                    case "followed_list": return myFollowList(r, false);
                    case "follower_list": return followerList(r);
                    case "follow_numbers": return followNumbers(r);
                    case "follow_state": return followState(r);
                    case "terms_department": return departments(r);
                    case "userinfo": return userInfo(r);
                    case "userspace": return userSpace(r);
                    case "friend_nodes": return friendNodes(r);
                    default: return null;
                }
            }
            if ("POST".equals(r.method) && s1.equals("follow")) return follow(r);
            if ("POST".equals(r.method) && s1.equals("unfollow")) return unfollow(r);
        }
        if (s0.equals("zone") && "terms".equals(s1) && r.seg.length == 3 && r.isGet()) return terms(r.seg[2]);
        if (s0.equals("flag") && s1 != null && r.seg.length == 2) {
            if (r.isGet() && s1.equals("count")) return flagCountReply(r);
            if ("POST".equals(r.method) && s1.equals("flag")) return flag(r);
            if ("POST".equals(r.method) && s1.equals("is_flagged")) return isFlaggedReply(r);
        }
        return null;
    }

    // ------------------------------------------------------------------ users

    static String nickname(Map<String, Object> u) {
        String n = u == null ? null : Store.value(u, "field_nickname");
        return n == null ? "" : n;
    }

    /** The full URL of a user's avatar, or "". */
    @SuppressWarnings("unchecked")
    static String avatar(Map<String, Object> u) {
        if (u == null) return "";
        Object f = u.get("field_user_avatar");
        if (f instanceof Map) {
            Object und = ((Map<String, Object>) f).get("und");
            if (und instanceof List && !((List<Object>) und).isEmpty()) {
                Object item = ((List<Object>) und).get(0);
                if (item instanceof Map && ((Map<String, Object>) item).get("uri_full") != null) {
                    return ((Map<String, Object>) item).get("uri_full").toString();
                }
            }
        }
        return "";
    }

    static Map<String, Object> userByName(String name) {
        if (name == null) return null;
        for (Map<String, Object> u : Store.get().kind("user").values()) {
            if (name.equals(u.get("name"))) return u;
        }
        return null;
    }

    /** Names of the user's departments (terms of field_department). */
    static List<String> departmentNames(Map<String, Object> u) {
        List<String> out = new ArrayList<String>();
        if (u == null) return out;
        List<String> tids = Store.values(u, "field_department", "tid");
        tids.addAll(Store.values(u, "field_department", "target_id"));
        for (String tid : tids) {
            Map<String, Object> t = Store.get().entity("taxonomy_term", tid);
            if (t != null && !out.contains(String.valueOf(t.get("name")))) out.add(String.valueOf(t.get("name")));
        }
        return out;
    }

    /** A person row of the like and follow lists. */
    static Map<String, Object> personRow(Map<String, Object> u) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("uid", u.get("uid"));
        row.put("Uid", u.get("uid"));
        row.put("name", nickname(u));
        row.put("username", u.get("name"));
        row.put("picture", avatar(u));
        row.put("field_nickname", nickname(u));
        row.put("field_ezd_nickname", nickname(u));
        row.put("field_user_avatar", avatar(u));
        return row;
    }

    /** The text form in which the feed sends its lists: ["a","b"]. */
    static String listText(List<String> l) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < l.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append('"').append(l.get(i).replace("\"", "")).append('"');
        }
        return sb.append(']').toString();
    }

    // ------------------------------------------------------------------ follows

    static List<Map<String, Object>> follows() {
        return new ArrayList<Map<String, Object>>(Store.get().kind(FOLLOW).values());
    }

    static Map<String, Object> followOf(String uid, String followee) {
        for (Map<String, Object> f : follows()) {
            if (String.valueOf(f.get("uid")).equals(uid) && String.valueOf(f.get("followee")).equals(followee)) return f;
        }
        return null;
    }

    /** Users uid follows (following) or users following uid (!following). */
    static List<Map<String, Object>> related(String uid, boolean following) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> f : EntityRoutes.newestFirst(follows())) {
            String a = String.valueOf(f.get("uid")), b = String.valueOf(f.get("followee"));
            Map<String, Object> other = null;
            if (following && a.equals(uid)) other = Store.get().entity("user", b);
            if (!following && b.equals(uid)) other = Store.get().entity("user", a);
            if (other != null) out.add(other);
        }
        return out;
    }

    private static StubServer.Resp follow(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        String other = r.form.get("uid");
        if (other == null || Store.get().entity("user", other) == null) return StubServer.Resp.error(404, "User " + other + " not found");
        if (other.equals(r.uid())) return StubServer.Resp.error(406, "You cannot follow yourself");
        Map<String, Object> f = followOf(r.uid(), other);
        if (f == null) {
            f = Store.get().newEntity(FOLLOW, "rid");
            f.put("uid", r.uid());
            f.put("followee", other);
        }
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("rid", f.get("rid"));
        return StubServer.Resp.ok(out);
    }

    private static StubServer.Resp unfollow(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        String rid = r.form.get("rid");
        Map<String, Object> f = Store.get().entity(FOLLOW, rid);
        if (f == null || !String.valueOf(f.get("uid")).equals(r.uid())) return StubServer.Resp.error(404, "Relation " + rid + " not found");
        Store.get().kind(FOLLOW).remove(rid);
        List<Object> out = new ArrayList<Object>();
        out.add(Boolean.TRUE);
        return StubServer.Resp.ok(out);
    }

    private static StubServer.Resp followState(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Map<String, Object> f = followOf(r.uid(), r.query.get("uid"));
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("state", f != null);
        out.put("rid", f == null ? "" : f.get("rid"));
        return StubServer.Resp.ok(out);
    }

    private static StubServer.Resp followNumbers(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        String uid = r.query.get("uid");
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("followcnt", String.valueOf(related(uid, true).size()));
        out.put("followedcnt", String.valueOf(related(uid, false).size()));
        return StubServer.Resp.ok(out);
    }

    /** followList / followedList?username=: whom the user follows / who follows the user, as person rows. */
    private static StubServer.Resp followRows(StubServer.Req r, String username, boolean following) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Map<String, Object> u = userByName(username);
        List<Object> rows = new ArrayList<Object>();
        if (u != null) {
            for (Map<String, Object> o : related(String.valueOf(u.get("uid")), following)) rows.add(personRow(o));
        }
        return StubServer.Resp.ok(EntityRoutes.page(rows, r.query, EntityRoutes.PAGE_SIZE));
    }

    /** zone/follow_list, zone/followed_list: the caller's own follow lists. */
    private static StubServer.Resp myFollowList(StubServer.Req r, boolean following) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        List<Object> rows = new ArrayList<Object>();
        for (Map<String, Object> o : related(r.uid(), following)) rows.add(personRow(o));
        return StubServer.Resp.ok(rows);
    }

    /** zone/follower_list?username=: the users that username follows. */
    private static StubServer.Resp followerList(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Map<String, Object> u = userByName(r.query.get("username"));
        List<Object> rows = new ArrayList<Object>();
        if (u != null) {
            for (Map<String, Object> o : related(String.valueOf(u.get("uid")), true)) rows.add(personRow(o));
        }
        return StubServer.Resp.ok(rows);
    }

    // ------------------------------------------------------------------ people

    private static StubServer.Resp userInfo(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Map<String, Object> u = Store.get().entity("user", r.query.get("uid"));
        if (u == null) return StubServer.Resp.error(404, "User " + r.query.get("uid") + " not found");
        String uid = String.valueOf(u.get("uid"));
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("uid", uid);
        row.put("name", u.get("name"));
        row.put("nickname", nickname(u));
        row.put("picture", avatar(u));
        row.put("followcnt", String.valueOf(related(uid, true).size()));
        row.put("followedcnt", String.valueOf(related(uid, false).size()));
        String company = Store.value(u, "field_company");
        row.put("company", company == null ? "" : company);
        row.put("Userdepart", departmentNames(u));
        List<Object> out = new ArrayList<Object>();
        out.add(row);
        return StubServer.Resp.ok(out);
    }

    /** The user's personal space: the personal_space profile's fields flattened, with the user's counts. */
    private static StubServer.Resp userSpace(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Store st = Store.get();
        Map<String, Object> u = st.entity("user", r.query.get("uid"));
        if (u == null) return StubServer.Resp.error(404, "User " + r.query.get("uid") + " not found");
        String uid = String.valueOf(u.get("uid"));
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        for (Map<String, Object> p : st.kind("profile2").values()) {
            if ("personal_space".equals(p.get("type")) && uid.equals(String.valueOf(p.get("uid")))) {
                out.putAll(st.flat(p));
                // the interests are every chosen term, as the JSON array of tids the app reads
                if (!Store.values(p, "field_pps_interest", "tid").isEmpty()) out.put("field_pps_interest", Store.values(p, "field_pps_interest", "tid"));
                // the wall actions are the JSON list of the field's items ({title, image, target, ...}) the action row reads
                if (p.containsKey("profile_ezaction")) out.put("profile_ezaction", p.get("profile_ezaction") instanceof Map ? ((Map<?, ?>) p.get("profile_ezaction")).get("und") : new ArrayList<Object>());
            }
        }
        out.put("uid", uid);
        out.put("name", u.get("name"));
        out.put("field_nickname", nickname(u));
        out.put("field_user_avatar", avatar(u));
        out.put("field_followcnt", String.valueOf(related(uid, true).size()));
        out.put("field_followedcnt", String.valueOf(related(uid, false).size()));
        return StubServer.Resp.ok(out);
    }

    // ------------------------------------------------------------------ flags

    static List<Map<String, Object>> flaggings(String flagName, String entityId) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> f : Store.get().kind(FLAGGING).values()) {
            if ((flagName == null || flagName.equals(f.get("flag_name"))) && String.valueOf(f.get("entity_id")).equals(entityId)) out.add(f);
        }
        return out;
    }

    /** How many users flagged the entity with flagName (the like count of a post is flag "dianzan"). */
    static int flagCount(String flagName, String entityId) {
        return flaggings(flagName, entityId).size();
    }

    static boolean isFlagged(String flagName, String entityId, String uid) {
        if (uid == null) return false;
        for (Map<String, Object> f : flaggings(flagName, entityId)) if (uid.equals(String.valueOf(f.get("uid")))) return true;
        return false;
    }

    /** flag/flag (flag_name, entity_id, action flag|unflag) for the caller. */
    private static StubServer.Resp flag(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        String name = r.form.get("flag_name"), id = r.form.get("entity_id"), action = r.form.get("action");
        if (name == null || name.isEmpty() || id == null || id.isEmpty()) return StubServer.Resp.error(406, "flag_name and entity_id are required");
        if (Store.get().entity("node", id) == null) return StubServer.Resp.error(404, "node " + id + " not found");
        if ("flag".equals(action)) {
            if (!isFlagged(name, id, r.uid())) {
                Map<String, Object> f = Store.get().newEntity(FLAGGING, "fid");
                f.put("flag_name", name);
                f.put("entity_id", id);
                f.put("uid", r.uid());
            }
        } else if ("unflag".equals(action)) {
            for (Map<String, Object> f : flaggings(name, id)) {
                if (r.uid().equals(String.valueOf(f.get("uid")))) Store.get().kind(FLAGGING).remove(String.valueOf(f.get("fid")));
            }
        } else {
            return StubServer.Resp.error(406, "action must be flag or unflag");
        }
        List<Object> out = new ArrayList<Object>();
        out.add(Boolean.TRUE);
        return StubServer.Resp.ok(out);
    }

    private static StubServer.Resp flagCountReply(StubServer.Req r) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("count", String.valueOf(flagCount(r.query.get("flag_name"), r.query.get("entity_id"))));
        return StubServer.Resp.ok(out);
    }

    /** [true] or [false]: whether uid (else the caller) flagged the entity. */
    private static StubServer.Resp isFlaggedReply(StubServer.Req r) {
        String uid = r.form.get("uid");
        if (uid == null || uid.isEmpty()) uid = r.uid();
        List<Object> out = new ArrayList<Object>();
        out.add(isFlagged(r.form.get("flag_name"), r.form.get("entity_id"), uid));
        return StubServer.Resp.ok(out);
    }

    // ------------------------------------------------------------------ posts

    static List<Map<String, Object>> postNodes() {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> n : EntityRoutes.newestFirst(Store.get().kind("node").values())) {
            if (POST_TYPE.equals(n.get("type"))) out.add(n);
        }
        return out;
    }

    static List<Map<String, Object>> commentsOf(String nid) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : Store.get().kind("comment").values()) {
            if (String.valueOf(c.get("nid")).equals(nid)) out.add(c);
        }
        return out;
    }

    /** A feed row of a post node, as the caller (viewer) sees it. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> postRow(Map<String, Object> n, String viewer) {
        Store st = Store.get();
        String nid = String.valueOf(n.get("nid"));
        Map<String, Object> u = st.entity("user", String.valueOf(n.get("uid")));
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("nid", nid);
        row.put("title", n.get("title") == null ? "" : n.get("title"));
        row.put("time", n.get("created"));
        String body = Store.value(n, "field_body");
        if (body == null) body = Store.value(n, "body");
        row.put("contentText", body == null ? "" : body);
        row.put("userIdText", String.valueOf(n.get("uid")));
        row.put("userNameText", u == null ? "" : nickname(u));
        row.put("userHeaderImageName", avatar(u));
        String company = u == null ? null : Store.value(u, "field_company");
        row.put("usercompany", company == null ? "[]" : company);
        row.put("useremail", u == null || u.get("mail") == null ? "" : u.get("mail"));
        row.put("CommentCnt", String.valueOf(commentsOf(nid).size()));
        row.put("FlagCounter", String.valueOf(flagCount("dianzan", nid)));
        row.put("isFlagged", isFlagged("dianzan", nid, viewer) ? "1" : "0");
        row.put("userdepart", listText(departmentNames(u)));
        List<String> images = new ArrayList<String>();
        Object f = n.get("field_image_quanzi");
        if (f instanceof Map && ((Map<String, Object>) f).get("und") instanceof List) {
            for (Object item : (List<Object>) ((Map<String, Object>) f).get("und")) {
                if (item instanceof Map && ((Map<String, Object>) item).get("uri_full") != null) {
                    images.add(((Map<String, Object>) item).get("uri_full").toString());
                }
            }
        }
        row.put("imageArray", listText(images));
        row.put("imageArrayOriginal", listText(images));
        row.put("departmentMarkText", "[]");
        List<String> interests = new ArrayList<String>();
        for (String tid : Store.values(n, "field_interest", "tid")) {
            Map<String, Object> t = st.entity("taxonomy_term", tid);
            if (t != null) interests.add(String.valueOf(t.get("name")));
        }
        row.put("interestMarkText", listText(interests));
        return row;
    }

    /** quanzi[?department=tid] (the feed), personalquanzi?uid_raw= (one user's posts): post rows, newest first, 10 a page. */
    private static StubServer.Resp posts(StubServer.Req r, String uid) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null && uid == null) return deny;
        String department = r.query.get("department");
        List<Object> rows = new ArrayList<Object>();
        for (Map<String, Object> n : postNodes()) {
            if (uid != null && !uid.equals(String.valueOf(n.get("uid")))) continue;
            if (department != null && !department.isEmpty()) {
                Map<String, Object> u = Store.get().entity("user", String.valueOf(n.get("uid")));
                if (u == null || !(Store.values(u, "field_department", "tid").contains(department)
                        || Store.values(u, "field_department", "target_id").contains(department))) continue;
            }
            rows.add(postRow(n, r.uid()));
        }
        return StubServer.Resp.ok(EntityRoutes.page(rows, r.query, EntityRoutes.PAGE_SIZE));
    }

    /** zone/friend_nodes: posts of the users the caller follows. */
    private static StubServer.Resp friendNodes(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        List<String> friends = new ArrayList<String>();
        for (Map<String, Object> u : related(r.uid(), true)) friends.add(String.valueOf(u.get("uid")));
        List<Object> rows = new ArrayList<Object>();
        for (Map<String, Object> n : postNodes()) {
            if (friends.contains(String.valueOf(n.get("uid")))) rows.add(postRow(n, r.uid()));
        }
        return StubServer.Resp.ok(EntityRoutes.page(rows, r.query, EntityRoutes.PAGE_SIZE));
    }

    /** asr_detail?nid=: [the post row]. */
    private static StubServer.Resp detail(StubServer.Req r) {
        Map<String, Object> n = Store.get().entity("node", r.query.get("nid"));
        if (n == null) return StubServer.Resp.error(404, "node " + r.query.get("nid") + " not found");
        List<Object> out = new ArrayList<Object>();
        out.add(postRow(n, r.uid()));
        return StubServer.Resp.ok(out);
    }

    /** commentsOfNid?nid=: the post's comments, oldest first, 10 a page, with the replied-to comment's author. */
    private static StubServer.Resp comments(StubServer.Req r) {
        Store st = Store.get();
        String nid = r.query.get("nid");
        List<Object> rows = new ArrayList<Object>();
        for (Map<String, Object> c : commentsOf(nid)) {
            Map<String, Object> u = st.entity("user", String.valueOf(c.get("uid")));
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("Nid", nid);
            row.put("commentID", c.get("cid"));
            String body = Store.value(c, "comment_body");
            row.put("comment", body == null ? "" : body);
            String pid = c.get("pid") == null ? "0" : c.get("pid").toString();
            Map<String, Object> parent = pid.equals("0") ? null : st.entity("comment", pid);
            Map<String, Object> pu = parent == null ? null : st.entity("user", String.valueOf(parent.get("uid")));
            row.put("ParentCid", parent == null ? "0" : pid);
            row.put("comnmentAuthorUid", String.valueOf(c.get("uid")));
            row.put("commentAuthor", nickname(u));
            row.put("authorPic", avatar(u));
            row.put("parentAuthorUid", pu == null ? "" : String.valueOf(pu.get("uid")));
            row.put("parentAuthor", pu == null ? "" : nickname(pu));
            row.put("parentAuthorPic", avatar(pu));
            row.put("time", c.get("created"));
            rows.add(row);
        }
        return StubServer.Resp.ok(EntityRoutes.page(rows, r.query, EntityRoutes.PAGE_SIZE));
    }

    /** likeList?nid=: the users who liked (flag "dianzan") the post, newest first. */
    private static StubServer.Resp likers(StubServer.Req r) {
        List<Object> rows = new ArrayList<Object>();
        for (Map<String, Object> f : EntityRoutes.newestFirst(flaggings("dianzan", r.query.get("nid")))) {
            Map<String, Object> u = Store.get().entity("user", String.valueOf(f.get("uid")));
            if (u != null) rows.add(personRow(u));
        }
        return StubServer.Resp.ok(EntityRoutes.page(rows, r.query, EntityRoutes.PAGE_SIZE));
    }

    // ------------------------------------------------------------------ terms

    /** zone/terms/{vid}: [{name, vid, tid, parents:[]}]. */
    private static StubServer.Resp terms(String vid) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> t : Store.get().kind("taxonomy_term").values()) {
            if (!vid.equals(String.valueOf(t.get("vid")))) continue;
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("name", t.get("name"));
            row.put("vid", vid);
            row.put("tid", t.get("tid"));
            List<Object> parents = new ArrayList<Object>();
            parents.add(t.get("parent") == null || t.get("parent").toString().isEmpty() ? "0" : t.get("parent").toString());
            row.put("parents", parents);
            out.add(row);
        }
        return StubServer.Resp.ok(out);
    }

    /** zone/terms_department: [{termName, ezAction}], ezAction the department's feed URL. */
    private static StubServer.Resp departments(StubServer.Req r) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> t : Store.get().kind("taxonomy_term").values()) {
            if (!DEPARTMENT_VID.equals(String.valueOf(t.get("vid")))) continue;
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("termName", t.get("name"));
            row.put("ezAction", StubServer.baseUrl() + "userapi/quanzi?department=" + t.get("tid"));
            out.add(row);
        }
        return StubServer.Resp.ok(out);
    }

    /** POST taxonomy_term with a JSON body {name, vid, description, parent:[tid]}: the stored term. */
    @SuppressWarnings("unchecked")
    private static StubServer.Resp createTerm(StubServer.Req r) {
        Map<String, Object> body = Json.parseObject(r.bodyText());
        if (body == null || body.get("name") == null || body.get("name").toString().isEmpty()) return StubServer.Resp.error(406, "name is required");
        Map<String, Object> t = Store.get().newEntity("taxonomy_term", "tid");
        t.put("name", body.get("name").toString());
        t.put("vid", body.get("vid") == null ? "" : body.get("vid").toString());
        t.put("description", body.get("description") == null ? "" : body.get("description").toString());
        Object p = body.get("parent");
        if (p instanceof List && !((List<Object>) p).isEmpty()) p = ((List<Object>) p).get(0);
        t.put("parent", p == null ? "0" : p.toString());
        t.put("weight", "0");
        return StubServer.Resp.ok(t);
    }

    /** POST taxonomy_vocabulary with a JSON body {name, machine_name, ...}: the stored vocabulary. */
    private static StubServer.Resp createVocabulary(StubServer.Req r) {
        Map<String, Object> body = Json.parseObject(r.bodyText());
        if (body == null || body.get("name") == null) return StubServer.Resp.error(406, "name is required");
        Map<String, Object> v = Store.get().newEntity("taxonomy_vocabulary", "vid");
        for (Map.Entry<String, Object> e : body.entrySet()) if (!e.getKey().equals("vid")) v.put(e.getKey(), String.valueOf(e.getValue()));
        return StubServer.Resp.ok(v);
    }

    // ------------------------------------------------------------------ interact

    static String dateTime(Object seconds) {
        long s = seconds == null ? 0 : Long.parseLong(seconds.toString());
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(s * 1000L));
    }

    /** The post a like or comment is about, as the interact rows attach it. */
    static Map<String, Object> attachment(Map<String, Object> n) {
        Map<String, Object> a = new LinkedHashMap<String, Object>();
        a.put("nid", n.get("nid"));
        a.put("type", n.get("type"));
        String body = Store.value(n, "field_qz_text");
        if (body == null) body = Store.value(n, "field_body");
        a.put("title", body == null ? String.valueOf(n.get("title")) : body);
        return a;
    }

    /** qz-items-like[?fid=]: likes on the caller's posts by others, newest first; fid pages to older ones. */
    private static StubServer.Resp interactLikes(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Store st = Store.get();
        int before = r.query.get("fid") == null || r.query.get("fid").isEmpty() ? Integer.MAX_VALUE : EntityRoutes.parseInt(r.query.get("fid"));
        List<Object> rows = new ArrayList<Object>();
        for (Map<String, Object> f : EntityRoutes.newestFirst(st.kind(FLAGGING).values())) {
            Map<String, Object> n = st.entity("node", String.valueOf(f.get("entity_id")));
            if (n == null || !r.uid().equals(String.valueOf(n.get("uid"))) || r.uid().equals(String.valueOf(f.get("uid")))) continue;
            if (EntityRoutes.parseInt(f.get("fid")) >= before || rows.size() >= EntityRoutes.PAGE_SIZE) continue;
            Map<String, Object> u = st.entity("user", String.valueOf(f.get("uid")));
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("fid", f.get("fid"));
            row.put("uid", f.get("uid"));
            row.put("action_name", "\u8d5e\u4e86\u4f60");
            row.put("field_nickname_flag", nickname(u));
            row.put("field_user_avatar_flag", avatar(u));
            row.put("flagged_time", dateTime(f.get("created")));
            row.put("attachment", attachment(n));
            rows.add(row);
        }
        return StubServer.Resp.ok(rows);
    }

    /** qz-items-comment[?cid=]: others' comments on the caller's posts or replies to the caller's comments, newest first. */
    private static StubServer.Resp interactComments(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Store st = Store.get();
        int before = r.query.get("cid") == null || r.query.get("cid").isEmpty() ? Integer.MAX_VALUE : EntityRoutes.parseInt(r.query.get("cid"));
        List<Object> rows = new ArrayList<Object>();
        for (Map<String, Object> c : EntityRoutes.newestFirst(st.kind("comment").values())) {
            Map<String, Object> n = st.entity("node", String.valueOf(c.get("nid")));
            String pid = c.get("pid") == null ? "0" : c.get("pid").toString();
            Map<String, Object> parent = pid.equals("0") ? null : st.entity("comment", pid);
            boolean toMe = parent != null ? r.uid().equals(String.valueOf(parent.get("uid"))) : n != null && r.uid().equals(String.valueOf(n.get("uid")));
            if (n == null || !toMe || r.uid().equals(String.valueOf(c.get("uid")))) continue;
            if (EntityRoutes.parseInt(c.get("cid")) >= before || rows.size() >= EntityRoutes.PAGE_SIZE) continue;
            Map<String, Object> u = st.entity("user", String.valueOf(c.get("uid")));
            Map<String, Object> pu = parent == null ? null : st.entity("user", String.valueOf(parent.get("uid")));
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("cid", c.get("cid"));
            row.put("uid", c.get("uid"));
            row.put("action_name", parent == null ? "\u8bc4\u8bba\u4e86\u4f60" : "\u56de\u590d\u4e86\u4f60");
            row.put("comment_uid", String.valueOf(c.get("uid")));
            row.put("comment_field_nickname", nickname(u));
            row.put("comment_field_user_avatar", avatar(u));
            row.put("comment_time", dateTime(c.get("created")));
            String body = Store.value(c, "comment_body");
            row.put("comment_body", body == null ? "" : body);
            row.put("parent_field_nickname", pu == null ? "" : nickname(pu));
            row.put("parent_uid", pu == null ? "" : String.valueOf(pu.get("uid")));
            String pbody = parent == null ? null : Store.value(parent, "comment_body");
            row.put("parent_comment_body", pbody == null ? "" : pbody);
            row.put("attachment", attachment(n));
            rows.add(row);
        }
        return StubServer.Resp.ok(rows);
    }
}
