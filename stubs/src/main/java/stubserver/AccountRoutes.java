// Stand-in for the app's backend: the calls of account jobs not in AuthRoutes: phone/WeChat/Weibo binding (BindApi) and the invite code (EzContactsHelper).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

final class AccountRoutes {

    static final String MSG_MOBILE_USED = "\u8be5\u624b\u673a\u53f7\u5df2\u4f7f\u7528";                        // 该手机号已使用
    static final String MSG_WEIBO_TAKEN = "\u8be5\u5fae\u535a\u53f7\u5df2\u7ed1\u5b9a\u5230\u5176\u4ed6drupal\u8d26\u53f7"; // 该微博号已绑定到其他drupal账号
    static final String MSG_WECHAT_TAKEN = "\u8be5\u5fae\u4fe1\u53f7\u5df2\u7ed1\u5b9a\u5230\u5176\u4ed6drupal\u8d26\u53f7"; // 该微信号已绑定到其他drupal账号
    static final String MSG_LAST_LOGIN = "\u8be5\u8d26\u53f7\u672a\u7ed1\u5b9a\u5fae\u4fe1\u548c\u5fae\u535a\uff0c\u6545\u65e0\u6cd5\u89e3\u7ed1\u624b\u673a\u53f7"; // 该账号未绑定微信和微博，故无法解绑手机号
    static final String MSG_NOT_BOUND = "\u672a\u7ed1\u5b9a";                                                    // 未绑定

    /** The fields a WeChat binding keeps in the user's "wechat" object (WeChatModel's names). */
    static final String[] WECHAT_KEYS = {"unionid", "nickname", "sex", "province", "city", "country", "headimgurl"};

    private AccountRoutes() {
    }

    /** The reply to a call of this part, or null when the call is not one of its own. */
    static StubServer.Resp handle(StubServer.Req r) {
        if (r.path.equals("/mobile/invite_code") && r.isGet()) return inviteCode(r);
        if (r.path.equals("/dev/viewapi/getmyinvitelist") && r.isGet()) return inviteList(r);
        if (!"POST".equals(r.method) || !r.path.startsWith("/mobile/")) return null;
        switch (r.path.substring("/mobile/".length())) {
            case "mobile_binding": return mobileBinding(r);
            case "unbinding": return unbinding(r);
            case "wechat_binding": return wechatBinding(r);
            case "weibo_binding": return weiboBinding(r);
            case "wechat_register_binding": return wechatRegisterBinding(r);
            default: return null;
        }
    }

    /** getmyinvitelist: the users who registered with the caller's invite code, newest first, 10 a page. */
    private static StubServer.Resp inviteList(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        java.util.List<Object> rows = new java.util.ArrayList<Object>();
        for (Map<String, Object> u : EntityRoutes.newestFirst(Store.get().kind("user").values())) {
            if (Store.values(u, "field_invite_uid", "target_id").contains(r.uid())) rows.add(EntityRoutes.row(u));
        }
        return StubServer.Resp.ok(EntityRoutes.page(rows, r.query, 10));
    }

    /**
     * invite_code: the caller's invite code, as plain text. An invite code names its user (see
     * verify_smscode_and_invitecode): the mobile number, or the uid of an account without one.
     */
    private static StubServer.Resp inviteCode(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        String mobile = Store.value(Store.get().entity("user", r.uid()), "field_mobile");
        StubServer.Resp resp = new StubServer.Resp();
        resp.status = 200;
        resp.body = mobile != null ? mobile : r.uid();
        resp.type = "text/plain; charset=utf-8";
        return resp;
    }

    /** The other user holding a value in a field, or null. */
    private static Map<String, Object> holder(String field, String value, String exceptUid) {
        for (Map<String, Object> u : Store.get().kind("user").values()) {
            if (value.equals(Store.value(u, field)) && !u.get("uid").toString().equals(exceptUid)) return u;
        }
        return null;
    }

    /** mobile_binding (mobile, smscode): the live code for that number binds it to the caller. */
    private static StubServer.Resp mobileBinding(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Store st = Store.get();
        String mobile = r.form.get("mobile");
        if (!AuthRoutes.validMobile(mobile) || !st.checkCode(mobile, r.form.get("smscode"))) {
            return StubServer.Resp.error(401, AuthRoutes.MSG_BAD_CODE);
        }
        if (holder("field_mobile", mobile, r.uid()) != null) return StubServer.Resp.error(401, MSG_MOBILE_USED);
        st.consumeCode(mobile);
        Map<String, Object> u = st.entity("user", r.uid());
        u.put("field_mobile", Store.field("value", mobile));
        return StubServer.Resp.ok(AuthRoutes.result("true"));
    }

