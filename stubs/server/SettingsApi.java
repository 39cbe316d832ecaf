/*
 * Part of the stand-in for the app's servers (see StandInServer.java), not the real service: the present
 * endpoints of the WebAPI that the settings screen calls, getpresentinformation and getpresentappliedresult
 * (JSON POST with Basic auth; "status" as WebApiHandler maps it: 0 success, 2 validation error,
 * 3 authentication error). The presents are those of stubs/data/presents.json: the month shown is the
 * latest month of the data that has begun (GMT+9); a member's applications are found by the login_id of
 * the access_token's member (MemberApi).
 */
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class SettingsApi implements StandInServer.Route {
    static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyyMM");

    @Override
    public StandInServer.Reply handle(HttpExchange ex, String path, Map<String, String> query, byte[] body) throws IOException {
        if (!path.equals("/api/getpresentinformation") && !path.equals("/api/getpresentappliedresult")) {
            return null;
        }
        Map<String, Object> req;
        try {
            req = asMap(Json.parse(new String(body, StandardCharsets.UTF_8)));
        } catch (RuntimeException e) {
            return StandInServer.webStatus(2, "the body is not a JSON object");
        }
        Map<String, Object> app = asMap(StandInServer.load("app"));
        if (!StandInServer.basic(String.valueOf(app.get("webapi_basic_auth"))).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            return StandInServer.webStatus(3, "authentication required");
        }
        if (!(req.get("os") instanceof String) || !(req.get("av") instanceof String)) {
            return StandInServer.webStatus(2, "os and av are required");
        }
        Map<String, Object> month = currentMonth();
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", 0L);
        reply.put("present_target_month", month.get("month"));
        if (path.endsWith("getpresentinformation")) {
            if (!"0".equals(req.get("present_type"))) {
                return StandInServer.webStatus(2, "present_type must be \"0\"");
            }
            reply.put("present_item_list", month.get("items"));
        } else {
            MemberApi.Member m = req.get("access_token") instanceof String ? MemberApi.byToken((String) req.get("access_token")) : null;
            if (m == null) {
                return StandInServer.webStatus(3, "the access_token is unknown or has expired");
            }
            List<Object> applied = new ArrayList<>();
            for (Object o : (List<?>) month.get("applied")) {
                Map<String, Object> a = asMap(o);
                if (m.loginId.equals(a.get("login_id"))) {
                    applied.add(Map.of("hit_flag", a.get("hit_flag")));
                }
            }
            reply.put("applied_present_list", applied);
        }
        return StandInServer.Reply.json(200, reply);
    }

    /** The latest month of presents.json not after this month (GMT+9); none begun: this month with nothing. */
    static Map<String, Object> currentMonth() throws IOException {
        String now = YearMonth.now(StandInServer.JST).format(MONTH);
        Map<String, Object> found = null;
        for (Map<String, Object> m : StandInServer.rows("presents")) {
            String month = (String) m.get("month");
            if (month.compareTo(now) <= 0 && (found == null || month.compareTo((String) found.get("month")) > 0)) {
                found = m;
            }
        }
        return found != null ? found : Map.of("month", now, "items", List.of(), "applied", List.of());
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object o) {
        return (Map<String, Object>) o;
    }
}
