// Stand-in for the app's backend: the session and account calls (the app's AuthApi): SMS codes,
// login by code or password, registration, password reset/change, logout, user read/update,
// blacklist, per-user key/value, version info and file info.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AuthRoutes {

    static final String MSG_BAD_CODE = "\u624b\u673a\u53f7\u6216\u9a8c\u8bc1\u7801\u4e0d\u6b63\u786e";          // 手机号或验证码不正确
    static final String MSG_BAD_PASSWORD = "\u7528\u6237\u540d/\u624b\u673a\u53f7\u6216\u5bc6\u7801\u4e0d\u6b63\u786e"; // 用户名/手机号或密码不正确
    static final String MSG_BAD_INVITE = "\u9080\u8bf7\u7801\u4e0d\u6b63\u786e";                          // 邀请码不正确
    static final String MSG_WRONG_CODE = "\u9a8c\u8bc1\u7801\u4e0d\u6b63\u786e";                          // 验证码不正确
    static final String MSG_REGISTERED = "\u8be5\u624b\u673a\u53f7\u5df2\u6ce8\u518c";                    // 该手机号已注册
    static final String MSG_NO_USER = "\u8be5\u624b\u673a\u53f7\u672a\u6ce8\u518c";                       // 该手机号未注册
    static final String MSG_BAD_MOBILE = "\u624b\u673a\u53f7\u7801\u683c\u5f0f\u4e0d\u6b63\u786e";        // 手机号码格式不正确
    static final String MSG_BAD_PASS_LEN = "\u5bc6\u7801\u957f\u5ea6\u5e94\u4e3a6\u523018\u4f4d";          // 密码长度应为6到18位
    static final String MSG_CURRENT_PASS = "\u5f53\u524d\u5bc6\u7801\u4e0d\u6b63\u786e";                  // 当前密码不正确

    private AuthRoutes() {
    }

    static StubServer.Resp handle(StubServer.Req r) {
        String p = r.path;
        String m = r.method;
        if (p.startsWith("/mobile/") && "POST".equals(m)) {
            String op = p.substring("/mobile/".length());
            switch (op) {
                case "send_sms_code": return sendSmsCode(r);
                case "verify_sms_code": return verifySmsCode(r);
                case "verify_smscode_and_invitecode": return verifyCodeAndInvite(r);
                case "register_flag": return registerFlag(r);
                case "register_login": return registerLogin(r);
                case "login": return login(r);
                case "register": return register(r);
                case "reset_password": return resetPassword(r);
                case "start_connect": return startConnect(r);
                case "logout": return logout(r);
                case "modify_pass": return modifyPass(r);
                case "getcustomkv": return getCustomKv(r);
                case "putcustomkv": return putCustomKv(r);
                case "wechat_register_login":
                case "weibo_register_login":
                    return thirdPartyLogin(r, op.startsWith("wechat") ? "unionid" : "weiboid");
                default: return null;
            }
        }
        if (p.equals("/user/token") && "POST".equals(m)) return token(r);
        if (p.equals("/get_version_info") && r.isGet()) return versionInfo(r);
        if (p.equals("/defriend_list") && r.isGet()) return defriendList(r);
        if (p.equals("/userfollow/friend") && "POST".equals(m)) return follow(r, false);
        if (p.equals("/userfollow/defriend") && "POST".equals(m)) return follow(r, true);
        if (r.seg.length == 2 && r.seg[0].equals("ezfile") && r.isGet()) return fileInfo(r);
        if (r.seg.length == 2 && (r.seg[0].equals("user") || r.seg[0].equals("entity_user"))) {
            if (r.isGet()) return getUser(r, r.seg[1]);
            if ("PUT".equals(m)) return putUser(r, r.seg[1]);
        }
        return null;
    }

    // ------------------------------------------------------------------ session helpers

    /** 403 with a fresh anonymous session cookie, as the backend answers a call that needs a login. */
    static StubServer.Resp denied(StubServer.Req r) {
        Store.Session s = Store.get().newSession(null);
        return StubServer.Resp.error(403, "Access denied for user anonymous").cookie(s);
    }

    /** Null when the request has a logged-in session (and, for writes, the session's CSRF token). */
    static StubServer.Resp requireUser(StubServer.Req r) {
        if (r.session == null || r.session.uid == null || Store.get().entity("user", r.session.uid) == null) {
            return denied(r);
        }
        if (!r.isGet() && (r.csrf == null || !r.csrf.equals(r.session.token))) {
            return StubServer.Resp.error(401, "CSRF validation failed");
        }
        return null;
    }

    /** The reply of every login: {sessid, session_name, token, user} plus the session cookie. */
    static StubServer.Resp loginReply(Map<String, Object> user) {
        Store st = Store.get();
        Store.Session s = st.newSession(user.get("uid").toString());
        user.put("login", Store.now());
        user.put("access", Store.now());
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("sessid", s.sessid);
        out.put("session_name", Store.SESSION_NAME);
        out.put("token", s.token);
        out.put("user", user);
        return StubServer.Resp.ok(out).cookie(s);
    }

    static boolean validMobile(String m) {
        return m != null && m.matches("\\d{11}");
    }

    static boolean validPassword(String p) {
        return p != null && p.length() >= 6 && p.getBytes(java.nio.charset.StandardCharsets.UTF_8).length <= 18;
    }

    static Map<String, Object> result(String v) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("result", v);
        return out;
    }

    // ------------------------------------------------------------------ SMS and registration

    private static StubServer.Resp sendSmsCode(StubServer.Req r) {
        Store st = Store.get();
        String mobile = r.form.get("mobile");
        if (!validMobile(mobile)) return StubServer.Resp.error(406, MSG_BAD_MOBILE);
        int type = 0;
        try {
            type = Integer.parseInt(r.form.containsKey("type") ? r.form.get("type") : "0");
        } catch (NumberFormatException e) {
            return StubServer.Resp.error(406, "type");
        }
        if (type == 1 && st.userByMobile(mobile) != null && st.passwords.containsKey(st.userByMobile(mobile).get("uid").toString())) {
            return StubServer.Resp.error(406, MSG_REGISTERED);
        }
        st.sendCode(mobile, type);
        // the code request starts (or keeps) the session the next call carries
        Store.Session s = r.session != null ? r.session : st.newSession(null);
        Map<String, Object> out = result("true");
        out.put("mobile", mobile);
        return StubServer.Resp.ok(out).cookie(s);
    }

    private static StubServer.Resp verifySmsCode(StubServer.Req r) {
        if (!Store.get().checkCode(r.form.get("mobile"), r.form.get("smscode"))) {
            return StubServer.Resp.error(401, MSG_WRONG_CODE);
        }
        return StubServer.Resp.ok(result("true"));
    }

    /** An invite code names an existing user: its mobile number or its uid. */
    static Map<String, Object> inviter(String code) {
        Store st = Store.get();
        Map<String, Object> u = st.userByMobile(code);
        if (u == null) u = st.entity("user", code);
        return u;
    }

    private static StubServer.Resp verifyCodeAndInvite(StubServer.Req r) {
        if (!Store.get().checkCode(r.form.get("mobile"), r.form.get("smscode"))) {
            return StubServer.Resp.error(401, MSG_WRONG_CODE);
        }
        String invite = r.form.get("invitecode");
        if (invite != null && !invite.isEmpty() && inviter(invite) == null) {
            return StubServer.Resp.error(401, MSG_BAD_INVITE);
        }
        return StubServer.Resp.ok(result("true"));
    }

    private static StubServer.Resp registerFlag(StubServer.Req r) {
        Map<String, Object> u = Store.get().userByMobile(r.form.get("mobile"));
        return StubServer.Resp.ok(result(u != null ? "1" : "0"));
    }

    private static StubServer.Resp register(StubServer.Req r) {
        Store st = Store.get();
        String mobile = r.form.get("mobile");
        String password = r.form.get("password");
        if (!validMobile(mobile)) return StubServer.Resp.error(406, MSG_BAD_MOBILE);
        if (!st.checkCode(mobile, r.form.get("smscode"))) return StubServer.Resp.error(401, MSG_WRONG_CODE);
        if (!validPassword(password)) return StubServer.Resp.error(406, MSG_BAD_PASS_LEN);
        String invite = r.form.get("invitecode");
        if (invite != null && !invite.isEmpty() && inviter(invite) == null) {
            return StubServer.Resp.error(401, MSG_BAD_INVITE);
        }
        Map<String, Object> u = st.userByMobile(mobile);
        if (u != null && st.passwords.containsKey(u.get("uid").toString())) return StubServer.Resp.error(406, MSG_REGISTERED);
        if (u == null) {
            u = st.createUser(mobile, password, r.form.get("nickname"), null);
        } else {
            // registered earlier by an SMS login without a password: completes the account
            st.passwords.put(u.get("uid").toString(), password);
            u.put("field_set_pass_flag", Store.field("value", "1"));
            String nick = r.form.get("nickname");
            if (nick != null && !nick.isEmpty()) u.put("field_nickname", Store.field("value", nick));
        }
        if (invite != null && !invite.isEmpty()) u.put("field_invite_uid", Store.field("target_id", inviter(invite).get("uid").toString()));
        st.consumeCode(mobile);
        return StubServer.Resp.ok(st.publicUser(u));
    }

    private static StubServer.Resp resetPassword(StubServer.Req r) {
        Store st = Store.get();
        String mobile = r.form.get("mobile");
        if (!st.checkCode(mobile, r.form.get("smscode"))) return StubServer.Resp.error(401, MSG_WRONG_CODE);
        Map<String, Object> u = st.userByMobile(mobile);
        if (u == null) return StubServer.Resp.error(404, MSG_NO_USER);
        String password = r.form.get("password");
        if (!validPassword(password)) return StubServer.Resp.error(406, MSG_BAD_PASS_LEN);
        st.passwords.put(u.get("uid").toString(), password);
        u.put("field_set_pass_flag", Store.field("value", "1"));
        st.consumeCode(mobile);
        return StubServer.Resp.ok(result("true"));
    }

    // ------------------------------------------------------------------ login / logout

    /**
     * register_login: raw JSON {appid, mobile, smscode, invitecode?, macaddr, forceflag, session_data}.
     * smscode is either the code last sent to the phone (logs in, registering the number if new)
     * or the account's password.
     */
    @SuppressWarnings("unchecked")
    private static StubServer.Resp registerLogin(StubServer.Req r) {
        Store st = Store.get();
        Map<String, Object> in = Json.parseObject(r.bodyText());
        String mobile = in.get("mobile") == null ? null : in.get("mobile").toString();
        String secret = in.get("smscode") == null ? null : in.get("smscode").toString();
        String invite = in.get("invitecode") == null ? null : in.get("invitecode").toString();
        Map<String, Object> u = st.userByMobile(mobile);
        if (mobile != null && st.checkCode(mobile, secret)) {
            if (u == null) {
                if (invite != null && !invite.isEmpty() && inviter(invite) == null) {
                    return StubServer.Resp.error(401, MSG_BAD_INVITE);
                }
                u = st.createUser(mobile, null, null, in.get("macaddr") == null ? null : in.get("macaddr").toString());
                if (invite != null && !invite.isEmpty()) {
                    u.put("field_invite_uid", Store.field("target_id", inviter(invite).get("uid").toString()));
                }
            }
            st.consumeCode(mobile);
            return loginReply(u);
        }
        if (u != null && secret != null && secret.equals(st.passwords.get(u.get("uid").toString()))) {
            return loginReply(u);
        }
        boolean codePending = mobile != null && st.sms.containsKey(mobile);
        if (u != null && st.passwords.containsKey(u.get("uid").toString()) && !codePending) {
            return StubServer.Resp.error(401, MSG_BAD_PASSWORD);
        }
        return StubServer.Resp.error(401, MSG_BAD_CODE);
    }

    private static StubServer.Resp login(StubServer.Req r) {
        Store st = Store.get();
        Map<String, Object> u = st.userByMobile(r.form.get("mobile"));
        if (u == null) {
            for (Map<String, Object> x : st.kind("user").values()) {
                if (String.valueOf(x.get("name")).equals(r.form.get("mobile"))) u = x;
            }
        }
        String pw = r.form.get("password");
        if (u == null || pw == null || !pw.equals(st.passwords.get(u.get("uid").toString()))) {
            return StubServer.Resp.error(401, MSG_BAD_PASSWORD);
        }
        return loginReply(u);
    }

    /** Third-party sign-in: the account bound to the given id, created on first use. */
    private static StubServer.Resp thirdPartyLogin(StubServer.Req r, String idKey) {
        Store st = Store.get();
        Map<String, Object> in = Json.parseObject(r.bodyText());
        Object id = in.get(idKey);
        if (id == null || id.toString().isEmpty()) return StubServer.Resp.error(406, idKey);
        String field = "unionid".equals(idKey) ? "field_user_unionid" : "field_user_weiboid";
        for (Map<String, Object> u : st.kind("user").values()) {
            if (id.toString().equals(Store.value(u, field))) return loginReply(u);
        }
        Object nick = in.get("nickname");
        Map<String, Object> u = st.createUser(null, null, nick == null ? null : nick.toString(),
                in.get("macaddr") == null ? null : in.get("macaddr").toString());
        u.put(field, Store.field("value", id.toString()));
        return loginReply(u);
    }

    /**
     * start_connect: the device's anonymous account (one per macaddr), or the current session's
     * user when the request already carries a logged-in session.
     */
    private static StubServer.Resp startConnect(StubServer.Req r) {
        Store st = Store.get();
        if (r.session != null && r.session.uid != null && st.entity("user", r.session.uid) != null) {
            Map<String, Object> u = st.entity("user", r.session.uid);
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            out.put("sessid", r.session.sessid);
            out.put("session_name", Store.SESSION_NAME);
            out.put("token", r.session.token);
            out.put("user", u);
            return StubServer.Resp.ok(out).cookie(r.session);
        }
        String mac = r.form.get("macaddr");
        Map<String, Object> anon = null;
        if (mac != null && !mac.isEmpty()) {
            for (Map<String, Object> u : st.kind("user").values()) {
                if (mac.equals(Store.value(u, "field_macaddr")) && Store.value(u, "field_mobile") == null) anon = u;
            }
        }
        if (anon == null) anon = st.createUser(null, null, null, mac);
        return loginReply(anon);
    }

    private static StubServer.Resp logout(StubServer.Req r) {
        if (r.session == null) return StubServer.Resp.error(406, "User is not logged in.");
        Store.get().sessions.remove(r.session.sessid);
        List<Object> out = new ArrayList<Object>();
        out.add(Boolean.TRUE);
        return StubServer.Resp.ok(out);
    }

    private static StubServer.Resp token(StubServer.Req r) {
        Store.Session s = r.session != null ? r.session : Store.get().newSession(null);
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("token", s.token);
        StubServer.Resp resp = StubServer.Resp.ok(out);
        if (r.session == null) resp.cookie(s);
        return resp;
    }

    /** modify_pass: type "1" needs the code sent to the user's phone; type "0" sets the first password. */
    private static StubServer.Resp modifyPass(StubServer.Req r) {
        StubServer.Resp deny = requireUser(r);
        if (deny != null) return deny;
        Store st = Store.get();
        Map<String, Object> u = st.entity("user", r.uid());
        String type = r.form.get("type");
        String pw = r.form.get("newpass");
        if (!validPassword(pw)) return StubServer.Resp.error(406, MSG_BAD_PASS_LEN);
        String mobile = Store.value(u, "field_mobile");
        if ("1".equals(type)) {
            if (!st.checkCode(mobile, r.form.get("code"))) return StubServer.Resp.error(401, MSG_WRONG_CODE);
            st.consumeCode(mobile);
        } else if ("0".equals(type)) {
            if (!"0".equals(Store.value(u, "field_set_pass_flag"))) return StubServer.Resp.error(406, MSG_CURRENT_PASS);
        } else {
            return StubServer.Resp.error(406, "type");
        }
        st.passwords.put(r.uid(), pw);
        u.put("field_set_pass_flag", Store.field("value", "1"));
        return StubServer.Resp.ok(result("true"));
    }

    // ------------------------------------------------------------------ users

    private static StubServer.Resp getUser(StubServer.Req r, String uid) {
        StubServer.Resp deny = requireUser(r);
        if (deny != null) return deny;
        Store st = Store.get();
        Map<String, Object> u = st.entity("user", uid);
        if (u == null) return StubServer.Resp.error(404, "User " + uid + " not found");
        return StubServer.Resp.ok(uid.equals(r.uid()) ? u : st.publicUser(u));
    }

    /** PUT /user/{uid}: own account only; pass and mail need current_pass when a password is set. */
    private static StubServer.Resp putUser(StubServer.Req r, String uid) {
        StubServer.Resp deny = requireUser(r);
        if (deny != null) return deny;
        Store st = Store.get();
        Map<String, Object> u = st.entity("user", uid);
        if (u == null) return StubServer.Resp.error(404, "User " + uid + " not found");
        if (!uid.equals(r.uid())) return StubServer.Resp.error(403, "Access denied for user " + r.uid());
        Map<String, String> form = new LinkedHashMap<String, String>(r.form);
        String current = form.remove("current_pass");
        String pass = form.remove("pass");
        boolean needsCurrent = pass != null || form.containsKey("mail");
        String stored = st.passwords.get(uid);
        if (needsCurrent && stored != null && !stored.equals(current)) {
            return StubServer.Resp.error(406, MSG_CURRENT_PASS);
        }
        if (pass != null) {
            if (!validPassword(pass)) return StubServer.Resp.error(406, MSG_BAD_PASS_LEN);
            st.passwords.put(uid, pass);
            u.put("field_set_pass_flag", Store.field("value", "1"));
        }
        form.remove("uid");
        form.remove("secretkey");
        form.remove("roles");
        form.remove("pids");
        st.applyForm(u, form, "uid");
        return StubServer.Resp.ok(u);
    }

    // ------------------------------------------------------------------ blacklist, kv, version, files

    private static StubServer.Resp follow(StubServer.Req r, boolean block) {
        StubServer.Resp deny = requireUser(r);
        if (deny != null) return deny;
        Store st = Store.get();
        String other = r.form.get("uidee");
        if (other == null || st.entity("user", other) == null) return StubServer.Resp.error(404, "User " + other + " not found");
        List<String> l = st.blacklist.get(r.uid());
        if (l == null) {
            l = new ArrayList<String>();
            st.blacklist.put(r.uid(), l);
        }
        l.remove(other);
        if (block) l.add(other);
        return StubServer.Resp.ok(result("true"));
    }

    /** The caller's blacklist as rows {uid, username, field_nickname, field_user_avatar}. */
    static StubServer.Resp defriendList(StubServer.Req r) {
        StubServer.Resp deny = requireUser(r);
        if (deny != null) return deny;
        Store st = Store.get();
        List<Object> out = new ArrayList<Object>();
        List<String> l = st.blacklist.get(r.uid());
        if (l != null) {
            for (String uid : l) {
                Map<String, Object> u = st.entity("user", uid);
                if (u == null) continue;
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                Map<String, Object> flat = st.flat(u);
                row.put("uid", uid);
                row.put("username", u.get("name"));
                row.put("field_nickname", flat.get("field_nickname"));
                row.put("field_user_avatar", flat.get("field_user_avatar"));
                out.add(row);
            }
        }
        return StubServer.Resp.ok(out);
    }

    private static StubServer.Resp getCustomKv(StubServer.Req r) {
        StubServer.Resp deny = requireUser(r);
        if (deny != null) return deny;
        Map<String, String> kv = Store.get().customKv.get(r.uid());
        String v = kv == null ? null : kv.get(r.form.get("key"));
        if (v == null) return StubServer.Resp.error(404, "No value for " + r.form.get("key"));
        StubServer.Resp resp = new StubServer.Resp();
        resp.status = 200;
        resp.body = v;
        resp.type = "text/plain; charset=utf-8";
        return resp;
    }

    private static StubServer.Resp putCustomKv(StubServer.Req r) {
        StubServer.Resp deny = requireUser(r);
        if (deny != null) return deny;
        Store st = Store.get();
        Map<String, String> kv = st.customKv.get(r.uid());
        if (kv == null) {
            kv = new LinkedHashMap<String, String>();
            st.customKv.put(r.uid(), kv);
        }
        kv.put(r.form.get("key"), r.form.get("value"));
        return StubServer.Resp.ok(result("true"));
    }

    /** The release records (nodes of type app_version), newest first, as flat rows. */
    private static StubServer.Resp versionInfo(StubServer.Req r) {
        Store st = Store.get();
        List<Object> out = new ArrayList<Object>();
        List<Map<String, Object>> nodes = new ArrayList<Map<String, Object>>(st.kind("node").values());
        for (int i = nodes.size() - 1; i >= 0; i--) {
            if ("app_version".equals(nodes.get(i).get("type"))) out.add(st.flat(nodes.get(i)));
        }
        return StubServer.Resp.ok(out);
    }

    private static StubServer.Resp fileInfo(StubServer.Req r) {
        Store.StoredFile f = Store.get().files.get(r.seg[1]);
        if (f == null) return StubServer.Resp.error(404, "File " + r.seg[1] + " not found");
        return StubServer.Resp.ok(EntityRoutes.fileEntity(f));
    }
}
