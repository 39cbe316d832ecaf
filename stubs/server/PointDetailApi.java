/*
 * Part of the stand-in for the app's servers (see StandInServer.java), not the real service: what a point's
 * detail asks besides PointDataApi's point data. WebAPI (JSON POST, Basic auth, "status" as WebApiHandler maps
 * it): condition reports (getpointweatherinformation), area summaries and outlooks (getwavegeneralsituation),
 * point guides (getpointbasedata), the "useful" count of a report (countpushusefulbutton), adverts
 * (getadvertisement, countadvertise). Transaction API: warnings (chukeiho.php, tokubetsukeiho.php), movies
 * (movie.php, on both hosts), map animations (map.php, map_history.php). And the images these name, drawn as
 * small PNGs on request: map frames (behind the Basic authentication the map JSON hands out), movie thumbnails
 * and banners.
 * Nothing is observed: a report (one at each clock time of the point's update_info), summary, outlook or movie
 * score is read off PointDataApi's weather of the place at its time (so it agrees with the forecasts), through
 * the scales of stubs/data/reports.json; warnings, movies, adverts, maps and guides come from stubs/data
 * (warnings, movies, adverts, maps, point_guides).
 * "Useful" taps and advert counts live in memory while the server runs.
 */
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.MonthDay;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

class PointDetailApi implements StandInServer.Route {
    static final ZoneOffset JST = StandInServer.JST;
    static final DateTimeFormatter SLASH_DAY = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    static final DateTimeFormatter SLASH_TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
    static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
    static final Pattern CLOCK = Pattern.compile("(\\d{1,2}):(\\d{2})");

    /** "pinpoint_id|measurement_time" → login ids of the members who found that report useful. */
    static final Map<String, Set<String>> USEFUL = new HashMap<>();
    /** Advert session id → adverts handed out in it so far (the next one rotates on). */
    static final Map<String, Integer> SESSIONS = new HashMap<>();
    /** "frame|count_type" → times counted. */
    static final Map<String, Integer> AD_COUNTS = new HashMap<>();

    @Override
    public StandInServer.Reply handle(HttpExchange ex, String path, Map<String, String> q, byte[] body) throws IOException {
        Instant now = Instant.now();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        switch (path) {
            case "/api/getpointweatherinformation":
            case "/api/getwavegeneralsituation":
            case "/api/getpointbasedata":
            case "/api/countpushusefulbutton":
            case "/api/getadvertisement":
            case "/api/countadvertise":
                return webApi(path.substring("/api/".length()), body, auth, now);
            case "/api/chukeiho.php":
                return chukeiho(q.get("id"), now);
            case "/api/tokubetsukeiho.php":
                return tokubetsuKeiho(now);
            case "/api/movie.php":
                return movies(q, now);
            case "/api/map.php":
                return mapJson(q, false, now);
            case "/api/map_history.php":
                return mapJson(q, true, now);
            default:
                if (path.startsWith("/mapimg/")) {
                    return mapImage(path.substring("/mapimg/".length()), auth);
                } else if (path.startsWith("/movie/")) {
                    return thumbnail(path.substring("/movie/".length()));
                } else if (path.startsWith("/ad/")) {
                    return banner(path.substring("/ad/".length()));
                }
                return null;
        }
    }

    // ---------------------------------------------------------------- WebAPI

