/*
 * Part of the OA server stand-in (see OaServer): the mail endpoints, as EmailApi calls them
 * (job J10): oa-dependencies-api/v1/email/... on the api gateway (envelope {code,msg,data}) and
 * the two on the mail-exchange host (/exchangeapi/..., envelope EmailResponse
 * {Success, Code, Message, Data, Timing}, signed in by a "token" header).
 *
 * Each user has a mailbox: the well-known folders (inbox, drafts, sent, deleted) plus the seeded
 * sub-folders, seeded from /oaserver/seed-mail.json. The server files mail as a mail server
 * does: a sent mail leaves the sender's drafts for his sent folder and a copy lands, unread, in
 * each recipient's inbox (addresses of users of this server; outside addresses go nowhere); read
 * and star flags are kept per copy; a moved mail leaves its folder; a deleted one goes to the
 * deleted folder (and is gone when deleted there); answering an invite takes it out of the inbox
 * and sends the organizer the answer.
 */
package oaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpsExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MailRoutes {
    static final String EMAIL = "/mb-gateway/oa-dependencies-api/v1/email";
    /** Path prefix of ServerUrls.getMailExchangeUrl(). */
    static final String EXCHANGE = "/exchangeapi";

    static final int INBOX = 1, DRAFTS = 2, SENT = 3, DELETED = 4;
    /** DeleteMode of batchDelete: 0 hard delete, 1 soft delete, 2 move to the deleted folder. */
    static final int MOVE_TO_DELETED = 2;

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern ADDRESS = Pattern.compile("[^@\\s;,]+@[^@\\s;,.]+(\\.[^@\\s;,.]+)+");
    /** File types the office preview opens. */
    private static final Set<String> PREVIEWABLE = Set.of("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt");

    static final class Folder {
        final String id;
        final String owner;
        final String key;
        final String name;
        final int type;
        final String wellKnown;
        final String parentId;

        Folder(String id, String owner, String key, String name, int type, String wellKnown, String parentId) {
            this.id = id;
            this.owner = owner;
            this.key = key;
            this.name = name;
            this.type = type;
            this.wellKnown = wellKnown;
            this.parentId = parentId;
        }
    }

    /** One copy of a mail in one user's mailbox; json holds the Email bean's fields. */
    static final class Mail {
        final String owner;
        final JsonObject json;

        Mail(String owner, JsonObject json) {
            this.owner = owner;
            this.json = json;
        }

        String id() {
            return Store.str(json, "Id");
        }

        String folderId() {
            return Store.str(json, "ParentFolderId");
        }
    }

    static final class Attachment {
        final JsonObject meta;
        final byte[] data;

        Attachment(JsonObject meta, byte[] data) {
            this.meta = meta;
            this.data = data;
        }
    }

    private final Store store;
    private final JsonArray wellKnownFolders;
    /**
     * Folders, mails and attachments live only in these in-memory maps. Every start rebuilds them
     * from seed-mail.json, with dates counted from today, and nothing survives a restart, whereas
     * a real mail server keeps mail between runs.
     */
    private final Map<String, List<Folder>> mailboxes = new HashMap<>();
    private final Map<String, Mail> mails = new LinkedHashMap<>();
    private final Map<String, Attachment> attachments = new HashMap<>();
    private int lastId;

    private MailRoutes(Store store, JsonObject seed) {
        this.store = store;
        this.wellKnownFolders = seed.getAsJsonArray("folders");
    }

    static void register(Routes r, Store store) {
        JsonObject seed = Store.seed("seed-mail.json");
        MailRoutes m = new MailRoutes(store, seed);
        m.seed(seed);
        r.get(EMAIL + "/folder/list", m.locked(m::folderList));
        r.get(EMAIL + "/list", m.locked(m::list));
        r.get(EMAIL + "/search", m.locked(m::search));
        r.get(EMAIL + "/info", m.locked(m::info));
        r.get(EMAIL + "/unread/count", m.locked(m::unreadCount));
        r.post(EMAIL + "/read", m.locked(m::read));
        r.post(EMAIL + "/starSet", m.locked(m::starSet));
        r.post(EMAIL + "/batch/starSet", m.locked(m::batchStarSet));
        r.post(EMAIL + "/batchDelete", m.locked(m::batchDelete));
        r.post(EMAIL + "/batch/move", m.locked(m::batchMove));
        r.post(EMAIL + "/draft", m.locked(m::draft));
        r.post(EMAIL + "/draft/edit", m.locked(m::draftEdit));
        r.post(EMAIL + "/draft/save", m.locked(m::draftSave));
        r.post(EMAIL + "/send", m.locked(m::send));
        r.post(EMAIL + "/meeting/answer", m.locked(m::meetingAnswer));
        // The mail-exchange host signs in by its own "token" header, so these are public routes
        // that check it themselves and answer EmailResponse.
        r.postPublic(EXCHANGE + "/email/fileupload", m.locked(m::upload));
        r.getPublic(EXCHANGE + "/openoffice/geturl", m.locked(m::officeUrl));
    }

    /** One request at a time: the mail state is plain collections. */
    private Routes.Handler locked(Routes.Handler h) {
        return c -> {
            synchronized (this) {
                return h.handle(c);
            }
        };
    }

    // ---- seed

    private void seed(JsonObject seed) {
        for (JsonElement e : seed.getAsJsonArray("subFolders")) {
            JsonObject f = e.getAsJsonObject();
            String owner = account(Store.str(f, "owner"));
            Folder parent = folderByKey(owner, Store.str(f, "parent"));
            String key = Store.str(f, "key");
            mailbox(owner).add(new Folder(folderId(owner, key), owner, key, Store.str(f, "DisplayName"),
                    f.get("FolderType").getAsInt(), null, parent.id));
        }
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            int repeat = m.has("repeat") ? m.get("repeat").getAsInt() : 0;
            for (int k = repeat == 0 ? 0 : 1; k <= repeat; k++) {
                seedMessage(m, k);
            }
        }
        for (JsonElement e : seed.getAsJsonArray("drafts")) {
            JsonObject d = e.getAsJsonObject();
            String owner = account(Store.str(d, "owner"));
            JsonObject mail = newMail(d, 0);
            mail.add("Sender", address(owner));
            mail.add("From", address(owner));
            mail.addProperty("IsDraft", true);
            mail.addProperty("IsRead", true);
            file(owner, mail, folderByType(owner, DRAFTS));
        }
    }

    private void seedMessage(JsonObject m, int k) {
        JsonObject mail = newMail(m, k);
        JsonElement from = m.get("from");
        JsonObject sender = from.isJsonObject() ? outside(Store.str(from.getAsJsonObject(), "name"),
                Store.str(from.getAsJsonObject(), "address")) : address(account(from.getAsString()));
        mail.add("Sender", sender);
        mail.add("From", sender.deepCopy());
        mail.addProperty("IsFromInteralEmail", sender.get("IsFromInteralEmail").getAsBoolean());
        JsonObject meeting = m.getAsJsonObject("meeting");
        if (meeting != null) {
            LocalDate day = LocalDate.now().plusDays(meeting.get("daysAhead").getAsInt());
            String start = Store.str(meeting, "start");
            String end = Store.str(meeting, "end");
            mail.addProperty("IsMeeting", true);
            mail.addProperty("ItemClass", "IPM.Schedule.Meeting.Request");
            mail.addProperty("Start", day + " " + start + ":00");
            mail.addProperty("End", day + " " + end + ":00");
            mail.addProperty("When", day + " " + start + "-" + end);
            mail.addProperty("Location", Store.str(meeting, "location"));
            mail.addProperty("AssociatedAppointmentId", "appt-" + (++lastId));
            mail.add("Organizer", sender.deepCopy());
            JsonArray attendees = new JsonArray();
            for (JsonElement to : mail.getAsJsonArray("ToRecipients")) {
                JsonObject a = to.getAsJsonObject().deepCopy();
                a.addProperty("MailboxType", 1);
                a.addProperty("ResponseType", 5); // no response received yet
                attendees.add(a);
            }
            mail.add("RequiredAttendees", attendees);
        }
        Map<String, String> folders = new HashMap<>();
        JsonObject fs = m.getAsJsonObject("folders");
        if (fs != null) {
            for (String a : fs.keySet()) folders.put(account(a), fs.get(a).getAsString());
        }
        Set<String> readBy = accounts(m.getAsJsonArray("readBy"));
        Set<String> starredBy = accounts(m.getAsJsonArray("starredBy"));
        for (Mail copy : deliver(mail)) {
            String where = folders.get(copy.owner);
            if (where != null) copy.json.addProperty("ParentFolderId", folderByKey(copy.owner, where).id);
            if (readBy.contains(copy.owner)) copy.json.addProperty("IsRead", true);
            if (starredBy.contains(copy.owner)) copy.json.add("Flag", flag(1));
        }
    }

    /** A mail from the seed's subject, body, to, cc, attachments and time (the k-th of a repeat). */
    private JsonObject newMail(JsonObject m, int k) {
        String n = String.valueOf(k);
        LocalDateTime at = LocalDate.now().minusDays(m.get("daysAgo").getAsInt() + Math.max(0, k - 1))
                .atTime(LocalTime.parse(Store.str(m, "time")));
        JsonObject mail = new JsonObject();
        mail.addProperty("Subject", Store.str(m, "subject").replace("#{n}", n));
        mail.add("Body", body(Store.str(m, "body").replace("#{n}", n)));
        mail.add("ToRecipients", addresses(m.getAsJsonArray("to")));
        mail.add("CcRecipients", addresses(m.getAsJsonArray("cc")));
        mail.add("BccRecipients", new JsonArray());
        mail.addProperty("Importance", m.has("importance") ? Store.str(m, "importance") : "1");
        JsonArray atts = new JsonArray();
        if (m.has("attachments")) {
            for (JsonElement e : m.getAsJsonArray("attachments")) {
                JsonObject a = e.getAsJsonObject();
                atts.add(storeAttachment(Store.str(a, "name"), Store.str(a, "text").getBytes(StandardCharsets.UTF_8)));
            }
        }
        mail.add("Attachments", atts);
        String time = TIME.format(at);
        mail.addProperty("DateTimeCreated", time);
        mail.addProperty("DateTimeSent", time);
        mail.addProperty("DateTimeReceived", time);
        mail.addProperty("LastModifiedTime", time);
        return mail;
    }

    private JsonArray addresses(JsonArray names) {
        JsonArray list = new JsonArray();
        if (names != null) {
            for (JsonElement e : names) list.add(address(account(e.getAsString())));
        }
        return list;
    }

    private Set<String> accounts(JsonArray names) {
        Set<String> set = new LinkedHashSet<>();
        if (names != null) {
            for (JsonElement e : names) set.add(account(e.getAsString()));
        }
        return set;
    }

    /** The seeded user's account for a name in the seed; a name that is no user is a seed mistake. */
    private String account(String name) {
        JsonObject u = store.user(name);
        if (u == null) throw new IllegalStateException("seed-mail.json names no such user: " + name);
        return Store.str(u, "account");
    }

    // ---- mailboxes and folders

    private List<Folder> mailbox(String account) {
        return mailboxes.computeIfAbsent(account, a -> {
            List<Folder> list = new ArrayList<>();
            String root = folderId(a, "root");
            for (JsonElement e : wellKnownFolders) {
                JsonObject f = e.getAsJsonObject();
                String key = Store.str(f, "key");
                list.add(new Folder(folderId(a, key), a, key, Store.str(f, "DisplayName"), f.get("FolderType").getAsInt(),
                        Store.str(f, "WellKnownFolderName"), root));
            }
            return list;
        });
    }

    private static String folderId(String account, String key) {
        return "folder-" + account + "-" + key;
    }

    private Folder folderByKey(String account, String key) {
        for (Folder f : mailbox(account)) {
            if (f.key.equals(key)) return f;
        }
        throw new IllegalStateException("no folder " + key + " for " + account);
    }

    private Folder folderByType(String account, int type) {
        for (Folder f : mailbox(account)) {
            if (f.type == type && f.wellKnown != null) return f;
        }
        throw new IllegalStateException("no folder of type " + type + " for " + account);
    }

    private Folder folder(String account, String id) {
        for (Folder f : mailbox(account)) {
            if (f.id.equals(id)) return f;
        }
        return null;
    }

    private List<Mail> mailsIn(String account, String folderId) {
        List<Mail> list = new ArrayList<>();
        for (Mail m : mails.values()) {
            if (m.owner.equals(account) && (folderId == null || folderId.equals(m.folderId()))) list.add(m);
        }
        return list;
    }

    private JsonObject folderJson(Folder f, int level, String path) {
        List<Mail> in = mailsIn(f.owner, f.id);
        int unread = 0;
        for (Mail m : in) {
            if (!bool(m.json, "IsRead")) unread++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("Id", f.id);
        o.addProperty("DisplayName", f.name);
        o.addProperty("UnreadCount", unread);
        o.addProperty("TotalCount", in.size());
        o.addProperty("FolderType", f.type);
        o.addProperty("FolderClass", "IPF.Note");
        o.addProperty("ParentFolderId", f.parentId);
        o.addProperty("WellKnownFolderName", f.wellKnown);
        o.addProperty("FolderLevel", level);
        o.addProperty("Path", path + "/" + f.name);
        JsonArray children = new JsonArray();
        for (Folder c : mailbox(f.owner)) {
            if (f.id.equals(c.parentId)) children.add(folderJson(c, level + 1, path + "/" + f.name));
        }
        o.add("ChildFolders", children);
        return o;
    }

    // ---- gateway endpoints

    /** List<FolderInfo>: the top-level folders with their sub-folders in ChildFolders. */
    private Object folderList(Call c) {
        JsonArray list = new JsonArray();
        String root = folderId(c.account, "root");
        for (Folder f : mailbox(c.account)) {
            if (root.equals(f.parentId)) list.add(folderJson(f, 0, ""));
        }
        return list;
    }

    /** PageWrapper<Email> of a folder (or of the whole mailbox without parentFolderId), newest first. */
    private Object list(Call c) throws ApiError {
        String folderId = c.param("parentFolderId");
        List<Mail> found = new ArrayList<>();
        Boolean isRead = optBool(c.param("isRead"));
        Boolean hasAttachments = optBool(c.param("hasAttachments"));
        for (Mail m : mailsIn(c.account, ownFolder(c.account, folderId))) {
            if (isRead != null && bool(m.json, "IsRead") != isRead) continue;
            if (hasAttachments != null && bool(m.json, "HasAttachments") != hasAttachments) continue;
            found.add(m);
        }
        return page(found, c);
    }

    /** PageWrapper<Email>: mails of the folder whose subject, text, sender, recipients or attachment names hold the keyword. */
    private Object search(Call c) throws ApiError {
        String key = c.param("fuzzyCondition");
        String needle = key == null ? "" : key.trim().toLowerCase(Locale.ROOT);
        List<Mail> found = new ArrayList<>();
        for (Mail m : mailsIn(c.account, ownFolder(c.account, c.param("parentFolderId")))) {
            if (needle.isEmpty() || searchText(m.json).contains(needle)) found.add(m);
        }
        return page(found, c);
    }

    /** The Email; isSetRead=true marks this copy read. */
    private Object info(Call c) throws ApiError {
        Mail m = own(c.account, c.param("emailId"));
        if ("true".equalsIgnoreCase(c.param("isSetRead"))) m.json.addProperty("IsRead", true);
        return out(m);
    }

    /** The number of unread mails in the inbox. */
    private Object unreadCount(Call c) {
        int n = 0;
        for (Mail m : mailsIn(c.account, folderByType(c.account, INBOX).id)) {
            if (!bool(m.json, "IsRead")) n++;
        }
        return n;
    }

    /** Body {emailIds, isRead}. */
    private Object read(Call c) throws ApiError {
        boolean isRead = bool(c.body(), "isRead");
        for (Mail m : ownAll(c.account, c.body().get("emailIds"))) m.json.addProperty("IsRead", isRead);
        return null;
    }

    /** Body EmailStarSetParam{Id, Status}: Status 1 stars, 0 unstars. */
    private Object starSet(Call c) throws ApiError {
        Mail m = own(c.account, c.bodyString("Id"));
        m.json.add("Flag", flag(starStatus(c.body().get("Status"))));
        return true;
    }

    /** Body {emailIds, type}: type 1 stars, 0 unstars. */
    private Object batchStarSet(Call c) throws ApiError {
        int status = starStatus(c.body().get("type"));
        for (Mail m : ownAll(c.account, c.body().get("emailIds"))) m.json.add("Flag", flag(status));
        return true;
    }

    /** Body {EmailIds, DeleteMode}: 2 (or none) moves to the deleted folder, where a mail already there is removed; 0 and 1 remove. */
    private Object batchDelete(Call c) throws ApiError {
        JsonElement mode = c.body().get("DeleteMode");
        int deleteMode = mode == null || mode.isJsonNull() ? MOVE_TO_DELETED : mode.getAsInt();
        if (deleteMode < 0 || deleteMode > 2) throw ApiError.badRequest("删除方式错误");
        String deleted = folderByType(c.account, DELETED).id;
        for (Mail m : ownAll(c.account, c.body().get("EmailIds"))) {
            if (deleteMode == MOVE_TO_DELETED && !deleted.equals(m.folderId())) {
                m.json.addProperty("ParentFolderId", deleted);
            } else {
                mails.remove(m.id());
            }
        }
        return true;
    }

    /** Body {targetFolderId, emailIds}. */
    private Object batchMove(Call c) throws ApiError {
        Folder target = folder(c.account, c.bodyString("targetFolderId"));
        if (target == null) throw ApiError.badRequest("目标文件夹不存在");
        for (Mail m : ownAll(c.account, c.body().get("emailIds"))) m.json.addProperty("ParentFolderId", target.id);
        return true;
    }

    /**
     * Body EmailInitParam{SourceEmailId, Operate}: a new draft in the drafts folder, returned as an
     * Email. Operate 0 new (empty), 1 reply (to the sender), 2 reply all (the sender and the other
     * recipients), 3 forward (with the source's attachments); 1-3 need a source mail.
     */
    private Object draft(Call c) throws ApiError {
        JsonElement op = c.body().get("Operate");
        int operate = op == null || op.isJsonNull() ? 0 : op.getAsInt();
        if (operate < 0 || operate > 3) throw ApiError.badRequest("操作类型错误");
        JsonObject draft = new JsonObject();
        draft.add("ToRecipients", new JsonArray());
        draft.add("CcRecipients", new JsonArray());
        draft.add("BccRecipients", new JsonArray());
        draft.add("Attachments", new JsonArray());
        draft.addProperty("Subject", "");
        draft.add("Body", body(""));
        draft.addProperty("Importance", "1");
        if (operate != 0) {
            JsonObject src = own(c.account, c.bodyString("SourceEmailId")).json;
            String subject = Store.str(src, "Subject");
            draft.addProperty("Subject", (operate == 3 ? "FW: " : "RE: ") + (subject == null ? "" : subject));
            String text = src.getAsJsonObject("Body") == null ? "" : Store.str(src.getAsJsonObject("Body"), "Text");
            draft.add("Body", body("<br><br>----------------------------<br>" + (text == null ? "" : text)));
            if (operate == 3) {
                draft.add("Attachments", src.getAsJsonArray("Attachments").deepCopy());
            } else {
                String self = Store.str(store.user(c.account), "email");
                JsonArray to = new JsonArray();
                to.add(src.getAsJsonObject("Sender").deepCopy());
                if (operate == 2) {
                    to.addAll(without(src.getAsJsonArray("ToRecipients"), self));
                    draft.add("CcRecipients", without(src.getAsJsonArray("CcRecipients"), self));
                }
                draft.add("ToRecipients", to);
            }
        }
        draft.add("Sender", address(c.account));
        draft.add("From", address(c.account));
        draft.addProperty("IsDraft", true);
        draft.addProperty("IsRead", true);
        String now = now();
        draft.addProperty("DateTimeCreated", now);
        draft.addProperty("DateTimeSent", now);
        draft.addProperty("LastModifiedTime", now);
        return out(file(c.account, draft, folderByType(c.account, DRAFTS)));
    }

    /** Body EmailEditParam{EmailId}: the draft to edit. */
    private Object draftEdit(Call c) throws ApiError {
        return out(ownDraft(c.account, c.bodyString("EmailId")));
    }

    /** Body Email: the draft (by Id) takes the subject, body, recipients, importance and attachments sent. */
    private Object draftSave(Call c) throws ApiError {
        Mail draft = ownDraft(c.account, c.bodyString("Id"));
        update(draft, c.body());
        return true;
    }

    /**
     * Body Email: the draft (by Id) takes what is sent, needs a receiver and valid addresses, and
     * is sent: it goes to the sender's sent folder and a copy, unread, to each recipient's inbox.
     */
    private Object send(Call c) throws ApiError {
        Mail draft = ownDraft(c.account, c.bodyString("Id"));
        JsonObject posted = c.body();
        List<String> addresses = new ArrayList<>();
        for (String field : new String[]{"ToRecipients", "CcRecipients", "BccRecipients"}) {
            JsonElement list = posted.get(field);
            if (list == null || !list.isJsonArray()) continue;
            for (JsonElement e : list.getAsJsonArray()) {
                String a = e.isJsonObject() ? Store.str(e.getAsJsonObject(), "Address") : null;
                addresses.add(a);
            }
        }
        JsonElement to = posted.get("ToRecipients");
        if (to == null || !to.isJsonArray() || to.getAsJsonArray().isEmpty()) throw ApiError.badRequest("收件人不能为空");
        for (String a : addresses) {
            if (a == null || !ADDRESS.matcher(a.trim()).matches()) throw ApiError.badRequest("收件人地址格式错误：" + a);
        }
        update(draft, posted);
        mails.remove(draft.id());
        JsonObject mail = draft.json;
        mail.remove("Id");
        mail.addProperty("IsDraft", false);
        String now = now();
        mail.addProperty("DateTimeSent", now);
        mail.addProperty("DateTimeReceived", now);
        mail.add("Sender", address(c.account));
        mail.add("From", address(c.account));
        mail.addProperty("IsFromInteralEmail", true);
        deliver(mail);
        return true;
    }

    /**
     * Body MeetingResponseParam{appointmentId, ResponseType, SendResponse, ResponseMessage}; the
     * app sends the invite mail's Id as appointmentId (the AssociatedAppointmentId is taken too).
     * ResponseType 0 accept, 1 tentative, 2 decline. The invite leaves the inbox for the deleted
     * folder, the organizer's copy records the answer, and with SendResponse the organizer gets it
     * as a mail.
     */
    private Object meetingAnswer(Call c) throws ApiError {
        String id = c.bodyString("appointmentId");
        Mail invite = mails.get(id);
        if (invite == null || !invite.owner.equals(c.account)) {
            invite = null;
            for (Mail m : mailsIn(c.account, null)) {
                if (id != null && id.equals(Store.str(m.json, "AssociatedAppointmentId"))) invite = m;
            }
        }
        if (invite == null) throw ApiError.badRequest("邮件不存在");
        if (!bool(invite.json, "IsMeeting")) throw ApiError.badRequest("该邮件不是会议邀请");
        JsonElement rt = c.body().get("ResponseType");
        int type = rt == null || rt.isJsonNull() ? -1 : rt.getAsInt();
        String[] words = {"已接受", "暂定", "已拒绝"};
        int[] ewsResponse = {3, 2, 4}; // Accept, Tentative, Decline
        if (type < 0 || type > 2) throw ApiError.badRequest("答复类型错误");

        invite.json.addProperty("IsRead", true);
        invite.json.addProperty("ParentFolderId", folderByType(c.account, DELETED).id);
        String self = Store.str(store.user(c.account), "email");
        String appointment = Store.str(invite.json, "AssociatedAppointmentId");
        for (Mail m : mails.values()) {
            if (appointment == null || !appointment.equals(Store.str(m.json, "AssociatedAppointmentId"))) continue;
            JsonArray attendees = m.json.getAsJsonArray("RequiredAttendees");
            if (attendees == null) continue;
            for (JsonElement e : attendees) {
                if (self.equalsIgnoreCase(Store.str(e.getAsJsonObject(), "Address"))) {
                    e.getAsJsonObject().addProperty("ResponseType", ewsResponse[type]);
                    e.getAsJsonObject().addProperty("LastResponseTime", now());
                }
            }
        }
        JsonElement sendResponse = c.body().get("SendResponse");
        if (sendResponse == null || sendResponse.isJsonNull() || sendResponse.getAsBoolean()) {
            String message = c.bodyString("ResponseMessage");
            JsonObject answer = new JsonObject();
            answer.addProperty("Subject", words[type] + ": " + Store.str(invite.json, "Subject"));
            answer.add("Body", body(message == null || message.isEmpty() ? "<p>" + words[type] + "此会议。</p>" : message));
            JsonArray to = new JsonArray();
            to.add(invite.json.getAsJsonObject("Sender").deepCopy());
            answer.add("ToRecipients", to);
            answer.add("CcRecipients", new JsonArray());
            answer.add("BccRecipients", new JsonArray());
            answer.add("Attachments", new JsonArray());
            answer.addProperty("Importance", "1");
            answer.add("Sender", address(c.account));
            answer.add("From", address(c.account));
            answer.addProperty("IsFromInteralEmail", true);
            String now = now();
            for (String k : new String[]{"DateTimeCreated", "DateTimeSent", "DateTimeReceived", "LastModifiedTime"}) {
                answer.addProperty(k, now);
            }
            deliver(answer);
        }
        return null;
    }

    // ---- mail-exchange endpoints (EmailResponse)

    /**
     * Multipart form: field Id (the draft), parts "file" (file name, content). The files become
     * attachments of the draft; Data lists them (EmailAttachment).
     */
    private Object upload(Call c) {
        long started = System.nanoTime();
        String account = store.accountForToken(c.exchange.getRequestHeaders().getFirst("token"));
        if (account == null) return exchange(false, 401, "token无效，请重新登录", null, started);
        String contentType = c.exchange.getRequestHeaders().getFirst("Content-Type");
        List<Multipart.Part> parts;
        try {
            parts = Multipart.parse(contentType, c.bodyBytes);
        } catch (IllegalArgumentException e) {
            return exchange(false, 400, "上传格式错误：" + e.getMessage(), null, started);
        }
        String draftId = null;
        for (Multipart.Part p : parts) {
            if (p.fileName == null && "Id".equals(p.name)) draftId = new String(p.data, StandardCharsets.UTF_8);
        }
        Mail draft = mails.get(draftId);
        if (draft == null || !draft.owner.equals(account) || !bool(draft.json, "IsDraft")) {
            return exchange(false, 404, "草稿不存在", null, started);
        }
        JsonArray added = new JsonArray();
        for (Multipart.Part p : parts) {
            if (p.fileName == null || !"file".equals(p.name)) continue;
            JsonObject meta = storeAttachment(p.fileName, p.data);
            draft.json.getAsJsonArray("Attachments").add(meta.deepCopy());
            added.add(meta);
        }
        if (added.isEmpty()) return exchange(false, 400, "未发现上传文件", null, started);
        derive(draft.json);
        return exchange(true, 200, "成功", added, started);
    }

    /**
     * Query downUrl (URL-encoded several times: {mail} + Attach_ServerPath + "&emailid=<id>"),
     * fileType, empNo. Data is the address of the office preview of that attachment of a mail of
     * the signed-in user, or "" for a type it cannot preview.
     */
    private Object officeUrl(Call c) {
        long started = System.nanoTime();
        String account = store.accountForToken(c.exchange.getRequestHeaders().getFirst("token"));
        if (account == null) return exchange(false, 401, "token无效，请重新登录", null, started);
        JsonObject user = store.user(c.param("empNo"));
        if (user == null || !account.equals(Store.str(user, "account"))) {
            return exchange(false, 403, "工号与登录用户不符", null, started);
        }
        String url = c.param("downUrl");
        for (int i = 0; url != null && i < 4 && !url.matches("(?i)https?://.*"); i++) {
            url = URLDecoder.decode(url, StandardCharsets.UTF_8);
        }
        String attachId = url == null ? null : queryValue(url, "attachId");
        String emailId = url == null ? null : queryValue(url, "emailid");
        if (emailId != null) emailId = URLDecoder.decode(emailId, StandardCharsets.UTF_8);
        Mail mail = mails.get(emailId);
        if (mail == null || !mail.owner.equals(account) || !hasAttachment(mail, attachId)) {
            return exchange(false, 404, "附件不存在", null, started);
        }
        String type = c.param("fileType") == null ? "" : c.param("fileType").toLowerCase(Locale.ROOT);
        if (!PREVIEWABLE.contains(type)) return exchange(true, 200, "该类型不支持预览", "", started);
        String host = c.host == null ? "localhost" : c.host;
        String scheme = c.exchange instanceof HttpsExchange ? "https://" : "http://";
        return exchange(true, 200, "成功", scheme + host + EXCHANGE + "/openoffice/view?attachId=" + attachId
                + "&emailid=" + emailId, started);
    }

    private static Routes.Bare exchange(boolean success, int code, String message, Object data, long started) {
        JsonObject o = new JsonObject();
        o.addProperty("Success", success);
        o.addProperty("Code", code);
        o.addProperty("Message", message);
        o.add("Data", data == null ? JsonNull.INSTANCE
                : data instanceof String ? new JsonPrimitive((String) data) : (JsonElement) data);
        o.addProperty("Timing", (System.nanoTime() - started) / 1_000_000 + "ms");
        return new Routes.Bare(o);
    }

    // ---- filing mail

    /** Files a sent mail: the sender's copy (when he is a user) in his sent folder, read; a copy in each recipient user's inbox, unread. */
    private List<Mail> deliver(JsonObject mail) {
        List<Mail> copies = new ArrayList<>();
        JsonObject sender = mail.getAsJsonObject("Sender");
        JsonObject senderUser = userByAddress(Store.str(sender, "Address"));
        if (senderUser != null) {
            String a = Store.str(senderUser, "account");
            JsonObject own = mail.deepCopy();
            own.addProperty("IsRead", true);
            copies.add(file(a, own, folderByType(a, SENT)));
        }
        Set<String> recipients = new LinkedHashSet<>();
        for (String field : new String[]{"ToRecipients", "CcRecipients", "BccRecipients"}) {
            JsonArray list = mail.getAsJsonArray(field);
            if (list == null) continue;
            for (JsonElement e : list) {
                JsonObject u = userByAddress(Store.str(e.getAsJsonObject(), "Address"));
                if (u != null) recipients.add(Store.str(u, "account"));
            }
        }
        for (String a : recipients) {
            JsonObject copy = mail.deepCopy();
            copy.add("BccRecipients", new JsonArray());
            copy.addProperty("IsRead", false);
            copy.add("Flag", flag(0));
            copies.add(file(a, copy, folderByType(a, INBOX)));
        }
        return copies;
    }

    /** Puts the mail into the folder under a new Id, filling the fields derived from the others. */
    private Mail file(String owner, JsonObject mail, Folder folder) {
        String id = "mail-" + (++lastId);
        mail.addProperty("Id", id);
        mail.addProperty("ParentFolderId", folder.id);
        if (!mail.has("ConversationId")) mail.addProperty("ConversationId", "conv-" + id);
        if (!mail.has("ItemClass")) mail.addProperty("ItemClass", "IPM.Note");
        if (!mail.has("IsMeeting")) mail.addProperty("IsMeeting", false);
        if (!mail.has("IsDraft")) mail.addProperty("IsDraft", false);
        if (!mail.has("IsRead")) mail.addProperty("IsRead", false);
        if (!mail.has("Flag")) mail.add("Flag", flag(0));
        if (!mail.has("IsFromInteralEmail")) mail.addProperty("IsFromInteralEmail", true);
        derive(mail);
        Mail m = new Mail(owner, mail);
        mails.put(id, m);
        return m;
    }

    private void derive(JsonObject mail) {
        JsonArray atts = mail.getAsJsonArray("Attachments");
        mail.addProperty("HasAttachments", atts != null && !atts.isEmpty());
        mail.addProperty("DisplayTo", displayTo(mail.getAsJsonArray("ToRecipients")));
        String text = mail.getAsJsonObject("Body") == null ? null : Store.str(mail.getAsJsonObject("Body"), "Text");
        String preview = text == null ? "" : text.replaceAll("(?i)<br\\s*/?>|</p>", " ").replaceAll("<[^>]*>", "")
                .replace("&nbsp;", " ").replaceAll("\\s+", " ").trim();
        mail.addProperty("Preview", preview.length() > 100 ? preview.substring(0, 100) : preview);
        long size = text == null ? 0 : text.getBytes(StandardCharsets.UTF_8).length;
        if (atts != null) {
            for (JsonElement a : atts) size += a.getAsJsonObject().get("Attach_Size").getAsLong();
        }
        mail.addProperty("Size", size);
    }

    /** A draft takes the posted subject, body, recipients, importance and attachments (known ones, by Id). */
    private void update(Mail draft, JsonObject posted) throws ApiError {
        JsonArray atts = new JsonArray();
        JsonElement postedAtts = posted.get("Attachments");
        if (postedAtts != null && postedAtts.isJsonArray()) {
            for (JsonElement e : postedAtts.getAsJsonArray()) {
                String attId = e.isJsonObject() ? Store.str(e.getAsJsonObject(), "Id") : null;
                if (attId == null || attId.isEmpty()) continue; // a local file the app has not uploaded
                Attachment a = attachments.get(attId);
                // The user's own: uploaded to his draft, or on one of his mails (a forward).
                if (a == null || !ownsAttachment(draft.owner, attId)) throw ApiError.badRequest("附件不存在：" + Store.str(e.getAsJsonObject(), "Attach_Name"));
                atts.add(a.meta.deepCopy());
            }
        }
        JsonObject mail = draft.json;
        mail.addProperty("Subject", Store.str(posted, "Subject") == null ? "" : Store.str(posted, "Subject"));
        JsonObject b = posted.get("Body") != null && posted.get("Body").isJsonObject() ? posted.getAsJsonObject("Body") : null;
        JsonObject newBody = body(b == null || Store.str(b, "Text") == null ? "" : Store.str(b, "Text"));
        if (b != null && b.has("BodyType")) newBody.add("BodyType", b.get("BodyType"));
        mail.add("Body", newBody);
        for (String field : new String[]{"ToRecipients", "CcRecipients", "BccRecipients"}) {
            mail.add(field, recipients(posted.get(field)));
        }
        if (Store.str(posted, "Importance") != null) mail.addProperty("Importance", Store.str(posted, "Importance"));
        mail.add("Attachments", atts);
        mail.addProperty("LastModifiedTime", now());
        mail.addProperty("DateTimeSent", now());
        derive(mail);
    }

    /** Posted EmailAddress list: a user's address gets the user's name and avatar; others stay outside addresses. */
    private JsonArray recipients(JsonElement posted) {
        JsonArray list = new JsonArray();
        if (posted == null || !posted.isJsonArray()) return list;
        for (JsonElement e : posted.getAsJsonArray()) {
            if (!e.isJsonObject()) continue;
            String address = Store.str(e.getAsJsonObject(), "Address");
            JsonObject u = userByAddress(address);
            list.add(u != null ? address(Store.str(u, "account"))
                    : outside(Store.str(e.getAsJsonObject(), "Name"), address == null ? null : address.trim()));
        }
        return list;
    }

    private JsonObject storeAttachment(String name, byte[] data) {
        String id = "att-" + (++lastId);
        int dot = name.lastIndexOf('.');
        JsonObject meta = new JsonObject();
        meta.addProperty("Id", id);
        meta.addProperty("IsInline", false);
        meta.addProperty("Attach_Time", now());
        meta.addProperty("Attach_Name", name);
        meta.addProperty("Attach_NewName", id + (dot < 0 ? "" : name.substring(dot)));
        meta.addProperty("Attach_ServerPath", EXCHANGE + "/email/download?attachId=" + id);
        meta.addProperty("Attach_Size", data.length);
        meta.addProperty("Attach_Type", dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT));
        attachments.put(id, new Attachment(meta, data));
        return meta;
    }

    // ---- helpers

    private JsonObject address(String account) {
        JsonObject u = store.user(account);
        JsonObject a = new JsonObject();
        a.addProperty("Name", Store.str(u, "name"));
        a.addProperty("Address", Store.str(u, "email"));
        a.addProperty("IsFromInteralEmail", true);
        a.addProperty("RoutingType", "SMTP");
        a.addProperty("HeadUrl", Store.str(u, "headline"));
        return a;
    }

    private static JsonObject outside(String name, String address) {
        JsonObject a = new JsonObject();
        a.addProperty("Name", name == null || name.isEmpty() ? address : name);
        a.addProperty("Address", address);
        a.addProperty("IsFromInteralEmail", false);
        a.addProperty("RoutingType", "SMTP");
        a.add("HeadUrl", JsonNull.INSTANCE);
        return a;
    }

    private JsonObject userByAddress(String address) {
        if (address == null) return null;
        for (JsonObject u : store.users) {
            if (address.trim().equalsIgnoreCase(Store.str(u, "email"))) return u;
        }
        return null;
    }

    private static JsonArray without(JsonArray list, String address) {
        JsonArray out = new JsonArray();
        if (list == null) return out;
        for (JsonElement e : list) {
            if (!address.equalsIgnoreCase(Store.str(e.getAsJsonObject(), "Address"))) out.add(e.deepCopy());
        }
        return out;
    }

    private static String displayTo(JsonArray to) {
        List<String> names = new ArrayList<>();
        if (to != null) {
            for (JsonElement e : to) names.add(Store.str(e.getAsJsonObject(), "Name"));
        }
        return String.join(";", names);
    }

    private static JsonObject body(String html) {
        JsonObject b = new JsonObject();
        b.addProperty("BodyType", 1);
        b.addProperty("Text", html);
        return b;
    }

    private static JsonObject flag(int status) {
        JsonObject f = new JsonObject();
        f.addProperty("FlagStatus", status);
        return f;
    }

    private static int starStatus(JsonElement e) throws ApiError {
        int s = e == null || e.isJsonNull() ? -1 : e.getAsInt();
        if (s != 0 && s != 1) throw ApiError.badRequest("星标状态错误");
        return s;
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static Boolean optBool(String s) throws ApiError {
        if (s == null || s.isEmpty()) return null;
        if (s.equalsIgnoreCase("true")) return true;
        if (s.equalsIgnoreCase("false")) return false;
        throw ApiError.badRequest("参数错误：" + s);
    }

    private static String now() {
        return TIME.format(LocalDateTime.now());
    }

    /** The folder id when it is one of the user's folders; null (the whole mailbox) for none. */
    private String ownFolder(String account, String folderId) throws ApiError {
        if (folderId == null || folderId.isEmpty()) return null;
        if (folder(account, folderId) == null) throw ApiError.badRequest("文件夹不存在");
        return folderId;
    }

    private Mail own(String account, String id) throws ApiError {
        Mail m = id == null ? null : mails.get(id);
        if (m == null || !m.owner.equals(account)) throw ApiError.badRequest("邮件不存在");
        return m;
    }

    private Mail ownDraft(String account, String id) throws ApiError {
        Mail m = id == null ? null : mails.get(id);
        if (m == null || !m.owner.equals(account) || !bool(m.json, "IsDraft")) throw ApiError.badRequest("草稿不存在");
        return m;
    }

    /** The user's mails for a JSON list of ids; any unknown id fails the whole request before a change. */
    private List<Mail> ownAll(String account, JsonElement ids) throws ApiError {
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().isEmpty()) throw ApiError.badRequest("请先选中邮件");
        List<Mail> list = new ArrayList<>();
        for (JsonElement e : ids.getAsJsonArray()) list.add(own(account, e.isJsonNull() ? null : e.getAsString()));
        return list;
    }

    private boolean ownsAttachment(String account, String attachId) {
        for (Mail m : mailsIn(account, null)) {
            if (hasAttachment(m, attachId)) return true;
        }
        return false;
    }

    private boolean hasAttachment(Mail mail, String attachId) {
        JsonArray atts = mail.json.getAsJsonArray("Attachments");
        if (attachId == null || atts == null) return false;
        for (JsonElement a : atts) {
            if (attachId.equals(Store.str(a.getAsJsonObject(), "Id"))) return true;
        }
        return false;
    }

    private static String queryValue(String url, String name) {
        Matcher m = Pattern.compile("[?&]" + Pattern.quote(name) + "=([^&]*)").matcher(url);
        return m.find() ? m.group(1) : null;
    }

    private static String searchText(JsonObject mail) {
        StringBuilder sb = new StringBuilder();
        sb.append(Store.str(mail, "Subject")).append('\n').append(Store.str(mail, "Preview")).append('\n');
        JsonObject sender = mail.getAsJsonObject("Sender");
        if (sender != null) sb.append(Store.str(sender, "Name")).append('\n').append(Store.str(sender, "Address")).append('\n');
        for (String field : new String[]{"ToRecipients", "CcRecipients"}) {
            JsonArray list = mail.getAsJsonArray(field);
            if (list == null) continue;
            for (JsonElement e : list) {
                sb.append(Store.str(e.getAsJsonObject(), "Name")).append('\n')
                        .append(Store.str(e.getAsJsonObject(), "Address")).append('\n');
            }
        }
        JsonArray atts = mail.getAsJsonArray("Attachments");
        if (atts != null) {
            for (JsonElement a : atts) sb.append(Store.str(a.getAsJsonObject(), "Attach_Name")).append('\n');
        }
        return sb.toString().toLowerCase(Locale.ROOT);
    }

    /** PageWrapper{totalSize, pageNo, pageSize, data}: newest first, pageNo from 1, pageSize 20 by default. */
    private static JsonObject page(List<Mail> found, Call c) throws ApiError {
        int pageNo = intParam(c.param("pageNo"), 1);
        int pageSize = intParam(c.param("pageSize"), 20);
        if (pageNo < 1 || pageSize < 1) throw ApiError.badRequest("分页参数错误");
        found.sort(Comparator.comparing((Mail m) -> String.valueOf(Store.str(m.json, "DateTimeSent")))
                .thenComparing(m -> Integer.parseInt(m.id().substring("mail-".length()))).reversed());
        JsonArray data = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i < found.size() && i < pageNo * pageSize; i++) data.add(out(found.get(i)));
        JsonObject o = new JsonObject();
        o.addProperty("totalSize", found.size());
        o.addProperty("pageNo", pageNo);
        o.addProperty("pageSize", pageSize);
        o.add("data", data);
        return o;
    }

    private static int intParam(String s, int dflt) throws ApiError {
        if (s == null || s.isEmpty()) return dflt;
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw ApiError.badRequest("参数错误：" + s);
        }
    }

    private static JsonObject out(Mail m) {
        return m.json.deepCopy();
    }
}
