/*
 * Stand-in for the app's server (see StubServer): its course catalogue, read from stubs/data/courses.json,
 * with the modified time and deletion of each course, and the course data blob that FindCourseData returns
 * (the GC1 text format documented at the top of src/main/cpp/GolfCourse.cpp). Callers hold StubServer's lock.
 */
package stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Courses {

    /** Upper-case UniqueID -> course record; a deleted course keeps its record with "IsDeleted": true. */
    private final Map<String, JSONObject> courses = new LinkedHashMap<String, JSONObject>();

    Courses(Path file) throws IOException, JSONException {
        JSONArray list = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getJSONArray("Courses");
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            courses.put(c.getString("UniqueID").toUpperCase(Locale.ROOT), c);
        }
    }

    JSONObject find(String id) {
        return id == null ? null : courses.get(id.trim().toUpperCase(Locale.ROOT));
    }

    /**
     * Courses of the region changed after `since` (Unix seconds), deleted ones included, oldest first. An empty
     * state means the whole country.
     */
    List<JSONObject> modifiedSince(long since, String country, String state) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject c : courses.values()) {
            if (!c.optString("Country").equalsIgnoreCase(country)) continue;
            if (state != null && state.length() > 0 && !c.optString("State").equalsIgnoreCase(state)) continue;
            if (c.optLong("Modified") > since) list.add(c);
        }
        list.sort(Comparator.comparingLong(c -> c.optLong("Modified")));
        return list;
    }

    long modify(String id, String courseName) {
        JSONObject c = require(id);
        try {
            if (courseName != null) c.put("CourseName", courseName);
            return touch(c);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    void delete(String id) {
        JSONObject c = require(id);
        try {
            c.put("IsDeleted", true);
            touch(c);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject require(String id) {
        JSONObject c = find(id);
        if (c == null) throw new IllegalArgumentException("no course " + id);
        return c;
    }

    private static long touch(JSONObject c) throws JSONException {
        long modified = Math.max(System.currentTimeMillis() / 1000, c.optLong("Modified") + 1);
        c.put("Modified", modified);
        return modified;
    }

    /** The course data blob: UTF-8 text, one TAB-separated record per line. */
    static String blob(JSONObject c) throws JSONException {
        JSONArray tees = c.getJSONArray("Tees");
        JSONArray holes = c.getJSONArray("Holes");
        StringBuilder b = new StringBuilder("GC1\n");
        line(b, "course", c.getString("UniqueID").toUpperCase(Locale.ROOT), c.getString("CourseName"),
                c.getString("FacilityName"), c.getString("City"), c.getString("State"), c.getString("Country"),
                String.valueOf(holes.length()), String.valueOf(c.getLong("Modified")), deg(c.getDouble("Lat")),
                deg(c.getDouble("Lon")), c.getString("AerialSource"),
                String.format(Locale.ROOT, "%.4f", c.getDouble("TruePointBearing")),
                String.format(Locale.ROOT, "%.3f", c.getDouble("TruePointDistance")));
        for (int i = 0; i < tees.length(); i++) {
            JSONObject t = tees.getJSONObject(i);
            line(b, "tee", t.getString("Name"), t.getString("Color"), String.valueOf(t.getInt("Slope")),
                    String.format(Locale.ROOT, "%.1f", t.getDouble("Rating")));
        }
        for (int i = 0; i < holes.length(); i++) {
            JSONObject h = holes.getJSONObject(i);
            String n = String.valueOf(i + 1);
            JSONArray yardages = h.getJSONArray("Yardages");
            StringBuilder y = new StringBuilder();
            for (int k = 0; k < yardages.length(); k++) {
                if (k > 0) y.append(',');
                y.append(yardages.getInt(k));
            }
            line(b, "hole", n, String.valueOf(h.getInt("Par")), String.valueOf(h.getInt("Handicap")), y.toString());
            point(b, n, "tee", h.getJSONArray("Tee"));
            point(b, n, "front", h.getJSONArray("Front"));
            point(b, n, "center", h.getJSONArray("Center"));
            point(b, n, "back", h.getJSONArray("Back"));
            JSONArray fairway = h.getJSONArray("Fairway");
            for (int k = 0; k < fairway.length(); k++) {
                point(b, n, "fairway", fairway.getJSONArray(k));
            }
            JSONArray hazards = h.getJSONArray("Hazards");
            for (int k = 0; k < hazards.length(); k++) {
                JSONArray z = hazards.getJSONArray(k);
                line(b, "hazard", n, String.valueOf(z.getInt(0)), deg(z.getDouble(1)), deg(z.getDouble(2)));
            }
        }
        return b.toString();
    }

    private static void point(StringBuilder b, String hole, String kind, JSONArray latLon) throws JSONException {
        line(b, "point", hole, kind, deg(latLon.getDouble(0)), deg(latLon.getDouble(1)));
    }

    private static void line(StringBuilder b, String... fields) {
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) b.append('\t');
            b.append(fields[i].replace('\t', ' ').replace('\n', ' ').replace('\r', ' '));
        }
        b.append('\n');
    }

    private static String deg(double v) {
        return String.format(Locale.ROOT, "%.6f", v);
    }
}
