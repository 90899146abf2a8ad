/*
 * Part of the OA server stand-in (see OaServer): schedules and meetings, meeting rooms, meeting
 * check-in and the image attachment upload, as OaApi calls them (job J11). The state lives here,
 * in memory, seeded from /oaserver/seed-schedule.json with times relative to today; users come
 * from Store.
 *
 * A meeting is listed on every day it covers for its sponsor and each attendee; a cancelled one
 * is listed for nobody and holds no room. Two meetings overlap when one starts before the other
 * ends (back to back does not overlap).
 */
package oaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpsExchange;

import java.net.URLConnection;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

final class ScheduleRoutes {
    static final String SVC = "/mb-gateway/oa-service-api";
    static final String MR = "/mb-gateway/meeting-room-api";
    static final String ATTACHMENT = SVC + "/v1/app/attachment";
    /** The check-in link that the app's QR scanner turns into ScheduleDetailActivity(needSignIn). */
    static final String SIGN_URL = "https://m.oa-portal.example/download?page=scheduleDetail&action=checkin&meetingId=";
    /** A room may still be booked for a start this far in the past (the app's time wheel drops seconds). */
    static final long ROOM_START_SLACK_MS = 5 * 60 * 1000L;

    // ScheduleInfo.status
    static final int STATUS_BOOKED = 0;
    static final int STATUS_RUNNING = 1;
    static final int STATUS_ENDED = 2;
    static final int STATUS_CANCELLED = 3;

    private final Store store;
    private final ZoneId zone = ZoneId.systemDefault();
    private final List<JsonObject> rooms = new ArrayList<>();
    private final Map<String, Meeting> meetings = new LinkedHashMap<>();
    private final Map<Long, Upload> uploads = new LinkedHashMap<>();
    private final AtomicLong ids = new AtomicLong(2000);

    /** One meeting: its ScheduleInfo wire fields (theme, content, startTime, ...) without status. */
    static final class Meeting {
        final JsonObject info;
        boolean cancelled;
        /** The organiser's "invitees may sign in" switch. */
        boolean allowInviteSign = true;
        /** Attendee user id -> check-in time, in check-in order. */
        final Map<Long, Long> signs = new LinkedHashMap<>();

        Meeting(JsonObject info) {
            this.info = info;
        }

        String id() {
            return Store.str(info, "meetingId");
        }

        long start() {
            return info.get("startTime").getAsLong();
        }

        long end() {
            return info.get("endTime").getAsLong();
        }

        String roomId() {
            return Store.str(info, "meetingRoomId");
        }

        long sponsor() {
            return info.get("sponsorUserId").getAsLong();
        }

        JsonArray attendees() {
            return info.getAsJsonArray("attendees");
        }
    }

    static final class Upload {
        final String fileName;
        final String contentType;
        final byte[] bytes;

        Upload(String fileName, String contentType, byte[] bytes) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private ScheduleRoutes(Store store) {
        this.store = store;
    }

    static void register(Routes r, Store store) {
        ScheduleRoutes s = new ScheduleRoutes(store);
        s.loadSeed();
        r.get(SVC + "/v1/app/meeting/list", s::list);
        r.get(MR + "/v1/meeting/detail", s::detail);
        r.post(MR + "/v1/meeting/editOrAdd", s::editOrAdd);
        r.get(MR + "/v1/meeting/delete", s::delete);
        r.post(MR + "/v1/meeting/check/time", s::checkTime);
        r.post(MR + "/v1/meeting/add/attendees", s::addAttendees);
        r.get(MR + "/v1/meetingRoom/list", s::roomList);
        r.get(MR + "/v1/meetingRoom/conflict/detail", s::roomDay);
        r.get(MR + "/v1/meeting/signUrl", s::signUrl);
        r.get(MR + "/v1/meeting/sign/open/close", s::signOpenClose);
        r.get(MR + "/v1/meeting/sign", s::sign);
        r.get(MR + "/v1/meeting/sign/detail/list", s::signDetail);
        // Other screens (feedback) upload to the same path: whichever area registers it first serves it.
        if (!r.knowsPath(ATTACHMENT)) r.post(ATTACHMENT, s::upload);
        // Image loaders fetch the file without the token.
        r.getPublic(ATTACHMENT + "/file", s::file);
    }

