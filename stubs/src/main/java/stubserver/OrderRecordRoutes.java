// Stand-in for the app's backend: the guarantee requests of an order, the payment records, and the
// parcel-tracking query that stands in for the tracking service.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class OrderRecordRoutes {

    private OrderRecordRoutes() {
    }

    /** The reply to a call of this part, or null when the call is not one of its own. */
    static StubServer.Resp handle(StubServer.Req r) {
        if (r.isGet() && r.path.equals("/get_guarantee_list")) return guaranteeList(r);
        if (r.isGet() && r.path.equals("/get_ez_pay_list")) return payments(r);
        if ("POST".equals(r.method) && r.path.equals("/Ebusiness/EbusinessOrderHandle.aspx")) return traces(r);
        return null;
    }

    /**
     * get_guarantee_list?uid=U&amp;orderid=O&amp;phone=P: the guarantee requests of order O and/or those made
     * to (or by) user U and/or naming bondsman phone P, as list rows (with field_guarantee_id and the
     * cell action that opens the guarantee's detail screen); empty filters are ignored.
     */
    private static StubServer.Resp guaranteeList(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        String uid = r.query.get("uid");
        String orderid = r.query.get("orderid");
        String phone = r.query.get("phone");
        List<Object> rows = new ArrayList<Object>();
        for (Map<String, Object> g : EntityRoutes.newestFirst(Store.get().kind("guarantee_info").values())) {
            if (phone != null && !phone.isEmpty() && !phone.equals(Store.value(g, "field_gu_bondsman_phone"))) continue;
            if (orderid != null && !orderid.isEmpty() && !Store.values(g, "field_guarantee_order", "target_id").contains(orderid)) continue;
            if (uid != null && !uid.isEmpty() && !uid.equals(g.get("uid"))
                    && !Store.values(g, "field_gu_bondsman_user", "target_id").contains(uid)) continue;
            Map<String, Object> row = EntityRoutes.row(g);
            Map<String, Object> open = new LinkedHashMap<String, Object>(); // the row's cell action: its detail screen
            open.put("targetClass", "DanBaoDetailActivity");
            row.put("ezAction", open);
            rows.add(row);
        }
        return StubServer.Resp.ok(rows);
    }

    /**
     * get_ez_pay_list?page=N: the caller's own payment records (entity kind ez_pay: biz_type,
     * channel, amount, created as "yyyy-MM-dd HH:mm:ss"), newest first, 10 a page.
     */
    private static StubServer.Resp payments(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        List<Object> rows = new ArrayList<Object>();
        for (Map<String, Object> p : EntityRoutes.newestFirst(Store.get().kind("ez_pay").values())) {
            if (!r.uid().equals(String.valueOf(p.get("uid")))) continue;
            Map<String, Object> row = EntityRoutes.row(p);
            row.put("created", ZoneRoutes.dateTime(p.get("created"))); // shown as it comes: a date text
            rows.add(row);
        }
        return StubServer.Resp.ok(EntityRoutes.page(rows, r.query, EntityRoutes.PAGE_SIZE));
    }

    /**
     * The parcel-tracking query (Kdniao form: RequestData={ShipperCode, LogisticCode},
     * RequestType 1002): the stored trace points of that shipment (entity kind shipment_trace:
     * field_trace_shipper, field_trace_code, field_trace_time "yyyy-MM-dd HH:mm:ss",
     * field_trace_station), oldest first. State "3" once a point is marked field_trace_signed "1",
     * "2" while in transit, "0" with Success false when there is no trace.
     */
    private static StubServer.Resp traces(StubServer.Req r) {
        Map<String, Object> req = Json.parseObject(r.form.get("RequestData") == null ? "" : r.form.get("RequestData"));
        String shipper = req.get("ShipperCode") == null ? "" : req.get("ShipperCode").toString();
        String code = req.get("LogisticCode") == null ? "" : req.get("LogisticCode").toString();
        List<Map<String, Object>> points = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> t : Store.get().kind("shipment_trace").values()) {
            if (code.equals(Store.value(t, "field_trace_code")) && shipper.equals(Store.value(t, "field_trace_shipper"))) points.add(t);
        }
        Collections.sort(points, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return String.valueOf(Store.value(a, "field_trace_time")).compareTo(String.valueOf(Store.value(b, "field_trace_time")));
            }
        });
        List<Object> list = new ArrayList<Object>();
        String state = points.isEmpty() ? "0" : "2";
        for (Map<String, Object> t : points) {
            Map<String, Object> p = new LinkedHashMap<String, Object>();
            p.put("AcceptTime", Store.value(t, "field_trace_time"));
            p.put("AcceptStation", Store.value(t, "field_trace_station"));
            list.add(p);
            if ("1".equals(Store.value(t, "field_trace_signed"))) state = "3";
        }
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("EBusinessID", "");
        out.put("ShipperCode", shipper);
        out.put("LogisticCode", code);
        out.put("Success", !points.isEmpty());
        if (points.isEmpty()) out.put("Reason", "\u6682\u65e0\u8f68\u8ff9\u4fe1\u606f"); // 暂无轨迹信息
        out.put("State", state);
        out.put("Traces", list);
        return StubServer.Resp.ok(out);
    }
}
