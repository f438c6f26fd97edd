// Stand-in for the app's backend: endpoints that exist only on the stand-in (for tests and for a
// person trying the app): read the last SMS code sent to a phone, and reset the data.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

final class StandInRoutes {

    private StandInRoutes() {
    }

    static StubServer.Resp handle(StubServer.Req r) {
        if (r.path.equals("/stub/sms_code") && r.isGet()) {
            String mobile = r.query.get("mobile");
            Store.SmsCode c = mobile == null ? null : Store.get().sms.get(mobile);
            if (c == null) return StubServer.Resp.error(404, "No code sent to " + mobile);
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            out.put("mobile", c.mobile);
            out.put("code", c.code);
            out.put("type", c.type);
            out.put("sent", c.time / 1000L);
            return StubServer.Resp.ok(out);
        }
        if (r.path.equals("/stub/reset") && "POST".equals(r.method)) {
            Store.reset();
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            out.put("result", "true");
            return StubServer.Resp.ok(out);
        }
        return null;
    }
}