    // ---- seed

    private void loadSeed() {
        JsonObject seed = Store.seed("seed-schedule.json");
        for (JsonElement room : seed.getAsJsonArray("rooms")) rooms.add(room.getAsJsonObject());
        LocalDate today = LocalDate.now(zone);
        long nowMinute = System.currentTimeMillis() / 60000 * 60000;
        for (JsonElement e : seed.getAsJsonArray("meetings")) {
            JsonObject s = e.getAsJsonObject();
            long start;
            long end;
            if (s.has("fromNowMinutes")) {
                start = nowMinute + s.get("fromNowMinutes").getAsLong() * 60000;
                end = start + s.get("minutes").getAsLong() * 60000;
            } else {
                int day = s.get("day").getAsInt();
                start = at(today.plusDays(day), Store.str(s, "start"));
                end = at(today.plusDays(s.has("endDay") ? s.get("endDay").getAsInt() : day), Store.str(s, "end"));
            }
            JsonObject sponsor = store.user(Store.str(s, "sponsor"));
            JsonObject info = new JsonObject();
            info.addProperty("meetingId", Store.str(s, "meetingId"));
            info.addProperty("uniqueId", "U" + Store.str(s, "meetingId"));
            info.addProperty("theme", Store.str(s, "theme"));
            info.addProperty("content", Store.str(s, "content"));
            info.addProperty("startTime", start);
            info.addProperty("endTime", end);
            info.addProperty("sponsorUserId", userId(sponsor));
            info.addProperty("creatorName", Store.str(sponsor, "name"));
            info.addProperty("remindSeconds", 900);
            info.addProperty("meetingType", 0);
            info.addProperty("smsNotification", false);
            JsonArray attendees = new JsonArray();
            for (JsonElement a : s.getAsJsonArray("attendees")) attendees.add(person(store.user(a.getAsString())));
            info.add("attendees", attendees);
            info.add("attachments", new JsonArray());
            setRoom(info, room(Store.str(s, "meetingRoomId")));
            info.addProperty("approvalStatus", s.has("approvalStatus") ? s.get("approvalStatus").getAsInt() : 0);
            info.addProperty("processPageUrl", Store.str(s, "processPageUrl"));
            Meeting m = new Meeting(info);
            m.cancelled = s.has("cancelled") && s.get("cancelled").getAsBoolean();
            if (s.has("allowInviteSign")) m.allowInviteSign = s.get("allowInviteSign").getAsBoolean();
            if (s.has("signed")) {
                long t = start;
                for (JsonElement a : s.getAsJsonArray("signed")) m.signs.put(userId(store.user(a.getAsString())), t += 60000);
            }
            meetings.put(m.id(), m);
        }
    }

    private long at(LocalDate day, String hhmm) {
        return day.atTime(LocalTime.parse(hhmm)).atZone(zone).toInstant().toEpochMilli();
    }

    // ---- meetings

    /** GET ?startTime&endTime (yyyy-MM-dd, both inclusive): List<ScheduleDay{day, list}>, only the days that have meetings. */
    private synchronized Object list(Call c) throws ApiError {
        LocalDate from = day(c.param("startTime"));
        LocalDate to = day(c.param("endTime"));
        if (to.isBefore(from)) throw ApiError.badRequest("结束日期不能早于开始日期");
        if (from.plusDays(366).isBefore(to)) throw ApiError.badRequest("查询范围不能超过一年");
        long uid = me(c);
        long now = System.currentTimeMillis();
        JsonArray days = new JsonArray();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            long ds = startOf(d);
            long de = startOf(d.plusDays(1));
            JsonArray list = new JsonArray();
            for (Meeting m : sorted()) {
                if (!m.cancelled && takesPart(m, uid) && m.start() < de && ds < m.end()) list.add(view(m, now));
            }
            if (list.size() == 0) continue;
            JsonObject day = new JsonObject();
            day.addProperty("day", d.toString());
            day.add("list", list);
            days.add(day);
        }
        return days;
    }