    /** The checks of every WebAPI call (as StandInServer's WebAPI), then the call itself. */
    @SuppressWarnings("unchecked")
    static StandInServer.Reply webApi(String name, byte[] body, String auth, Instant now) throws IOException {
        Map<String, Object> app = (Map<String, Object>) StandInServer.load("app");
        Map<String, Object> req;
        try {
            req = (Map<String, Object>) Json.parse(new String(body, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return StandInServer.webStatus(2, "the body is not a JSON object");
        }
        if (!StandInServer.basic(String.valueOf(app.get("webapi_basic_auth"))).equals(auth)) {
            return StandInServer.webStatus(3, "authentication required");
        }
        for (Object o : (List<Object>) app.get("maintenance")) {
            Map<String, Object> m = (Map<String, Object>) o;
            if (!StandInServer.sql(m.get("start")).isAfter(now) && StandInServer.sql(m.get("end")).isAfter(now)) {
                return StandInServer.webStatus(1, "out of service until " + m.get("end"));
            }
        }
        if (!(req.get("av") instanceof String) || !(req.get("os") instanceof String)) {
            return StandInServer.webStatus(2, "os and av are required");
        }
        if (StandInServer.compareVersions((String) req.get("av"), String.valueOf(app.get("min_av"))) < 0) {
            return StandInServer.webStatus(5, "version " + req.get("av") + " is below " + app.get("min_av"));
        }
        switch (name) {
            case "getpointweatherinformation":
                return pointWeather(req, now);
            case "getwavegeneralsituation":
                return generalSituation(req, now);
            case "getpointbasedata":
                return pointBaseData(req, now);
            case "countpushusefulbutton":
                return useful(req, now);
            case "getadvertisement":
                return advertisement(req, now);
            default:
                return countAdvertise(req);
        }
    }

    static StandInServer.Reply ok(Map<String, Object> result) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", 0L);
        reply.putAll(result);
        return StandInServer.Reply.json(200, reply);
    }

    /**
     * The reports of each asked point measured in the window (reports.json window_hours) up to now, newest first,
     * only those with an update_idx above the one the app holds; with a past_date before today, all those up to
     * the end of that day; a point with no report up to that end is left out of the list. max_update_idx is the
     * newest report's up to that end. update_idx is the minute (since 1970) the row was written: a report's own
     * time, and for a past day's rows, fetched from the archive on request, the minute they are served (after the
     * index the app holds, as the server's index only grows).
     */
    @SuppressWarnings("unchecked")
    static StandInServer.Reply pointWeather(Map<String, Object> req, Instant now) throws IOException {
        Map<String, Object> rules = rules();
        long window = number(rules.get("window_hours"));
        List<Object> pointList = new ArrayList<>();
        for (Object o : list(req.get("target_point_list"))) {
            Map<String, Object> target = (Map<String, Object>) o;
            Map<String, Object> point = point("pinpoint_id", target.get("pinpoint_id"));
            if (point == null) {
                continue;
            }
            Instant end = now;
            long known = number(target.get("update_idx"));
            long served = 0;
            if (target.get("past_date") instanceof String) {
                Instant dayEnd = LocalDate.parse((String) target.get("past_date"), SLASH_DAY).plusDays(1)
                        .atStartOfDay(JST).toInstant().minusSeconds(1);
                if (dayEnd.isBefore(now)) {
                    end = dayEnd;
                    served = Math.max(updateIdx(now), known + 1);
                    known = 0;
                }
            }
            List<Instant> times = reportTimes(point, end.minus(window, ChronoUnit.HOURS), end);
            if (times.isEmpty()) {
                continue;
            }
            long max = served;
            List<Object> data = new ArrayList<>();
            for (Instant t : times) {
                max = Math.max(max, updateIdx(t));
                if (updateIdx(t) > known) {
                    Map<String, Object> row = report(rules, point, t);
                    if (served > 0) {
                        row.put("update_idx", served);
                    }
                    data.add(row);
                }
            }
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("point_id", point.get("pinpoint"));
            p.put("max_update_idx", max);
            p.put("point_data", data);
            pointList.add(p);
        }
        return ok(Map.of("point_list", pointList));
    }

    static long updateIdx(Instant t) {
        return t.getEpochSecond() / 60;
    }

    /** The point's report times (the clock times of its update_info; none without them) in (from, to], newest first. */
    static List<Instant> reportTimes(Map<String, Object> point, Instant from, Instant to) {
        List<int[]> clocks = new ArrayList<>();
        Matcher m = CLOCK.matcher(String.valueOf(point.get("update_info")));
        while (m.find()) {
            clocks.add(new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))});
        }
        List<Instant> out = new ArrayList<>();
        for (LocalDate day = from.atZone(JST).toLocalDate(); !day.isAfter(to.atZone(JST).toLocalDate()); day = day.plusDays(1)) {
            for (int[] c : clocks) {
                Instant t = day.atTime(c[0], c[1]).toInstant(JST);
                if (t.isAfter(from) && !t.isAfter(to)) {
                    out.add(t);
                }
            }
        }
        out.sort(Comparator.reverseOrder());
        return out;
    }

    /** One condition report of the point at t, as a reporter would grade PointDataApi's sea and wind there. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> report(Map<String, Object> rules, Map<String, Object> point, Instant t) throws IOException {
        PointDataApi.Place p = PointDataApi.place((String) point.get("pinpoint"));
        double height = PointDataApi.waveHeight(p, t), speed = PointDataApi.windSpeed(p, t);
        double period = PointDataApi.wavePeriod(p, t), sea = PointDataApi.seaTemperature(p, t);
        Map<String, Object> size = size(rules, height);
        Map<String, Object> wind = windType(rules, point, p, t);
        long score = score(size, wind, speed);
        ZonedDateTime z = t.atZone(JST);
        boolean weekend = z.getDayOfWeek() == DayOfWeek.SATURDAY || z.getDayOfWeek() == DayOfWeek.SUNDAY;
        long people = Math.round(score / 5.0 * (weekend ? 1.6 : 1.0) * (z.getHour() <= 9 ? 1.3 : 1.0));
        Map<String, Object> season = (Map<String, Object>) rules.get("bathing_season");
        MonthDay md = MonthDay.from(z);
        boolean bathing = !md.isBefore(MonthDay.parse("--" + season.get("from"))) && !md.isAfter(MonthDay.parse("--" + season.get("to")));
        List<Object> surfaces = (List<Object>) rules.get("sea_surface"), motions = (List<Object>) rules.get("wave_motion");
        long windId = number(wind.get("id"));
        int roughness = Math.min(surfaces.size() - 1, (int) (speed / 3) + (windId == 1 || windId == 4 ? 1 : 0));
        int interval = 2 + (int) (period / 4), waves = 3 + (int) (height * 2);

        Map<String, Object> r = new LinkedHashMap<>();
        r.put("update_idx", updateIdx(t));
        r.put("measurement_time", StandInServer.SQL.format(z));
        r.put("weather_id", weatherId(rules, PointDataApi.weather(p, t)));
        r.put("wind_direction_id", (long) PointDataApi.windDirection(p, t));
        r.put("wind_strength_id", firstAtLeast((List<Object>) rules.get("wind_strength"), speed).get("id"));
        r.put("wind_type_id", windId);
        r.put("wave_size_id", String.valueOf(size.get("id")));
        r.put("wave_info_id", period < 7 ? 1L : period < 10 ? 2L : 3L);
        r.put("regulation_id", bathing ? number(season.get("regulation_id")) : 0L);
        r.put("people", String.valueOf(people));
        r.put("wave_condition1_id", String.valueOf(15 + score / 10));
        r.put("wave_condition2_id", 0L);
        r.put("crowded_situation_id", people >= 30 ? 2L : people >= 15 ? 1L : 0L);
        r.put("wetsuit_status_id", firstAtLeast((List<Object>) rules.get("wetsuit"), sea).get("id"));
        r.put("beginner_comment_id", size.get("beginner"));
        r.put("tweet", size.get("name") + "前後、" + wind.get("name") + "の風");
        r.put("comment", "<p>" + size.get("name") + "前後のサイズ、" + wind.get("name") + "の風" + PointDataApi.one(speed)
                + "m/s。周期" + PointDataApi.one(period) + "秒、水温" + PointDataApi.one(sea) + "℃。</p>");
        r.put("surface_temperature", PointDataApi.one(sea));
        r.put("temperature_difference", PointDataApi.one(sea - PointDataApi.seaTemperature(p, t.minus(1, ChronoUnit.DAYS))));
        r.put("jellyfish_flag", sea >= ((Number) rules.get("jellyfish_from_sea_temperature")).doubleValue() ? 1L : 0L);
        r.put("seasurface_situation", surfaces.get(roughness));
        r.put("set_interval", interval + "～" + (interval + 2) + "分");
        r.put("wavenumber", waves + "～" + (waves + 2) + "本");
        r.put("wave_motion", motions.get((int) Math.min(motions.size() - 1, Math.max(0, (height - 0.3) * 3))));
        return r;
    }

    /** The size class (reports.json wave_sizes) of a wave height in metres. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> size(Map<String, Object> rules, double height) {
        List<Object> sizes = (List<Object>) rules.get("wave_sizes");
        for (Object o : sizes) {
            if (height < ((Number) ((Map<String, Object>) o).get("max")).doubleValue()) {
                return (Map<String, Object>) o;
            }
        }
        return (Map<String, Object>) sizes.get(sizes.size() - 1);
    }

    /** On/off/side… by the wind's direction against the direction the point faces (direction_code); calm below 1 m/s. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> windType(Map<String, Object> rules, Map<String, Object> point, PointDataApi.Place p, Instant t) {
        long id;
        if (PointDataApi.windSpeed(p, t) < 1.0) {
            id = 6;
        } else {
            int d = Math.abs(PointDataApi.windDirection(p, t) - (int) number(point.get("direction_code"))) % 16;
            d = Math.min(d, 16 - d);
            id = d <= 1 ? 1 : d <= 3 ? 4 : d == 4 ? 3 : d <= 6 ? 5 : 2;
        }
        for (Object o : (List<Object>) rules.get("wind_types")) {
            if (number(((Map<String, Object>) o).get("id")) == id) {
                return (Map<String, Object>) o;
            }
        }
        throw new IllegalStateException("reports.json has no wind type " + id);
    }

    /** 0…100 in steps of 10: the size's score, raised or lowered by the wind type, lowered by a strong wind. */
    static long score(Map<String, Object> size, Map<String, Object> wind, double speed) {
        long s = number(size.get("score")) + number(wind.get("score")) - (speed > 8 ? 20 : 0);
        return Math.max(0, Math.min(100, s)) / 10 * 10;
    }

    /** The weather id of the report scale (WeatherTable) for a forecast weather code. */
    @SuppressWarnings("unchecked")
    static long weatherId(Map<String, Object> rules, int forecastCode) {
        Object id = ((Map<String, Object>) rules.get("weather")).get(String.valueOf(forecastCode));
        return id == null ? 0 : number(id);
    }

    /** The first row of a descending "min" scale whose min the value reaches. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> firstAtLeast(List<Object> scale, double value) {
        for (Object o : scale) {
            if (value >= ((Number) ((Map<String, Object>) o).get("min")).doubleValue()) {
                return (Map<String, Object>) o;
            }
        }
        return (Map<String, Object>) scale.get(scale.size() - 1);
    }

    /**
     * The summary (target_area_type 1) or the outlook (any other type) of each asked surf area, issued at the
     * latest clock time of the area's update_plan_time: the sizes, winds and scores of its points then; the
     * outlook adds six days from tomorrow (stars from the mean score at 09:00, weather at 12:00). Area 1 (the whole
     * country) and 21 (its weekly forecast, which the app asks as type 1 and shows as an outlook) cover every point.
     */
    @SuppressWarnings("unchecked")
    static StandInServer.Reply generalSituation(Map<String, Object> req, Instant now) throws IOException {
        Map<String, Object> rules = rules();
        long type = number(req.get("target_area_type"));
        List<Object> authors = (List<Object>) rules.get("authors");
        List<Object> out = new ArrayList<>();
        for (Object o : list(req.get("target_arealist"))) {
            Map<String, Object> area = row("gaikyo_areas", "surf_gaikyo_area_id", ((Map<String, Object>) o).get("target_area_id"));
            if (area == null) {
                continue;
            }
            long areaId = number(area.get("surf_gaikyo_area_id"));
            boolean summary = type == 1 && areaId != 21, whole = areaId == 1 || areaId == 21;
            List<Map<String, Object>> points = new ArrayList<>();
            for (Map<String, Object> r : PointDataApi.live("points")) {
                if (whole || r.get("area") != null && number(r.get("area")) == areaId) {
                    points.add(r);
                }
            }
            Instant issued = issued(String.valueOf(area.get("update_plan_time")), now);
            StringBuilder detail = new StringBuilder("<p>");
            Map<String, Object> smallest = null, largest = null;
            double nowHeight = 0, laterHeight = 0;
            for (Map<String, Object> point : points) {
                PointDataApi.Place p = PointDataApi.place((String) point.get("pinpoint"));
                double height = PointDataApi.waveHeight(p, issued);
                nowHeight += height;
                laterHeight += PointDataApi.waveHeight(p, issued.plus(6, ChronoUnit.HOURS));
                Map<String, Object> size = size(rules, height);
                smallest = smallest == null || number(size.get("id")) < number(smallest.get("id")) ? size : smallest;
                largest = largest == null || number(size.get("id")) > number(largest.get("id")) ? size : largest;
                detail.append("<b>").append(point.get("pinpoint_name")).append("</b> ").append(size.get("name")).append("前後、")
                        .append(windType(rules, point, p, issued).get("name")).append("の風<br>");
            }
            detail.append("</p>");
            String sizes = smallest == null ? "" : smallest == largest ? smallest.get("name") + "前後"
                    : smallest.get("name") + "～" + largest.get("name");
            String trend = laterHeight > nowHeight * 1.1 ? "アップ" : laterHeight < nowHeight * 0.9 ? "ダウン" : "キープ";
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("area_id", areaId);
            s.put("update_idx", updateIdx(issued));
            s.put("view_start_date", StandInServer.SQL.format(issued.atZone(JST)));
            s.put("author_name", authors.get((int) ((areaId + issued.atZone(JST).getDayOfYear()) % authors.size())));
            if (summary) {
                s.put("title", sizes + "、この先サイズ" + trend);
                s.put("overview", "<p>" + area.get("surf_gaikyo_area_name") + "は" + sizes + "。</p>");
                s.put("detail", detail.toString());
            } else {
                List<Object> forecast = new ArrayList<>();
                StringBuilder days = new StringBuilder("<p>");
                LocalDate first = issued.atZone(JST).toLocalDate().plusDays(1);
                for (int d = 0; d < 6; d++) {
                    LocalDate day = first.plusDays(d);
                    Instant morning = day.atTime(9, 0).toInstant(JST), noon = day.atTime(12, 0).toInstant(JST);
                    long total = 0;
                    String weather = "";
                    for (Map<String, Object> point : points) {
                        PointDataApi.Place p = PointDataApi.place((String) point.get("pinpoint"));
                        total += score(size(rules, PointDataApi.waveHeight(p, morning)), windType(rules, point, p, morning),
                                PointDataApi.windSpeed(p, morning));
                        weather = weather.isEmpty() ? String.valueOf(PointDataApi.weather(p, noon)) : weather;
                    }
                    long star = points.isEmpty() ? 0 : Math.max(1, Math.min(5, Math.round(total / (double) points.size() / 20)));
                    forecast.add(Map.of("date", day.toString(), "star", star, "weather_id", weather));
                    days.append(day.getMonthValue()).append('/').append(day.getDayOfMonth()).append(" ★").append(star).append("<br>");
                }
                s.put("title", area.get("surf_gaikyo_area_name") + "の今後の波");
                s.put("overview", "<p>" + sizes + "から、この先サイズ" + trend + "の見通し。</p>");
                s.put("detail", days.append("</p>").toString());
                s.put("forecast", forecast);
            }
            out.add(s);
        }
        return ok(Map.of("general_situation_list", out));
    }

    /** The latest clock time of the plan (e.g. "6:00 / 12:00 / 15:00", GMT+9) at or before now; yesterday's last before the first. */
    static Instant issued(String plan, Instant now) {
        LocalDate today = now.atZone(JST).toLocalDate();
        Instant best = null;
        Matcher m = CLOCK.matcher(plan);
        while (m.find()) {
            for (LocalDate day : List.of(today.minusDays(1), today)) {
                Instant t = day.atTime(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))).toInstant(JST);
                if (!t.isAfter(now) && (best == null || t.isAfter(best))) {
                    best = t;
                }
            }
        }
        return best != null ? best : today.atStartOfDay(JST).toInstant();
    }

    /** The guide of each asked pin point: point_guides.json (defaults and the point's own), its address and level. */
    @SuppressWarnings("unchecked")
    static StandInServer.Reply pointBaseData(Map<String, Object> req, Instant now) throws IOException {
        Map<String, Object> guides = (Map<String, Object>) StandInServer.load("point_guides");
        Map<String, Object> rules = rules();
        List<Object> out = new ArrayList<>();
        for (Object id : list(req.get("point_id"))) {
            Map<String, Object> point = point("pinpoint", id);
            if (point == null) {
                continue;
            }
            Map<String, Object> g = new LinkedHashMap<>((Map<String, Object>) guides.get("default"));
            Object own = ((Map<String, Object>) guides.get("points")).get(String.valueOf(id));
            if (own != null) {
                g.putAll((Map<String, Object>) own);
            }
            PointDataApi.Place p = PointDataApi.place((String) point.get("pinpoint"));
            double mean = 0;
            for (int d = 0; d < 7; d++) {
                mean += PointDataApi.waveHeight(p, now.minus(d, ChronoUnit.DAYS)) / 7;
            }
            List<Instant> reports = reportTimes(point, now.minus(3, ChronoUnit.DAYS), now);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("point_id", point.get("pinpoint"));
            r.put("point_address", point.get("prefecture_name") + nearestCity(point));
            for (String key : List.of("point_condition", "point_character", "point_danger", "point_prohibited", "point_shelter", "point_type")) {
                r.put(key, String.valueOf(g.get(key)));
            }
            r.put("point_level", mean < 0.6 ? "初級～中級" : mean < 1.0 ? "中級" : "中級～上級");
            for (String key : List.of("point_parking", "point_toilet", "point_shower")) {
                r.put(key, String.valueOf(g.get(key)));
            }
            r.put("report", reports.isEmpty() ? "" : String.valueOf(report(rules, point, reports.get(0)).get("tweet")));
            out.add(r);
        }
        return ok(Map.of("basepoint_list", out));
    }

    static String nearestCity(Map<String, Object> point) throws IOException {
        String best = "";
        double bestDistance = Double.MAX_VALUE;
        for (Map<String, Object> c : PointDataApi.live("cities")) {
            double d = Math.hypot(Double.parseDouble(String.valueOf(c.get("lat"))) - PointDataApi.num(point.get("lat")),
                    Double.parseDouble(String.valueOf(c.get("lon"))) - PointDataApi.num(point.get("lon")));
            if (String.valueOf(point.get("prefecture")).equals(String.valueOf(c.get("fk_prefecture_id"))) && d < bestDistance) {
                bestDistance = d;
                best = String.valueOf(c.get("city_name"));
            }
        }
        return best;
    }

    /**
     * How many members found a report useful: count_type "1" reads, "2" adds the member of access_token (once per
     * member). The report must be one of the point's (its time, not in the future); a tap needs a valid member.
     */
    static StandInServer.Reply useful(Map<String, Object> req, Instant now) throws IOException {
        Map<String, Object> point = point("pinpoint_id", req.get("pinpoint_id"));
        Instant time;
        try {
            time = LocalDateTime.parse(String.valueOf(req.get("measurement_time")), SLASH_TIME).toInstant(JST);
        } catch (RuntimeException e) {
            return StandInServer.webStatus(2, "measurement_time is not yyyy/MM/dd HH:mm:ss");
        }
        if (point == null || !reportTimes(point, time.minusSeconds(1), now).contains(time)) {
            return StandInServer.webStatus(2, "no report of pinpoint " + req.get("pinpoint_id") + " at " + req.get("measurement_time"));
        }
        String key = req.get("pinpoint_id") + "|" + req.get("measurement_time");
        if ("2".equals(req.get("count_type"))) {
            MemberApi.Member m = MemberApi.byToken(req.get("access_token") instanceof String ? (String) req.get("access_token") : null);
            if (m == null) {
                return StandInServer.webStatus(3, "a valid access_token is required to count");
            }
            synchronized (USEFUL) {
                USEFUL.computeIfAbsent(key, k -> new HashSet<>()).add(m.loginId);
            }
        } else if (!"1".equals(req.get("count_type"))) {
            return StandInServer.webStatus(2, "count_type is 1 or 2");
        }
        synchronized (USEFUL) {
            return ok(Map.of("point_count", (long) USEFUL.getOrDefault(key, Set.of()).size()));
        }
    }

    /**
     * The advert for a frame type: those of adverts.json in force whose types hold it (type 5 also by area id,
     * type 6 by point id in pinpoint_master_id), taken in turn within the session (a new session when none is
     * given); advertising_disp_flag 1 when there is none.
     */
    @SuppressWarnings("unchecked")
    static StandInServer.Reply advertisement(Map<String, Object> req, Instant now) throws IOException {
        Map<String, Object> data = (Map<String, Object>) StandInServer.load("adverts");
        long type = number(req.get("advertising_type"));
        if (type < 1 || type > 6) {
            return StandInServer.webStatus(2, "advertising_type is 1 to 6");
        }
        String target = String.valueOf(req.get("pinpoint_master_id"));
        List<Map<String, Object>> candidates = new ArrayList<>();
        for (Object o : (List<Object>) data.get("adverts")) {
            Map<String, Object> ad = (Map<String, Object>) o;
            boolean typed = ((List<Object>) ad.get("types")).contains(type);
            boolean targeted = type == 5 ? list(ad.get("areas")).contains(target.matches("-?\\d+") ? Long.valueOf(target) : null)
                    : type != 6 || list(ad.get("points")).contains(target);
            boolean inForce = !StandInServer.sql(ad.get("start")).isAfter(now) && (ad.get("end") == null || StandInServer.sql(ad.get("end")).isAfter(now));
            if (typed && targeted && inForce) {
                candidates.add(ad);
            }
        }
        String session = req.get("advertising_session_id") instanceof String && !((String) req.get("advertising_session_id")).isEmpty()
                ? (String) req.get("advertising_session_id") : HexFormat.of().formatHex(StandInServer.randomBytes());
        int shown;
        synchronized (SESSIONS) {
            shown = SESSIONS.merge(session, 1, Integer::sum) - 1;
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("advertising_session_id", session);
        if (candidates.isEmpty()) {
            reply.put("advertising_disp_flag", 1L);
            return ok(reply);
        }
        Map<String, Object> ad = candidates.get(shown % candidates.size());
        reply.put("advertising_disp_flag", 0L);
        reply.put("advertising_frame_management_id", ad.get("frame"));
        reply.put("advertise_id", ad.get("advertise_id"));
        reply.put("advertise_name", ad.get("advertise_name"));
        reply.put("link_words", ad.get("link_words"));
        reply.put("link_url", ad.get("link_url"));
        reply.put("banner_image_url", Boolean.TRUE.equals(ad.get("banner")) ? data.get("host") + "ad/" + ad.get("advertise_id") + ".png" : "");
        return ok(reply);
    }

    /** Counts a display ("1") or click ("2") of a frame handed out in a known session. */
    @SuppressWarnings("unchecked")
    static StandInServer.Reply countAdvertise(Map<String, Object> req) throws IOException {
        String frame = String.valueOf(req.get("advertising_frame_management_id"));
        boolean known = false;
        for (Object o : (List<Object>) ((Map<String, Object>) StandInServer.load("adverts")).get("adverts")) {
            known |= frame.equals(((Map<String, Object>) o).get("frame"));
        }
        synchronized (SESSIONS) {
            if (!known || !SESSIONS.containsKey(String.valueOf(req.get("advertising_session_id")))
                    || !List.of("1", "2").contains(String.valueOf(req.get("count_type")))) {
                return StandInServer.webStatus(2, "unknown frame or session, or count_type not 1/2");
            }
            return ok(Map.of("count", (long) AD_COUNTS.merge(frame + "|" + req.get("count_type"), 1, Integer::sum)));
        }
    }

    // ---------------------------------------------------------------- warnings

    /** The warnings in force now in the first segment of pin point `id` ("00" when there are none). */
    static StandInServer.Reply chukeiho(String id, Instant now) throws IOException {
        Map<String, Object> point = point("pinpoint", id);
        if (point == null) {
            return PointDataApi.noData("no point for id " + id);
        }
        List<Object> warn = new ArrayList<>();
        for (Map<String, Object> w : warnings(now)) {
            if (number(w.get("first_segment_id")) == number(point.get("fk_first_segment_id"))) {
                warn.add(Map.of("alert", Map.of("-code", w.get("code"), "-name", w.get("name"))));
            }
        }
        if (warn.isEmpty()) {
            warn.add(Map.of("alert", Map.of("-code", "00", "-name", "発表なし")));
        }
        return StandInServer.Reply.json(200, Map.of("obs", List.of(Map.of("-areaid", String.valueOf(point.get("fk_first_segment_id")), "warn", warn))));
    }

    /** The special warnings (names ending 特別警報) in force now anywhere, by first segment. */
    static StandInServer.Reply tokubetsuKeiho(Instant now) throws IOException {
        Map<String, List<Object>> bySegment = new LinkedHashMap<>();
        for (Map<String, Object> w : warnings(now)) {
            if (String.valueOf(w.get("name")).endsWith("特別警報")) {
                Map<String, Object> segment = row("first_segments", "first_segment_id", w.get("first_segment_id"));
                String region = segment == null ? "" : segment.get("prefecture_name") + "" + segment.get("first_segment_name");
                bySegment.computeIfAbsent(String.valueOf(w.get("first_segment_id")), k -> new ArrayList<>())
                        .add(Map.of("alert", Map.of("-code", w.get("code"), "-name", w.get("name"), "region", region)));
            }
        }
        List<Object> obs = new ArrayList<>();
        bySegment.forEach((segment, warn) -> obs.add(Map.of("-areaid", segment, "warn", warn)));
        return StandInServer.Reply.json(200, Map.of("obs", obs));
    }

    /** warnings.json rows started and not ended (a null end: until lifted). */
    static List<Map<String, Object>> warnings(Instant now) throws IOException {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> w : StandInServer.rows("warnings")) {
            if (!StandInServer.sql(w.get("start")).isAfter(now) && (w.get("end") == null || StandInServer.sql(w.get("end")).isAfter(now))) {
                out.add(w);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- movies

    /**
     * The clips of each known spot (movies.json: one every every_minutes between from and to each day, GMT+9)
     * recorded by now: of the day `date` (yyyyMMdd) when given, else of the last two days; newest first, at most
     * `limit` a spot. Each scored as the spot's point's report would be at that time.
     */
    @SuppressWarnings("unchecked")
    static StandInServer.Reply movies(Map<String, String> q, Instant now) throws IOException {
        Map<String, Object> data = (Map<String, Object>) StandInServer.load("movies");
        Map<String, Object> rules = rules();
        int limit = q.getOrDefault("limit", "").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(q.get("limit"));
        LocalDate day = q.containsKey("date") ? LocalDate.parse(q.get("date"), StandInServer.DAY) : null;
        List<Object> obs = new ArrayList<>();
        boolean anySpot = false;
        for (String spotId : q.getOrDefault("spotid", "").split(",")) {
            Map<String, Object> spot = spot(data, spotId);
            if (spot == null) {
                continue;
            }
            anySpot = true;
            Map<String, Object> point = point("pinpoint", spot.get("pinpoint"));
            PointDataApi.Place p = PointDataApi.place((String) spot.get("pinpoint"));
            int n = 0;
            for (Instant t : clips(spot, day, now)) {
                if (n++ >= limit) {
                    break;
                }
                Map<String, Object> size = size(rules, PointDataApi.waveHeight(p, t));
                long score = score(size, windType(rules, point, p, t), PointDataApi.windSpeed(p, t));
                String stamp = MINUTE.format(t.atZone(JST));
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("spot_id", spotId);
                o.put("play_url", data.get("host") + "movie/" + spotId + "/" + stamp + ".mp4");
                o.put("thumbnail", data.get("host") + "movie/" + spotId + "/" + stamp + ".png");
                o.put("content_updated", PointDataApi.packed(t));
                o.put("score_text", size.get("name") + "前後 " + score + "点");
                obs.add(o);
            }
        }
        if (!anySpot) {
            return PointDataApi.noData("no spot in " + q.get("spotid"));
        }
        return StandInServer.Reply.json(200, Map.of("obs", obs));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> spot(Map<String, Object> data, String spotId) {
        for (Object o : (List<Object>) data.get("spots")) {
            if (spotId.equals(((Map<String, Object>) o).get("spot_id"))) {
                return (Map<String, Object>) o;
            }
        }
        return null;
    }

    static List<Instant> clips(Map<String, Object> spot, LocalDate day, Instant now) {
        List<Instant> out = new ArrayList<>();
        LocalDate today = now.atZone(JST).toLocalDate();
        for (LocalDate d = day != null ? day : today.minusDays(1); !d.isAfter(day != null ? day : today); d = d.plusDays(1)) {
            Instant from = d.atTime(java.time.LocalTime.parse(String.valueOf(spot.get("from")))).toInstant(JST);
            Instant to = d.atTime(java.time.LocalTime.parse(String.valueOf(spot.get("to")))).toInstant(JST);
            for (Instant t = from; !t.isAfter(to) && !t.isAfter(now); t = t.plus(number(spot.get("every_minutes")), ChronoUnit.MINUTES)) {
                out.add(t);
            }
        }
        out.sort(Comparator.reverseOrder());
        return out;
    }

    /** movie/<spot>/<yyyyMMddHHmm>.png: the sea at the clip's time (the sky by the hour, the swell by the wave height). */
    @SuppressWarnings("unchecked")
    static StandInServer.Reply thumbnail(String name) throws IOException {
        String[] parts = name.split("/");
        Map<String, Object> spot = parts.length == 2 ? spot((Map<String, Object>) StandInServer.load("movies"), parts[0]) : null;
        if (spot == null || !parts[1].matches("\\d{12}\\.png")) {
            return StandInServer.Reply.json(404, Map.of("error", "no thumbnail " + name));
        }
        Instant t = LocalDateTime.parse(parts[1].substring(0, 12), MINUTE).toInstant(JST);
        PointDataApi.Place p = PointDataApi.place((String) spot.get("pinpoint"));
        double height = PointDataApi.waveHeight(p, t);
        int hour = t.atZone(JST).getHour();
        int sky = hour >= 6 && hour < 17 ? 0x8ec9f0 : 0xf0b070;
        return png(96, 54, (x, y) -> {
            double crest = 30 - height * 6 + 2.5 * Math.sin(x / 6.0 + height * 3);
            return y < crest ? sky : y < crest + 2 ? 0xffffff : 0x1f5f8f;
        });
    }

    /** ad/<advertise_id>.png: a banner striped in the advert's own colours. */
    @SuppressWarnings("unchecked")
    static StandInServer.Reply banner(String name) throws IOException {
        for (Object o : (List<Object>) ((Map<String, Object>) StandInServer.load("adverts")).get("adverts")) {
            Map<String, Object> ad = (Map<String, Object>) o;
            if (name.equals(ad.get("advertise_id") + ".png") && Boolean.TRUE.equals(ad.get("banner"))) {
                int hue = (int) (number(ad.get("advertise_id")) * 2654435761L) & 0xffffff;
                return png(160, 40, (x, y) -> ((x + y) / 8) % 2 == 0 ? hue : 0xffffff);
            }
        }
        return StandInServer.Reply.json(404, Map.of("error", "no banner " + name));
    }

    // ---------------------------------------------------------------- maps

    /**
     * A map animation's frames (maps.json: dataids with their fields and frame interval). map.php: the model run
     * at `date` (GMT yyyyMMddHHmmss; without it the run covering today's 00:00 GMT+9), no newer than the newest
     * delivered, with frames every dataint minutes for `fore` hours. map_history.php (observations): `fore`
     * frames ending one interval after `date`, as far as they are observed by now. The frame URLs are this
     * server's images, behind the Basic user/pass of the reply.
     */
    @SuppressWarnings("unchecked")
    static StandInServer.Reply mapJson(Map<String, String> q, boolean history, Instant now) throws IOException {
        Map<String, Object> maps = (Map<String, Object>) StandInServer.load("maps");
        String mapId = q.getOrDefault("mapid", ""), dataId = q.getOrDefault("dataid", ""), field = q.getOrDefault("field", "");
        Map<String, Object> kind = (Map<String, Object>) ((Map<String, Object>) maps.get("dataids")).get(dataId);
        if (kind == null || Boolean.TRUE.equals(kind.get("history")) != history || field.length() != 1
                || !String.valueOf(kind.get("fields")).contains(field) || !"json".equals(q.get("out"))) {
            return StandInServer.Reply.json(200, Map.of("error_code", "1", "message", "no " + dataId + "/" + field + " here as " + q.get("out")));
        }
        if (bounds(maps, mapId) == null) {
            return PointDataApi.noData("no map " + mapId);
        }
        long interval = number(kind.get("dataint"));
        int fore = Integer.parseInt(q.getOrDefault("fore", "1"));
        Instant asked = q.containsKey("date") ? LocalDateTime.parse(q.get("date"), StandInServer.PACKED).toInstant(ZoneOffset.UTC) : null;
        // datadate: the run's start; for history the frame the app counts fore - 2 intervals back from
        Instant dataDate, start;
        List<Instant> frames = new ArrayList<>();
        if (history) {
            dataDate = utcFloor(asked != null ? asked : now, interval * 60);
            start = dataDate.minus(interval * (fore - 2), ChronoUnit.MINUTES);
            for (int i = 0; i < fore; i++) {
                Instant t = start.plus(interval * i, ChronoUnit.MINUTES);
                if (!t.isAfter(now)) {
                    frames.add(t);
                }
            }
        } else {
            long every = number(kind.get("run_every_hours")) * 3600;
            Instant newest = utcFloor(now.minus(number(kind.get("delay_hours")), ChronoUnit.HOURS), every);
            Instant run = utcFloor(asked != null ? asked : PointDataApi.today(now), every);
            start = run.isAfter(newest) ? newest : run;
            dataDate = start;
            for (Instant t = start; !t.isAfter(start.plus(fore, ChronoUnit.HOURS)); t = t.plus(interval, ChronoUnit.MINUTES)) {
                frames.add(t);
            }
        }
        if (frames.isEmpty()) {
            return PointDataApi.noData("nothing observed yet from " + start);
        }
        List<Object> urls = new ArrayList<>();
        for (Instant t : frames) {
            urls.add(maps.get("host") + "mapimg/" + mapId + "/" + dataId + "/" + field + "/" + MINUTE.format(t.atZone(ZoneOffset.UTC)) + ".png");
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("mapid", mapId);
        reply.put("datadate", StandInServer.PACKED.format(dataDate.atZone(ZoneOffset.UTC)));
        reply.put("dataint", interval);
        reply.put("user", maps.get("user"));
        reply.put("pass", maps.get("pass"));
        reply.put("map" + field, Map.of("urls", urls));
        return StandInServer.Reply.json(200, reply);
    }

    static Instant utcFloor(Instant t, long seconds) {
        return Instant.ofEpochSecond(t.getEpochSecond() - Math.floorMod(t.getEpochSecond(), seconds));
    }

    /**
     * {south, north, west, east} of a map: maps.json's own, or a prefecture's (prefecture_map) around its points.
     */
    @SuppressWarnings("unchecked")
    static double[] bounds(Map<String, Object> maps, String mapId) throws IOException {
        for (Object o : (List<Object>) maps.get("maps")) {
            Map<String, Object> m = (Map<String, Object>) o;
            if (mapId.equals(m.get("mapid"))) {
                List<Object> lat = (List<Object>) m.get("lat"), lon = (List<Object>) m.get("lon");
                return new double[] {PointDataApi.num(lat.get(0)), PointDataApi.num(lat.get(1)), PointDataApi.num(lon.get(0)), PointDataApi.num(lon.get(1))};
            }
        }
        Map<String, Object> prefecture = row("prefectures", "prefecture_map", mapId);
        if (prefecture == null) {
            return null;
        }
        double[] b = {90, -90, 180, -180};
        for (Map<String, Object> p : PointDataApi.live("points")) {
            if (p.get("prefecture") != null && number(p.get("prefecture")) == number(prefecture.get("prefecture"))) {
                b[0] = Math.min(b[0], PointDataApi.num(p.get("lat")) - 0.8);
                b[1] = Math.max(b[1], PointDataApi.num(p.get("lat")) + 0.8);
                b[2] = Math.min(b[2], PointDataApi.num(p.get("lon")) - 0.8);
                b[3] = Math.max(b[3], PointDataApi.num(p.get("lon")) + 0.8);
            }
        }
        return b[0] < b[1] ? b : null;
    }

    /**
     * mapimg/<mapid>/<dataid>/<field>/<yyyyMMddHHmm, GMT>.png, for the map JSON's Basic user/pass only: the
     * field's values over the map at that time, blue (low) to red (high).
     */
    @SuppressWarnings("unchecked")
    static StandInServer.Reply mapImage(String name, String auth) throws IOException {
        Map<String, Object> maps = (Map<String, Object>) StandInServer.load("maps");
        if (!StandInServer.basic(maps.get("user") + ":" + maps.get("pass")).equals(auth)) {
            return StandInServer.Reply.json(401, Map.of("error", "authentication required"));
        }
        String[] parts = name.split("/");
        double[] b = parts.length == 4 ? bounds(maps, parts[0]) : null;
        if (b == null || !parts[3].matches("\\d{12}\\.png")) {
            return StandInServer.Reply.json(404, Map.of("error", "no map image " + name));
        }
        double hours = LocalDateTime.parse(parts[3].substring(0, 12), MINUTE).toEpochSecond(ZoneOffset.UTC) / 3600.0;
        double phase = (parts[1] + parts[2]).hashCode() % 97 / 97.0;
        List<Object> size = (List<Object>) maps.get("image_size");
        int w = (int) number(size.get(0)), h = (int) number(size.get(1));
        return png(w, h, (x, y) -> {
            double lat = b[1] - (b[1] - b[0]) * y / h, lon = b[2] + (b[3] - b[2]) * x / w;
            double v = 0.5 + 0.5 * Math.sin(2 * Math.PI * (lat / 7 + lon / 9 + hours / 30 + phase)) * Math.cos(2 * Math.PI * (lat / 11 - lon / 5 - hours / 47));
            int red = (int) (255 * Math.min(1, 2 * v)), blue = (int) (255 * Math.min(1, 2 * (1 - v)));
            return red << 16 | (int) (255 * (1 - Math.abs(2 * v - 1))) << 8 | blue;
        });
    }

    // ---------------------------------------------------------------- helpers

    interface Pixels {
        int rgb(int x, int y);
    }

    static StandInServer.Reply png(int w, int h, Pixels pixels) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, pixels.rgb(x, y));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new StandInServer.Reply(200, "image/png", out.toByteArray());
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> rules() throws IOException {
        return (Map<String, Object>) StandInServer.load("reports");
    }

    /** The live pin point whose `key` is `value` (compared as text), or null. */
    static Map<String, Object> point(String key, Object value) throws IOException {
        for (Map<String, Object> r : PointDataApi.live("points")) {
            if (value != null && r.get(key) != null && String.valueOf(r.get(key)).equals(String.valueOf(value))) {
                return r;
            }
        }
        return null;
    }

    static Map<String, Object> row(String file, String key, Object value) throws IOException {
        for (Map<String, Object> r : StandInServer.rows(file)) {
            if (value != null && String.valueOf(r.get(key)).equals(String.valueOf(value))) {
                return r;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : List.of();
    }

    static long number(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : o == null ? 0 : Long.parseLong(String.valueOf(o).trim());
    }
}
