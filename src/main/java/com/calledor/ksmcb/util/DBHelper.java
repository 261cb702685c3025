/*
 * Keeps events, the user's event ids, schedules and messages in a SQLite database. Each server
 * JSON object is stored whole in a json column beside copies of the fields that queries filter or
 * sort on. Reads go through rows(), which rebuilds the JSON and adds computed int columns such as
 * isMy, counts or unread. Schedule and message writes keep the local flags (is_my, alarm, is_read)
 * of rows already stored. Messages are split by the signed-in user's number, read from SPUtil on
 * every call, so that number must be set before messages are stored or read.
 */
package com.calledor.ksmcb.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calledor.ksmcb.common.AlarmSetDTO;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Local store. Each row keeps the server JSON in column "json" next to the columns queried on;
 * rows come back as that JSON plus the extra int columns of the query under their names.
 */
public class DBHelper extends SQLiteOpenHelper {
    /**
     * isMy is 0 or 1 because my_event.id is a primary key; rows() adds it to each event's JSON
     * under the key "isMy". begin_at is TEXT, so ORDER BY begin_at sorts by its characters.
     */
    private static final String EVENT_ROW = "SELECT json, (SELECT COUNT(*) FROM my_event m WHERE m.id = e.id) isMy FROM event e ";
    private static final String CREATE_EVENT = "CREATE TABLE event (id INTEGER PRIMARY KEY, category_id INTEGER, name TEXT, location TEXT,"
            + " begin_at TEXT, num_user INTEGER, json TEXT)";
    private static final String CREATE_MESSAGE = "CREATE TABLE message (id INTEGER, me INTEGER, other_id INTEGER, is_read INTEGER, json TEXT,"
            + " PRIMARY KEY (id, me))";
    private final Context mContext;