    /** GET ?meetingId or ?uniqueId: ScheduleInfo (a cancelled meeting answers with status 3). */
    private synchronized Object detail(Call c) throws ApiError {
        Meeting m = meetings.get(c.param("meetingId") == null ? "" : c.param("meetingId"));
        if (m == null && c.param("uniqueId") != null) {
            for (Meeting x : meetings.values()) {
                if (c.param("uniqueId").equals(Store.str(x.info, "uniqueId"))) m = x;
            }
        }
        if (m == null) throw ApiError.badRequest("会议不存在");
        return view(m, System.currentTimeMillis());
    }

    /**
     * POST ScheduleInfo JSON: adds a meeting (empty meetingId) or edits one (its sponsor only).
     * Answers the meetingId. A room must be free at that time; a newly booked room or a new time
     * must also start now or later and end the same day. A room that needs approval puts the
     * meeting into approval (approvalStatus 1) when it is newly booked.
     */
    private synchronized Object editOrAdd(Call c) throws ApiError {
        JsonObject b = c.body();
        long uid = me(c);
        long now = System.currentTimeMillis();
        String id = Store.str(b, "meetingId");
        Meeting m = null;
        if (id != null && !id.isEmpty()) {
            m = meetings.get(id);
            if (m == null) throw ApiError.badRequest("会议不存在");
            if (m.cancelled) throw ApiError.badRequest("会议已取消");
            if (m.sponsor() != uid) throw new ApiError(403, "只有会议发起人可以修改会议");
        }
        String theme = Store.str(b, "theme");
        if (theme == null || theme.isBlank()) throw ApiError.badRequest("会议主题不能为空");
        if (theme.length() > 20) throw ApiError.badRequest("会议主题不能超过20个字");
        long start = longOf(b, "startTime");
        long end = longOf(b, "endTime");
        if (end <= start) throw ApiError.badRequest("结束时间必须晚于开始时间");
        JsonArray attendees = b.has("attendees") && b.get("attendees").isJsonArray() ? b.getAsJsonArray("attendees") : new JsonArray();
        if (attendees.size() == 0) throw ApiError.badRequest("参会人不能为空");

        String roomId = Store.str(b, "meetingRoomId");
        JsonObject room = null;
        boolean newBooking = false;
        if (roomId != null && !roomId.isEmpty()) {
            room = room(roomId);
            if (room == null) throw ApiError.badRequest("会议室不存在");
            newBooking = m == null || !roomId.equals(m.roomId());
            if (newBooking || start != m.start() || end != m.end()) {
                if (start < now - ROOM_START_SLACK_MS) throw ApiError.badRequest("会议开始时间已过，无法预订会议室");
                if (!sameDay(start, end)) throw ApiError.badRequest("会议室只能预订同一天内的时间");
            }
            if (!bookings(roomId, start, end, id).isEmpty()) throw ApiError.badRequest("会议室在该时间段已被预订");
        }

        if (m == null) {
            id = "M" + ids.incrementAndGet();
            JsonObject info = new JsonObject();
            info.addProperty("meetingId", id);
            info.addProperty("uniqueId", "U" + id);
            info.addProperty("sponsorUserId", uid);
            info.addProperty("creatorName", Store.str(store.user(c.account), "name"));
            info.addProperty("approvalStatus", 0);
            m = new Meeting(info);
            meetings.put(id, m);
        }
        JsonObject info = m.info;
        info.addProperty("theme", theme);
        info.addProperty("startTime", start);
        info.addProperty("endTime", end);
        info.addProperty("content", Store.str(b, "content"));
        info.add("remindSeconds", b.has("remindSeconds") ? b.get("remindSeconds") : null);
        info.addProperty("smsNotification", b.has("smsNotification") && b.get("smsNotification").getAsBoolean());
        info.addProperty("meetingType", b.has("meetingType") ? b.get("meetingType").getAsInt() : 0);
        JsonArray people = new JsonArray();
        for (JsonElement a : attendees) {
            JsonObject p = a.getAsJsonObject();
            if (!contains(people, p)) people.add(filled(p));
        }
        info.add("attendees", people);
        // The app's detail splits the list into images (attachments) and other files (fileAttachments).
        JsonArray files = new JsonArray();
        for (String key : new String[]{"attachments", "fileAttachments"}) {
            if (!b.has(key) || !b.get(key).isJsonArray()) continue;
            for (JsonElement f : b.getAsJsonArray(key)) {
                JsonObject file = f.getAsJsonObject().deepCopy();
                file.remove("localUri");
                file.remove("localUrl");
                files.add(file);
            }
        }
        info.add("attachments", files);
        setRoom(info, room);
        if (room == null || !room.get("needApproval").getAsBoolean()) {
            info.addProperty("approvalStatus", 0);
            info.add("processPageUrl", null);
        } else if (newBooking) {
            info.addProperty("approvalStatus", 1);
            // The request number comes from the same counter as new meeting and upload ids.
            // Nothing in this class ever moves approvalStatus on from 1, so a meeting that books a
            // room needing approval stays pending here, whereas a real approval flow would end in
            // a decision.
            info.addProperty("processPageUrl", "/workflow/request/ViewRequest.jsp?requestid=" + ids.incrementAndGet());
        }
        System.out.println("[oa-server] meeting " + id + " saved: " + theme);
        return id;
    }

