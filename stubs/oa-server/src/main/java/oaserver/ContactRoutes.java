/*
 * Part of the OA server stand-in (see OaServer): the address book, as AddressBookApi, SearchApi
 * and OaApi call it (jobs J8, J9, J29). The organisation tree and the people live here, seeded
 * from /oaserver/seed-contacts.json; a person who is a seeded user (Store) takes name, email,
 * gender and avatar from there.
 *
 * Every change of a row stamps it with the address book's clock (epoch milliseconds, rising).
 * addressBook/init hands out the url of a package and the clock; the package is the SQLite
 * database file itself, with the tables organization and user exactly as the app's Room database
 * (ContactDataBase_Impl) declares them, written through the sqlite-jdbc driver (on the test class
 * path). addressBook/update?ts returns the rows stamped after ts, removed ones included (is_deleted /
 * is_quit set), and the clock as the next ts. POST /stub/addressBook/change (a test hook, not part
 * of the real server) adds or changes rows: {organizations:[...], users:[...]}, each row by id,
 * the given fields over the stored ones.
 */
package oaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpsExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

final class ContactRoutes {
    static final String SVC = UserRoutes.SVC;
    static final String DEP = "/mb-gateway/oa-dependencies-api";
    static final String PACKAGE_PATH = SVC + "/v2/addressBook/package";

    /** The columns of the app's Room tables; a person's other fields are never stored there. */
    private static final String[] ORG_COLUMNS = {"id", "parentId", "path", "name", "orgOrder", "isDeleted"};
    private static final String[] USER_COLUMNS = {"id", "name", "email", "gender", "headUrl", "depId", "mainDep", "userOrder", "isQuit"};

    private final Store store;
    /** id -> organization row (ORG_COLUMNS); insertion order. */
    private final Map<Long, JsonObject> orgs = new LinkedHashMap<>();
    /** id -> person: USER_COLUMNS plus phone, shortNumber, positionInfoList. */
    private final Map<Long, JsonObject> people = new LinkedHashMap<>();
    /** id -> the clock when the row last changed. */
    private final Map<Long, Long> orgStamps = new LinkedHashMap<>();
    private final Map<Long, Long> peopleStamps = new LinkedHashMap<>();
    /** account -> recent contacts: people ids (numbers) or company entries (objects). */
    private final Map<String, JsonArray> recent = new LinkedHashMap<>();
    /**
     * Every seeded row is stamped with this start-up time, so an update call with the ts handed
     * out by init returns no rows until the change hook runs.
     */
    private long clock = System.currentTimeMillis();

    private ContactRoutes(Store store) {
        this.store = store;
    }

    static void register(Routes r, Store store) {
        ContactRoutes c = new ContactRoutes(store);
        c.loadSeed();
        r.get(SVC + "/v1/addressBook/node", c::node);
        r.get(SVC + "/v1/addressBook/contactsDetail", c::contactsDetail);
        r.get(SVC + "/v1/addressBook/detailByEmail", c::detailByEmail);
        r.get(SVC + "/v1/addressBook/myDepartment", c::myDepartment);
        r.get(SVC + "/v2/addressBook/init", c::init);
        r.get(PACKAGE_PATH, c::addressBookPackage);
        r.get(SVC + "/v2/addressBook/update", c::update);
        r.get(DEP + "/v1/search/addressBook/list", c::search);
        r.get(DEP + "/v1/contact/recent/list", c::recentList);
        // Test hook, not part of the real server.
        r.postPublic("/stub/addressBook/change", c::change);
    }

    private void loadSeed() {
        JsonObject seed = Store.seed("seed-contacts.json");
        for (JsonElement e : seed.getAsJsonArray("organizations")) {
            JsonObject o = e.getAsJsonObject();
            orgs.put(o.get("id").getAsLong(), o);
            orgStamps.put(o.get("id").getAsLong(), clock);
        }
        for (JsonElement e : seed.getAsJsonArray("people")) {
            JsonObject p = e.getAsJsonObject();
            long id = p.get("id").getAsLong();
            mergeSeedUser(p, userById(id));
            people.put(id, p);
            peopleStamps.put(id, clock);
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("recent").entrySet()) {
            recent.put(e.getKey(), e.getValue().getAsJsonArray());
        }
    }

    private JsonObject userById(long id) {
        for (JsonObject u : store.users) {
            if (String.valueOf(id).equals(Store.str(u, "id"))) return u;
        }
        return null;
    }

