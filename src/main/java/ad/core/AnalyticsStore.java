/*
 * Buffers analytics records in memory and stores them as a text file of JSON objects, one per
 * CRLF-terminated line, in a directory that addRecord supplies. addRecord must run before save
 * because it sets the directory. addRecord also moves any records already in the file into memory
 * and asks ErrorReporter to clear the file. save then merges memory with whatever the file still
 * holds, rewrites the whole file through ErrorReporter and empties memory. readRecords and
 * toJsonLines convert between that line format and AnalyticsRecord objects.
 */
package ad.core;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import model.AnalyticsRecord;
import logging.LogCategory;

public class AnalyticsStore {
    /**
     * Records not yet written to the file; null until the first addRecord or save.
     */
    private List<AnalyticsRecord> records;
    private String directory;
    private final String lineSeparator = "\r\n";
    private final String fileName = "alx_analytics.txt";

    public AnalyticsStore() {
    }

    /**
     * Returns null for a null or empty list or on any exception. Returns an empty string when
     * every record is null or has no id, which save treats as nothing to write.
     */
    private String toJsonLines(List<AnalyticsRecord> records) {
        if (records != null && !records.isEmpty()) {
            try {
                StringBuilder jsonLines = new StringBuilder();
                Iterator<AnalyticsRecord> iterator = records.iterator();

                while (iterator.hasNext()) {
                    AnalyticsRecord record = iterator.next();
                    if (record != null && !TextUtils.isEmpty(record.id)) {
                        JSONObject json = new JSONObject();
                        json.put("id", record.id);
                        if (!TextUtils.isEmpty(record.desc)) {
                            json.put("desc", record.desc);
                        }

                        // obj is written as a nested JSON object only when its text parses; text
                        // that does not parse is dropped rather than written as a string.
                        JSONObject obj = parseJson(record.obj);
                        if (obj != null) {
                            json.put("obj", obj);
                        }

                        jsonLines.append(json.toString());
                        jsonLines.append("\r\n");
                    }
                }

                return jsonLines.toString();
            } catch (Exception e) {
                Logger2.log(LogCategory.ERROR, "AlxPackageData", "getJson():" + e.getMessage());
                e.printStackTrace();
            }

            return null;
        } else {
            return null;
        }
    }

    private String getFilePath() {
        return TextUtils.isEmpty(this.directory) ? null : this.directory + File.separator + "alx_analytics.txt";
    }

    /**
     * Returns null both for empty input and for text that is not a JSON object, so callers can
     * treat the two cases alike as absent.
     */
    public static JSONObject parseJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            try {
                return new JSONObject(json);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Returns null when no directory is set or when the file is empty or has no CRLF; otherwise
     * each non-empty line becomes a record. A line that fails to parse ends the loop, but the
     * records read before it are still returned, e.g. three lines with a bad second one yield one
     * record. A missing desc or obj comes back as an empty string, and a nested obj comes back as
     * its JSON text.
     */
    private List<AnalyticsRecord> readRecords() {
        List<AnalyticsRecord> records = new ArrayList();

        try {
            String path = this.getFilePath();
            if (TextUtils.isEmpty(path)) {
                return null;
            }

            String jsonLines = ErrorReporter.getInstance().read(path);
            if (TextUtils.isEmpty(jsonLines) || !jsonLines.contains("\r\n")) {
                return null;
            }

            String[] rows = jsonLines.split("\r\n");
            if (rows != null && rows.length >= 1) {
                for (String s : rows) {
                    if (!TextUtils.isEmpty(s)) {
                        JSONObject json = new JSONObject(s);
                        AnalyticsRecord r = new AnalyticsRecord();
                        r.id = json.optString("id");
                        r.desc = json.optString("desc");
                        r.obj = json.optString("obj");
                        records.add(r);
                    }
                }

                return records;
            }

            return null;
        } catch (Exception e) {
            Logger2.log(LogCategory.ERROR, "AlxPackageData", e.getMessage());
            e.printStackTrace();
        }

        return records;

    }

    public List<AnalyticsRecord> getRecords() {
        return this.records;
    }

    public void clearFile() {
        ErrorReporter.getInstance().write(this.directory, "alx_analytics.txt", null);
    }

    public void save() {
        try {
            if (TextUtils.isEmpty(this.directory)) {
                return;
            }

            if (this.records == null) {
                this.records = new ArrayList();
            }

            // Records still in the file are appended after the in-memory ones, so the full rewrite
            // below keeps them.
            List<AnalyticsRecord> oldfileds = this.readRecords();
            if (oldfileds != null && !oldfileds.isEmpty()) {
                this.records.addAll(oldfileds);
            }

            String json = this.toJsonLines(this.records);
            if (TextUtils.isEmpty(json)) {
                return;
            }

            ErrorReporter.getInstance().write(this.directory, "alx_analytics.txt", json);
            // The file now holds these records, so memory keeps only those added after this save.
            this.records = new ArrayList();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void addRecord(String dir, AnalyticsRecord record) {
        try {
            this.directory = dir;
            if (this.records == null) {
                this.records = new ArrayList();
            }

            // Moves the file's records into memory and clears the file, so the next save writes
            // them back together with the new record.
            List<AnalyticsRecord> oldfileds = this.readRecords();
            if (oldfileds != null && !oldfileds.isEmpty()) {
                this.clearFile();
                this.records.addAll(oldfileds);
            }

            if (record != null) {
                this.records.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