    /** GET ?meetingId: cancels the meeting (its sponsor only); it leaves every list and frees its room. */
    private synchronized Object delete(Call c) throws ApiError {
        Meeting m = meeting(c.param("meetingId"));
        if (m.sponsor() != me(c)) throw new ApiError(403, "只有会议发起人可以取消会议");
        if (m.cancelled) throw ApiError.badRequest("会议已取消");
        m.cancelled = true;
        return m.id();
    }

    /**
     * POST {meetingId, startTime, endTime, attendees}: the attendees who already take part in
     * another meeting (not the one given) at that time; empty when nobody is busy.
     */
    private synchronized Object checkTime(Call c) throws ApiError {
        JsonObject b = c.body();
        long start = longOf(b, "startTime");
        long end = longOf(b, "endTime");
        if (end <= start) throw ApiError.badRequest("结束时间必须晚于开始时间");
        String self = Store.str(b, "meetingId");
        JsonArray busy = new JsonArray();
        if (!b.has("attendees") || !b.get("attendees").isJsonArray()) return busy;
        for (JsonElement a : b.getAsJsonArray("attendees")) {
            JsonObject p = a.getAsJsonObject();
            long pid = p.has("id") ? p.get("id").getAsLong() : 0;
            if (pid <= 0) continue;
            for (Meeting m : meetings.values()) {
                if (!m.cancelled && !m.id().equals(self) && takesPart(m, pid) && m.start() < end && start < m.end()) {
                    busy.add(p.deepCopy());
                    break;
                }
            }
        }
        return busy;
    }

    /** POST {meetingId, attendees}: adds the people not yet attending; someone taking part may invite. */
    private synchronized Object addAttendees(Call c) throws ApiError {
        JsonObject b = c.body();
        Meeting m = meeting(Store.str(b, "meetingId"));
        if (m.cancelled) throw ApiError.badRequest("会议已取消");
        if (status(m, System.currentTimeMillis()) == STATUS_ENDED) throw ApiError.badRequest("会议已结束");
        if (!takesPart(m, me(c))) throw new ApiError(403, "您不在本次会议的参会人中");
        int added = 0;
        if (b.has("attendees") && b.get("attendees").isJsonArray()) {
            for (JsonElement a : b.getAsJsonArray("attendees")) {
                JsonObject p = a.getAsJsonObject();
                if (!contains(m.attendees(), p)) {
                    m.attendees().add(filled(p));
                    added++;
                }
            }
        }
        if (added == 0) throw ApiError.badRequest("所选人员已在参会人中");
        return null;
    }

    // ---- rooms

