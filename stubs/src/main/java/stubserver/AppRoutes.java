// Stand-in for the app's backend: the app's own calls (the app's UserApi and AddrApi): lease
// orders and their repayment tables, guarantors and guarantee requests, contracts, addresses,
// articles, the support chat, and the identity checks; the other UserApi calls are stored as
// records of their kind and listed back.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class AppRoutes {

    /** Monthly service fee on the financed part of an order (stand-in business rule). */
    static final double MONTHLY_FEE_RATE = 0.01;
    static final long MONTH_SECONDS = 30L * 24 * 3600;

    private AppRoutes() {
    }

    static StubServer.Resp handle(StubServer.Req r) {
        String p = r.path;
        boolean post = "POST".equals(r.method);
        if (r.isGet()) {
            if (p.equals("/address_list")) return addressList(r);
            if (p.equals("/get_order_list")) return orderList(r);
            if (p.equals("/get_article_list")) return articleList(r);
            if (p.equals("/get_flyingpig_list")) return pigAccount(r);
        }
        if (!post) return null;
        switch (p) {
            case "/flyingpig/createorder": return createOrder(r);
            case "/flyingpig/modifyorder": return modifyOrder(r);
            case "/flyingpig/cancellation": return setOrderStatus(r, r.form.get("order_id"), "cancel");
            case "/flyingpig/goodsconfirm": return setOrderStatus(r, r.form.get("orderid"), "confirm");
            case "/flyingpig/selfpayall": return payAll(r);
            case "/flyingpig/getpaymenttable": return paymentTable(r);
            case "/flyingpig/getmodipaymenttable": return modifiedPaymentTable(r);
            case "/flyingpig/trypaymenttable": return tryPaymentTable(r);
            case "/flyingpig/latebilllist": return lateBills(r);
            case "/flyingpig/monthbill": return monthBill(r);
            case "/flyingpig/addgurantee2": return addGuarantees(r);
            case "/flyingpig/deletegurantee": return deleteGuarantee(r);
            case "/flyingpig/guranteecontact": return guaranteeContact(r);
            case "/flyingpig/contractsign": return contractSign(r);
            case "/flyingpig/changplan": return changePlan(r);
            case "/flyingpig/changplansign": return changePlanSign(r);
            case "/ezchat/get_custom_chatid": return customChat(r);
            case "/getaddress": return contractAddress(r);
            case "/fourelements": return fourElements(r);
            case "/verifytoken": return verifyToken(r);
            case "/materials": return materials(r);
            default:
                break;
        }
        if (isAppCall(p)) return record(r);
        return null;
    }

    /** The answer to every payment: no payment service can be had here, so nothing is ever paid. */
    static final String UNPAID = "\u672a\u652f\u4ed8\uff1a\u652f\u4ed8\u670d\u52a1\u4e0d\u53ef\u7528";

    /** The other UserApi POST calls, stored as records of their kind (e.g. flyingpig_orderpay). */
    private static boolean isAppCall(String p) {
        String[] known = {"/mobile/register_account", "/flyingpig/", "/shangchuan/", "/zfborder/", "/paylist/",
                "/yytask", "/yyyzmfrist", "/yyyzmsec", "/yycheckyzm", "/sbcity", "/sbtask", "/sbyzmfrist",
                "/sbyzmsec", "/sbcheckyzm"};
        for (String k : known) if (p.equals(k) || k.endsWith("/") && p.startsWith(k)) return true;
        return false;
    }

    // ------------------------------------------------------------------ helpers

    static Map<String, Object> codeMsg(Object code, String msg) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("code", code);
        out.put("msg", msg);
        return out;
    }

    static double num(String s) {
        try {
            return s == null ? Double.NaN : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    static String money(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    static String str(Map<String, Object> e, String key) {
        String v = Store.value(e, key);
        return v == null ? "" : v;
    }

    static void set(Map<String, Object> e, String key, String value) {
        e.put(key, value == null || value.isEmpty() ? new ArrayList<Object>() : Store.field("value", value));
    }

    static Map<String, Object> order(String id) {
        return Store.get().entity("order", id);
    }

    /** The caller's own order, or null. */
    static Map<String, Object> ownOrder(StubServer.Req r, String id) {
        Map<String, Object> o = order(id);
        return o != null && String.valueOf(o.get("uid")).equals(r.uid()) ? o : null;
    }

    /** The order fields the app reads from a row (a Drupal view gives "" for an empty one). */
    static final String[] ORDER_KEYS = {"field_order_status", "field_order_repay_type", "field_order_lease_term",
            "field_order_paytableid", "field_order_chang_fee_paye", "field_order_product_link", "field_order_product_name",
            "field_order_product_price", "field_order_product_price2", "field_order_consignee_name", "field_order_consignee_phone",
            "field_order_consignee_province", "field_order_consignee_address", "field_order_time", "field_order_state_title",
            "field_order_state_subtitle", "field_order_preferential", "field_order_contacts_name", "field_order_contacts_phone",
            "field_order_contacts_province", "field_order_contacts_address", "field_order_deposit_status", "field_order_cash_pledge",
            "field_order_contract_id", "field_order_first_payment", "field_order_leasehold_cost", "field_order_purchase_id",
            "field_order_logistic_code", "field_contract_sign_date", "field_contract_pdf", "field_contract_num",
            "field_contract_status", "field_contract_png", "field_bcxy_contract_png", "field_change_supplementary",
            "field_change_issigned"};

    static Map<String, Object> orderRow(Map<String, Object> o) {
        Map<String, Object> row = EntityRoutes.row(o);
        row.put("filed_id", o.get("id"));
        row.put("orderid", o.get("id"));
        for (String k : ORDER_KEYS) if (!row.containsKey(k)) row.put(k, "");
        String time = str(o, "field_order_time"); // held in seconds, shown as it comes: served as a date text
        if (time.matches("\\d+")) row.put("field_order_time", ZoneRoutes.dateTime(time));
        Map<String, Object> open = new LinkedHashMap<String, Object>(); // the row's cell action: its detail screen
        open.put("targetClass", "OrderDetailActivity");
        row.put("ezAction", open);
        return row;
    }

    // ------------------------------------------------------------------ orders

    /** Months of a lease-term index as the app sends it (qixian1-6: 3, 6, 9, 12, 18, 24; pay tables 19-21: 1); 0 if none. */
    static int months(String term) {
        int[] m = {3, 6, 9, 12, 18, 24};
        int i = (int) num(term);
        if (i >= 0 && i < m.length && !Double.isNaN(num(term))) return m[i];
        return i >= 19 && i <= 21 ? 1 : 0;
    }

    static double cost(double amount, double prepay, int period) {
        return (amount - prepay) * MONTHLY_FEE_RATE * period;
    }

    private static StubServer.Resp createOrder(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Map<String, String> f = r.form;
        double amount = num(f.get("amount"));
        double prepay = f.get("prepay") == null || f.get("prepay").isEmpty() ? 0 : num(f.get("prepay"));
        int period = months(f.get("period"));
        if (Double.isNaN(amount) || amount <= 0) return StubServer.Resp.json(200, codeMsg(0, "amount"));
        if (Double.isNaN(prepay) || prepay < 0 || prepay >= amount) return StubServer.Resp.json(200, codeMsg(0, "prepay"));
        if (period <= 0) return StubServer.Resp.json(200, codeMsg(0, "period"));
        Store st = Store.get();
        Map<String, Object> o = st.newEntity("order", "id");
        o.put("type", "order");
        o.put("uid", r.uid());
        o.put("title", f.get("link") == null ? "" : f.get("link"));
        set(o, "field_order_product_link", f.get("link"));
        set(o, "field_order_product_name", f.get("link"));
        set(o, "field_order_product_price2", money(amount));
        set(o, "field_order_first_payment", money(prepay));
        set(o, "field_order_lease_term", f.get("period"));
        set(o, "field_order_repay_type", f.get("strategy"));
        set(o, "field_order_consignee_name", f.get("consignee_name"));
        set(o, "field_order_consignee_phone", f.get("consignee_phone"));
        set(o, "field_order_consignee_province", f.get("consignee_province"));
        set(o, "field_order_consignee_address", f.get("consignee_address"));
        double c = cost(amount, prepay, period);
        set(o, "field_order_leasehold_cost", money(amount - prepay)); // the leased amount, as the screens read it
        set(o, "field_order_cash_pledge", money(0));
        set(o, "field_order_deposit_status", "0");
        set(o, "field_order_status", "1");
        set(o, "field_order_state_title", "\u5f85\u5ba1\u6838"); // 待审核
        set(o, "field_order_time", Store.now());
        set(o, "field_order_paid_count", "0");
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("orderid", o.get("id").toString());
        out.put("cost", money(c));
        return StubServer.Resp.ok(out);
    }

    /** get_order_list?uid=X or ?orderid=Y (rows with filed_id), newest first, 10 a page. */
    private static StubServer.Resp orderList(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Store st = Store.get();
        String uid = r.query.get("uid");
        String orderid = r.query.get("orderid");
        List<Object> rows = new ArrayList<Object>();
        for (Map<String, Object> o : EntityRoutes.newestFirst(st.kind("order").values())) {
            if (orderid != null && !orderid.isEmpty() && !orderid.equals(o.get("id"))) continue;
            if (uid != null && !uid.isEmpty() && !uid.equals(o.get("uid"))) continue;
            if ((orderid == null || orderid.isEmpty()) && (uid == null || uid.isEmpty()) && !String.valueOf(o.get("uid")).equals(r.uid())) continue;
            rows.add(orderRow(o));
        }
        return StubServer.Resp.ok(EntityRoutes.page(rows, r.query, EntityRoutes.PAGE_SIZE));
    }

    private static StubServer.Resp modifyOrder(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Map<String, Object> o = ownOrder(r, r.form.get("orderid"));
        if (o == null) return StubServer.Resp.json(200, codeMsg(0, "order not found"));
        double amount = r.form.get("amount") == null ? num(str(o, "field_order_product_price2")) : num(r.form.get("amount"));
        double prepay = r.form.get("prepay") == null ? num(str(o, "field_order_first_payment")) : num(r.form.get("prepay"));
        if (Double.isNaN(amount) || amount <= 0 || Double.isNaN(prepay) || prepay < 0 || prepay >= amount) {
            return StubServer.Resp.json(200, codeMsg(0, "amount"));
        }
        int period = months(str(o, "field_order_lease_term"));
        set(o, "field_order_product_price2", money(amount));
        set(o, "field_order_first_payment", money(prepay));
        if (r.form.get("link") != null) {
            set(o, "field_order_product_link", r.form.get("link"));
            o.put("title", r.form.get("link"));
        }
        set(o, "field_order_leasehold_cost", money(amount - prepay));
        o.put("changed", Store.now());
        Map<String, Object> out = codeMsg(1, "ok");
        out.put("cost", money(cost(amount, prepay, period)));
        return StubServer.Resp.ok(out);
    }

    /** cancel: only before goods are received (status below 13); confirm: status 13 (in lease). */
    private static StubServer.Resp setOrderStatus(StubServer.Req r, String id, String action) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Map<String, Object> o = ownOrder(r, id);
        if (o == null) return StubServer.Resp.json(200, codeMsg(0, "order not found"));
        int status = (int) num(str(o, "field_order_status"));
        if ("cancel".equals(action)) {
            if (status >= 13) return StubServer.Resp.json(200, codeMsg(0, "\u8ba2\u5355\u5df2\u6267\u884c")); // 订单已执行
            set(o, "field_order_status", "15");
            set(o, "field_order_state_title", "\u5df2\u53d6\u6d88"); // 已取消
        } else {
            if (status == 15) return StubServer.Resp.json(200, codeMsg(0, "\u4e1a\u52a1\u5df2\u7ec8\u6b62")); // 业务已终止
            set(o, "field_order_status", "13");
            set(o, "field_order_state_title", "\u6267\u884c\u4e2d"); // 执行中
            if (str(o, "field_order_lease_start").isEmpty()) set(o, "field_order_lease_start", Store.now());
        }
        return StubServer.Resp.ok(codeMsg(1, "ok"));
    }

    // ------------------------------------------------------------------ repayment tables

    /** Equal monthly installments of (financed part + fee); the first paidCount are marked paid. */
    static List<Object> schedule(double amount, double prepay, int period, String strategy, long start, int paidCount) {
        List<Object> rows = new ArrayList<Object>();
        if (period <= 0) return rows;
        double principal = amount - prepay;
        double fee = cost(amount, prepay, period);
        double perPrincipal = principal / period;
        double perFee = fee / period;
        double residual = principal;
        for (int i = 1; i <= period; i++) {
            residual -= perPrincipal;
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("field_payment_serial_number", String.valueOf(i));
            row.put("field_payment_deadline", String.valueOf(start + i * MONTH_SECONDS));
            row.put("field_payment_rent_amount", money(perPrincipal + perFee));
            row.put("field_payment_is_reimbursement", i <= paidCount ? 1 : 0);
            row.put("field_datum_principal", money(perPrincipal));
            row.put("field_datum_interest", money(perFee));
            row.put("field_datum_change_fee", "0.00");
            row.put("field_datum_nature", strategy == null ? "" : strategy);
            row.put("field_datum_residual_principal", money(Math.max(0, residual)));
            row.put("field_datum_interest_reduced", "0.00");
            row.put("max_interest", money(fee));
            rows.add(row);
        }
        return rows;
    }

    static List<Object> orderSchedule(Map<String, Object> o) {
        long start = (long) num(str(o, "field_order_lease_start").isEmpty() ? str(o, "field_order_time") : str(o, "field_order_lease_start"));
        return schedule(num(str(o, "field_order_product_price2")), num(str(o, "field_order_first_payment")),
                months(str(o, "field_order_lease_term")), str(o, "field_order_repay_type"), start,
                (int) num(str(o, "field_order_paid_count")));
    }

    private static StubServer.Resp paymentTable(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Map<String, Object> o = order(r.form.get("orderid"));
        if (o == null) return StubServer.Resp.ok(new ArrayList<Object>());
        return StubServer.Resp.ok(orderSchedule(o));
    }

    private static StubServer.Resp modifiedPaymentTable(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Map<String, Object> o = order(r.form.get("orderid"));
        double prepay = o == null ? 0 : num(str(o, "field_order_first_payment"));
        double amount = r.form.get("amount") != null ? num(r.form.get("amount")) : o == null ? Double.NaN : num(str(o, "field_order_product_price2"));
        if (Double.isNaN(amount)) return StubServer.Resp.ok(new ArrayList<Object>());
        return StubServer.Resp.ok(schedule(amount, Math.min(prepay, amount), months(r.form.get("timelimit")),
                r.form.get("strategy"), Long.parseLong(Store.now()), 0));
    }

    private static StubServer.Resp tryPaymentTable(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        double amount = num(r.form.get("amount"));
        if (Double.isNaN(amount)) return StubServer.Resp.ok(new ArrayList<Object>());
        List<Object> rows = schedule(amount, 0, months(r.form.get("timelimit")), r.form.get("strategy"),
                Long.parseLong(Store.now()), 0);
        // stand-in rule: each guarantor sent that the server holds (a bondsman or a guarantee request)
        // takes 30 % off the interest, never more than all of it (max_interest)
        int guarantors = 0;
        List<String> sent = r.formLists.get("guarantees[]");
        if (sent != null) for (String g : sent) if (Store.get().entity("bondsman", g) != null || Store.get().entity("guarantee_info", g) != null) guarantors++;
        for (Object x : rows) {
            @SuppressWarnings("unchecked")
            Map<String, Object> row = (Map<String, Object>) x;
            double max = num(row.get("max_interest").toString());
            row.put("field_datum_interest_reduced", money(Math.floor(max * Math.min(1, 0.3 * guarantors) / rows.size() * 100) / 100));
        }
        return StubServer.Resp.ok(rows);
    }

    /** Unpaid installments past their deadline, over the caller's orders in lease. */
    private static StubServer.Resp lateBills(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        long now = Long.parseLong(Store.now());
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> o : Store.get().kind("order").values()) {
            if (!String.valueOf(o.get("uid")).equals(r.uid()) || !"13".equals(str(o, "field_order_status"))) continue;
            for (Object x : orderSchedule(o)) {
                @SuppressWarnings("unchecked")
                Map<String, Object> row = (Map<String, Object>) x;
                if (Integer.valueOf(0).equals(row.get("field_payment_is_reimbursement"))
                        && Long.parseLong(row.get("field_payment_deadline").toString()) < now) {
                    row.put("orderid", o.get("id"));
                    row.put("title", o.get("title"));
                    // the late list's own keys: deadline, amount due with the late fee, the late fee
                    long dl = Long.parseLong(row.get("field_payment_deadline").toString());
                    double rent = num(row.get("field_payment_rent_amount").toString());
                    double fee = lateFee(rent, dl, now);
                    row.put("deadline", String.valueOf(dl));
                    row.put("fee", money(fee));
                    row.put("amount", money(rent + fee));
                    out.add(row);
                }
            }
        }
        return StubServer.Resp.ok(out);
    }

    /** Late fee of an installment (stand-in rule: 0.1 % of it a day overdue; 0 before its deadline). */
    static double lateFee(double rent, long deadline, long now) {
        return deadline < now ? rent * 0.001 * ((now - deadline) / 86400) : 0;
    }

    /** The caller's next unpaid installment over its orders in lease (amount with its late fee), or [] when none. */
    @SuppressWarnings("unchecked")
    private static StubServer.Resp monthBill(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        long now = Long.parseLong(Store.now());
        Map<String, Object> next = null;
        Map<String, Object> nextOrder = null;
        int unpaid = 0;
        long lateMonths = 0;
        for (Map<String, Object> o : Store.get().kind("order").values()) {
            if (!String.valueOf(o.get("uid")).equals(r.uid()) || !"13".equals(str(o, "field_order_status"))) continue;
            for (Object x : orderSchedule(o)) {
                Map<String, Object> row = (Map<String, Object>) x;
                if (!Integer.valueOf(0).equals(row.get("field_payment_is_reimbursement"))) continue;
                unpaid++;
                long dl = Long.parseLong(row.get("field_payment_deadline").toString());
                if (dl < now) lateMonths++;
                if (next == null || dl < Long.parseLong(next.get("field_payment_deadline").toString())) {
                    next = row;
                    nextOrder = o;
                }
            }
        }
        if (next == null) return StubServer.Resp.ok(new ArrayList<Object>());
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("fp_bill_id", nextOrder.get("id") + "-" + next.get("field_payment_serial_number"));
        double rent = num(next.get("field_payment_rent_amount").toString());
        double fee = lateFee(rent, Long.parseLong(next.get("field_payment_deadline").toString()), now);
        out.put("amount", money(rent + fee));
        out.put("deadline", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(Long.parseLong(next.get("field_payment_deadline").toString()) * 1000L)));
        out.put("canpay", Boolean.TRUE);
        out.put("fee", money(fee));
        out.put("late", lateMonths > 0);
        out.put("late_months", lateMonths);
        out.put("unpayedcount", unpaid);
        return StubServer.Resp.ok(out);
    }

    private static StubServer.Resp payAll(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Map<String, Object> o = ownOrder(r, r.form.get("orderid"));
        if (o == null) return StubServer.Resp.json(200, codeMsg(0, "order not found"));
        double left = 0; // what paying all would settle: the unpaid installments
        for (Object x : orderSchedule(o)) {
            @SuppressWarnings("unchecked")
            Map<String, Object> row = (Map<String, Object>) x;
            if (Integer.valueOf(0).equals(row.get("field_payment_is_reimbursement"))) left += num(row.get("field_payment_rent_amount").toString());
        }
        Map<String, Object> out = codeMsg(0, UNPAID); // no payment service: nothing is paid
        out.put("amount", money(left));
        out.put("bill_id", o.get("id").toString());
        return StubServer.Resp.ok(out);
    }

    // ------------------------------------------------------------------ guarantees

    /** addgurantee2(orderid, info=[{mobile,name,zm,xl}]): one guarantee request per guarantor. */
    @SuppressWarnings("unchecked")
    private static StubServer.Resp addGuarantees(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Store st = Store.get();
        Map<String, Object> o = ownOrder(r, r.form.get("orderid"));
        if (o == null) return StubServer.Resp.json(200, codeMsg(0, "order not found"));
        Object info;
        try {
            info = Json.parse(r.form.get("info") == null ? "[]" : r.form.get("info"));
        } catch (IllegalArgumentException e) {
            return StubServer.Resp.json(200, codeMsg(0, "info"));
        }
        if (!(info instanceof List)) return StubServer.Resp.json(200, codeMsg(0, "info"));
        List<Object> ids = new ArrayList<Object>();
        Map<String, Object> me = st.entity("user", r.uid());
        for (Object x : (List<Object>) info) {
            if (!(x instanceof Map)) continue;
            Map<String, Object> g = (Map<String, Object>) x;
            String mobile = g.get("mobile") == null ? "" : g.get("mobile").toString();
            Map<String, Object> e = st.newEntity("guarantee_info", "id");
            e.put("type", "guarantee_info");
            e.put("uid", r.uid());
            e.put("title", str(me, "field_nickname"));
            e.put("field_guarantee_order", Store.field("target_id", o.get("id").toString()));
            set(e, "field_gu_bondsman_phone", mobile);
            set(e, "field_gu_bondsman_name", g.get("name") == null ? "" : g.get("name").toString());
            set(e, "field_gu_bondsman_zm", g.get("zm") == null ? "" : g.get("zm").toString());
            set(e, "field_gu_bondsman_xl", g.get("xl") == null ? "" : g.get("xl").toString());
            Map<String, Object> gu = st.userByMobile(mobile);
            if (gu != null) e.put("field_gu_bondsman_user", Store.field("target_id", gu.get("uid").toString()));
            set(e, "field_guaranteed_name", str(me, "field_nickname"));
            set(e, "field_guarantee_amount", str(o, "field_order_product_price2"));
            set(e, "field_gu_signing_state", "1"); // "1" pending, "0" signed (as the app reads it)
            ids.add(e.get("id"));
        }
        Map<String, Object> out = codeMsg(1, "ok");
        out.put("ids", ids);
        return StubServer.Resp.ok(out);
    }

    private static StubServer.Resp deleteGuarantee(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Store st = Store.get();
        Map<String, Object> g = st.entity("guarantee_info", r.form.get("gurantee"));
        if (g == null || !String.valueOf(g.get("uid")).equals(r.uid())) return StubServer.Resp.json(200, codeMsg(0, "not found"));
        st.kind("guarantee_info").remove(r.form.get("gurantee"));
        return StubServer.Resp.ok(codeMsg(1, "ok"));
    }

    /** guranteecontact: mailing address of a guarantee (otype 0) or of an order (otype 1). */
    private static StubServer.Resp guaranteeContact(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Store st = Store.get();
        String id = r.form.get("gurantee");
        Map<String, Object> target = "0".equals(r.form.get("otype")) ? st.entity("guarantee_info", id) : order(id);
        if (target == null) return StubServer.Resp.json(200, codeMsg(1, "not found"));
        String prefix = "0".equals(r.form.get("otype")) ? "field_gu_contacts_" : "field_order_contacts_";
        set(target, prefix + "province", r.form.get("province"));
        set(target, prefix + "address", r.form.get("address"));
        set(target, prefix + "postcode", r.form.get("postcode"));
        return StubServer.Resp.ok(codeMsg(0, "ok"));
    }

    // ------------------------------------------------------------------ contracts

    /** contractsign(btype main|guarantee, bid orderid): a contract record and its text as HTML. */
    private static StubServer.Resp contractSign(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Store st = Store.get();
        Map<String, Object> o = order(r.form.get("bid"));
        if (o == null) return StubServer.Resp.ok(codeMsg(1, "order not found"));
        String btype = r.form.get("btype") == null ? "main" : r.form.get("btype");
        Map<String, Object> c = st.newEntity("contract", "id");
        c.put("type", "contract");
        c.put("uid", r.uid());
        c.put("title", btype + " " + o.get("id"));
        String num = "ZS" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + c.get("id");
        set(c, "field_contract_num", num);
        set(c, "field_contract_type", btype);
        c.put("field_contract_orderid", Store.field("target_id", o.get("id").toString()));
        set(c, "field_contract_status", "0");
        if ("main".equals(btype)) {
            set(o, "field_order_contract_id", c.get("id").toString());
            set(o, "field_contract_num", num);
            set(o, "field_contract_status", "0");
        }
        Map<String, Object> out = codeMsg(0, "ok");
        out.put("data", contractHtml(num, btype, o, st.entity("user", r.uid())));
        return StubServer.Resp.ok(out);
    }

    static String contractHtml(String num, String btype, Map<String, Object> o, Map<String, Object> user) {
        StringBuilder sb = new StringBuilder();
        sb.append("<html><body><h3>").append("main".equals(btype) ? "Lease contract" : "Guarantee contract").append(" ").append(num).append("</h3>");
        sb.append("<p>Party: ").append(user == null ? "" : str(user, "field_nickname")).append(" (").append(user == null ? "" : str(user, "field_mobile")).append(")</p>");
        sb.append("<p>Product: ").append(str(o, "field_order_product_link")).append("</p>");
        sb.append("<p>Price: ").append(str(o, "field_order_product_price2")).append(", first payment: ").append(str(o, "field_order_first_payment"));
        sb.append(", term: ").append(str(o, "field_order_lease_term")).append(" months, fee: ")
                .append(money(cost(num(str(o, "field_order_product_price2")), num(str(o, "field_order_first_payment")), months(str(o, "field_order_lease_term"))))).append("</p>");
        sb.append("</body></html>");
        return sb.toString();
    }

    static Map<String, Object> orderByContract(String contractid) {
        for (Map<String, Object> o : Store.get().kind("order").values()) {
            if (contractid != null && contractid.equals(str(o, "field_order_contract_id"))) return o;
        }
        return order(contractid);
    }

    /**
     * changplan(contractid): for an order in lease, the unpaid principal ("principle") and the
     * change fee (1 % of it, stand-in rule); otherwise code 1 with a message.
     */
    @SuppressWarnings("unchecked")
    private static StubServer.Resp changePlan(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Map<String, Object> o = orderByContract(r.form.get("contractid"));
        if (o == null) return StubServer.Resp.ok(codeMsg(1, "contract not found"));
        if (!"13".equals(str(o, "field_order_status"))) return StubServer.Resp.ok(codeMsg(1, "\u8ba2\u5355\u672a\u5728\u6267\u884c\u4e2d")); // 订单未在执行中
        double unpaid = 0;
        for (Object x : orderSchedule(o)) {
            Map<String, Object> row = (Map<String, Object>) x;
            if (Integer.valueOf(0).equals(row.get("field_payment_is_reimbursement"))) unpaid += num(row.get("field_datum_principal").toString());
        }
        Map<String, Object> out = codeMsg(0, "ok");
        out.put("principle", money(unpaid));
        out.put("fee", money(unpaid * MONTHLY_FEE_RATE));
        out.put("orderid", o.get("id"));
        return StubServer.Resp.ok(out);
    }

    /** changplansign(contractid, strategy, limit): new strategy and term, contract text to sign. */
    private static StubServer.Resp changePlanSign(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Map<String, Object> o = orderByContract(r.form.get("contractid"));
        if (o == null || !String.valueOf(o.get("uid")).equals(r.uid())) return StubServer.Resp.ok(codeMsg(1, "contract not found"));
        int limit = months(r.form.get("limit"));
        if (limit <= 0) return StubServer.Resp.ok(codeMsg(1, "\u8bf7\u9009\u62e9\u8fd8\u6b3e\u671f\u9650")); // 请选择还款期限
        set(o, "field_order_lease_term", r.form.get("limit"));
        set(o, "field_order_repay_type", r.form.get("strategy"));
        set(o, "field_change_issigned", "1");
        set(o, "field_order_leasehold_cost", money(num(str(o, "field_order_product_price2")) - num(str(o, "field_order_first_payment"))));
        Map<String, Object> out = codeMsg(0, "ok");
        out.put("data", contractHtml(str(o, "field_contract_num"), "main", o, Store.get().entity("user", r.uid())));
        return StubServer.Resp.ok(out);
    }

    // ------------------------------------------------------------------ addresses, articles, chat

    /** address_list: the caller's address_info nodes, newest first, its default (user field_address) marked. */
    private static StubServer.Resp addressList(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Store st = Store.get();
        String def = str(st.entity("user", r.uid()), "field_address");
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> n : EntityRoutes.newestFirst(st.kind("node").values())) {
            if (!"address_info".equals(n.get("type")) || !String.valueOf(n.get("uid")).equals(r.uid())) continue;
            Map<String, Object> row = st.flat(n);
            row.put("is_default", n.get("nid").equals(def) ? "1" : "0");
            out.add(row);
        }
        return StubServer.Resp.ok(out);
    }

    /** getaddress: the caller's default (else latest) address as the contract address. */
    @SuppressWarnings("unchecked")
    private static StubServer.Resp contractAddress(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        List<Object> rows = (List<Object>) Json.parse(addressList(r).body);
        if (rows.isEmpty()) return StubServer.Resp.ok(codeMsg(400, "no address"));
        Map<String, Object> a = (Map<String, Object>) rows.get(0);
        for (Object x : rows) if ("1".equals(((Map<String, Object>) x).get("is_default"))) a = (Map<String, Object>) x;
        Map<String, Object> msg = new LinkedHashMap<String, Object>();
        msg.put("contractaddress", a.get("field_ai_area"));
        msg.put("contractaddress_more", a.get("field_ai_address"));
        msg.put("name", a.get("title"));
        msg.put("phone", a.get("field_ai_mobile"));
        // the same address as the loan application's delivery address, with the caller's order and paid-installment counts
        msg.put("mobile", a.get("field_ai_mobile"));
        msg.put("receivingaddress", a.get("field_ai_area"));
        msg.put("receivingaddress_more", a.get("field_ai_address"));
        int orders = 0, paid = 0;
        for (Map<String, Object> o : Store.get().kind("order").values()) {
            if (!String.valueOf(o.get("uid")).equals(r.uid())) continue;
            orders++;
            paid += Math.max(0, (int) num(str(o, "field_order_paid_count")));
        }
        msg.put("ordercount", String.valueOf(orders));
        msg.put("paycount", String.valueOf(paid));
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("code", 200);
        out.put("msg", msg);
        return StubServer.Resp.ok(out);
    }

    /** get_article_list?type=T: article nodes whose field_article_type (or classification id) is T. */
    private static StubServer.Resp articleList(StubServer.Req r) {
        Store st = Store.get();
        String type = r.query.get("type");
        List<Object> rows = new ArrayList<Object>();
        for (Map<String, Object> n : EntityRoutes.newestFirst(st.kind("node").values())) {
            if (!"article".equals(n.get("type"))) continue;
            if (type != null && !type.isEmpty() && !type.equals(str(n, "field_article_type")) && !type.equals(str(n, "field_classification_id"))) continue;
            rows.add(st.flat(n));
        }
        return StubServer.Resp.ok(EntityRoutes.page(rows, r.query, EntityRoutes.PAGE_SIZE));
    }

    /** ezchat/get_custom_chatid: the caller's chat dialog with customer service (created once). */
    private static StubServer.Resp customChat(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Store st = Store.get();
        Map<String, Object> service = st.userByMobile("00000000000");
        if (service == null) {
            service = st.createUser(null, null, "\u5ba2\u670d", "service"); // 客服
            service.put("field_mobile", Store.field("value", "00000000000"));
        }
        String sid = service.get("uid").toString();
        for (Map<String, Object> d : st.kind("ezchat_dialog").values()) {
            if ("custom".equals(str(d, "field_ezd_chat_kind")) && String.valueOf(d.get("uid")).equals(r.uid())) return StubServer.Resp.ok(d);
        }
        Map<String, Object> d = st.newEntity("ezchat_dialog", "id");
        d.put("type", "ezchat_dialog");
        d.put("uid", r.uid());
        d.put("title", "\u5ba2\u670d"); // 客服
        List<Object> und = new ArrayList<Object>();
        for (String u : new String[]{r.uid(), sid}) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("target_id", u);
            und.add(item);
        }
        Map<String, Object> parts = new LinkedHashMap<String, Object>();
        parts.put("und", und);
        d.put("field_ezd_participators", parts);
        set(d, "field_ezd_chat_type", "0");
        set(d, "field_ezd_chat_kind", "custom");
        set(d, "field_ezd_state", "1");
        return StubServer.Resp.ok(d);
    }

    /** get_flyingpig_list: the caller's points account (kind flyingpig), opened at zero on first read. */
    private static StubServer.Resp pigAccount(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Store st = Store.get();
        Map<String, Object> acc = null;
        for (Map<String, Object> a : st.kind("flyingpig").values()) {
            if (String.valueOf(a.get("uid")).equals(r.uid())) acc = a;
        }
        if (acc == null) {
            acc = st.newEntity("flyingpig", "id");
            acc.put("type", "flyingpig");
            acc.put("uid", r.uid());
            acc.put("title", r.uid());
            for (String k : new String[]{"frozen", "total", "sell", "small", "big", "dead"}) set(acc, "field_fz_" + k, "0");
        }
        List<Object> out = new ArrayList<Object>();
        out.add(EntityRoutes.row(acc));
        return StubServer.Resp.ok(out);
    }

    // ------------------------------------------------------------------ identity checks

    /** fourelements(name, sfid, card, credit_form, black_box): format checks, stored as credit_self_info. */
    private static StubServer.Resp fourElements(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        String name = r.form.get("name");
        String sfid = r.form.get("sfid");
        String card = r.form.get("card");
        if (name == null || name.trim().isEmpty()) return StubServer.Resp.ok(codeMsg(400, "name"));
        if (sfid == null || !sfid.matches("\\d{17}[\\dXx]")) return StubServer.Resp.ok(codeMsg(400, "\u8eab\u4efd\u8bc1\u53f7\u4e0d\u6b63\u786e")); // 身份证号不正确
        if (card == null || !card.matches("\\d{12,19}")) return StubServer.Resp.ok(codeMsg(400, "\u94f6\u884c\u5361\u53f7\u4e0d\u6b63\u786e")); // 银行卡号不正确
        Store st = Store.get();
        Map<String, Object> e = st.newEntity("credit_self_info", "id");
        e.put("type", "credit_self_info");
        e.put("uid", r.uid());
        e.put("title", name);
        set(e, "field_self_name", name);
        set(e, "field_self_sfid", sfid);
        set(e, "field_self_card", card);
        set(e, "field_self_credit_form", r.form.get("credit_form"));
        return StubServer.Resp.ok(codeMsg(200, "ok"));
    }

    /** verifytoken(name, cardid): a verification ticket for the caller. */
    private static StubServer.Resp verifyToken(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        String cardid = r.form.get("cardid");
        if (cardid == null || !cardid.matches("\\d{17}[\\dXx]")) return StubServer.Resp.ok(codeMsg(400, "cardid"));
        Store st = Store.get();
        Map<String, Object> t = st.newEntity("verify_ticket", "id");
        t.put("type", "verify_ticket");
        t.put("uid", r.uid());
        String ticket = st.randomHex(8);
        set(t, "field_ticket_id", ticket);
        set(t, "field_ticket_name", r.form.get("name"));
        set(t, "field_ticket_cardid", cardid);
        Map<String, Object> out = codeMsg(200, st.randomHex(12));
        out.put("ticketId", ticket);
        return StubServer.Resp.ok(out);
    }

    /** materials(ticketId): accepts a ticket the caller got from verifytoken. */
    private static StubServer.Resp materials(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        for (Map<String, Object> t : Store.get().kind("verify_ticket").values()) {
            if (String.valueOf(t.get("uid")).equals(r.uid()) && str(t, "field_ticket_id").equals(r.form.get("ticketId"))) {
                set(t, "field_ticket_state", "1");
                return StubServer.Resp.ok(codeMsg(200, "ok"));
            }
        }
        return StubServer.Resp.ok(codeMsg(400, "ticket"));
    }

    // ------------------------------------------------------------------ other app calls

    /** Any other UserApi POST: stored as a record of kind <path with "_">, listed back by GET get_<kind>_list. */
    private static StubServer.Resp record(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Store st = Store.get();
        String kind = r.path.substring(1).replace('/', '_');
        Map<String, Object> e = st.newEntity(kind, "id");
        e.put("type", kind);
        e.put("uid", r.uid());
        for (Map.Entry<String, String> f : r.form.entrySet()) set(e, "field_" + f.getKey().replace("[]", ""), f.getValue());
        // no payment service can be had: a payment request is answered unpaid
        if (r.path.equals("/flyingpig/orderpay") || r.path.equals("/flyingpig/monthpay")
                || r.path.equals("/paylist/paymoney")) return StubServer.Resp.ok(codeMsg(400, UNPAID));
        // the success code each caller checks: xl_apply 1, credit requests "200", others 0
        Object code = 0;
        if (r.path.equals("/flyingpig/xl_apply")) code = 1;
        if (r.path.equals("/flyingpig/credit_apply")) code = "200";
        Map<String, Object> out = codeMsg(code, "ok");
        out.put("id", e.get("id"));
        return StubServer.Resp.ok(out);
    }
}
