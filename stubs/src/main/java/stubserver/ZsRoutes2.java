// Stand-in for the app's backend: the calls of the business screens M to Z, the FeiZhu and Mine tabs, the loan steps and payment.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ZsRoutes2 {

    private ZsRoutes2() {
    }

    /** The reply to a call of this part, or null when the call is not one of its own. */
    static StubServer.Resp handle(StubServer.Req r) {
        String p = r.path;
        if (r.isGet()) {
            if (p.equals("/get_forward_list")) return withdrawals(r);
            return null;
        }
        if (!"POST".equals(r.method)) return null;
        switch (p) {
            case "/yytask": return carrierTask(r);
            case "/yyyzmfrist": return carrierLogin(r);
            case "/yycheckyzm": return carrierResend(r);
            case "/yyyzmsec": return carrierVerify(r);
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

    /** yytask(real_name, identity_code): opens a carrier task, {code:0, task_id}. */
    private static StubServer.Resp carrierTask(StubServer.Req r) {
        String name = r.form.get("real_name");
        String id = r.form.get("identity_code");
        if (name == null || name.trim().isEmpty()) return StubServer.Resp.ok(codeMessage(2, "\u59d3\u540d\u4e0d\u80fd\u4e3a\u7a7a")); // 姓名不能为空
        if (id == null || !id.matches("\\d{17}[\\dXx]")) return StubServer.Resp.ok(codeMessage(2, "\u8eab\u4efd\u8bc1\u53f7\u4e0d\u6b63\u786e")); // 身份证号不正确
        Store st = Store.get();
        Map<String, Object> t = st.newEntity("carrier_task", "id");
        t.put("type", "carrier_task");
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
        Map<String, Object> t = task("carrier_task", r.form.get("task_id"));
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

    /** yycheckyzm(task_id): sends a new code to the task's phone, 105. */
    private static StubServer.Resp carrierResend(StubServer.Req r) {
        Map<String, Object> t = task("carrier_task", r.form.get("task_id"));
        if (t == null || !"1".equals(AppRoutes.str(t, "field_task_state"))) return StubServer.Resp.ok(codeMessage(2, "\u4efb\u52a1\u4e0d\u5b58\u5728"));
        sendCode(t);
        return StubServer.Resp.ok(codeStage(105, "\u8bf7\u8f93\u5165\u77ed\u4fe1\u9a8c\u8bc1\u7801"));
    }

    /** yyyzmsec(task_id, sms_code, auth_code, task_stage): the code last sent ends the task, 137. */
    private static StubServer.Resp carrierVerify(StubServer.Req r) {
        Map<String, Object> t = task("carrier_task", r.form.get("task_id"));
        if (t == null || !"1".equals(AppRoutes.str(t, "field_task_state"))) return StubServer.Resp.ok(codeMessage(2, "\u4efb\u52a1\u4e0d\u5b58\u5728"));
        String code = r.form.get("sms_code");
        if (code == null || !code.equals(AppRoutes.str(t, "field_task_code"))) return StubServer.Resp.ok(codeMessage(2, "\u9a8c\u8bc1\u7801\u4e0d\u6b63\u786e")); // 验证码不正确
        AppRoutes.set(t, "field_task_state", "2");
        AppRoutes.set(t, "field_task_code", "");
        return StubServer.Resp.ok(codeMessage(137, "\u4efb\u52a1\u5df2\u63d0\u4ea4\u6210\u529f")); // 任务已提交成功
    }
}