    /**
     * GET ?start&end (epoch ms)&meetingId: MeetingRoomListWrapper, the rooms free for the whole
     * time and those booked by another meeting (not meetingId) for part of it. Each room carries
     * lastEndTime / nextStartTime, the nearest booking ends before and starts after, that day.
     */
    private synchronized Object roomList(Call c) throws ApiError {
        long start = longParam(c, "start");
        long end = longParam(c, "end");
        if (end <= start) throw ApiError.badRequest("结束时间必须晚于开始时间");
        String self = c.param("meetingId");
        long ds = startOf(Instant.ofEpochMilli(start).atZone(zone).toLocalDate());
        long de = ds + 86_400_000L;
        JsonArray available = new JsonArray();
        JsonArray conflict = new JsonArray();
        for (JsonObject room : rooms) {
            String rid = Store.str(room, "meetingRoomId");
            JsonObject r = room.deepCopy();
            Long lastEnd = null;
            Long nextStart = null;
            for (Meeting m : bookings(rid, ds, de, self)) {
                if (m.end() <= start && (lastEnd == null || m.end() > lastEnd)) lastEnd = m.end();
                if (m.start() >= end && (nextStart == null || m.start() < nextStart)) nextStart = m.start();
            }
            r.addProperty("lastEndTime", lastEnd);
            r.addProperty("nextStartTime", nextStart);
            (bookings(rid, start, end, self).isEmpty() ? available : conflict).add(r);
        }
        JsonObject out = new JsonObject();
        out.add("availableMeetingRoomList", available);
        out.add("conflictMeetingRoomList", conflict);
        return out;
    }

    /** GET ?meetingRoomId&date (epoch ms of any time that day): the room's bookings that day, List<Record>. */
    private synchronized Object roomDay(Call c) throws ApiError {
        String rid = c.param("meetingRoomId");
        if (room(rid) == null) throw ApiError.badRequest("会议室不存在");
        long ds = startOf(Instant.ofEpochMilli(longParam(c, "date")).atZone(zone).toLocalDate());
        JsonArray records = new JsonArray();
        for (Meeting m : bookings(rid, ds, ds + 86_400_000L, null)) {
            JsonObject r = new JsonObject();
            r.addProperty("title", Store.str(m.info, "theme"));
            r.addProperty("creatorId", String.valueOf(m.sponsor()));
            r.addProperty("creatorName", Store.str(m.info, "creatorName"));
            r.addProperty("startTime", m.start());
            r.addProperty("endTime", m.end());
            records.add(r);
        }
        return records;
    }

    // ---- check-in

    /** GET ?meetingId: MeetingSignUrlResp{status, signUrl, allowInviteSign}, for the sponsor. */
    private synchronized Object signUrl(Call c) throws ApiError {
        Meeting m = meeting(c.param("meetingId"));
        if (m.sponsor() != me(c)) throw new ApiError(403, "只有会议发起人可以查看签到二维码");
        JsonObject out = new JsonObject();
        out.addProperty("status", status(m, System.currentTimeMillis()));
        out.addProperty("signUrl", SIGN_URL + m.id());
        out.addProperty("allowInviteSign", m.allowInviteSign);
        return out;
    }

    /** GET ?meetingId&allowInviteSign=true|false: the sponsor opens or closes the check-in. */
    private synchronized Object signOpenClose(Call c) throws ApiError {
        Meeting m = meeting(c.param("meetingId"));
        if (m.sponsor() != me(c)) throw new ApiError(403, "只有会议发起人可以开启或关闭签到");
        if (status(m, System.currentTimeMillis()) >= STATUS_ENDED) throw ApiError.badRequest("会议已结束");
        m.allowInviteSign = Boolean.parseBoolean(c.param("allowInviteSign"));
        return null;
    }

    /** GET ?meetingId: the signed-in user checks in (once; a second check-in keeps the first time). */
    private synchronized Object sign(Call c) throws ApiError {
        Meeting m = meeting(c.param("meetingId"));
        long uid = me(c);
        int status = status(m, System.currentTimeMillis());
        if (status == STATUS_CANCELLED) throw ApiError.badRequest("会议已取消，无法签到");
        if (status == STATUS_ENDED) throw ApiError.badRequest("会议已结束，无法签到");
        if (!takesPart(m, uid)) throw ApiError.badRequest("您不在本次会议的参会人中");
        if (!m.allowInviteSign) throw ApiError.badRequest("签到未开启，请联系会议组织者");
        m.signs.putIfAbsent(uid, System.currentTimeMillis());
        return null;
    }