    /** unbinding (type): "1" the phone (only while WeChat or Weibo is bound), "2" WeChat, "3" Weibo. */
    private static StubServer.Resp unbinding(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Map<String, Object> u = Store.get().entity("user", r.uid());
        String type = r.form.get("type");
        String key = "1".equals(type) ? "field_mobile" : "2".equals(type) ? "wechat" : "3".equals(type) ? "field_user_weiboid" : null;
        if (key == null) return StubServer.Resp.error(406, "type");
        if (!bound(u, key)) return StubServer.Resp.error(406, MSG_NOT_BOUND);
        if ("1".equals(type) && !bound(u, "wechat") && !bound(u, "field_user_weiboid")) {
            return StubServer.Resp.error(401, MSG_LAST_LOGIN);
        }
        if ("2".equals(type)) {
            u.remove("wechat");
            u.remove("field_user_unionid");
        } else {
            u.put(key, new ArrayList<Object>()); // an empty Drupal field, as a new account has
        }
        return StubServer.Resp.ok(AuthRoutes.result("true"));
    }

    private static boolean bound(Map<String, Object> u, String key) {
        return "wechat".equals(key) ? u.get(key) instanceof Map : Store.value(u, key) != null;
    }

    /** Binds a WeChat profile (unionid and its details) to a user. */
    private static void bindWechat(Map<String, Object> u, Map<String, String> form) {
        Map<String, Object> wechat = new LinkedHashMap<String, Object>();
        for (String k : WECHAT_KEYS) wechat.put(k, form.get(k) == null ? "" : form.get(k));
        u.put("wechat", wechat);
        u.put("field_user_unionid", Store.field("value", form.get("unionid")));
    }

    private static StubServer.Resp wechatBinding(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        String unionid = r.form.get("unionid");
        if (unionid == null || unionid.isEmpty()) return StubServer.Resp.error(406, "unionid");
        if (holder("field_user_unionid", unionid, r.uid()) != null) return StubServer.Resp.error(401, MSG_WECHAT_TAKEN);
        bindWechat(Store.get().entity("user", r.uid()), r.form);
        return StubServer.Resp.ok(AuthRoutes.result("true"));
    }

    private static StubServer.Resp weiboBinding(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        String weiboid = r.form.get("weiboid");
        if (weiboid == null || weiboid.isEmpty()) return StubServer.Resp.error(406, "weiboid");
        if (holder("field_user_weiboid", weiboid, r.uid()) != null) return StubServer.Resp.error(401, MSG_WEIBO_TAKEN);
        Store.get().entity("user", r.uid()).put("field_user_weiboid", Store.field("value", weiboid));
        return StubServer.Resp.ok(AuthRoutes.result("true"));
    }

    /**
     * wechat_register_binding (WeChat profile, mobile, smscode, password): the code proves the
     * number; the number's account (created if none) gets the password and the WeChat binding,
     * and is logged in.
     */
    private static StubServer.Resp wechatRegisterBinding(StubServer.Req r) {
        Store st = Store.get();
        String mobile = r.form.get("mobile");
        String unionid = r.form.get("unionid");
        String password = r.form.get("password");
        if (unionid == null || unionid.isEmpty()) return StubServer.Resp.error(406, "unionid");
        if (!AuthRoutes.validMobile(mobile) || !st.checkCode(mobile, r.form.get("smscode"))) {
            return StubServer.Resp.error(401, AuthRoutes.MSG_BAD_CODE);
        }
        if (!AuthRoutes.validPassword(password)) return StubServer.Resp.error(406, AuthRoutes.MSG_BAD_PASS_LEN);
        Map<String, Object> u = holder("field_mobile", mobile, null);
        if (holder("field_user_unionid", unionid, u == null ? null : u.get("uid").toString()) != null) {
            return StubServer.Resp.error(401, MSG_WECHAT_TAKEN);
        }
        st.consumeCode(mobile);
        if (u == null) u = st.createUser(mobile, null, r.form.get("nickname"), null);
        st.passwords.put(u.get("uid").toString(), password);
        u.put("field_set_pass_flag", Store.field("value", "1"));
        bindWechat(u, r.form);
        return AuthRoutes.loginReply(u);
    }
}