    /** Name, email, gender and avatar of a seeded user; its JobInfo list as the positions unless given. */
    private static void mergeSeedUser(JsonObject person, JsonObject user) {
        if (user == null) return;
        for (String[] k : new String[][]{{"name", "name"}, {"email", "email"}, {"gender", "gender"}, {"headUrl", "headline"}}) {
            if (!person.has(k[0])) person.add(k[0], user.get(k[1]));
        }
        if (!person.has("positionInfoList") && user.has("list")) {
            JsonArray positions = new JsonArray();
            for (JsonElement j : user.getAsJsonArray("list")) {
                JsonObject job = j.getAsJsonObject();
                JsonObject p = new JsonObject();
                p.add("companyName", job.get("companyName"));
                p.add("depName", job.get("orgName"));
                p.add("position", job.get("positionName"));
                p.addProperty("isMain", job.has("isMain") && job.get("isMain").getAsInt() == 1);
                positions.add(p);
            }
            person.add("positionInfoList", positions);
        }
    }

    // ---- the tree

    /** Contact{id, name, organizations: the live children by orgOrder, contacts: its people in office, userOrder first}. */
    private synchronized Object node(Call c) throws ApiError {
        JsonObject org = orgs.get(longParam(c, "organizationId"));
        if (org == null || org.get("isDeleted").getAsInt() != 0) throw ApiError.badRequest("组织不存在");
        long id = org.get("id").getAsLong();
        JsonObject node = pick(org, ORG_COLUMNS);
        JsonArray children = new JsonArray();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : orgs.values()) {
            if (String.valueOf(id).equals(Store.str(o, "parentId")) && o.get("isDeleted").getAsInt() == 0) list.add(o);
        }
        list.sort(Comparator.comparingInt(o -> o.get("orgOrder").getAsInt()));
        for (JsonObject o : list) children.add(pick(o, ORG_COLUMNS));
        JsonArray members = new JsonArray();
        for (JsonObject p : peopleOf(id)) {
            JsonObject m = pick(p, USER_COLUMNS);
            m.add("positionInfoList", p.get("positionInfoList"));
            members.add(m);
        }
        node.add("organizations", children);
        node.add("contacts", members);
        return node;
    }

    /** People in office who sit in that department (depId holds |id|), the highest userOrder first. */
    private List<JsonObject> peopleOf(long depId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : people.values()) {
            String dep = Store.str(p, "depId");
            if (dep != null && dep.contains("|" + depId + "|") && p.get("isQuit").getAsInt() == 0) list.add(p);
        }
        list.sort(Comparator.comparingInt((JsonObject p) -> p.get("userOrder").getAsInt()).reversed());
        return list;
    }

    /** The person with phone, short number and positions. */
    private synchronized Object contactsDetail(Call c) throws ApiError {
        JsonObject p = people.get(longParam(c, "userId"));
        if (p == null) throw ApiError.badRequest("联系人不存在");
        return p.deepCopy();
    }

    private synchronized Object detailByEmail(Call c) throws ApiError {
        String email = c.param("email");
        for (JsonObject p : people.values()) {
            if (email != null && !email.isEmpty() && email.trim().equalsIgnoreCase(Store.str(p, "email"))) return p.deepCopy();
        }
        throw ApiError.badRequest("联系人不存在");
    }

    /**
     * The signed-in user's department chain, top first: from the main department up through the
     * parents, leaving out the top node (parentId "-2"), as the app builds it from its own tables.
     */
    private synchronized Object myDepartment(Call c) {
        JsonObject user = store.user(c.account);
        JsonObject p = user == null ? null : people.get(Long.parseLong(Store.str(user, "id")));
        List<JsonObject> chain = new ArrayList<>();
        JsonObject org = p == null ? null : orgs.get(p.get("mainDep").getAsLong());
        // A main department that is missing from orgs ends the chain early, and each parentId
        // below the top must parse as a long.
        while (org != null && !"-2".equals(Store.str(org, "parentId"))) {
            chain.add(0, pick(org, ORG_COLUMNS));
            org = orgs.get(Long.parseLong(Store.str(org, "parentId")));
        }
        return chain;
    }

    // ---- search and recent contacts

    /**
     * PageWrapper of the people in office whose name contains searchName, or whose pinyin initials
     * start with it (zs finds 张三), or whose email starts with it.
     */
    private synchronized Object search(Call c) {
        String key = c.param("searchName") == null ? "" : c.param("searchName").trim().toLowerCase(Locale.ROOT);
        int pageNo = Math.max(1, intParam(c, "pageNo", 1));
        int pageSize = Math.max(1, intParam(c, "pageSize", 20));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : people.values()) {
            String name = Store.str(p, "name") == null ? "" : Store.str(p, "name");
            String email = Store.str(p, "email") == null ? "" : Store.str(p, "email").toLowerCase(Locale.ROOT);
            // An empty key finds nobody rather than everybody.
            if (key.isEmpty() || p.get("isQuit").getAsInt() != 0) continue;
            if (name.toLowerCase(Locale.ROOT).contains(key) || initials(name).startsWith(key) || email.startsWith(key)) {
                found.add(p);
            }
        }
        JsonArray data = new JsonArray();
        // For example, pageNo 2 and pageSize 20 over 25 hits copy entries 20 to 24; a page past
        // the end gives an empty data list with the full totalSize.
        for (int i = (pageNo - 1) * pageSize; i < Math.min(found.size(), pageNo * pageSize); i++) {
            data.add(found.get(i).deepCopy());
        }
        JsonObject page = new JsonObject();
        page.addProperty("totalSize", found.size());
        page.addProperty("pageNo", pageNo);
        page.addProperty("pageSize", pageSize);
        page.add("data", data);
        return page;
    }

    /** The first GB2312 character of each initial, in order; level-1 characters are sorted by pinyin. */
    private static final String INITIAL_STARTS = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
    private static final String INITIAL_LETTERS = "abcdefghjklmnopqrstwxyz";
    private static final Charset GB2312 = Charset.forName("GB2312");

    /** Lower-case pinyin initials of a name; letters and digits stand for themselves. */
    static String initials(String name) {
        StringBuilder sb = new StringBuilder();
        for (char ch : name.toCharArray()) {
            if (ch < 0x80) {
                if (Character.isLetterOrDigit(ch)) sb.append(Character.toLowerCase(ch));
                continue;
            }
            int code = gbCode(ch);
            // Characters outside the span from the first start to 座 add no letter, including those
            // not in GB2312, for which gbCode gives 0; for example, 张三 gives zs.
            if (code < gbCode(INITIAL_STARTS.charAt(0)) || code > gbCode('座')) continue;
            int i = INITIAL_STARTS.length() - 1;
            while (code < gbCode(INITIAL_STARTS.charAt(i))) i--;
            sb.append(INITIAL_LETTERS.charAt(i));
        }
        return sb.toString();
    }

    /** The two GB2312 bytes of a character as one number; 0 for one not in GB2312. */
    private static int gbCode(char ch) {
        byte[] b = String.valueOf(ch).getBytes(GB2312);
        return b.length == 2 ? (b[0] & 0xff) << 8 | (b[1] & 0xff) : 0;
    }

    /** List<ContactPeople> for the signed-in account: people (with positions) and company entries. */
    private synchronized Object recentList(Call c) {
        JsonArray list = new JsonArray();
        JsonArray ids = recent.get(c.account);
        if (ids == null) return list;
        for (JsonElement e : ids) {
            if (e.isJsonObject()) {
                list.add(e.deepCopy());
            } else {
                JsonObject p = people.get(e.getAsLong());
                if (p != null && p.get("isQuit").getAsInt() == 0) list.add(p.deepCopy());
            }
        }
        return list;
    }

    // ---- the address-book package and its updates

    /** ContactInitInfo{url, ts}: the package as of the clock, on the host and scheme the app asked. */
    private synchronized Object init(Call c) {
        JsonObject info = new JsonObject();
        String scheme = c.exchange instanceof HttpsExchange ? "https" : "http";
        info.addProperty("url", scheme + "://" + c.host + PACKAGE_PATH + "?ts=" + clock);
        info.addProperty("ts", String.valueOf(clock));
        return info;
    }

    /** The SQLite database file of the whole address book, removed rows included. */
    private synchronized Object addressBookPackage(Call c) throws ApiError {
        File file = null;
        try {
            file = File.createTempFile("address-book", ".db");
            // The empty temp file is deleted so that the driver creates a fresh database at that
            // path; the finally block deletes it again once its bytes have been read.
            Files.delete(file.toPath());
            Driver driver = (Driver) Class.forName("org.sqlite.JDBC").getDeclaredConstructor().newInstance();
            try (Connection db = driver.connect("jdbc:sqlite:" + file.getAbsolutePath(), new Properties())) {
                try (Statement s = db.createStatement()) {
                    // The same tables as the app's Room database (ContactDataBase_Impl), version 1.
                    s.execute("CREATE TABLE `organization` (`id` INTEGER NOT NULL, `parent_id` TEXT, `path` TEXT, `name` TEXT, `org_order` INTEGER NOT NULL, `is_deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                    s.execute("CREATE TABLE `user` (`id` INTEGER NOT NULL, `name` TEXT, `email` TEXT, `gender` INTEGER, `head_url` TEXT, `dep_id` TEXT, `main_dep` INTEGER NOT NULL, `user_order` INTEGER NOT NULL, `is_quit` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                    s.execute("PRAGMA user_version = 1");
                }
                // All the inserts run in one transaction, so the file is written at the commit.
                db.setAutoCommit(false);
                try (PreparedStatement ins = db.prepareStatement("INSERT INTO `organization` (`id`, `parent_id`, `path`, `name`, `org_order`, `is_deleted`) VALUES (?, ?, ?, ?, ?, ?)")) {
                    for (JsonObject o : orgs.values()) {
                        bind(ins, o, ORG_COLUMNS);
                        ins.executeUpdate();
                    }
                }
                try (PreparedStatement ins = db.prepareStatement("INSERT INTO `user` (`id`, `name`, `email`, `gender`, `head_url`, `dep_id`, `main_dep`, `user_order`, `is_quit`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
                    for (JsonObject p : people.values()) {
                        bind(ins, p, USER_COLUMNS);
                        ins.executeUpdate();
                    }
                }
                db.commit();
            }
            return new Routes.Raw(Files.readAllBytes(file.toPath()), "application/octet-stream");
        } catch (ReflectiveOperationException e) {
            throw new ApiError(500, "address-book package: the sqlite-jdbc driver is not on the class path");
        } catch (IOException | SQLException e) {
            throw new ApiError(500, "address-book package: " + e);
        } finally {
            if (file != null) file.delete();
        }
    }

    private static void bind(PreparedStatement st, JsonObject row, String[] columns) throws SQLException {
        for (int i = 0; i < columns.length; i++) {
            JsonElement v = row.get(columns[i]);
            if (v == null || v.isJsonNull()) {
                st.setObject(i + 1, null);
            } else if (v.getAsJsonPrimitive().isNumber()) {
                st.setLong(i + 1, v.getAsLong());
            } else {
                st.setString(i + 1, v.getAsString());
            }
        }
    }

    /** ContactUpdateInfo{users, organizations, ts}: the rows changed after ts (all of them for a bad ts), and the clock. */
    private synchronized Object update(Call c) {
        long since;
        try {
            since = Long.parseLong(c.param("ts"));
        } catch (RuntimeException e) {
            // A missing or unparsable ts returns every row, removed ones included.
            since = Long.MIN_VALUE;
        }
        JsonArray changedOrgs = new JsonArray();
        for (Map.Entry<Long, Long> e : orgStamps.entrySet()) {
            if (e.getValue() > since) changedOrgs.add(pick(orgs.get(e.getKey()), ORG_COLUMNS));
        }
        JsonArray changedUsers = new JsonArray();
        for (Map.Entry<Long, Long> e : peopleStamps.entrySet()) {
            if (e.getValue() > since) changedUsers.add(pick(people.get(e.getKey()), USER_COLUMNS));
        }
        JsonObject info = new JsonObject();
        info.add("users", changedUsers);
        info.add("organizations", changedOrgs);
        info.addProperty("ts", String.valueOf(clock));
        return info;
    }

    /** Test hook: {organizations:[...], users:[...]}, each by id, fields over the stored row; answers the new clock. */
    private synchronized Object change(Call c) throws ApiError {
        // The stamp rises by at least 1 even within the same millisecond: for example, clock 1000
        // at time 1000 gives 1001, so a ts taken before this change always finds its rows.
        long stamp = clock = Math.max(clock + 1, System.currentTimeMillis());
        JsonObject body = c.body();
        if (body.has("organizations")) {
            for (JsonElement e : body.getAsJsonArray("organizations")) {
                long id = e.getAsJsonObject().get("id").getAsLong();
                // An unknown id makes a new row with the NOT NULL counters at 0 and the other
                // columns null.
                JsonObject row = orgs.computeIfAbsent(id, k -> defaults(ORG_COLUMNS));
                for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) row.add(f.getKey(), f.getValue());
                orgStamps.put(id, stamp);
            }
        }
        if (body.has("users")) {
            for (JsonElement e : body.getAsJsonArray("users")) {
                long id = e.getAsJsonObject().get("id").getAsLong();
                JsonObject row = people.computeIfAbsent(id, k -> defaults(USER_COLUMNS));
                for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) row.add(f.getKey(), f.getValue());
                peopleStamps.put(id, stamp);
            }
        }
        return String.valueOf(stamp);
    }

    /** A new row: the NOT NULL counters 0, the rest null. */
    private static JsonObject defaults(String[] columns) {
        JsonObject row = new JsonObject();
        for (String k : columns) {
            if (k.equals("orgOrder") || k.equals("isDeleted") || k.equals("mainDep") || k.equals("userOrder") || k.equals("isQuit")) {
                row.addProperty(k, 0);
            } else {
                row.add(k, null);
            }
        }
        return row;
    }

    // ---- helpers

    private static JsonObject pick(JsonObject row, String[] keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, row.has(k) ? row.get(k).deepCopy() : null);
        return o;
    }

    private static long longParam(Call c, String name) throws ApiError {
        try {
            return Long.parseLong(c.param(name));
        } catch (RuntimeException e) {
            throw ApiError.badRequest("参数错误: " + name);
        }
    }

    private static int intParam(Call c, String name, int fallback) {
        try {
            return Integer.parseInt(c.param(name));
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