    /** GET ?meetingId: MeetingSignInDetail{signCount, unSignCount, signList, unSignList}, for the sponsor. */
    private synchronized Object signDetail(Call c) throws ApiError {
        Meeting m = meeting(c.param("meetingId"));
        if (m.sponsor() != me(c)) throw new ApiError(403, "只有会议发起人可以查看签到详情");
        JsonArray signed = new JsonArray();
        JsonArray unsigned = new JsonArray();
        for (Map.Entry<Long, Long> s : m.signs.entrySet()) {
            for (JsonElement a : m.attendees()) {
                JsonObject p = a.getAsJsonObject();
                if (p.has("id") && p.get("id").getAsLong() == s.getKey()) {
                    JsonObject item = p.deepCopy();
                    item.addProperty("signTime", s.getValue());
                    signed.add(item);
                }
            }
        }
        for (JsonElement a : m.attendees()) {
            JsonObject p = a.getAsJsonObject();
            if (!p.has("id") || !m.signs.containsKey(p.get("id").getAsLong())) unsigned.add(p.deepCopy());
        }
        JsonObject out = new JsonObject();
        out.addProperty("signCount", signed.size());
        out.addProperty("unSignCount", unsigned.size());
        out.add("signList", signed);
        out.add("unSignList", unsigned);
        return out;
    }

    // ---- attachments

    /** POST multipart, part "file": keeps the file and answers ImageUploadResult{id, url, fileKey, bucketName, fileName}. */
    private synchronized Object upload(Call c) throws ApiError {
        Multipart.Part part = null;
        try {
            for (Multipart.Part p : Multipart.parse(c.exchange.getRequestHeaders().getFirst("Content-Type"), c.bodyBytes)) {
                if ("file".equals(p.name) && p.fileName != null && part == null) part = p;
            }
        } catch (IllegalArgumentException e) {
            // answered below
        }
        if (part == null) throw ApiError.badRequest("请选择要上传的文件");
        // Some clients send the file's whole path as its name: keep the last part.
        String name = part.fileName.substring(Math.max(part.fileName.lastIndexOf('/'), part.fileName.lastIndexOf('\\')) + 1);
        String type = URLConnection.guessContentTypeFromName(name);
        Upload file = new Upload(name, type == null ? "application/octet-stream" : type, part.data);
        long id = ids.incrementAndGet();
        uploads.put(id, file);
        String scheme = c.exchange instanceof HttpsExchange ? "https" : "http";
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        out.addProperty("url", scheme + "://" + c.host + ATTACHMENT + "/file?id=" + id);
        out.addProperty("fileKey", "attachment/" + id + "/" + file.fileName);
        out.addProperty("bucketName", "oa-attachment");
        out.addProperty("fileName", file.fileName);
        return out;
    }

    /** GET ?id: an uploaded file as it came. */
    private synchronized Object file(Call c) throws ApiError {
        Upload u = null;
        try {
            u = uploads.get(Long.parseLong(c.param("id")));
        } catch (NumberFormatException ignored) {
            // answered below
        }
        if (u == null) throw new ApiError(404, "文件不存在");
        return new Routes.Raw(u.bytes, u.contentType);
    }

    // ---- helpers

    /** The meeting as the app reads it: the stored fields plus status and the room's needApproval. */
    private JsonObject view(Meeting m, long now) {
        JsonObject v = m.info.deepCopy();
        v.addProperty("status", status(m, now));
        JsonObject room = room(m.roomId());
        v.addProperty("needApproval", room != null && room.get("needApproval").getAsBoolean());
        return v;
    }

    static int status(Meeting m, long now) {
        if (m.cancelled) return STATUS_CANCELLED;
        if (now < m.start()) return STATUS_BOOKED;
        return now < m.end() ? STATUS_RUNNING : STATUS_ENDED;
    }

    private List<Meeting> sorted() {
        List<Meeting> list = new ArrayList<>(meetings.values());
        list.sort(Comparator.comparingLong(Meeting::start));
        return list;
    }

    /** The live meetings in that room overlapping [start, end), other than the meeting `except`. */
    private List<Meeting> bookings(String roomId, long start, long end, String except) {
        List<Meeting> list = new ArrayList<>();
        for (Meeting m : sorted()) {
            if (!m.cancelled && roomId.equals(m.roomId()) && !m.id().equals(except) && m.start() < end && start < m.end()) {
                list.add(m);
            }
        }
        return list;
    }

