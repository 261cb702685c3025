/*
 * Exercises DBHelper's schedule storage directly. Rows go in through addSchedule and are read back
 * by parent and date, counted per day and per parent, then re-added to show which user fields
 * survive a reload. A separate test checks that the number stored for an alarm setting indexes the
 * same setting when read back, and how an alarm time string is derived. The last test covers
 * FormatUtil's date conversions and their fallbacks on bad or empty input.
 */
package com.calledor.ksmcb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calledor.ksmcb.common.AlarmSetDTO;
import com.calledor.ksmcb.util.DBHelper;
import com.calledor.ksmcb.util.FormatUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** The rules the schedule screens rest on: DBHelper's schedule queries and alarm times, alarm numbering, date formats. */
public class ScheduleRulesTest extends AppTest {
    /**
     * Opened on the Robolectric application's database.
     */
    private final DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());

    /**
     * Parent "0" marks a top-level session; any other value is the parent's id, as with row 3
     * under row 1.
     */
    private static JSONObject row(int id, String parent, String date, String begin) throws Exception {
        return new JSONObject().put("id", id).put("module_id", 9).put("parent_schedule", parent)
                .put("date", date).put("begin_at", begin).put("name", "s" + id);
    }

    /**
     * Ids joined by spaces in returned order, so assertions check order too.
     */
    private static String ids(JSONArray rows) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows.length(); i++) sb.append(rows.optJSONObject(i).optInt("id")).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void scheduleQueriesSplitTopLevelChildrenAndDaysAndKeepMineOnReload() throws Exception {
        String d1 = "2027-03-18", d2 = "2027-03-19";
        db.addSchedule(1, new JSONArray().put(row(1, "0", d1, "10:00")).put(row(2, "0", d1, "9:30"))
                .put(row(3, "1", d1, "10:15")).put(row(4, "0", d2, "9:00")), true);
        // Sorted by start time: 9:30 comes before 10:00 even though "9:30" sorts after "10:00" as
        // text.
        assertEquals("2 1", ids(db.getScheduleParentZeroList_Date(1, "0", d1)));
        assertEquals("3", ids(db.getScheduleParentZeroList_Date(1, "1", d1)));
        // Row 1 has one child (row 3); row 2 has none.
        assertEquals(1, db.getChildScheduleCount(1));
        assertEquals(0, db.getChildScheduleCount(2));
        JSONArray days = db.getScheduleList_GroupByDate(1);
        // Per-day counts include child rows, so day one holds rows 1, 2 and 3.
        assertEquals(d1 + "=3 " + d2 + "=1", days.optJSONObject(0).optString("date") + "=" + days.optJSONObject(0).optInt("counts")
                + " " + days.optJSONObject(1).optString("date") + "=" + days.optJSONObject(1).optInt("counts"));

        // mine with its alarm; reloading the module's list keeps that, takes new fields and drops removed rows
        db.updateSchedule_isMySchedule(2, 1, 1);
        // Row 4 is left out and row 2 gets a new name.
        db.addSchedule(1, new JSONArray().put(row(1, "0", d1, "10:00")).put(row(2, "0", d1, "9:30").put("name", "new"))
                .put(row(3, "1", d1, "10:15")), true);
        JSONObject two = db.getSchdule_scheduleID(1, 2);
        // The name updates, while is_my_schedule and alarm keep their value of 1.
        assertEquals("new 1 1", two.optString("name") + " " + two.optInt("is_my_schedule") + " " + two.optInt("alarm"));
        assertEquals("2", ids(db.getMyScheduleAlarmList()));
        // With row 4 dropped, only day one remains.
        assertEquals(1, db.getScheduleList_GroupByDate(1).length());
        // The dropped row reports no alarm, read as 0.
        assertEquals(0, db.getScheduleAlarm(4));
    }

    @Test
    public void storedAlarmNumberIsTheIndexReadBackAndItsMinutesBeforeStart() {
        int no = AlarmSetDTO.getAlarmSetList().get(0).getNo(); // what AtvScheduleDetail stores
        assertTrue(no > 0); // AtvIntro re-registers only numbers above 0
        AlarmSetDTO read = AlarmSetDTO.getAlarmSetList().get(no); // AtvMySchedule reads it as an index
        assertEquals("10분 전", read.getName());
        // Start minus the setting's minutes, written as yyyyMMddHHmmss: 9:30 gives 092000.
        assertEquals("20270318092000", db.getAlarmTimeTrans("2027-03-18 9:30:00", no));
        // Crossing midnight, 0:05 on the 19th gives 23:55 on the 18th.
        assertEquals("20270318235500", db.getAlarmTimeTrans("2027-03-19 0:05:00", no));
        // An unparseable time yields an empty string.
        assertEquals("", db.getAlarmTimeTrans("2027-03-18 :00", no));
    }

    @Test
    public void dateConversions() {
        assertEquals("18", FormatUtil.FormatDateConvertString("2027-03-18", "yyyy-MM-dd", "dd"));
        // Input that doesn't match the pattern comes back unchanged.
        assertEquals("18.03", FormatUtil.FormatDateConvertString("18.03", "yyyy-MM-dd", "dd"));
        Calendar c = FormatUtil.FormatStringGetCalendar("2027-03-18", "yyyy-MM-dd");
        c.add(Calendar.DATE, 1);
        // Adding a day rolls the 18th over to the 19th, a Friday.
        assertEquals("2027-03-19 Fri", FormatUtil.FormatCalendarGetString(c, "yyyy-MM-dd") + " " + FormatUtil.FormatCalendarGetDayOfWeek(c));
        String today = FormatUtil.getCurrentDate();
        // An empty date parses to today instead of failing.
        assertEquals(today, FormatUtil.FormatCalendarGetString(FormatUtil.FormatStringGetCalendar("", "yyyy-MM-dd"), "yyyy-MM-dd"));
        // A timestamp from today shows as HH:mm; one from any other day shows as its date alone.
        assertEquals("08:05", FormatUtil.convertTodayDisplyDate(today + " 08:05:09"));
        assertEquals("2020-01-02", FormatUtil.convertTodayDisplyDate("2020-01-02 08:05:09"));
    }
}
