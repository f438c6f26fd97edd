// Stand-in for the app's backend: the Drupal entity layer (create/read/update/delete/list of
// node, user, profile2, comment, taxonomy_term and the entity_<bundle> entities), file upload and
// download, vocabulary terms, and the named list controllers the list views page through.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class EntityRoutes {

    /** Rows per page of a list controller (?page=N). */
    static final int PAGE_SIZE = 10;
    /** Rows per page of an entity index (GET /{endpoint}). */
    static final int INDEX_PAGE_SIZE = 20;

    private EntityRoutes() {
    }

    /** An entity endpoint: the stored kind and its id field. */
    static final class Endpoint {
        final String kind;
        final String idName;

        Endpoint(String kind, String idName) {
            this.kind = kind;
            this.idName = idName;
        }
    }

    static Endpoint endpoint(String name) {
        if (name == null) return null;
        switch (name) {
            case "node": case "entity_node": return new Endpoint("node", "nid");
            case "user": case "entity_user": return new Endpoint("user", "uid");
            case "profile2": case "entity_profile2": return new Endpoint("profile2", "pid");
            case "comment": case "entity_comment": return new Endpoint("comment", "cid");
            case "taxonomy_term": case "entity_taxonomy_term": return new Endpoint("taxonomy_term", "tid");
            default:
                if (name.startsWith("entity_") && name.length() > 7) return new Endpoint(name.substring(7), "id");
                return null;
        }
    }

    static StubServer.Resp handle(StubServer.Req r) {
        String s0 = r.seg(0);
        if (s0 == null) return null;
        if (s0.equals("file")) return file(r);
        if (s0.equals("terms") && r.seg.length == 2 && r.isGet()) return terms(r.seg[1]);
        if (r.isGet()) {
            Store.StoredFile f = fileByPath(r);
            if (f != null) {
                StubServer.Resp resp = new StubServer.Resp();
                resp.status = 200;
                resp.bytes = f.data;
                resp.type = f.mime;
                return resp;
            }
        }
        if (s0.equals("query_userinfo_by_chatid") && r.isGet()) return chatUsers(r);
        Endpoint ep = endpoint(s0);
        if (ep != null) {
            if (r.seg.length == 1) {
                if (r.isGet()) return index(r, ep);
                if ("POST".equals(r.method)) return create(r, ep);
            } else if (r.seg.length == 2) {
                if (r.isGet()) return read(r, ep, r.seg[1]);
                if ("PUT".equals(r.method)) return update(r, ep, r.seg[1]);
                if ("DELETE".equals(r.method)) return delete(r, ep, r.seg[1]);
            }
            return null;
        }
        if (r.isGet() && r.seg.length == 1) return namedList(r, s0);
        return null;
    }

    // ------------------------------------------------------------------ CRUD

    private static StubServer.Resp create(StubServer.Req r, Endpoint ep) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Store st = Store.get();
        if (ep.kind.equals("user")) return StubServer.Resp.error(403, "Accounts are created by registration");
        String type = r.form.get("type");
        if ((ep.kind.equals("node") || ep.kind.equals("profile2")) && (type == null || type.isEmpty())) {
            return StubServer.Resp.error(406, "Type is required");
        }
        String uid = r.form.get("uid");
        if (uid == null || uid.isEmpty()) uid = r.uid();
        Map<String, Object> e = null;
        if (ep.kind.equals("profile2")) {
            // one profile of a type per user: a second create fills the existing one
            for (Map<String, Object> p : st.kind("profile2").values()) {
                if (type.equals(p.get("type")) && uid.equals(p.get("uid"))) e = p;
            }
        }
        if (e == null) {
            e = st.newEntity(ep.kind, ep.idName);
            e.put("type", type != null && !type.isEmpty() ? type : ep.kind);
            e.put("uid", uid);
            if (ep.kind.equals("node") || ep.kind.equals("comment")) e.put("title", "");
        }
        Map<String, String> form = new LinkedHashMap<String, String>(r.form);
        form.put("uid", uid);
        st.applyForm(e, form, ep.idName);
        String id = e.get(ep.idName).toString();
        if (ep.kind.equals("profile2")) st.linkProfile(uid, e.get("type").toString(), id);
        Map<String, Object> out = new LinkedHashMap<String, Object>(e);
        out.put("uri", StubServer.baseUrl() + "userapi/" + r.seg[0] + "/" + id);
        return StubServer.Resp.ok(out);
    }

    private static StubServer.Resp read(StubServer.Req r, Endpoint ep, String id) {
        if (ep.kind.equals("user")) return null; // AuthRoutes serves users
        Store st = Store.get();
        if (!ep.kind.equals("node") && !ep.kind.equals("taxonomy_term") && !ep.kind.equals("comment")) {
            StubServer.Resp deny = AuthRoutes.requireUser(r);
            if (deny != null) return deny;
        }
        Map<String, Object> e = st.entity(ep.kind, id);
        if (e == null && ep.idName.equals("id")) {
            // an entity_<bundle> record may also be asked for by its type (entity_initconfig/android)
            for (Map<String, Object> x : st.kind(ep.kind).values()) if (id.equals(x.get("type"))) e = x;
        }
        if (e == null) return StubServer.Resp.error(404, ep.kind + " " + id + " not found");
        return StubServer.Resp.ok(e);
    }

    private static StubServer.Resp update(StubServer.Req r, Endpoint ep, String id) {
        if (ep.kind.equals("user")) return null;
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Store st = Store.get();
        Map<String, Object> e = st.entity(ep.kind, id);
        if (e == null) return StubServer.Resp.error(404, ep.kind + " " + id + " not found");
        Map<String, String> form = new LinkedHashMap<String, String>(r.form);
        form.remove(ep.idName);
        if (!ep.kind.equals("node")) form.remove("vid");
        // the owner stays the owner
        form.remove("uid");
        st.applyForm(e, form, ep.idName);
        return StubServer.Resp.ok(e);
    }

    private static StubServer.Resp delete(StubServer.Req r, Endpoint ep, String id) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Store st = Store.get();
        if (ep.kind.equals("user") && !id.equals(r.uid())) return StubServer.Resp.error(403, "Access denied");
        Map<String, Object> e = st.kind(ep.kind).remove(id);
        if (e == null) return StubServer.Resp.error(404, ep.kind + " " + id + " not found");
        if (ep.kind.equals("profile2")) st.unlinkProfile(id);
        List<Object> out = new ArrayList<Object>();
        out.add(Boolean.TRUE);
        return StubServer.Resp.ok(out);
    }

    /** GET /{endpoint}?field=value...: the stored entities of the kind that match, newest first. */
    private static StubServer.Resp index(StubServer.Req r, Endpoint ep) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null && !ep.kind.equals("node") && !ep.kind.equals("taxonomy_term")) return deny;
        Store st = Store.get();
        List<Map<String, Object>> all = newestFirst(st.kind(ep.kind).values());
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> e : filter(all, r.query, false)) {
            out.add(ep.kind.equals("user") ? st.publicUser(e) : e);
        }
        return StubServer.Resp.ok(page(out, r.query, INDEX_PAGE_SIZE));
    }

    // ------------------------------------------------------------------ lists

    static List<Map<String, Object>> newestFirst(java.util.Collection<Map<String, Object>> c) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>(c);
        Collections.reverse(l);
        return l;
    }

    /** Query parameters other than paging select rows whose field (or field ending "_" + name) has that value. */
    static List<Map<String, Object>> filter(List<Map<String, Object>> items, Map<String, String> query, boolean loose) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> e : items) {
            boolean ok = true;
            for (Map.Entry<String, String> q : query.entrySet()) {
                String k = q.getKey();
                if (k.equals("page") || k.equals("pagesize") || k.equals("fields") || k.equals("sort")
                        || k.equals("direction") || q.getValue() == null || q.getValue().isEmpty()) continue;
                if (k.startsWith("parameters[") && k.endsWith("]")) k = k.substring(11, k.length() - 1);
                if (!matches(e, k, q.getValue(), loose)) {
                    ok = false;
                    break;
                }
            }
            if (ok) out.add(e);
        }
        return out;
    }

    static boolean matches(Map<String, Object> e, String k, String v, boolean loose) {
        if (e.containsKey(k)) return v.equals(Store.value(e, k)) || Store.values(e, k, "target_id").contains(v);
        if (e.containsKey("field_" + k)) return v.equals(Store.value(e, "field_" + k));
        if (loose) {
            for (String key : e.keySet()) {
                if (key.endsWith("_" + k) && (v.equals(Store.value(e, key)) || Store.values(e, key, "target_id").contains(v))) {
                    return true;
                }
            }
        }
        return false;
    }

    static List<Object> page(List<Object> rows, Map<String, String> query, int size) {
        int page = 0;
        try {
            if (query.get("page") != null) page = Integer.parseInt(query.get("page").trim());
            if (query.get("pagesize") != null) size = Integer.parseInt(query.get("pagesize").trim());
        } catch (NumberFormatException e) {
            page = 0;
        }
        int from = Math.max(0, page * size);
        if (from >= rows.size()) return new ArrayList<Object>();
        return new ArrayList<Object>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    /** The stored kind a list name stands for: get_order_list -> order, address_list -> address_info nodes... */
    static List<Map<String, Object>> itemsNamed(String name) {
        Store st = Store.get();
        String base = name;
        if (base.startsWith("get_")) base = base.substring(4);
        if (base.endsWith("_list")) base = base.substring(0, base.length() - 5);
        if (st.entities.containsKey(base) && !base.equals("node") && !base.equals("user")) return newestFirst(st.kind(base).values());
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (String kind : new ArrayList<String>(st.entities.keySet())) {
            if (!kind.equals("node") && !kind.equals("user") && (kind.startsWith(base + "_") || kind.endsWith("_" + base) || kind.contains("_" + base + "_"))) {
                out.addAll(newestFirst(st.kind(kind).values()));
            }
        }
        if (!out.isEmpty()) return out;
        for (Map<String, Object> n : newestFirst(st.kind("node").values())) {
            Object t = n.get("type");
            if (t != null && (t.equals(base) || t.toString().startsWith(base + "_") || t.toString().endsWith("_" + base))) out.add(n);
        }
        return out;
    }

    /** GET /{list}?filters&page=N: the stored items of that kind as flat rows, newest first, 10 a page. */
    static StubServer.Resp namedList(StubServer.Req r, String name) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Store st = Store.get();
        List<Object> rows = new ArrayList<Object>();
        String base = name.startsWith("get_") ? name.substring(4) : name;
        if (base.endsWith("_list")) base = base.substring(0, base.length() - 5);
        for (Map<String, Object> e : filter(itemsNamed(name), r.query, true)) {
            Map<String, Object> row = row(e);
            // the id also under the list's own name: get_self_list rows carry field_self_id
            if (e.get("id") != null && !e.containsKey("nid") && !row.containsKey("field_" + base + "_id")) row.put("field_" + base + "_id", e.get("id"));
            rows.add(row);
        }
        return StubServer.Resp.ok(page(rows, r.query, PAGE_SIZE));
    }

    /**
     * A list row: the flat entity, and for an entity_<bundle> entity its id also as
     * field_<bundle>_id and field_<first word of bundle>_id (bondsman -> field_bondsman_id,
     * bank_card_info -> field_bank_id, guarantee_info -> field_guarantee_id).
     */
    static Map<String, Object> row(Map<String, Object> e) {
        Map<String, Object> row = Store.get().flat(e);
        Object id = e.get("id");
        Object type = e.get("type");
        if (id != null && type != null && !e.containsKey("nid")) {
            String t = type.toString();
            if (!row.containsKey("field_" + t + "_id")) row.put("field_" + t + "_id", id);
            String first = t.split("_")[0];
            if (!row.containsKey("field_" + first + "_id")) row.put("field_" + first + "_id", id);
        }
        return row;
    }

    /** query_userinfo_by_chatid?chatid=X[&uid=Y]: the members of a chat dialog (owner and participators). */
    private static StubServer.Resp chatUsers(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Store st = Store.get();
        Map<String, Object> dialog = st.entity("ezchat_dialog", r.query.get("chatid"));
        List<Object> out = new ArrayList<Object>();
        if (dialog == null) return StubServer.Resp.ok(out);
        List<String> members = new ArrayList<String>();
        String owner = dialog.get("uid") == null ? null : dialog.get("uid").toString();
        if (owner != null) members.add(owner);
        for (String m : Store.values(dialog, "field_ezd_participators", "target_id")) if (!members.contains(m)) members.add(m);
        List<String> managers = Store.values(dialog, "field_ezd_managers", "target_id");
        String only = r.query.get("uid");
        for (String m : members) {
            if (only != null && !only.isEmpty() && !only.equals(m)) continue;
            Map<String, Object> u = st.entity("user", m);
            if (u == null) continue;
            Map<String, Object> row = st.publicUser(u);
            row.put("field_ezd_nickname", Store.value(u, "field_nickname") == null ? "" : Store.value(u, "field_nickname"));
            row.put("field_ezd_role", m.equals(owner) ? "1" : managers.contains(m) ? "2" : "0");
            out.add(row);
        }
        return StubServer.Resp.ok(out);
    }

    /** GET /terms/{vid}: the vocabulary's terms, by weight then name. */
    private static StubServer.Resp terms(String vid) {
        Store st = Store.get();
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> t : st.kind("taxonomy_term").values()) {
            if (vid.equals(String.valueOf(t.get("vid")))) l.add(t);
        }
        Collections.sort(l, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                int wa = parseInt(a.get("weight")), wb = parseInt(b.get("weight"));
                if (wa != wb) return wa - wb;
                return String.valueOf(a.get("name")).compareTo(String.valueOf(b.get("name")));
            }
        });
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> t : l) {
            Map<String, Object> row = new LinkedHashMap<String, Object>(t);
            String parent = t.get("parent") == null || t.get("parent").toString().isEmpty() ? "0" : t.get("parent").toString();
            Map<String, Object> p = st.entity("taxonomy_term", parent);
            row.put("termID", t.get("tid"));
            row.put("termName", t.get("name"));
            row.put("parentTermID", parent);
            row.put("parentTermName", p == null ? "" : p.get("name"));
            row.put("vocabularyID", vid);
            out.add(row);
        }
        return StubServer.Resp.ok(out);
    }

    static int parseInt(Object o) {
        try {
            return o == null ? 0 : Integer.parseInt(o.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ------------------------------------------------------------------ files

    static Map<String, Object> fileEntity(Store.StoredFile f) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("fid", f.fid);
        m.put("uid", f.uid);
        m.put("filename", f.name);
        m.put("uri", "public://" + f.name);
        m.put("uri_full", Store.fileUrl(f));
        m.put("filemime", f.mime);
        m.put("filesize", String.valueOf(f.data.length));
        m.put("status", "1");
        m.put("timestamp", String.valueOf(f.created));
        return m;
    }

    private static Store.StoredFile fileByPath(StubServer.Req r) {
        if (r.seg.length == 0) return null;
        String last = r.seg[r.seg.length - 1];
        if (r.seg.length > 1 && !r.seg[0].equals("sites") && !r.seg[0].equals("files") && !r.seg[0].equals("system")) return null;
        for (Store.StoredFile f : Store.get().files.values()) if (f.name.equals(last)) return f;
        return null;
    }

    private static StubServer.Resp file(StubServer.Req r) {
        Store st = Store.get();
        if (r.seg.length == 2 && r.seg[1].equals("create_raw") && "POST".equals(r.method)) return upload(r);
        if (r.seg.length == 2 && r.isGet()) {
            Store.StoredFile f = st.files.get(r.seg[1]);
            return f == null ? StubServer.Resp.error(404, "File " + r.seg[1] + " not found") : StubServer.Resp.ok(fileEntity(f));
        }
        if (r.seg.length == 2 && "DELETE".equals(r.method)) {
            StubServer.Resp deny = AuthRoutes.requireUser(r);
            if (deny != null) return deny;
            Store.StoredFile f = st.files.remove(r.seg[1]);
            if (f == null) return StubServer.Resp.error(404, "File " + r.seg[1] + " not found");
            List<Object> out = new ArrayList<Object>();
            out.add(Boolean.TRUE);
            return StubServer.Resp.ok(out);
        }
        return null;
    }

    /** POST /file/create_raw (multipart, parts files[name]): stores each file, replies [{fid, uri, uri_full}] in order. */
    private static StubServer.Resp upload(StubServer.Req r) {
        StubServer.Resp deny = AuthRoutes.requireUser(r);
        if (deny != null) return deny;
        Store st = Store.get();
        String ct = r.contentType == null ? "" : r.contentType;
        int b = ct.indexOf("boundary=");
        if (b < 0) return StubServer.Resp.error(406, "No files were uploaded.");
        String boundary = ct.substring(b + 9).split(";")[0].trim();
        if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
        List<Object> out = new ArrayList<Object>();
        for (Part p : multipart(r.body, boundary)) {
            String name = p.name;
            if (name != null && name.startsWith("files[") && name.endsWith("]")) name = name.substring(6, name.length() - 1);
            else if (p.filename != null) name = p.filename;
            if (name == null || name.isEmpty()) continue;
            name = name.replaceAll("[^A-Za-z0-9._-]", "_");
            Store.StoredFile f = new Store.StoredFile();
            f.fid = st.nextId("file");
            boolean taken = false;
            for (Store.StoredFile o : st.files.values()) if (o.name.equals(name)) taken = true;
            f.name = taken ? f.fid + "_" + name : name;
            f.mime = p.type == null || p.type.startsWith("multipart/") ? guessMime(f.name) : p.type;
            f.data = p.data;
            f.uid = r.uid();
            f.created = System.currentTimeMillis() / 1000L;
            st.files.put(f.fid, f);
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("fid", f.fid);
            row.put("uri", "public://" + f.name);
            row.put("uri_full", Store.fileUrl(f));
            out.add(row);
        }
        if (out.isEmpty()) return StubServer.Resp.error(406, "No files were uploaded.");
        return StubServer.Resp.ok(out);
    }

    static String guessMime(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".amr")) return "audio/amr";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".txt")) return "text/plain";
        return "application/octet-stream";
    }

    static final class Part {
        String name;
        String filename;
        String type;
        byte[] data;
    }

    static List<Part> multipart(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<Part>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            int next = indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Part p = new Part();
            for (String line : head.split("\r\n")) {
                String l = line.toLowerCase();
                if (l.startsWith("content-disposition:")) {
                    p.name = attr(line, "name");
                    p.filename = attr(line, "filename");
                } else if (l.startsWith("content-type:")) {
                    p.type = line.substring(13).trim();
                }
            }
            p.data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
            parts.add(p);
            pos = next;
        }
        return parts;
    }

    private static String attr(String line, String key) {
        String k = " " + key + "=\"";
        int i = line.indexOf(k);
        if (i < 0) {
            k = ";" + key + "=\"";
            i = line.indexOf(k);
        }
        if (i < 0) return null;
        int s = i + k.length();
        int e = line.indexOf('"', s);
        return e < 0 ? null : line.substring(s, e);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