    private static boolean takesPart(Meeting m, long userId) {
        if (m.sponsor() == userId) return true;
        for (JsonElement a : m.attendees()) {
            JsonObject p = a.getAsJsonObject();
            if (p.has("id") && !p.get("id").isJsonNull() && p.get("id").getAsLong() == userId) return true;
        }
        return false;
    }

    /** The same person: a positive equal id, else the same email. */
    private static boolean contains(JsonArray people, JsonObject p) {
        long id = p.has("id") && !p.get("id").isJsonNull() ? p.get("id").getAsLong() : 0;
        String email = Store.str(p, "email");
        for (JsonElement e : people) {
            JsonObject q = e.getAsJsonObject();
            if (id > 0 && q.has("id") && !q.get("id").isJsonNull() && q.get("id").getAsLong() == id) return true;
            if (id <= 0 && email != null && email.equalsIgnoreCase(Store.str(q, "email"))) return true;
        }
        return false;
    }

    private void setRoom(JsonObject info, JsonObject room) {
        info.addProperty("meetingRoomId", room == null ? null : Store.str(room, "meetingRoomId"));
        info.addProperty("meetingRoomName", room == null ? null : Store.str(room, "meetingRoomName"));
        info.addProperty("meetingRoomAddress", room == null ? null : Store.str(room, "meetingRoomAddress"));
    }

    private JsonObject room(String id) {
        if (id == null) return null;
        for (JsonObject r : rooms) {
            if (id.equals(Store.str(r, "meetingRoomId"))) return r;
        }
        return null;
    }

    private Meeting meeting(String id) throws ApiError {
        Meeting m = id == null ? null : meetings.get(id);
        if (m == null) throw ApiError.badRequest("会议不存在");
        return m;
    }

    /** A ContactPeople for a seed user. */
    private static JsonObject person(JsonObject user) {
        JsonObject p = new JsonObject();
        p.addProperty("id", userId(user));
        p.addProperty("name", Store.str(user, "name"));
        p.addProperty("email", Store.str(user, "email"));
        p.add("gender", user.get("gender"));
        p.addProperty("headUrl", Store.str(user, "headline"));
        p.addProperty("department", Store.str(user, "department"));
        return p;
    }

    /** A copy of the person as sent, with the name, email and department of a known user filled in where missing. */
    private JsonObject filled(JsonObject p) {
        JsonObject copy = p.deepCopy();
        JsonObject user = p.has("id") && !p.get("id").isJsonNull() ? userById(p.get("id").getAsLong()) : null;
        if (user != null) {
            for (Map.Entry<String, JsonElement> e : person(user).entrySet()) {
                if (!copy.has(e.getKey()) || copy.get(e.getKey()).isJsonNull()) copy.add(e.getKey(), e.getValue());
            }
        }
        return copy;
    }

    private JsonObject userById(long id) {
        for (JsonObject u : store.users) {
            if (String.valueOf(id).equals(Store.str(u, "id"))) return u;
        }
        return null;
    }

    private static long userId(JsonObject user) {
        return Long.parseLong(Store.str(user, "id"));
    }

    private long me(Call c) {
        return userId(store.user(c.account));
    }

    private boolean sameDay(long a, long b) {
        return Instant.ofEpochMilli(a).atZone(zone).toLocalDate().equals(Instant.ofEpochMilli(b).atZone(zone).toLocalDate());
    }

    private long startOf(LocalDate d) {
        return d.atStartOfDay(zone).toInstant().toEpochMilli();
    }

    private static LocalDate day(String s) throws ApiError {
        try {
            return LocalDate.parse(s == null ? "" : s);
        } catch (DateTimeParseException e) {
            throw ApiError.badRequest("日期格式错误");
        }
    }

    private static long longOf(JsonObject o, String key) throws ApiError {
        try {
            return o.get(key).getAsLong();
        } catch (RuntimeException e) {
            throw ApiError.badRequest("缺少参数 " + key);
        }
    }

    private static long longParam(Call c, String key) throws ApiError {
        try {
            return Long.parseLong(c.param(key));
        } catch (RuntimeException e) {
            throw ApiError.badRequest("缺少参数 " + key);
        }
    }
}
