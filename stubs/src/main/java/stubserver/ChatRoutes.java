// Stand-in for the app's backend: the calls of chat (EzChatApi, conversations, groups, messages).
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat dialogs are entity_ezchat_dialog records (owner "uid", members in field_ezd_participators,
 * managers in field_ezd_managers, field_ezd_chat_type "1" for a group); messages are
 * entity_ezchat_msg records (field_ezd_chatid target_id, field_ezd_msg Base64 JSON). Each user's
 * settings in a chat (nickname, mute) are records of kind ezchat_member; the last message id each
 * user reported is a record of kind ezchat_push_info; join requests are records of kind
 * ezchat_join.
 */
final class ChatRoutes {

    /** Most messages one GET /ezchat/messages returns (MessageService.MSG_MAX_VALUE). */
    static final int MAX_MESSAGES = 100;
    static final String OK = "\u64cd\u4f5c\u6210\u529f"; // 操作成功
    static final String NOT_MEMBER = "\u4f60\u4e0d\u662f\u8be5\u7fa4\u6210\u5458"; // 你不是该群成员
    static final String NOT_OWNER = "\u53ea\u6709\u7fa4\u4e3b\u53ef\u4ee5\u64cd\u4f5c"; // 只有群主可以操作
    static final String NOT_MANAGER = "\u53ea\u6709\u7fa4\u4e3b\u6216\u7ba1\u7406\u5458\u53ef\u4ee5\u64cd\u4f5c"; // 只有群主或管理员可以操作
    static final String NO_CHAT = "\u4f1a\u8bdd\u4e0d\u5b58\u5728"; // 会话不存在
    static final String NO_USER = "\u7528\u6237\u4e0d\u5b58\u5728"; // 用户不存在
    static final String OWNER_STAYS = "\u7fa4\u4e3b\u4e0d\u80fd\u9000\u51fa\uff0c\u8bf7\u5148\u8f6c\u8ba9\u6216\u89e3\u6563"; // 群主不能退出，请先转让或解散

    private ChatRoutes() {
    }

    /** The reply to a call of this part, or null when the call is not one of its own. */
    static StubServer.Resp handle(StubServer.Req r) {
        String p = r.path;
        boolean post = "POST".equals(r.method);
        if (post && p.equals("/entity_ezchat_msg")) return newMessage(r);
        if (r.isGet() && r.seg.length == 2 && "entity_ezchat_dialog".equals(r.seg[0])) return dialog(r, r.seg[1]);
        if ("PUT".equals(r.method) && r.seg.length == 2 && "entity_ezchat_dialog".equals(r.seg[0])) return editDialog(r, r.seg[1]);
        if (!p.startsWith("/ezchat/")) return null;
        switch (p) {
            case "/ezchat/get_chat_id": return post ? chatId(r) : null;
            case "/ezchat/apply_join": return post ? applyJoin(r) : null;
            case "/ezchat/agree_refuse": return post ? agreeRefuse(r) : null;
            case "/ezchat/chat_members": return r.isGet() ? members(r) : null;
            case "/ezchat/update_push_info": return post ? pushInfo(r) : null;
            case "/ezchat/assign_manager": return post ? assignManager(r) : null;
            case "/ezchat/update_user_config": return post ? userConfig(r) : null;
            case "/ezchat/dismiss_group": return post ? dismiss(r) : null;
            case "/ezchat/transfer_group": return post ? transfer(r) : null;
            case "/ezchat/update_members": return post ? updateMembers(r) : null;
            case "/ezchat/update_last_message_id": return post ? lastMessage(r) : null;
            case "/ezchat/messages": return r.isGet() ? messages(r) : null;
            default: return null;
        }
    }

    // ------------------------------------------------------------------ dialogs and members

    static Map<String, Object> dialogOf(String chatId) {
        return chatId == null ? null : Store.get().entity("ezchat_dialog", chatId);
    }

    static String owner(Map<String, Object> d) {
        return d.get("uid") == null ? null : d.get("uid").toString();
    }

    /** Owner first, then the participators. */
    static List<String> members(Map<String, Object> d) {
        List<String> l = new ArrayList<String>();
        String owner = owner(d);
        if (owner != null) l.add(owner);
        for (String m : Store.values(d, "field_ezd_participators", "target_id")) if (!l.contains(m)) l.add(m);
        return l;
    }

