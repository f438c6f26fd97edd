// Stand-in for the app's backend: withdrawals and bank cards, and the carrier and social-security checks of the data-collection service.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class WalletAndCheckRoutes {

    private WalletAndCheckRoutes() {
    }

    /** The reply to a call of this part, or null when the call is not one of its own. */
    static StubServer.Resp handle(StubServer.Req r) {
        String p = r.path;
        if (r.isGet()) {
            if (p.equals("/get_forward_list")) return withdrawals(r);
            if (p.equals("/get_bank_list")) return bankCards(r);
            if (p.startsWith("/sblogin/")) return socialLoginTypes(r.seg(1));
            if (p.startsWith("/mohe/")) return collectionResult(r, r.seg(1));
            return null;
        }
        if (!"POST".equals(r.method)) return null;
        switch (p) {
            case "/yytask": return openTask(r, CARRIER, r.form.get("real_name"), r.form.get("identity_code"));
            case "/yyyzmfrist": return carrierLogin(r);
            case "/yycheckyzm": return resend(r, CARRIER);
            case "/yyyzmsec": return verify(r, CARRIER);
            case "/sbcity": return socialDistricts();
            case "/sbtask": return socialTask(r);
            case "/sbyzmfrist": return socialLogin(r);
            case "/sbcheckyzm": return resend(r, SOCIAL);
            case "/sbyzmsec": return verify(r, SOCIAL);
            default:
                return null;
        }
    }

    static Map<String, Object> codeMessage(int code, String message) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("code", code);
        out.put("message", message);
        return out;
    }

    // ------------------------------------------------------------------ withdrawals

    /** get_forward_list: the caller's withdrawal requests (fz_withdraw_info), newest first. */
    private static StubServer.Resp withdrawals(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        List<Object> rows = new ArrayList<Object>();
        for (Map<String, Object> e : EntityRoutes.newestFirst(Store.get().kind("fz_withdraw_info").values())) {
            if (String.valueOf(e.get("uid")).equals(r.uid())) rows.add(EntityRoutes.row(e));
        }
        return StubServer.Resp.ok(EntityRoutes.page(rows, r.query, EntityRoutes.PAGE_SIZE));
    }

    /**
     * get_bank_list: the list controller's card rows, each with the cell action that hands the card
     * back to the screen that asked for one (the withdrawal request picks its card so).
     */
    @SuppressWarnings("unchecked")
    private static StubServer.Resp bankCards(StubServer.Req r) {
        StubServer.Resp list = EntityRoutes.namedList(r, "get_bank_list");
        if (list.status != 200) return list;
        List<Object> rows = (List<Object>) Json.parse(list.body);
        for (Object row : rows) {
            Map<String, Object> pick = new LinkedHashMap<String, Object>();
            pick.put("targetClass", "setResult");
            ((Map<String, Object>) row).put("ezAction", pick);
        }
        return StubServer.Resp.ok(rows);
    }

    // ------------------------------------------------------------------ carrier check (data-collection task)

    /** A collection task: its owner, the phone it checks and the code "sent" to that phone. */
    private static Map<String, Object> task(String kind, String taskId) {
        return taskId == null ? null : Store.get().entity(kind, taskId);
    }

    /** Sends (logs and keeps, as the SMS login does) a new 6-digit code to the task's phone. */
    private static void sendCode(Map<String, Object> t) {
        Store st = Store.get();
        Store.SmsCode c = new Store.SmsCode();
        c.mobile = AppRoutes.str(t, "field_task_mobile");
        c.code = String.valueOf(100000 + (int) (Math.random() * 900000));
        c.type = 9;
        c.time = System.currentTimeMillis();
        st.sms.put(c.mobile, c);
        AppRoutes.set(t, "field_task_code", c.code);
        StubServer.log("SMS code for " + c.mobile + " (check task " + t.get("id") + "): " + c.code);
    }

    static final String CARRIER = "carrier_task";
    static final String SOCIAL = "social_task";

    /** yytask / sbtask: opens a collection task for a name and ID card, {code:0, task_id}. */
    private static StubServer.Resp openTask(StubServer.Req r, String kind, String name, String id) {
        if (name == null || name.trim().isEmpty()) return StubServer.Resp.ok(codeMessage(2, "\u59d3\u540d\u4e0d\u80fd\u4e3a\u7a7a")); // 姓名不能为空
        if (id == null || !id.matches("\\d{17}[\\dXx]")) return StubServer.Resp.ok(codeMessage(2, "\u8eab\u4efd\u8bc1\u53f7\u4e0d\u6b63\u786e")); // 身份证号不正确
        Store st = Store.get();
        Map<String, Object> t = st.newEntity(kind, "id");
        t.put("type", kind);
        t.put("uid", r.uid() == null ? "0" : r.uid());
        t.put("title", name);
        AppRoutes.set(t, "field_task_name", name);
        AppRoutes.set(t, "field_task_identity", id);
        AppRoutes.set(t, "field_task_state", "0");
        Map<String, Object> out = codeMessage(0, "ok");
        out.put("task_id", t.get("id").toString());
        return StubServer.Resp.ok(out);
    }

    /** yyyzmfrist(task_id, user_name = the phone, user_pass): logs in to the carrier, a code goes to the phone: 105. */
    private static StubServer.Resp carrierLogin(StubServer.Req r) {
        Map<String, Object> t = task(CARRIER, r.form.get("task_id"));
        if (t == null) return StubServer.Resp.ok(codeMessage(2, "\u4efb\u52a1\u4e0d\u5b58\u5728")); // 任务不存在
        String mobile = r.form.get("user_name");
        if (!AuthRoutes.validMobile(mobile)) return StubServer.Resp.ok(codeMessage(2, "\u624b\u673a\u53f7\u7801\u4e0d\u6b63\u786e")); // 手机号码不正确
        String pass = r.form.get("user_pass");
        if (pass == null || pass.isEmpty()) return StubServer.Resp.ok(codeMessage(2, "\u670d\u52a1\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a")); // 服务密码不能为空
        AppRoutes.set(t, "field_task_mobile", mobile);
        AppRoutes.set(t, "field_task_state", "1");
        sendCode(t);
        return StubServer.Resp.ok(codeStage(105, "\u8bf7\u8f93\u5165\u77ed\u4fe1\u9a8c\u8bc1\u7801")); // 请输入短信验证码
    }

    private static Map<String, Object> codeStage(int code, String message) {
        Map<String, Object> out = codeMessage(code, message);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("next_stage", "1");
        data.put("auth_code", "");
        out.put("data", data);
        return out;
    }

    /** yycheckyzm / sbcheckyzm(task_id): sends a new code to the task's phone, 105. */
    private static StubServer.Resp resend(StubServer.Req r, String kind) {
        Map<String, Object> t = task(kind, r.form.get("task_id"));
        if (t == null || !"1".equals(AppRoutes.str(t, "field_task_state"))) return StubServer.Resp.ok(codeMessage(2, "\u4efb\u52a1\u4e0d\u5b58\u5728"));
        sendCode(t);
        return StubServer.Resp.ok(codeStage(105, "\u8bf7\u8f93\u5165\u77ed\u4fe1\u9a8c\u8bc1\u7801"));
    }

    /** yyyzmsec / sbyzmsec(task_id, sms_code, auth_code, task_stage): the code last sent ends the task, 137. */
    private static StubServer.Resp verify(StubServer.Req r, String kind) {
        Map<String, Object> t = task(kind, r.form.get("task_id"));
        if (t == null || !"1".equals(AppRoutes.str(t, "field_task_state"))) return StubServer.Resp.ok(codeMessage(2, "\u4efb\u52a1\u4e0d\u5b58\u5728"));
        String code = r.form.get("sms_code");
        if (code == null || !code.equals(AppRoutes.str(t, "field_task_code"))) return StubServer.Resp.ok(codeMessage(2, "\u9a8c\u8bc1\u7801\u4e0d\u6b63\u786e")); // 验证码不正确
        AppRoutes.set(t, "field_task_state", "2");
        AppRoutes.set(t, "field_task_code", "");
        return StubServer.Resp.ok(codeMessage(137, "\u4efb\u52a1\u5df2\u63d0\u4ea4\u6210\u529f")); // 任务已提交成功
    }

    // ------------------------------------------------------------------ social-security check (same collection service)

    /** The districts the collection service serves, each with its login channels: {name, code, channel attr, channel code}. */
    static final String[][] DISTRICTS = {
            {"\u5317\u4eac", "110100", "\u5317\u4eac\u5e02\u793e\u4fdd", "sb_beijing"}, // 北京 北京市社保
            {"\u4e0a\u6d77", "310100", "\u4e0a\u6d77\u5e02\u793e\u4fdd", "sb_shanghai"}, // 上海 上海市社保
            {"\u5e7f\u5dde", "440100", "\u5e7f\u5dde\u5e02\u793e\u4fdd", "sb_guangzhou"}, // 广州 广州市社保
    };

    /** sbcity: {code:0, data:{list:[{district_name, district_code, channel_list:[{channel_attr, channel_code}]}]}}. */
    private static StubServer.Resp socialDistricts() {
        List<Object> list = new ArrayList<Object>();
        for (String[] d : DISTRICTS) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("district_name", d[0]);
            item.put("district_code", d[1]);
            Map<String, Object> channel = new LinkedHashMap<String, Object>();
            channel.put("channel_attr", d[2]);
            channel.put("channel_code", d[3]);
            List<Object> channels = new ArrayList<Object>();
            channels.add(channel);
            item.put("channel_list", channels);
            list.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("list", list);
        Map<String, Object> out = codeMessage(0, "ok");
        out.put("data", data);
        return StubServer.Resp.ok(out);
    }

    static boolean knownChannel(String code) {
        for (String[] d : DISTRICTS) if (d[3].equals(code)) return true;
        return false;
    }

    /** sblogin/{channel}: the channel's login types (account and password), code 2005. */
    private static StubServer.Resp socialLoginTypes(String channel) {
        if (!knownChannel(channel)) return StubServer.Resp.ok(codeMessage(2, "\u6e20\u9053\u4e0d\u5b58\u5728")); // 渠道不存在
        List<Object> fields = new ArrayList<Object>();
        for (String[] f : new String[][]{{"user_name", "\u793e\u4fdd\u8d26\u53f7"}, {"user_pass", "\u5bc6\u7801"}}) { // 社保账号 密码
            Map<String, Object> field = new LinkedHashMap<String, Object>();
            field.put("name", f[0]);
            field.put("label", f[1]);
            fields.add(field);
        }
        Map<String, Object> type = new LinkedHashMap<String, Object>();
        type.put("label", "\u8d26\u53f7\u767b\u5f55"); // 账号登录
        type.put("value", "1");
        type.put("fields", fields);
        List<Object> data = new ArrayList<Object>();
        data.add(type);
        Map<String, Object> out = codeMessage(2005, "ok");
        out.put("data", data);
        return StubServer.Resp.ok(out);
    }

    /** sbtask(channel_code, real_name, identity_code): a task on a served channel. */
    private static StubServer.Resp socialTask(StubServer.Req r) {
        if (!knownChannel(r.form.get("channel_code"))) return StubServer.Resp.ok(codeMessage(2, "\u6e20\u9053\u4e0d\u5b58\u5728"));
        StubServer.Resp out = openTask(r, SOCIAL, r.form.get("real_name"), r.form.get("identity_code"));
        Map<String, Object> t = task(SOCIAL, String.valueOf(Json.parseObject(out.body).get("task_id")));
        if (t != null) AppRoutes.set(t, "field_task_channel", r.form.get("channel_code"));
        return out;
    }

    /** sbyzmfrist(task_id, login_type, user_name, user_pass): the code goes to the caller's own phone, 105 (task_id in the reply). */
    private static StubServer.Resp socialLogin(StubServer.Req r) {
        Map<String, Object> t = task(SOCIAL, r.form.get("task_id"));
        if (t == null) return StubServer.Resp.ok(codeMessage(2, "\u4efb\u52a1\u4e0d\u5b58\u5728"));
        String account = r.form.get("user_name");
        String pass = r.form.get("user_pass");
        if (account == null || account.isEmpty() || pass == null || pass.isEmpty()) {
            return StubServer.Resp.ok(codeMessage(2, "\u8d26\u53f7\u6216\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a")); // 账号或密码不能为空
        }
        Map<String, Object> user = r.uid() == null ? null : Store.get().entity("user", r.uid());
        String mobile = user == null ? "" : AppRoutes.str(user, "field_mobile");
        if (!AuthRoutes.validMobile(mobile)) return StubServer.Resp.ok(codeMessage(2, "\u8bf7\u5148\u767b\u5f55")); // 请先登录
        AppRoutes.set(t, "field_task_account", account);
        AppRoutes.set(t, "field_task_mobile", mobile);
        AppRoutes.set(t, "field_task_state", "1");
        sendCode(t);
        Map<String, Object> out = codeStage(105, "\u8bf7\u8f93\u5165\u77ed\u4fe1\u9a8c\u8bc1\u7801");
        out.put("task_id", t.get("id").toString());
        return StubServer.Resp.ok(out);
    }

    // ------------------------------------------------------------------ collection result

    /**
     * mohe/{key}: the result of the caller's data collection. The key is a task id, or the MD5 of
     * the caller's uid for all of its tasks: code "200" once a task is completed, else "400".
     */
    private static StubServer.Resp collectionResult(StubServer.Req r, String key) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        boolean all = key != null && key.equalsIgnoreCase(md5(r.uid()));
        for (String kind : new String[]{CARRIER, SOCIAL}) {
            for (Map<String, Object> t : Store.get().kind(kind).values()) {
                if (!String.valueOf(t.get("uid")).equals(r.uid()) || !"2".equals(AppRoutes.str(t, "field_task_state"))) continue;
                if (all || String.valueOf(t.get("id")).equals(key)) {
                    Map<String, Object> out = new LinkedHashMap<String, Object>();
                    out.put("code", "200");
                    out.put("msg", "\u8ba4\u8bc1\u5b8c\u6210"); // 认证完成
                    return StubServer.Resp.ok(out);
                }
            }
        }
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("code", "400");
        out.put("msg", "\u8ba4\u8bc1\u672a\u5b8c\u6210"); // 认证未完成
        return StubServer.Resp.ok(out);
    }

    static String md5(String s) {
        try {
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest(String.valueOf(s).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