    public DBHelper(Context context) {
        // Schema version 2; a device holding an older version runs onUpgrade on first open.
        super(context, "ksmcb.db", null, 2);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_EVENT);
        db.execSQL("CREATE TABLE my_event (id INTEGER PRIMARY KEY)");
        db.execSQL("CREATE TABLE schedule (id INTEGER PRIMARY KEY, event_id INTEGER, module_id INTEGER, parent TEXT, date TEXT,"
                + " begin TEXT, is_my INTEGER DEFAULT 0, alarm INTEGER DEFAULT 0, json TEXT)");
        db.execSQL(CREATE_MESSAGE);
    }

    /**
     * The old version number is not checked, so any upgrade recreates these two tables; my_event
     * and schedule, with their is_my and alarm flags, survive.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // version 2: events keep num_user, messages a row per signed-in user; both are reloaded from the server
        db.execSQL("DROP TABLE IF EXISTS event");
        db.execSQL("DROP TABLE IF EXISTS message");
        db.execSQL(CREATE_EVENT);
        db.execSQL(CREATE_MESSAGE);
    }

    /**
     * Every bind value becomes a string: numbers become their digits, a StringBuilder its text,
     * and null the text "null".
     */
    private static String[] args(Object... values) {
        String[] a = new String[values.length];
        for (int i = 0; i < values.length; i++) a[i] = String.valueOf(values[i]);
        return a;
    }

    /** Column 0 is the JSON text; every further column is put into it as an int. */
    private JSONArray rows(String sql, Object... values) {
        JSONArray result = new JSONArray();
        // Rows come back in query order; the cursor is closed only after every row has been
        // copied.
        Cursor c = getReadableDatabase().rawQuery(sql, args(values));
        while (c.moveToNext()) {
            JSONObject o = JSONUtil.createObject(c.getString(0));
            // The JSON key is the column name or its alias, which is how "is_my is_my_schedule"
            // reaches callers as is_my_schedule.
            for (int i = 1; i < c.getColumnCount(); i++) JSONUtil.put(o, c.getColumnName(i), c.getInt(i));
            result.put(o);
        }
        c.close();
        return result;
    }

    private int count(String sql, Object... values) {
        // Reads the first column of the first row and narrows it to int.
        return (int) DatabaseUtils.longForQuery(getReadableDatabase(), sql, args(values));
    }

    private void exec(String sql, Object... values) {
        getWritableDatabase().execSQL(sql, args(values));
    }

    // ---- events

    public void insertEventList(JSONArray events) {
        SQLiteDatabase db = getWritableDatabase();
        // The whole list is written in one transaction; a null array makes the loop skip and
        // commits nothing.
        db.beginTransaction();
        for (int i = 0; events != null && i < events.length(); i++) {
            JSONObject o = events.optJSONObject(i);
            ContentValues v = new ContentValues();
            v.put("id", JSONUtil.getInteger(o, "id"));
            v.put("category_id", JSONUtil.getInteger(o, "category_id"));
            v.put("name", JSONUtil.getString(o, "name"));
            v.put("location", JSONUtil.getString(o, "location"));
            v.put("begin_at", JSONUtil.getString(o, "begin_at"));
            // A missing num_user is stored as 0 so the category sums stay numeric.
            v.put("num_user", JSONUtil.getInteger(o, "num_user", 0));
            v.put("json", String.valueOf(o));
            // REPLACE swaps the whole row with the same id, so an event's stored fields always
            // match its latest JSON.
            db.insertWithOnConflict("event", null, v, SQLiteDatabase.CONFLICT_REPLACE);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Each id is its own statement with no transaction; existing ids are kept, and older ids are
     * only cleared by deleteEventMy.
     */
    public void insertEventList_My(JSONArray events) {
        for (int i = 0; events != null && i < events.length(); i++) {
            insertEvent_My(JSONUtil.getInteger(events.optJSONObject(i), "id"));
        }
    }

    public void insertEvent_My(int eventId) {
        exec("INSERT OR IGNORE INTO my_event (id) VALUES (?)", eventId);
    }

    public void deleteEventMy() {
        exec("DELETE FROM my_event");
    }

    public JSONArray getEventInfo(int eventId) {
        return rows("SELECT json FROM event WHERE id = ?", eventId);
    }

    /** Modules and banners are not kept: the screens load them from the server. */
    public JSONArray getEventModuleList(int eventId) {
        return new JSONArray();
    }

    public JSONArray getEventBannerList(int eventId) {
        return new JSONArray();
    }

    /** Rows {category_id, counts, num_user}: the category's events and the sum of their participants. */
    public JSONArray getEventGroupByCount() {
        // Column 0 is the literal '{}', so each result holds only the three ints; two events of
        // category 3 with num_user 10 and 5 give {category_id:3, counts:2, num_user:15}.
        return rows("SELECT '{}', category_id, COUNT(*) counts, IFNULL(SUM(num_user), 0) num_user FROM event GROUP BY category_id");
    }

    public JSONArray getEventList_All_Search(String keyword) {
        // The keyword goes into the pattern as it is, so any % or _ in it act as LIKE wildcards.
        String like = "%" + keyword + "%";
        return rows(EVENT_ROW + "WHERE name LIKE ? OR location LIKE ? ORDER BY begin_at DESC", like, like);
    }

    public JSONArray getEventList_Category(int categoryId) {
        return rows(EVENT_ROW + "WHERE category_id = ? ORDER BY begin_at DESC", categoryId);
    }

    public JSONArray getEventList_My() {
        return rows(EVENT_ROW + "WHERE id IN (SELECT id FROM my_event) ORDER BY begin_at DESC");
    }

    // ---- schedules

    /** Inserts a new row (is_my_schedule from the JSON, else 0); an existing row keeps is_my/alarm and, unless update, everything. */
    private void putSchedule(SQLiteDatabase db, int eventId, JSONObject o, boolean update) {
        String begin = JSONUtil.getString(o, "begin_at");
        ContentValues v = new ContentValues();
        v.put("id", JSONUtil.getInteger(o, "id"));
        v.put("event_id", eventId);
        v.put("module_id", JSONUtil.getInteger(o, "module_id"));
        v.put("parent", JSONUtil.getString(o, "parent_schedule", "0"));
        v.put("date", JSONUtil.getString(o, "date"));
        // A four-character time is padded so text ordering works: "9:30" becomes "09:30" and sorts
        // before "10:00".
        v.put("begin", begin.length() == 4 ? "0" + begin : begin);
        v.put("json", String.valueOf(o));
        v.put("is_my", JSONUtil.getInteger(o, "is_my_schedule", 0));
        // With IGNORE, insert returns -1 when the id already exists; only then, and only when
        // update is true, is the row overwritten.
        if (db.insertWithOnConflict("schedule", null, v, SQLiteDatabase.CONFLICT_IGNORE) == -1 && update) {
            v.remove("is_my");
            // is_my has been removed and alarm was never set, so the user's flags stay while the
            // JSON and queried columns are refreshed.
            db.update("schedule", v, "id = ?", args(v.get("id")));
        }
    }

    /** Stores the schedules; with replaceModule, rows of their modules that are not in the list are removed. Returns the count. */
    public int addSchedule(int eventId, JSONArray schedules, boolean replaceModule) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        // Ids are wrapped in commas, e.g. ",5,12,", so instr in the delete below finds ",5," but
        // not the 5 inside 15.
        StringBuilder ids = new StringBuilder(",");
        for (int i = 0; i < schedules.length(); i++) {
            ids.append(JSONUtil.getInteger(schedules.optJSONObject(i), "id")).append(',');
        }
        for (int i = 0; i < schedules.length(); i++) {
            JSONObject o = schedules.optJSONObject(i);
            if (replaceModule) {
                // Runs once for each schedule, so every module that appears in the list drops its
                // rows whose ids are missing from the list, whatever their event_id; modules not
                // in the list are left alone.
                db.delete("schedule", "module_id = ? AND instr(?, ',' || id || ',') = 0", args(JSONUtil.getInteger(o, "module_id"), ids));
            }
            putSchedule(db, eventId, o, true);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        // Returns the size of the input, not the number of rows changed.
        return schedules.length();
    }

    /**
     * update is false, so a schedule already stored is left exactly as it is.
     */
    public void addScheduleForDetail(int eventId, JSONObject schedule) {
        putSchedule(getWritableDatabase(), eventId, schedule, false);
    }

    /** The schedule with is_my_schedule and alarm; an empty object when not stored. */
    public JSONObject getSchdule_scheduleID(int eventId, int scheduleId) {
        // The id is the primary key, so at most one row matches; on no match getJSONObject returns
        // null and an empty object is returned instead.
        JSONObject o = JSONUtil.getJSONObject(rows("SELECT json, is_my is_my_schedule, alarm FROM schedule WHERE id = ?", scheduleId), 0);
        return o == null ? new JSONObject() : o;
    }

    /**
     * parent is compared as text; schedules with no parent_schedule are stored as "0", so passing
     * "0" lists the top-level ones.
     */
    public JSONArray getScheduleParentZeroList_Date(int eventId, String parentScheduleId, String date) {
        return rows("SELECT json, is_my is_my_schedule FROM schedule WHERE event_id = ? AND parent = ? AND date = ? ORDER BY begin, id",
                eventId, parentScheduleId, date);
    }

    public int getChildScheduleCount(int scheduleId) {
        return count("SELECT COUNT(*) FROM schedule WHERE parent = ?", scheduleId);
    }

    /** One row per date (a schedule of that date plus "counts"), by date. */
    public JSONArray getScheduleList_GroupByDate(int eventId) {
        // json is not aggregated, so SQLite takes it from one of that date's rows.
        return rows("SELECT json, COUNT(*) counts FROM schedule WHERE event_id = ? GROUP BY date ORDER BY date", eventId);
    }

    public void updateSchedule_isMySchedule(int scheduleId, int isMy) {
        exec("UPDATE schedule SET is_my = ? WHERE id = ?", isMy, scheduleId);
    }

    public void updateSchedule_isMySchedule(int scheduleId, int isMy, int alarm) {
        exec("UPDATE schedule SET is_my = ?, alarm = ? WHERE id = ?", isMy, alarm, scheduleId);
    }

    /** The alarm number (index into AlarmSetDTO.getAlarmSetList()), 0 when not stored. */
    public int getScheduleAlarm(int scheduleId) {
        // MAX over at most one row, with IFNULL, makes a missing schedule yield a single row with
        // 0 instead of no row.
        return count("SELECT IFNULL(MAX(alarm), 0) FROM schedule WHERE id = ?", scheduleId);
    }

    public JSONArray getMyScheduleAlarmList() {
        return rows("SELECT json FROM schedule WHERE is_my = 1");
    }

    /** start "yyyy-MM-dd H:mm:ss" minus the alarm's minutes, as "yyyyMMddHHmmss"; "" for bad input. */
    public String getAlarmTimeTrans(String start, int alarm) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat("yyyy-MM-dd H:mm:ss", Locale.US).parse(start));
            // Subtracts whatever getMinute() returns for that alarm: 30 minutes before 0:10:00
            // gives 23:40:00 of the previous day. A bad index or an unparsable start falls into
            // the catch and returns "".
            c.add(Calendar.MINUTE, -AlarmSetDTO.getAlarmSetList().get(alarm).getMinute());
            return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(c.getTime());
        } catch (Exception e) {
            return "";
        }
    }

    // ---- messages, kept per signed-in user (column me)

    /** Keeps the read flag of stored messages; new received ones are unread, sent ones read. Returns the count. */
    public int insertMessageList(JSONArray messages) {
        // Read once per call; every row of this batch is filed under this number.
        int me = SPUtil.getInstance().getUserNumber(mContext);
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        for (int i = 0; i < messages.length(); i++) {
            JSONObject o = messages.optJSONObject(i);
            boolean sent = JSONUtil.getInteger(o, "sender_id") == me;
            ContentValues v = new ContentValues();
            v.put("id", JSONUtil.getInteger(o, "id"));
            v.put("me", me);
            v.put("other_id", JSONUtil.getInteger(o, sent ? "receiver_id" : "sender_id"));
            v.put("json", String.valueOf(o));
            v.put("is_read", sent ? 1 : 0);
            // A stored message keeps its is_read; only its JSON and other_id are refreshed.
            if (db.insertWithOnConflict("message", null, v, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
                v.remove("is_read");
                db.update("message", v, "id = ? AND me = ?", args(v.get("id"), me));
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return messages.length();
    }

    public int getMessageUnreadCount() {
        return count("SELECT COUNT(*) FROM message WHERE is_read = 0 AND me = ?", SPUtil.getInstance().getUserNumber(mContext));
    }

    /** Newest message per partner, newest first, plus "unread" and "user" (the partner). */
    public JSONArray getMessageUserList() {
        int me = SPUtil.getInstance().getUserNumber(mContext);
        // One row per partner, picked as the highest id; unread counts only this user's unread
        // messages with that partner.
        JSONArray a = rows("SELECT json, (SELECT COUNT(*) FROM message u WHERE u.me = m.me AND u.other_id = m.other_id AND u.is_read = 0) unread"
                + " FROM message m WHERE me = ? AND id IN (SELECT MAX(id) FROM message WHERE me = ? GROUP BY other_id) ORDER BY id DESC", me, me);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            JSONUtil.put(o, "user", JSONUtil.getJSONObject(o, JSONUtil.getInteger(o, "sender_id") == me ? "receiver" : "sender"));
        }
        return a;
    }

    public JSONArray getMessageList(int userId) {
        return rows("SELECT json FROM message WHERE me = ? AND other_id = ? ORDER BY id", SPUtil.getInstance().getUserNumber(mContext), userId);
    }

    /**
     * Marks the whole conversation with that partner as read in one statement.
     */
    public void updateMessageRead(int userId) {
        exec("UPDATE message SET is_read = 1 WHERE me = ? AND other_id = ?", SPUtil.getInstance().getUserNumber(mContext), userId);
    }
}