    static void setRefs(Map<String, Object> d, String field, List<String> uids) {
        List<Object> und = new ArrayList<Object>();
        for (String u : uids) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("target_id", u);
            und.add(item);
        }
        Map<String, Object> f = new LinkedHashMap<String, Object>();
        f.put("und", und);
        d.put(field, f);
    }

    static boolean isManager(Map<String, Object> d, String uid) {
        return uid.equals(owner(d)) || Store.values(d, "field_ezd_managers", "target_id").contains(uid);
    }

    static StubServer.Resp state(boolean ok, String msg) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("state", ok);
        m.put("msg", msg);
        return StubServer.Resp.ok(m);
    }

    /** The caller's settings in a chat (kind ezchat_member, id "chatid:uid"), created on first use. */
    static Map<String, Object> memberConfig(String chatId, String uid) {
        Store st = Store.get();
        String id = chatId + ":" + uid;
        Map<String, Object> c = st.entity("ezchat_member", id);
        if (c == null) {
            c = new LinkedHashMap<String, Object>();
            c.put("id", id);
            c.put("nickname", "");
            c.put("mute", "0");
            st.kind("ezchat_member").put(id, c);
        }
        return c;
    }

    /** A copy of the dialog; a private chat is named and pictured after the member that is not uid. */
    static Map<String, Object> seenBy(Map<String, Object> d, String uid) {
        Map<String, Object> out = new LinkedHashMap<String, Object>(d);
        if ("1".equals(Store.value(d, "field_ezd_chat_type"))) return out;
        for (String m : members(d)) {
            Map<String, Object> u = Store.get().entity("user", m);
            if (m.equals(uid) || u == null) continue;
            String nick = Store.value(u, "field_nickname");
            out.put("title", nick == null ? "" : nick);
            out.put("field_ezd_avatar", u.get("field_user_avatar"));
        }
        return out;
    }

    /** GET entity_ezchat_dialog/{id}: the dialog as the caller sees it (role, valid, own nickname and mute). */
    private static StubServer.Resp dialog(StubServer.Req r, String id) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Map<String, Object> d = dialogOf(id);
        if (d == null) return StubServer.Resp.error(404, "ezchat_dialog " + id + " not found");
        Map<String, Object> out = seenBy(d, r.uid());
        String uid = r.uid();
        Map<String, Object> c = memberConfig(id, uid);
        out.put("field_ezd_role", uid.equals(owner(d)) ? "1" : isManager(d, uid) ? "2" : "0");
        out.put("field_ezd_valid", members(d).contains(uid) ? "1" : "0");
        out.put("field_ezd_nickname", c.get("nickname"));
        out.put("field_ezd_mute", c.get("mute"));
        return StubServer.Resp.ok(out);
    }

    /** PUT entity_ezchat_dialog/{id} (name, avatar...): members only; then the entity layer's update. */
    private static StubServer.Resp editDialog(StubServer.Req r, String id) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Map<String, Object> d = dialogOf(id);
        if (d == null) return StubServer.Resp.error(404, "ezchat_dialog " + id + " not found");
        if (!members(d).contains(r.uid())) return StubServer.Resp.error(403, NOT_MEMBER);
        StubServer.Resp resp = EntityRoutes.handle(r);
        return resp != null && resp.status == 200 ? dialog(r, id) : resp;
    }

    /** POST ezchat/get_chat_id (targetuid, fromuid, tempid): the private chat of the two, created when missing. */
    private static StubServer.Resp chatId(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Store st = Store.get();
        String from = r.form.get("fromuid");
        if (from == null || from.isEmpty()) from = r.uid();
        String target = r.form.get("targetuid");
        Map<String, Object> tu = target == null ? null : st.entity("user", target);
        if (tu == null) return StubServer.Resp.error(406, NO_USER);
        for (Map<String, Object> d : st.kind("ezchat_dialog").values()) {
            if ("1".equals(Store.value(d, "field_ezd_chat_type"))) continue;
            List<String> m = members(d);
            if (m.size() == 2 && m.contains(from) && m.contains(target)) return StubServer.Resp.ok(seenBy(d, r.uid()));
        }
        Map<String, Object> d = st.newEntity("ezchat_dialog", "id");
        d.put("type", "ezchat_dialog");
        d.put("uid", from);
        String nick = Store.value(tu, "field_nickname");
        d.put("title", nick == null ? "" : nick);
        List<String> both = new ArrayList<String>();
        both.add(from);
        both.add(target);
        setRefs(d, "field_ezd_participators", both);
        d.put("field_ezd_chat_type", Store.field("value", "0"));
        d.put("field_ezd_state", Store.field("value", "1"));
        d.put("field_ezd_tempid", Store.field("value", r.form.get("tempid") == null ? "" : r.form.get("tempid")));
        d.put("field_ezd_avatar", tu.get("field_user_avatar"));
        return StubServer.Resp.ok(seenBy(d, r.uid()));
    }

    /** GET ezchat/chat_members?chatid=: the chat's users with their role and nickname in it. */
    private static StubServer.Resp members(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Store st = Store.get();
        String chatId = r.query.get("chatid");
        Map<String, Object> d = dialogOf(chatId);
        if (d == null) return StubServer.Resp.error(404, NO_CHAT);
        List<Object> out = new ArrayList<Object>();
        for (String m : members(d)) {
            Map<String, Object> u = st.entity("user", m);
            if (u == null) continue;
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("uid", m);
            String nick = (String) memberConfig(chatId, m).get("nickname");
            if (nick.isEmpty()) nick = Store.value(u, "field_nickname");
            row.put("field_ezd_nickname", nick == null ? "" : nick);
            row.put("field_ezd_role", m.equals(owner(d)) ? "1" : isManager(d, m) ? "2" : "0");
            row.put("field_user_avatar", u.get("field_user_avatar"));
            out.add(row);
        }
        return StubServer.Resp.ok(out);
    }

    /** POST ezchat/assign_manager (chatid, uid, role "2" makes a manager, "0" takes it back): owner only. */
    private static StubServer.Resp assignManager(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Map<String, Object> d = dialogOf(r.form.get("chatid"));
        if (d == null) return state(false, NO_CHAT);
        if (!r.uid().equals(owner(d))) return state(false, NOT_OWNER);
        String uid = r.form.get("uid");
        if (uid == null || !members(d).contains(uid)) return state(false, NOT_MEMBER);
        List<String> managers = new ArrayList<String>(Store.values(d, "field_ezd_managers", "target_id"));
        managers.remove(uid);
        if ("2".equals(r.form.get("role"))) managers.add(uid);
        setRefs(d, "field_ezd_managers", managers);
        return state(true, OK);
    }

    /** POST ezchat/update_user_config (chatid, nickname, mute): the caller's own settings; absent ones stay. */
    private static StubServer.Resp userConfig(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        String chatId = r.form.get("chatid");
        Map<String, Object> d = dialogOf(chatId);
        if (d == null) return state(false, NO_CHAT);
        if (!members(d).contains(r.uid())) return state(false, NOT_MEMBER);
        Map<String, Object> c = memberConfig(chatId, r.uid());
        if (r.form.containsKey("nickname")) c.put("nickname", r.form.get("nickname"));
        if (r.form.containsKey("mute")) c.put("mute", r.form.get("mute"));
        return state(true, OK);
    }

    /** POST ezchat/dismiss_group (chatid): owner only; the dialog and its messages go. */
    private static StubServer.Resp dismiss(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        String chatId = r.form.get("chatid");
        Map<String, Object> d = dialogOf(chatId);
        if (d == null) return state(false, NO_CHAT);
        if (!r.uid().equals(owner(d))) return state(false, NOT_OWNER);
        Store st = Store.get();
        st.kind("ezchat_dialog").remove(chatId);
        List<String> gone = new ArrayList<String>();
        for (Map<String, Object> m : st.kind("ezchat_msg").values()) {
            if (chatId.equals(chatOf(m))) gone.add(m.get("id").toString());
        }
        for (String id : gone) st.kind("ezchat_msg").remove(id);
        return state(true, OK);
    }

    /** POST ezchat/transfer_group (chatid, targetuid): owner only; the target must be a member. */
    private static StubServer.Resp transfer(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Map<String, Object> d = dialogOf(r.form.get("chatid"));
        if (d == null) return state(false, NO_CHAT);
        if (!r.uid().equals(owner(d))) return state(false, NOT_OWNER);
        String target = r.form.get("targetuid");
        List<String> members = members(d);
        if (target == null || !members.contains(target)) return state(false, NOT_MEMBER);
        d.put("uid", target);
        setRefs(d, "field_ezd_participators", members);
        List<String> managers = new ArrayList<String>(Store.values(d, "field_ezd_managers", "target_id"));
        managers.remove(target);
        setRefs(d, "field_ezd_managers", managers);
        return state(true, OK);
    }

    /**
     * POST ezchat/update_members, JSON {"type":"0" add / "1" remove, "chatid", "memberids":[uid]}.
     * Adding needs a member, removing others the owner or a manager; anyone may remove
     * themselves (quit), except the owner.
     */
    private static StubServer.Resp updateMembers(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Map<String, Object> body;
        try {
            body = Json.parseObject(r.bodyText());
        } catch (RuntimeException e) {
            return StubServer.Resp.error(406, "Invalid JSON");
        }
        Map<String, Object> d = dialogOf(String.valueOf(body.get("chatid")));
        if (d == null) return state(false, NO_CHAT);
        String uid = r.uid();
        List<String> members = members(d);
        if (!members.contains(uid)) return state(false, NOT_MEMBER);
        List<String> ids = new ArrayList<String>();
        if (body.get("memberids") instanceof List) {
            for (Object o : (List<?>) body.get("memberids")) ids.add(String.valueOf(o));
        }
        Store st = Store.get();
        boolean remove = "1".equals(String.valueOf(body.get("type")));
        if (remove) {
            boolean self = ids.size() == 1 && ids.get(0).equals(uid);
            if (self && uid.equals(owner(d))) return state(false, OWNER_STAYS);
            if (!self && !isManager(d, uid)) return state(false, NOT_MANAGER);
            for (String id : ids) if (!id.equals(owner(d))) members.remove(id);
            List<String> managers = new ArrayList<String>(Store.values(d, "field_ezd_managers", "target_id"));
            managers.removeAll(ids);
            setRefs(d, "field_ezd_managers", managers);
        } else {
            for (String id : ids) {
                if (st.entity("user", id) == null) return state(false, NO_USER);
                if (!members.contains(id)) members.add(id);
            }
        }
        setRefs(d, "field_ezd_participators", members);
        return state(true, OK);
    }

    // ------------------------------------------------------------------ join requests

    /** POST ezchat/apply_join (chatid): a join request, told to the group as a "verify" message. */
    private static StubServer.Resp applyJoin(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Store st = Store.get();
        String chatId = r.form.get("chatid");
        Map<String, Object> d = dialogOf(chatId);
        if (d == null) return state(false, NO_CHAT);
        if (members(d).contains(r.uid())) return state(false, OK);
        Map<String, Object> join = st.newEntity("ezchat_join", "id");
        join.put("uid", r.uid());
        join.put("chatid", chatId);
        join.put("flag", "0");
        Map<String, Object> user = st.entity("user", r.uid());
        Map<String, Object> msg = st.newEntity("ezchat_msg", "id");
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("id", join.get("id"));
        data.put("chatid", chatId);
        data.put("uid", r.uid());
        data.put("name", Store.value(user, "field_nickname"));
        data.put("msgid", msg.get("id"));
        data.put("flagl", "0");
        data.put("text", Store.value(user, "field_nickname") + " \u7533\u8bf7\u52a0\u5165\u7fa4\u804a " + Store.value(d, "title")); // 申请加入群聊
        Map<String, Object> att = new LinkedHashMap<String, Object>();
        att.put("mime", "verify");
        att.put("data", data);
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("attachment", att);
        msg.put("type", "ezchat_msg");
        msg.put("uid", r.uid());
        msg.put("title", "\u6536\u5230\u4e00\u6761\u6d88\u606f"); // 收到一条消息
        msg.put("field_ezd_msg", Store.field("value", Base64.getEncoder().encodeToString(Json.write(body).getBytes(StandardCharsets.UTF_8))));
        msg.put("field_ezd_tempid", Store.field("value", "T" + System.currentTimeMillis()));
        msg.put("field_ezd_replyto", new ArrayList<Object>());
        msg.put("field_ezd_chatid", Store.field("target_id", chatId));
        delivered(msg);
        return state(true, OK);
    }

    /** POST ezchat/agree_refuse (rid, flag "1" agree / "2" refuse): owner or manager of the chat. */
    private static StubServer.Resp agreeRefuse(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Map<String, Object> join = Store.get().entity("ezchat_join", r.form.get("rid"));
        if (join == null) return StubServer.Resp.error(404, "join request not found");
        Map<String, Object> d = dialogOf(String.valueOf(join.get("chatid")));
        if (d == null) return state(false, NO_CHAT);
        if (!isManager(d, r.uid())) return state(false, NOT_MANAGER);
        String flag = r.form.get("flag");
        join.put("flag", flag);
        if ("1".equals(flag)) {
            List<String> members = members(d);
            if (!members.contains(String.valueOf(join.get("uid")))) members.add(String.valueOf(join.get("uid")));
            setRefs(d, "field_ezd_participators", members);
        }
        return state(true, OK);
    }

    // ------------------------------------------------------------------ messages

    static String chatOf(Map<String, Object> msg) {
        List<String> l = Store.values(msg, "field_ezd_chatid", "target_id");
        if (!l.isEmpty()) return l.get(0);
        return Store.value(msg, "field_ezd_chatid");
    }

    /** POST entity_ezchat_msg: stored by the entity layer, then pushed to the chat's other members. */
    private static StubServer.Resp newMessage(StubServer.Req r) {
        String chatId = r.form.get("field_ezd_chatid[und][0][target_id]");
        if (r.uid() != null) {
            Map<String, Object> d = dialogOf(chatId);
            if (d == null) return StubServer.Resp.error(406, NO_CHAT);
            if (!members(d).contains(r.uid())) return StubServer.Resp.error(406, NOT_MEMBER);
        }
        StubServer.Resp resp = EntityRoutes.handle(r);
        if (resp != null && resp.status == 200) {
            Map<String, Object> stored = Json.parseObject(resp.body);
            delivered(Store.get().entity("ezchat_msg", String.valueOf(stored.get("id"))));
        }
        return resp;
    }

    /** A message reached the server: each member of its chat but the author is told on the push socket. */
    static void delivered(Map<String, Object> msg) {
        if (msg == null) return;
        String chatId = chatOf(msg);
        Map<String, Object> d = dialogOf(chatId);
        if (d == null) return;
        for (String m : members(d)) {
            if (!m.equals(String.valueOf(msg.get("uid")))) PushServer.push(m, chatId, msg.get("id").toString());
        }
    }

    static long num(Object o) {
        try {
            return Long.parseLong(String.valueOf(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** POST ezchat/update_push_info (appid, msgid, ...): the last message id this user's app received. */
    private static StubServer.Resp pushInfo(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Map<String, Object> info = pushInfoOf(r.uid());
        String msgId = r.form.get("msgid");
        if (msgId != null && num(msgId) > num(info.get("msgid"))) info.put("msgid", msgId);
        for (String k : new String[]{"appid", "clientid", "devicetoken", "platform", "version"}) {
            if (r.form.get(k) != null) info.put(k, r.form.get(k));
        }
        return state(true, OK);
    }

    static Map<String, Object> pushInfoOf(String uid) {
        Store st = Store.get();
        Map<String, Object> info = st.entity("ezchat_push_info", uid);
        if (info == null) {
            info = new LinkedHashMap<String, Object>();
            info.put("uid", uid);
            info.put("msgid", "0");
            st.kind("ezchat_push_info").put(uid, info);
        }
        return info;
    }

    /**
     * GET ezchat/messages[?chatid=]: the caller's messages (in chats it belongs to) after the last
     * id it reported, oldest first, at most 100, as
     * {id, uid, created, field_ezd_chatid, field_ezd_msg, field_ezd_tempid, field_ezd_replyto}.
     */
    private static StubServer.Resp messages(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Store st = Store.get();
        String only = r.query.get("chatid");
        long after = num(pushInfoOf(r.uid()).get("msgid"));
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> m : st.kind("ezchat_msg").values()) {
            if (out.size() >= MAX_MESSAGES) break;
            if (num(m.get("id")) <= after) continue;
            String chatId = chatOf(m);
            if (only != null && !only.isEmpty() && !only.equals(chatId)) continue;
            Map<String, Object> d = dialogOf(chatId);
            if (d == null || !members(d).contains(r.uid())) continue;
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("id", m.get("id").toString());
            row.put("uid", String.valueOf(m.get("uid")));
            row.put("created", String.valueOf(m.get("created")));
            row.put("field_ezd_chatid", chatId);
            String body = Store.value(m, "field_ezd_msg");
            row.put("field_ezd_msg", body == null ? "" : body);
            String temp = Store.value(m, "field_ezd_tempid");
            row.put("field_ezd_tempid", temp == null ? "" : temp);
            String reply = Store.value(m, "field_ezd_replyto");
            row.put("field_ezd_replyto", reply == null ? new ArrayList<Object>() : reply);
            out.add(row);
        }
        return StubServer.Resp.ok(out);
    }

    /**
     * POST ezchat/update_last_message_id (chatid, name, pic, more fields): the call carries no
     * session, so it records on the chat the name, picture and fields last sent for it.
     */
    private static StubServer.Resp lastMessage(StubServer.Req r) {
        Map<String, Object> d = dialogOf(r.form.get("chatid"));
        if (d == null) return state(false, NO_CHAT);
        Map<String, Object> last = new LinkedHashMap<String, Object>(r.form);
        last.remove("chatid");
        d.put("last_message", last);
        return state(true, OK);
    }
}
