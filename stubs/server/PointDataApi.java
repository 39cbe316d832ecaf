/*
 * Part of the stand-in for the app's servers (see StandInServer.java), not the real service: the point data of the
 * transaction API — point.php (every dataid), point_comb.php, tide.php and moonphase.php.
 * Nothing here is observed or forecast. Each value is a smooth function of the place (a pin point, coast, coast
 * mesh, buoy, WW3 point or tide station of stubs/data, found by the requested id) and of the time, so the same
 * request at the same moment gets the same reply and the series move on with the clock: observations end at the
 * request's time, forecasts start at today's 00:00 (GMT+9), tide and moon follow the requested date and length.
 * Unknown ids answer error_code 6 (NO_DATA), an unknown dataid error_code 1.
 */
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class PointDataApi implements StandInServer.Route {
    static final double SYNODIC_DAYS = 29.530588853;
    /** A new moon (2000-01-06 18:14 UTC): the epoch of the moon's age and of the tide's phases. */
    static final Instant NEW_MOON = Instant.parse("2000-01-06T18:14:00Z");

    /** A place the data set knows, under the id it was asked by. */
    record Place(String id, double lat, double lon, String tideId) {
        /** A fixed pseudo-random fraction [0,1) of this place for each k: the phases of its series. */
        double seed(int k) {
            double x = Math.sin(lat * 12.9898 + lon * 78.233 + k * 37.719 + id.hashCode() * 0.001) * 43758.5453;
            return x - Math.floor(x);
        }
    }

    @Override
    public StandInServer.Reply handle(HttpExchange ex, String path, Map<String, String> q, byte[] body) throws IOException {
        Instant now = Instant.now();
        switch (path) {
            case "/api/point.php":
                return point(q, now);
            case "/api/point_comb.php":
                return pointComb(q.get("id"), now);
            case "/api/tide.php":
                return tide(q);
            case "/api/moonphase.php":
                return moonPhase(q);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- point.php

    static StandInServer.Reply point(Map<String, String> q, Instant now) throws IOException {
        String dataId = String.valueOf(q.get("dataid"));
        boolean byMesh = q.containsKey("meshid");
        String ids = byMesh ? q.get("meshid") : q.getOrDefault("id", "");
        List<Place> places = new ArrayList<>();
        for (String id : ids.split(",")) {
            Place p = id.isEmpty() ? null : place(id);
            if (p != null) {
                places.add(p);
            }
        }
        if (!List.of("jma-srf-anal", "msst", "jma-nowc", "jma-qma", "rvb", "jma-lfm", "jma-msm-gsm", "swanr01",
                "wrfr01", "jma-cwm", "gfs", "mww3").contains(dataId)) {
            return StandInServer.Reply.json(200, Map.of("error_code", "1", "message", "unknown dataid " + dataId));
        }
        if (places.isEmpty()) {
            return noData("no point for " + (byMesh ? "meshid " : "id ") + ids);
        }
        Instant today = today(now);
        List<Object> points = new ArrayList<>();
        for (Place p : places) {
            Map<String, Object> point = new LinkedHashMap<>();
            point.put("id", p.id());
            List<Object> content = new ArrayList<>();
            Instant proc;
            switch (dataId) {
                case "jma-srf-anal": { // rain analysis: every 10 minutes over the last 3 hours
                    Instant last = floor(now.minus(5, ChronoUnit.MINUTES), 10);
                    for (Instant t : steps(last.minus(170, ChronoUnit.MINUTES), last, 10)) {
                        content.add(row(t, "prec", one(rain(p, t))));
                    }
                    proc = last.plus(4, ChronoUnit.MINUTES);
                    break;
                }
                case "jma-nowc": { // thunder nowcast: each 10-minute run gives levels for its next hour
                    Instant last = floor(now.minus(5, ChronoUnit.MINUTES), 10);
                    for (Instant t : steps(last.minus(50, ChronoUnit.MINUTES), last, 10)) {
                        Map<String, Object> r = row(t);
                        for (int k = 0; k < 6; k++) {
                            Instant at = t.plus(10L * (k + 1), ChronoUnit.MINUTES);
                            r.put("dt" + k, packed(at));
                            r.put("l" + k, String.valueOf(thunder(p, at)));
                        }
                        content.add(r);
                    }
                    proc = last.plus(3, ChronoUnit.MINUTES);
                    break;
                }
                case "jma-qma": { // observed wind and temperature: hourly over the last 24 hours
                    Instant last = floor(now.minus(10, ChronoUnit.MINUTES), 60);
                    for (Instant t : steps(last.minus(23, ChronoUnit.HOURS), last, 60)) {
                        content.add(row(t, "tmp", one(airTemperature(p, t)), "wdc", (long) windDirection(p, t),
                                "ws", one(windSpeed(p, t))));
                    }
                    proc = last.plus(8, ChronoUnit.MINUTES);
                    break;
                }
                case "rvb": { // observed waves: hourly over the last 24 hours
                    Instant last = floor(now.minus(20, ChronoUnit.MINUTES), 60);
                    for (Instant t : steps(last.minus(23, ChronoUnit.HOURS), last, 60)) {
                        content.add(row(t, "wdc", String.valueOf(windDirection(p, t)), "ws", one(windSpeed(p, t)),
                                "dir", String.valueOf(waveDirection(p, t)), "ht", one(waveHeight(p, t)),
                                "pd", one(wavePeriod(p, t))));
                    }
                    proc = last.plus(15, ChronoUnit.MINUTES);
                    break;
                }
                case "msst": { // sea surface temperature: one a day at 00:00 for `len` days up to today
                    int len = Math.max(1, Integer.parseInt(q.getOrDefault("len", "2")));
                    for (Instant t : steps(today.minus(len - 1, ChronoUnit.DAYS), today, 24 * 60)) {
                        content.add(row(t, "tmp", one(seaTemperature(p, t))));
                    }
                    proc = today.plus(6, ChronoUnit.HOURS).isAfter(now) ? today.minus(18, ChronoUnit.HOURS)
                            : today.plus(6, ChronoUnit.HOURS);
                    break;
                }
                case "jma-lfm": { // hourly-run local forecast: every 30 minutes for 10 hours from its start
                    Instant start = floor(now, 60).minus(1, ChronoUnit.HOURS);
                    for (Instant t : steps(start, start.plus(10, ChronoUnit.HOURS), 30)) {
                        content.add(row(t, "apcp", one(rain(p, t)), "prmsl", one(pressure(p, t)),
                                "tcdc", String.valueOf(Math.round(cloud(p, t))), "tmp", one(airTemperature(p, t)),
                                "wd", String.valueOf(windDirection(p, t)), "ws", one(windSpeed(p, t)),
                                "rh", String.valueOf(Math.round(humidity(p, t))), "wx", String.valueOf(weather(p, t))));
                    }
                    point.put("lat", p.lat());
                    point.put("lon", p.lon());
                    point.put("name", name(p));
                    point.put("datadate", packed(start));
                    proc = start.plus(40, ChronoUnit.MINUTES);
                    break;
                }
                case "jma-msm-gsm": // weather forecast
                    for (Instant t : forecastSteps(today)) {
                        content.add(msm(p, t));
                    }
                    proc = run(now, 3, 3);
                    break;
                case "swanr01": // wave forecast
                    for (Instant t : forecastSteps(today)) {
                        content.add(swan(p, t));
                    }
                    proc = run(now, 6, 4);
                    break;
                case "wrfr01": // wind forecast
                    for (Instant t : forecastSteps(today)) {
                        content.add(wrf(p, t));
                    }
                    proc = run(now, 6, 4);
                    break;
                case "jma-cwm": // coastal wave forecast
                    for (Instant t : forecastSteps(today)) {
                        content.add(row(t, "sdc", (long) waveDirection(p, t), "ht", one(waveHeight(p, t)),
                                "pd", one(wavePeriod(p, t))));
                    }
                    proc = run(now, 12, 5);
                    break;
                case "gfs": // global weather forecast: every 3 hours for 8 days
                    for (Instant t : steps(today, today.plus(8, ChronoUnit.DAYS), 180)) {
                        content.add(row(t, "wdc", (long) windDirection(p, t), "ws", one(windSpeed(p, t)),
                                "tmp", Math.round(airTemperature(p, t)), "sp", one(pressure(p, t)), "prec", one(rain(p, t)),
                                "rh", String.valueOf(Math.round(humidity(p, t))), "cloud", String.valueOf(Math.round(cloud(p, t))),
                                "wx", String.valueOf(weather(p, t))));
                    }
                    proc = run(now, 6, 6);
                    break;
                default: // mww3: global wave forecast, every 3 hours for 8 days
                    for (Instant t : steps(today, today.plus(8, ChronoUnit.DAYS), 180)) {
                        content.add(row(t, "wd", (long) windDirection(p, t), "ws", one(windSpeed(p, t)),
                                "dir", (long) waveDirection(p, t), "ht", one(waveHeight(p, t)), "pd", one(wavePeriod(p, t))));
                    }
                    proc = run(now, 6, 6);
                    break;
            }
            point.put("procdate", packed(proc));
            point.put("content", content);
            points.add(point);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        if (dataId.equals("jma-lfm")) {
            reply.put("currdate", packed(floor(now, 30)));
        }
        reply.put("points", points);
        return StandInServer.Reply.json(200, reply);
    }

    static Map<String, Object> msm(Place p, Instant t) {
        return row(t, "wx", (long) weather(p, t), "tmp", one(airTemperature(p, t)), "apcp", one(rain(p, t)),
                "wd", (long) windDirection(p, t), "ws", one(windSpeed(p, t)));
    }

    static Map<String, Object> swan(Place p, Instant t) {
        return row(t, "wd", (long) windDirection(p, t), "ws", one(windSpeed(p, t)), "dir", (long) waveDirection(p, t),
                "ht", one(waveHeight(p, t)), "pd", one(wavePeriod(p, t)));
    }

    static Map<String, Object> wrf(Place p, Instant t) {
        return row(t, "wdc", (long) windDirection(p, t), "ws", one(windSpeed(p, t)));
    }

    // ---------------------------------------------------------------- point_comb.php

    /** The WRF, SWAN and MSM forecasts of one pin point merged by time. */
    static StandInServer.Reply pointComb(String id, Instant now) throws IOException {
        Place p = id == null || id.isEmpty() ? null : place(id);
        if (p == null) {
            return noData("no point for id " + id);
        }
        List<Object> runs = List.of(Map.of("dataid", "WRFR01", "procdate", packed(run(now, 6, 4))),
                Map.of("dataid", "SWANR01", "procdate", packed(run(now, 6, 4))),
                Map.of("dataid", "JMA-MSM-GSM", "procdate", packed(run(now, 3, 3))));
        List<Object> dates = new ArrayList<>();
        for (Instant t : forecastSteps(today(now))) {
            List<Object> fore = new ArrayList<>();
            fore.add(Map.of("dataid", "WRFR01", "contents", contents(wrf(p, t))));
            fore.add(Map.of("dataid", "SWANR01", "contents", contents(swan(p, t))));
            fore.add(Map.of("dataid", "JMA-MSM-GSM", "contents", contents(msm(p, t))));
            dates.add(Map.of("dt", packed(t), "foredata", fore));
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("id", id);
        reply.put("rundates", runs);
        reply.put("datadates", dates);
        return StandInServer.Reply.json(200, reply);
    }

    static Map<String, Object> contents(Map<String, Object> row) {
        Map<String, Object> c = new LinkedHashMap<>(row);
        c.remove("dt");
        return c;
    }

    // ---------------------------------------------------------------- tide.php

    /**
     * Tide of the station of a pin point / coast (id), of a buoy or WW3 point (its nearest station) or of a
     * station itself (tideid), for `len` days from `date` (yyyyMMdd, GMT+9): hourly heights, high and low tides,
     * sun and moon rise/set and the tide's name.
     */
    static StandInServer.Reply tide(Map<String, String> q) throws IOException {
        boolean byStation = q.containsKey("tideid");
        String id = byStation ? q.get("tideid") : q.getOrDefault("id", "");
        Place where = id.isEmpty() ? null : place(id);
        Place station = where == null ? null : station(where.tideId() != null ? where.tideId() : nearestStation(where));
        if (station == null || !q.containsKey("date")) {
            return noData("no tide station for " + id);
        }
        LocalDate first = LocalDate.parse(q.get("date"), StandInServer.DAY);
        int len = Math.max(1, Integer.parseInt(q.getOrDefault("len", "1")));
        List<Object> obs = new ArrayList<>();
        for (int d = 0; d < len; d++) {
            LocalDate day = first.plusDays(d);
            Instant midnight = day.atStartOfDay(StandInServer.JST).toInstant();
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("td", StandInServer.DAY.format(day));
            for (int h = 0; h < 24; h++) {
                o.put(String.format("hgt%02d", h), String.valueOf(Math.round(tideLevel(station, midnight.plusSeconds(h * 3600L)))));
            }
            // turning points of the level, minute by minute over the day
            List<String[]> highs = new ArrayList<>(), lows = new ArrayList<>();
            double prev = tideLevel(station, midnight.minusSeconds(60)), cur = tideLevel(station, midnight);
            for (int m = 0; m < 24 * 60; m++) {
                Instant t = midnight.plusSeconds(m * 60L);
                double next = tideLevel(station, t.plusSeconds(60));
                String[] turn = {hhmm(t), String.valueOf(Math.round(cur))};
                if (cur > prev && cur >= next) {
                    highs.add(turn);
                } else if (cur < prev && cur <= next) {
                    lows.add(turn);
                }
                prev = cur;
                cur = next;
            }
            for (int i = 0; i < 3; i++) {
                o.put("ht" + (i + 1), i < highs.size() ? highs.get(i)[0] : "");
                o.put("hd" + (i + 1), i < highs.size() ? highs.get(i)[1] : "");
                o.put("lt" + (i + 1), i < lows.size() ? lows.get(i)[0] : "");
                o.put("ld" + (i + 1), i < lows.size() ? lows.get(i)[1] : "");
            }
            double noon = solarNoon(station, day);
            double halfDay = halfDayLength(station, day);
            o.put("sr", clock(noon - halfDay));
            o.put("ss", clock(noon + halfDay));
            double age = moonAge(midnight.plusSeconds(12 * 3600L));
            double transit = noon + 24.0 * age / SYNODIC_DAYS; // the moon crosses the meridian later each day
            o.put("mr", clock(transit - 6.2));
            o.put("ms", clock(transit + 6.2));
            o.put("tph", tideName((int) Math.floor(age)));
            obs.add(o);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put(byStation ? "tideid" : "id", id);
        reply.put("obs", obs);
        return StandInServer.Reply.json(200, reply);
    }

    /** Height (cm above chart datum) from the main constituents M2, S2, K1, O1 with the station's own amplitudes. */
    static double tideLevel(Place s, Instant t) {
        double hours = (t.getEpochSecond() - NEW_MOON.getEpochSecond()) / 3600.0;
        double m2 = 30 + 25 * s.seed(1), s2 = 0.45 * m2, k1 = 18 + 8 * s.seed(2), o1 = 0.8 * k1;
        double g = 2 * Math.PI * s.seed(3), g1 = 2 * Math.PI * s.seed(4);
        return 100 + 20 * s.seed(5)
                + m2 * Math.cos(Math.toRadians(28.9841042 * hours) - g)
                + s2 * Math.cos(Math.toRadians(30.0 * hours) - g)
                + k1 * Math.cos(Math.toRadians(15.0410686 * hours) - g1)
                + o1 * Math.cos(Math.toRadians(13.9430356 * hours) - g1);
    }

    /** 大 (spring), 中, 小 (neap), 長, 若 by the moon's age in days. */
    static String tideName(int age) {
        switch (age % 30) {
            case 0: case 1: case 2: case 14: case 15: case 16: case 17: case 29:
                return "大";
            case 7: case 8: case 9: case 22: case 23: case 24:
                return "小";
            case 10: case 25:
                return "長";
            case 11: case 26:
                return "若";
            default:
                return "中";
        }
    }

    /** Local solar noon in hours of the day (GMT+9) at the place, with the equation of time. */
    static double solarNoon(Place s, LocalDate day) {
        double b = 2 * Math.PI * (day.getDayOfYear() - 81) / 364.0;
        double equationMinutes = 9.87 * Math.sin(2 * b) - 7.53 * Math.cos(b) - 1.5 * Math.sin(b);
        return 12 + (135 - s.lon()) / 15.0 - equationMinutes / 60.0;
    }

    /** Half the day length in hours (sun's centre 0.833° below the horizon). */
    static double halfDayLength(Place s, LocalDate day) {
        double decl = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (day.getDayOfYear() - 81) / 365.0);
        double lat = Math.toRadians(s.lat());
        double cos = (Math.sin(Math.toRadians(-0.833)) - Math.sin(lat) * Math.sin(decl)) / (Math.cos(lat) * Math.cos(decl));
        return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos)))) / 15.0;
    }

    // ---------------------------------------------------------------- moonphase.php

    /** The moon of each day (at 12:00 GMT+9) of `len` months from `date` (yyyyMM). */
    static StandInServer.Reply moonPhase(Map<String, String> q) {
        if (!q.containsKey("date")) {
            return noData("date is required");
        }
        LocalDate first = LocalDate.parse(q.get("date") + "01", StandInServer.DAY);
        int len = Math.max(1, Integer.parseInt(q.getOrDefault("len", "1")));
        List<Object> obs = new ArrayList<>();
        for (LocalDate day = first; day.isBefore(first.plusMonths(len)); day = day.plusDays(1)) {
            Instant noon = day.atTime(12, 0).atZone(StandInServer.JST).toInstant();
            double age = moonAge(noon);
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("dt", packed(noon));
            o.put("imgcode", (long) Math.floor(age));
            o.put("lumin", Math.round(50 * (1 - Math.cos(2 * Math.PI * age / SYNODIC_DAYS))));
            o.put("age", (long) Math.floor(age));
            obs.add(o);
        }
        return StandInServer.Reply.json(200, Map.of("obs", obs));
    }

    static double moonAge(Instant t) {
        double days = (t.getEpochSecond() - NEW_MOON.getEpochSecond()) / 86400.0;
        return ((days % SYNODIC_DAYS) + SYNODIC_DAYS) % SYNODIC_DAYS;
    }

    // ---------------------------------------------------------------- the weather of a place

    static double hours(Instant t) {
        return t.getEpochSecond() / 3600.0;
    }

    static double wave(Instant t, double periodHours, double phase) {
        return Math.sin(2 * Math.PI * (hours(t) / periodHours + phase));
    }

    static double windSpeed(Place p, Instant t) {
        return Math.max(0.3, 4 + 2.2 * wave(t, 24, p.seed(11)) + 2.0 * wave(t, 24 * 4.3, p.seed(12)));
    }

    static double windDegrees(Place p, Instant t) {
        return 360 * p.seed(13) + 70 * wave(t, 24 * 3.1, p.seed(14)) + 30 * wave(t, 24, p.seed(15));
    }

    /** 1 (NNE) … 16 (N), as DirectionTable counts. */
    static int direction(double degrees) {
        int i = (int) Math.round((((degrees % 360) + 360) % 360) / 22.5) % 16;
        return i == 0 ? 16 : i;
    }

    static int windDirection(Place p, Instant t) {
        return direction(windDegrees(p, t));
    }

    static int waveDirection(Place p, Instant t) {
        return direction(360 * p.seed(16) + 40 * wave(t, 24 * 5.2, p.seed(17)) + 0.2 * windDegrees(p, t));
    }

    static double waveHeight(Place p, Instant t) {
        return 0.3 + 0.7 * (1 + wave(t, 24 * 5.2, p.seed(17))) / 2 * (1 + p.seed(18)) + 0.05 * windSpeed(p, t);
    }

    static double wavePeriod(Place p, Instant t) {
        return 7 + 3 * wave(t, 24 * 5.2, p.seed(17) + 0.15);
    }

    static double rain(Place p, Instant t) {
        return Math.max(0, 6 * wave(t, 24 * 3.7, p.seed(19)) + 2 * wave(t, 7, p.seed(20)) - 3.5);
    }

    static double cloud(Place p, Instant t) {
        return Math.max(0, Math.min(100, 50 + 55 * wave(t, 24 * 3.7, p.seed(19)) + 10 * wave(t, 11, p.seed(21))));
    }

    static double humidity(Place p, Instant t) {
        return Math.max(20, Math.min(100, 55 + 0.35 * cloud(p, t) - 8 * wave(t, 24, 0.25)));
    }

    static double pressure(Place p, Instant t) {
        return 1012 - 9 * wave(t, 24 * 3.7, p.seed(19)) + 2 * wave(t, 12, 0.1);
    }

    /** Air temperature (°C) by latitude, season and hour of the day (warmest at 15:00 GMT+9). */
    static double airTemperature(Place p, Instant t) {
        ZonedDateTime z = t.atZone(StandInServer.JST);
        double season = Math.sin(2 * Math.PI * (z.getDayOfYear() - 110) / 365.25);
        double hour = z.getHour() + z.getMinute() / 60.0;
        return 19 - 0.7 * (p.lat() - 33) + 10 * season + 3.5 * Math.sin(2 * Math.PI * (hour - 9) / 24)
                + 1.5 * wave(t, 24 * 4.3, p.seed(12));
    }

    static double seaTemperature(Place p, Instant t) {
        ZonedDateTime z = t.atZone(StandInServer.JST);
        return 21 - 0.8 * (p.lat() - 33) + 6 * Math.sin(2 * Math.PI * (z.getDayOfYear() - 140) / 365.25)
                + 0.4 * wave(t, 24 * 6, p.seed(22));
    }

    /** Thunder level 1 (none) … 4 from the rain. */
    static int thunder(Place p, Instant t) {
        double r = rain(p, t);
        return r >= 6 ? 4 : r >= 4.5 ? 3 : r >= 3 ? 2 : 1;
    }

    /** Forecast weather code: 100 fine, 101 fine then cloudy, 200 cloudy, 300 rain, 306 heavy rain, 350 thunderstorm, 400 snow. */
    static int weather(Place p, Instant t) {
        double r = rain(p, t), c = cloud(p, t);
        if (r >= 0.5) {
            return airTemperature(p, t) < 1 ? 400 : thunder(p, t) >= 3 ? 350 : r >= 5 ? 306 : 300;
        }
        return c >= 70 ? 200 : c >= 40 ? 101 : 100;
    }

    // ---------------------------------------------------------------- places

    /** The place an id names: pin point (string or number), coast (or its meshes), buoy (or its WW3 mesh), WW3 point, tide station. */
    static Place place(String id) throws IOException {
        for (Map<String, Object> r : live("points")) {
            if (id.equals(r.get("pinpoint")) || id.equals(String.valueOf(r.get("pinpoint_id")))) {
                return new Place(id, num(r.get("lat")), num(r.get("lon")), (String) r.get("tide_id"));
            }
        }
        for (Map<String, Object> r : live("coasts")) {
            if (id.equals(r.get("coastpoint")) || id.equals(r.get("msm_lsurf_mesh")) || id.equals(r.get("swanr01_mesh"))
                    || id.equals(r.get("wrfr01_mesh")) || id.equals(r.get("cwm_mesh"))) {
                return new Place(id, num(r.get("lat")), num(r.get("lon")), (String) r.get("tide_id"));
            }
        }
        for (Map<String, Object> r : live("buoys")) {
            if (id.equals(r.get("buoypoint")) || id.equals(r.get("mww3_mesh"))) {
                return new Place(id, num(r.get("lat")), num(r.get("lon")), null);
            }
        }
        for (Map<String, Object> r : live("ww3")) {
            if (id.equals(r.get("ww3point"))) {
                return new Place(id, num(r.get("lat")), num(r.get("lon")), null);
            }
        }
        return station(id);
    }

    /** A tide station, placed where the coasts (else the pin points) that use it lie. */
    static Place station(String tideId) throws IOException {
        if (tideId == null) {
            return null;
        }
        for (Map<String, Object> r : live("tides")) {
            if (tideId.equals(r.get("tide"))) {
                for (String file : new String[] {"coasts", "points"}) {
                    for (Map<String, Object> c : live(file)) {
                        if (tideId.equals(c.get("tide_id"))) {
                            return new Place(tideId, num(c.get("lat")), num(c.get("lon")), tideId);
                        }
                    }
                }
            }
        }
        return null;
    }

    static String nearestStation(Place p) throws IOException {
        String best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Map<String, Object> r : live("tides")) {
            Place s = station((String) r.get("tide"));
            if (s != null) {
                double d = Math.hypot(s.lat() - p.lat(), (s.lon() - p.lon()) * Math.cos(Math.toRadians(p.lat())));
                if (d < bestDistance) {
                    bestDistance = d;
                    best = s.id();
                }
            }
        }
        return best;
    }

    static String name(Place p) throws IOException {
        for (Map<String, Object> r : live("points")) {
            if (p.id().equals(r.get("pinpoint"))) {
                return (String) r.get("pinpoint_name");
            }
        }
        return p.id();
    }

    static List<Map<String, Object>> live(String file) throws IOException {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : StandInServer.rows(file)) {
            if (((Number) r.getOrDefault("del_flag", 0L)).intValue() == 0) {
                out.add(r);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- helpers

    static StandInServer.Reply noData(String message) {
        return StandInServer.Reply.json(200, Map.of("error_code", "6", "message", message));
    }

    static double num(Object o) {
        return ((Number) o).doubleValue();
    }

    static Map<String, Object> row(Instant t, Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("dt", packed(t));
        for (int i = 0; i < kv.length; i += 2) {
            r.put((String) kv[i], kv[i + 1]);
        }
        return r;
    }

    static String one(double v) {
        return String.format(Locale.ROOT, "%.1f", v);
    }

    static String packed(Instant t) {
        return StandInServer.PACKED.format(t.atZone(StandInServer.JST));
    }

    static String hhmm(Instant t) {
        return DateTimeFormatter.ofPattern("HH:mm").format(t.atZone(StandInServer.JST));
    }

    /** Hours of the day (any real number) as HH:mm on a 24-hour clock. */
    static String clock(double hours) {
        long minutes = Math.round(((hours % 24) + 24) % 24 * 60) % (24 * 60);
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    /** 00:00 GMT+9 of the day of t. */
    static Instant today(Instant t) {
        return t.atZone(StandInServer.JST).toLocalDate().atStartOfDay(StandInServer.JST).toInstant();
    }

    /** t rounded down to a multiple of `minutes` (of the GMT+9 day). */
    static Instant floor(Instant t, int minutes) {
        long s = minutes * 60L;
        long local = t.getEpochSecond() + 9 * 3600;
        return Instant.ofEpochSecond(local - Math.floorMod(local, s) - 9 * 3600);
    }

    /** The newest model run (every `every` hours of the GMT+9 day) delivered `delay` hours after its start. */
    static Instant run(Instant now, int every, int delay) {
        return floor(now.minus(delay, ChronoUnit.HOURS), every * 60);
    }

    static List<Instant> steps(Instant from, Instant to, int minutes) {
        List<Instant> out = new ArrayList<>();
        for (Instant t = from; !t.isAfter(to); t = t.plus(minutes, ChronoUnit.MINUTES)) {
            out.add(t);
        }
        return out;
    }

    /** Forecast times: hourly for 4 days from 00:00 today, then every 3 hours to the 8th day. */
    static List<Instant> forecastSteps(Instant today) {
        List<Instant> out = steps(today, today.plus(95, ChronoUnit.HOURS), 60);
        out.addAll(steps(today.plus(96, ChronoUnit.HOURS), today.plus(8, ChronoUnit.DAYS), 180));
        return out;
    }
}
