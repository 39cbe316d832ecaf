/*
 * Part of the stand-in for the app's servers (see StandInServer.java), not the real service: the place-name
 * search that net/YahooPlaceAPI calls (GET /search/local/V1/localSearch?query=..&output=json&results=N).
 * It answers from the place data in stubs/data/places.json: the places whose name, reading (katakana) or romaji
 * contains the query (case-insensitive), in the data's order, paged by start (1-based) and results.
 * The reply: "ResultInfo" {Count, Total, Start} and, when anything matched, "Feature" [{Name,
 * Geometry {Type, Coordinates "lon,lat"}, Property {Address, Yomi}}]; no hit gives no "Feature".
 * A missing query or an output other than json is a 400 with "Error".
 */
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class PlaceApi implements StandInServer.Route {
    static final int DEFAULT_RESULTS = 10;
    static final int MAX_RESULTS = 100;

    @Override
    public StandInServer.Reply handle(HttpExchange ex, String path, Map<String, String> q, byte[] body) throws IOException {
        if (!path.equals("/search/local/V1/localSearch")) {
            return null;
        }
        String query = q.getOrDefault("query", "").trim();
        if (query.isEmpty()) {
            return error("query is required");
        }
        if (!q.getOrDefault("output", "xml").equals("json")) {
            return error("only output=json is served");
        }
        int results;
        int start;
        try {
            results = Math.min(Integer.parseInt(q.getOrDefault("results", String.valueOf(DEFAULT_RESULTS))), MAX_RESULTS);
            start = Integer.parseInt(q.getOrDefault("start", "1"));
        } catch (NumberFormatException e) {
            return error("results and start must be numbers");
        }
        if (results < 1 || start < 1) {
            return error("results and start must be 1 or more");
        }
        String needle = query.toLowerCase(Locale.ROOT);
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> place : StandInServer.rows("places")) {
            for (String key : new String[] {"name", "yomi", "romaji"}) {
                if (String.valueOf(place.get(key)).toLowerCase(Locale.ROOT).contains(needle)) {
                    hits.add(place);
                    break;
                }
            }
        }
        List<Object> features = new ArrayList<>();
        for (Map<String, Object> place : hits.subList(Math.min(start - 1, hits.size()), Math.min(start - 1 + results, hits.size()))) {
            Map<String, Object> feature = new LinkedHashMap<>();
            feature.put("Name", place.get("name"));
            feature.put("Geometry", Map.of("Type", "point", "Coordinates", place.get("lon") + "," + place.get("lat")));
            feature.put("Property", Map.of("Address", place.get("address"), "Yomi", place.get("yomi")));
            features.add(feature);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("ResultInfo", Map.of("Count", (long) features.size(), "Total", (long) hits.size(), "Start", (long) start));
        if (!features.isEmpty()) {
            reply.put("Feature", features);
        }
        return StandInServer.Reply.json(200, reply);
    }

    static StandInServer.Reply error(String message) {
        return StandInServer.Reply.json(400, Map.of("Error", Map.of("Message", message)));
    }
}
