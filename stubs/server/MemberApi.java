/*
 * Part of the stand-in for the app's servers (see StandInServer.java): the member API under /gmo-api/v1/
 * (form POST, JSON reply with "status": 0 success, 5 receipt id not used, 20 invalid member token,
 * 36 data already exists; any other status is an error the app reports as unknown).
 * Each member's state (account, tokens, my-point lists, alarms, delivery and push settings, purchases)
 * lives in memory while the server runs; the accounts start from stubs/data/members.json (read on each
 * request, so accounts added to the file appear; an account once known keeps its in-memory state).
 * It grants nothing by itself: member/create makes temporary registrations (join_status 5) only, and an
 * account becomes paid only through billing/set_status (a purchase the app reports, or a test's post).
 */
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MemberApi implements StandInServer.Route {
    static final String PREFIX = "/gmo-api/v1/";

    /** Keys of one alarm in show_mail_conf, with the value used when the alarm was set without it. */
    static final String[][] ALARM_KEYS = {
            {"pin_point_master", ""}, {"conditions", "0"}, {"precipitation_use", "0"}, {"precipitation_value", "0"},
            {"precipitation_more_less", "1"}, {"temperature_use", "0"}, {"temperature_value", "0"},
            {"temperature_more_less", "1"}, {"wind_use", "0"}, {"wind_direction", "0"}, {"wind_value", "0"},
            {"wind_more_less", "1"}, {"wave_use", "0"}, {"wave_high_value", "0"}, {"wave_high_more_less", "1"},
            {"undulation_direction", "0"}, {"undulation_value", "0"}, {"undulation_more_less", "1"},
            {"am_0_send", "0"}, {"am_7_send", "0"}, {"pm_1_send", "0"}, {"pm_7_send", "0"},
            {"surf_area_id", "0"}, {"wave_alarm_size", "-1"}, {"wave_alarm_condition", "-1"}};

    /** One member's account and settings. */
    static final class Member {
        String loginId;
        String password;
        long memberId;
        String name;
        String namekana;
        long joinStatus;
        boolean superLive;
        String registrationDate;
        String legendPoint = "";
        String surfingStartDate = "";
        /** The carrier of the running subscription ("" when unpaid). */
        String payment = "";
        boolean deleted;
        /** my_point_type → [{key_code, key_value}] */
        final Map<Long, List<Map<String, Object>>> myPoints = new LinkedHashMap<>();
        /** alarm_type → alarms (alarm_id plus the fields set) */
        final Map<Long, List<Map<String, Object>>> alarms = new LinkedHashMap<>();
        /** alarm_type → delivery target (0 mail+push, 1 mail, 2 push, 9 none) */
        final Map<Long, Long> targets = new LinkedHashMap<>();
        /** push_type → {push_flag, device_token, device_type} */
        final Map<Long, Map<String, Object>> push = new LinkedHashMap<>();
    }

    /** login_id → member, for every account known since the server started. */
    static final Map<String, Member> MEMBERS = new LinkedHashMap<>();
    /** member_token → member (a deleted member's tokens stay known and read as not valid). */
    static final Map<String, Member> TOKENS = new LinkedHashMap<>();
    /** Purchase receipt (Play purchase token) → member, from billing/set_status. */
    static final Map<String, Member> RECEIPTS = new LinkedHashMap<>();
    static long nextMemberId = 5001;
    static long nextAlarmId = 1;
    static boolean seeded;

    @Override
    public StandInServer.Reply handle(HttpExchange ex, String path, Map<String, String> query, byte[] body) throws IOException {
        if (!path.startsWith(PREFIX)) {
            return null;
        }
        Map<String, String> f = StandInServer.form(new String(body, StandardCharsets.UTF_8));
        synchronized (MemberApi.class) {
            seed();
            return answer(path.substring(PREFIX.length()), f);
        }
    }

    /** Adds the accounts of members.json, once: an account deleted since stays deleted. */
    static void seed() throws IOException {
        if (seeded) {
            return;
        }
        seeded = true;
        for (Map<String, Object> row : StandInServer.rows("members")) {
            Member m = new Member();
            m.loginId = (String) row.get("login_id");
            m.password = (String) row.get("password");
            m.memberId = ((Number) row.get("member_id")).longValue();
            m.name = (String) row.getOrDefault("name", "");
            m.namekana = (String) row.getOrDefault("namekana", "");
            m.joinStatus = ((Number) row.get("join_status")).longValue();
            m.superLive = Boolean.TRUE.equals(row.get("is_super_live"));
            m.registrationDate = (String) row.get("registration_date");
            m.legendPoint = String.valueOf(row.getOrDefault("legend_point", ""));
            m.surfingStartDate = String.valueOf(row.getOrDefault("surfing_start_date", ""));
            MEMBERS.put(m.loginId, m);
            nextMemberId = Math.max(nextMemberId, m.memberId + 1);
        }
    }

    static StandInServer.Reply answer(String name, Map<String, String> f) {
        switch (name) {
            case "auth/login":
                return login(f);
            case "auth/restore":
                return restore(f);
            case "member/create":
                return create(f);
            default:
                break;
        }
        // the rest act on the member of member_token
        String token = f.get("member_token");
        Member m = token == null ? null : TOKENS.get(token);
        if (m == null) {
            return StandInServer.gmoError(20, "invalid member token", "the member token is unknown or has expired");
        }
        switch (name) {
            case "auth/login_user_state": {
                // a token of a deleted account is known but no longer valid
                Map<String, Object> result = m.deleted ? new LinkedHashMap<>() : state(m);
                result.put("valid", !m.deleted);
                return ok(result);
            }
            case "auth/logout":
                TOKENS.remove(token);
                return ok(new LinkedHashMap<>());
            case "billing/show_status":
                return m.deleted ? deletedError() : ok(state(m));
            default:
                break;
        }
        if (m.deleted) {
            return deletedError();
        }
        switch (name) {
            case "member/set_delete_member":
                m.deleted = true;
                RECEIPTS.values().removeIf(v -> v == m);
                MEMBERS.remove(m.loginId);
                return StandInServer.Reply.json(200, Map.of("status", 0L, "result", "deleted member " + m.memberId));
            case "member/show_info":
                return showInfo(m, f);
            case "member/set_mypoint":
                return setMyPoint(m, f);
            case "member/show_mail_conf":
                return showMailConf(m, f);
            case "member/set_mail_conf":
                return setMailConf(m, f);
            case "member/set_push_conf":
                return setPushConf(m, f);
            case "billing/set_status":
                return setStatus(m, f);
            default:
                return StandInServer.Reply.json(404, Map.of("status", 404L, "message", "not found", "description", "no member api " + name));
        }
    }

    // ---------------------------------------------------------------- auth

    static StandInServer.Reply login(Map<String, String> f) {
        String loginId = f.get("login_id"), password = f.get("password");
        if (empty(loginId) || empty(password)) {
            return StandInServer.gmoError(2, "validation error", "login_id and password are required");
        }
        Member m = MEMBERS.get(loginId);
        if (m == null || !m.password.equals(password)) {
            return StandInServer.gmoError(11, "login failed", "login_id or password does not match");
        }
        Map<String, Object> result = state(m);
        result.put("member_token", newToken(m));
        return ok(result);
    }

    /** A receipt billing/set_status recorded gives its member a new token; any other: status 5. */
    static StandInServer.Reply restore(Map<String, String> f) {
        Member m = f.get("receipt_id") == null ? null : RECEIPTS.get(f.get("receipt_id"));
        if (m == null) {
            return StandInServer.gmoError(5, "receipt id not used", "no member holds this receipt");
        }
        return ok(new LinkedHashMap<>(Map.of("member_token", newToken(m))));
    }

    // ---------------------------------------------------------------- member

    /** A temporary registration (join_status 5) with its first token; 36 when the login_id is taken. */
    static StandInServer.Reply create(Map<String, String> f) {
        String loginId = f.get("login_id"), password = f.get("password");
        if (empty(loginId) || empty(password)) {
            return StandInServer.gmoError(2, "validation error", "login_id and password are required");
        }
        if (!"5".equals(f.get("join_status"))) {
            return StandInServer.gmoError(2, "validation error", "members are created as temporary registrations (join_status 5)");
        }
        if (MEMBERS.containsKey(loginId)) {
            return StandInServer.gmoError(36, "data already exists", "login_id " + loginId + " is taken");
        }
        Member m = new Member();
        m.loginId = loginId;
        m.password = password;
        m.memberId = nextMemberId++;
        m.name = f.getOrDefault("name", "");
        m.namekana = f.getOrDefault("namekana", "");
        m.joinStatus = 5;
        m.registrationDate = LocalDate.now(StandInServer.JST).format(StandInServer.DAY);
        MEMBERS.put(loginId, m);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("member_token", newToken(m));
        result.put("member_id", String.valueOf(m.memberId));
        return ok(result);
    }

    static StandInServer.Reply showInfo(Member m, Map<String, String> f) {
        String target = f.getOrDefault("target_type", "");
        Map<String, Object> result = new LinkedHashMap<>();
        switch (target) {
            case "INFO":
                result.put("id", String.valueOf(m.memberId));
                result.put("name", m.name);
                result.put("namekana", m.namekana);
                result.put("payment", m.payment);
                result.put("legend_point", m.legendPoint);
                result.put("surfing_start_date", m.surfingStartDate);
                break;
            case "MY_POINT":
                result.put("my_point_list", m.myPoints.getOrDefault(1L, List.of()));
                break;
            case "RESENT_ENTRY":
                result.put("my_resent_list", m.myPoints.getOrDefault(2L, List.of()));
                break;
            case "MY_TOOL":
                result.put("my_tool_list", m.myPoints.getOrDefault(3L, List.of()));
                break;
            default:
                return StandInServer.gmoError(2, "validation error", "unknown target_type " + target);
        }
        return ok(result);
    }

    /** append=1 adds the entries sent (an entry with the same key_code and key_value moves to the end); 0 replaces the list. */
    static StandInServer.Reply setMyPoint(Member m, Map<String, String> f) {
        Long type = number(f.get("my_point_type"));
        if (type == null) {
            return StandInServer.gmoError(2, "validation error", "my_point_type is required");
        }
        List<Map<String, Object>> sent = new ArrayList<>();
        for (int i = 0; f.containsKey("mypoint_list[" + i + "][key_value]"); i++) {
            Long code = number(f.get("mypoint_list[" + i + "][key_code]"));
            if (code == null) {
                return StandInServer.gmoError(2, "validation error", "mypoint_list[" + i + "][key_code] is not a number");
            }
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("key_code", code);
            entry.put("key_value", f.get("mypoint_list[" + i + "][key_value]"));
            sent.add(entry);
        }
        List<Map<String, Object>> list = m.myPoints.computeIfAbsent(type, k -> new ArrayList<>());
        if (!"1".equals(f.get("append"))) {
            list.clear();
        }
        for (Map<String, Object> entry : sent) {
            list.removeIf(e -> e.equals(entry));
            list.add(entry);
        }
        return ok(new LinkedHashMap<>());
    }

    /** The delivery target (null when never set) and the alarms; without alarms the list is ["0"]. */
    static StandInServer.Reply showMailConf(Member m, Map<String, String> f) {
        Long type = number(f.get("alarm_type"));
        if (type == null || type < 1 || type > 3) {
            return StandInServer.gmoError(2, "validation error", "alarm_type must be 1, 2 or 3");
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> alarm : m.alarms.getOrDefault(type, List.of())) {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("alarm_id", alarm.get("alarm_id"));
            for (String[] key : ALARM_KEYS) {
                String value = (String) alarm.getOrDefault(key[0], key[1]);
                boolean text = key[0].endsWith("_value") || key[0].equals("pin_point_master")
                        || key[0].startsWith("wave_alarm_");
                Long n = number(value);
                out.put(key[0], text || n == null ? value : n);
            }
            list.add(out);
        }
        if (list.isEmpty()) {
            list.add("0");
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("target", m.targets.get(type));
        result.put("alarm_list", list);
        return ok(result);
    }

    /** "target" sets the delivery; condition_status 1 adds an alarm, 2 updates and 9 deletes the one of alarm_id. */
    static StandInServer.Reply setMailConf(Member m, Map<String, String> f) {
        Long type = number(f.get("alarm_type"));
        if (type == null || type < 1 || type > 3) {
            return StandInServer.gmoError(2, "validation error", "alarm_type must be 1, 2 or 3");
        }
        if (f.containsKey("target")) {
            Long target = number(f.get("target"));
            if (target == null || !List.of(0L, 1L, 2L, 9L).contains(target)) {
                return StandInServer.gmoError(2, "validation error", "target must be 0, 1, 2 or 9");
            }
            m.targets.put(type, target);
            return ok(new LinkedHashMap<>());
        }
        List<Map<String, Object>> alarms = m.alarms.computeIfAbsent(type, k -> new ArrayList<>());
        String status = f.getOrDefault("condition_status", "");
        if (status.equals("1")) {
            Map<String, Object> alarm = new LinkedHashMap<>();
            alarm.put("alarm_id", nextAlarmId++);
            putAlarmFields(alarm, f);
            alarms.add(alarm);
            return ok(new LinkedHashMap<>(Map.of("alarm_id", alarm.get("alarm_id"))));
        }
        if (!status.equals("2") && !status.equals("9")) {
            return StandInServer.gmoError(2, "validation error", "target or condition_status 1, 2 or 9 is required");
        }
        Long id = number(f.get("alarm_id"));
        for (Map<String, Object> alarm : alarms) {
            if (alarm.get("alarm_id").equals(id)) {
                if (status.equals("9")) {
                    alarms.remove(alarm);
                } else {
                    putAlarmFields(alarm, f);
                }
                return ok(new LinkedHashMap<>(Map.of("alarm_id", id)));
            }
        }
        return StandInServer.gmoError(30, "no such alarm", "alarm_id " + f.get("alarm_id") + " is not set");
    }

    static void putAlarmFields(Map<String, Object> alarm, Map<String, String> f) {
        for (String[] key : ALARM_KEYS) {
            // the app sends the pin point as "pin_point" and reads it back as "pin_point_master"
            String sentAs = key[0].equals("pin_point_master") ? "pin_point" : key[0];
            if (f.containsKey(sentAs)) {
                alarm.put(key[0], f.get(sentAs));
            }
        }
    }

    static StandInServer.Reply setPushConf(Member m, Map<String, String> f) {
        Long type = number(f.get("push_type"));
        if (type == null || !("1".equals(f.get("push_flag")) || "0".equals(f.get("push_flag")))) {
            return StandInServer.gmoError(2, "validation error", "push_type and push_flag 1/0 are required");
        }
        Map<String, Object> conf = new LinkedHashMap<>();
        conf.put("push_flag", Long.valueOf(f.get("push_flag")));
        conf.put("device_token", f.getOrDefault("device_token", ""));
        conf.put("device_type", f.getOrDefault("device_type", ""));
        m.push.put(type, conf);
        return ok(new LinkedHashMap<>());
    }

    // ---------------------------------------------------------------- billing

    /**
     * A purchase report: kind_index 1 normal / 2 super live, billing_release_status 0 starts it (join_status 1)
     * and 1 ends it (join_status 7); the receipt is kept for auth/restore.
     */
    static StandInServer.Reply setStatus(Member m, Map<String, String> f) {
        String kind = f.get("kind_index"), release = f.get("billing_release_status"), receipt = f.get("receipt_id");
        if (!("1".equals(kind) || "2".equals(kind)) || !("0".equals(release) || "1".equals(release)) || empty(receipt)) {
            return StandInServer.gmoError(2, "validation error", "kind_index 1/2, billing_release_status 0/1 and receipt_id are required");
        }
        if (release.equals("1")) {
            m.joinStatus = 7;
            m.superLive = false;
            m.payment = "";
            RECEIPTS.remove(receipt);
        } else {
            Member holder = RECEIPTS.get(receipt);
            if (holder != null && holder != m) {
                return StandInServer.gmoError(36, "data already exists", "the receipt belongs to another member");
            }
            m.joinStatus = 1;
            m.superLive = kind.equals("2");
            m.payment = "8".equals(f.get("carrier_type")) ? "Google Play" : "carrier " + f.get("carrier_type");
            RECEIPTS.put(receipt, m);
        }
        return ok(new LinkedHashMap<>());
    }

    // ---------------------------------------------------------------- helpers

    /** join_status, is_super_live, registration_date of a member (the reply of login, login_user_state, show_status). */
    static Map<String, Object> state(Member m) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("join_status", m.joinStatus);
        result.put("is_super_live", m.superLive);
        result.put("registration_date", m.registrationDate);
        return result;
    }

    /** The member a token belongs to, or null (for other route groups that act on a member). */
    static Member byToken(String token) {
        synchronized (MemberApi.class) {
            Member m = token == null ? null : TOKENS.get(token);
            return m == null || m.deleted ? null : m;
        }
    }

    static String newToken(Member m) {
        String token = HexFormat.of().formatHex(StandInServer.randomBytes());
        TOKENS.put(token, m);
        return token;
    }

    static StandInServer.Reply ok(Object result) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", 0L);
        reply.put("result", result);
        return StandInServer.Reply.json(200, reply);
    }

    static StandInServer.Reply deletedError() {
        return StandInServer.gmoError(20, "invalid member token", "the member has been deleted");
    }

    static Long number(String s) {
        try {
            return s == null ? null : Long.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
