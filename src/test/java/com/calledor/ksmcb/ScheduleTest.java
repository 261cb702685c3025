/*
 * Walks the schedule screens from the event page and checks what they show, along with their
 * effects on the local database, AlarmManager and NotificationManager. Navigation opens the
 * Program module and taps through session names, following each started activity. Adding Keynote 1
 * waits until the detail's button label flips. The event page from the latest opening is kept in a
 * field so a test can reach another module afterwards. Alarms are matched by the schedule_id extra
 * in their saved PendingIntent.
 */
package com.calledor.ksmcb;

import static com.calledor.ksmcb.EventPageTest.back;
import static com.calledor.ksmcb.EventPageTest.openAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.calledor.ksmcb.atv.AtvIntro;
import com.calledor.ksmcb.atv.module.AtvModuleMainNew;
import com.calledor.ksmcb.util.DBHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Outline, schedule, session detail, my schedule and the session reminder, driven from the event page. */
public class ScheduleTest extends AppTest {
    private static final String KEYNOTE1 = "Keynote 1: AI in Diagnosis";
    /**
     * Set whenever the event page is opened; the my-schedule test reads it after addKeynote1 to
     * tap My Schedule.
     */
    private AtvModuleMainNew main;

    /** Event page → Program → taps each name in turn (a session with children opens its list). */
    private Activity openProgram(String... names) {
        main = openEventPage();
        tap(main, "Program");
        Activity a = follow(main);
        for (String name : names) {
            // An effectively final copy for the lambda, since a is reassigned each pass.
            Activity at = a;
            // Names load asynchronously, so the test waits before tapping.
            waitFor(() -> texts(at).contains(name));
            tap(at, name);
            a = follow(at);
        }
        return a;
    }

    /** Opens Keynote 1's detail, waits for its server copy and adds it to my schedule. */
    private Activity addKeynote1() {
        Activity d = openProgram("Keynote Session", KEYNOTE1);
        // The latest dialog closing lets the detail finish loading before the tap.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        tap(d, "Add to my schedule");
        // The label flips to Remove once the add has finished.
        waitFor(() -> texts(d).contains("Remove from my schedule"));
        return d;
    }

    /**
     * Returns the first alarm whose intent carries this schedule_id, or null; a missing extra
     * reads as 0.
     */
    private static ScheduledAlarm alarmOf(Context c, int scheduleId) {
        for (ScheduledAlarm a : shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (shadowOf(a.operation).getSavedIntent().getIntExtra("schedule_id", 0) == scheduleId) return a;
        return null;
    }

    @Test
    public void outlineShowsLinksDialsAndOpensTheMapDrawings() {
        main = openEventPage();
        tap(main, "Overview");
        Activity info = follow(main);
        // Waits for both the address and the link row.
        waitFor(() -> texts(info).contains("COEX Hall A, Seoul") && texts(info).contains("Registration"));
        tap(info, "Registration");
        assertEquals("http://app.example/page/register", shadowOf(info).getNextStartedActivity().getStringExtra("linkaddr"));
        tap(info, "02-555-0100");
        Intent dial = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI drops the dashes shown on screen: 02-555-0100 becomes tel:025550100.
        assertEquals("tel:025550100", dial.getDataString());
        tap(info, "COEX Hall A, Seoul");
        Activity map = follow(info);
        waitFor(() -> texts(map).contains("Floor Plan\nDirections"));
        // The image's tag holds its path once it has been set.
        waitFor(() -> "/files/map501.png".equals(map.findViewById(R.id.img1).getTag()));
    }

    @Test
    public void scheduleShowsDayTabsFromTheDbAChildListAndTheFullScheduleImages() {
        Activity sch = openProgram();
        waitFor(() -> texts(sch).contains("Keynote Session"));
        String t = texts(sch);
        // Day tabs show month, day and weekday.
        assertTrue(t, t.contains("MARCH 18\n( Thu )\nMARCH 19\n( Fri )") && t.contains("Panel Discussion"));
        // Child sessions stay off the top-level list.
        assertFalse(t, t.contains(KEYNOTE1));
        // Session 202 has two children stored locally.
        assertEquals(2, new DBHelper(sch).getChildScheduleCount(202));
        tap(sch, "Keynote Session");
        Activity child = follow(sch);
        waitFor(() -> texts(child).contains(KEYNOTE1 + "\nHall A\n10:15 ~ 11:00\nKeynote 2: Digital Therapeutics"));
        settle(1000);
        // No toast after settling, so the child list loaded without an error message.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(texts(child).contains("Opening Ceremony"));
        // back on the main list, a session added from its detail is marked once the list reloads
        child.finish();
        back(sch);
        tap(sch, "Opening Ceremony");
        Activity d = follow(sch);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        tap(d, "Add to my schedule");
        waitFor(() -> texts(d).contains("Remove from my schedule"));
        // Delivers RESULT_OK to the list as if the detail had closed, so the list reloads.
        shadowOf(sch).receiveResult(d.getIntent(), Activity.RESULT_OK, null);
        settle(1500);
        // The added session's row is marked selected.
        waitFor(() -> near(sch, "Opening Ceremony", R.id.baseRow).isSelected());
        tap(sch, "Full schedule");
        Activity images = follow(sch);
        waitFor(() -> "/files/timetable_4.png".equals(images.findViewById(R.id.img1).getTag()));

        // turned: the day tabs and their sessions come back
        Activity turned = recreate(sch);
        waitFor(() -> texts(turned).contains("MARCH 18\n( Thu )\nMARCH 19\n( Fri )") && texts(turned).contains("Panel Discussion"));
    }

    @Test
    public void detailAddsAndRemovesMyScheduleWithItsAlarm() throws Exception {
        Activity d = addKeynote1();
        JSONObject row = new DBHelper(d).getSchdule_scheduleID(11, 203);
        assertEquals(1, row.getInt("is_my_schedule"));
        assertEquals(1, row.getInt("alarm"));
        ScheduledAlarm alarm = alarmOf(d, 203);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // The alarm fires at 09:20, ten minutes before Keynote 1's 9:30 start, which is the offset
        // alarm setting 1 gives.
        assertEquals("2038-03-18 09:20", String.format("%tF %<tR", at));
        assertEquals("알림:" + KEYNOTE1 + "이 Hall A에서 9:30에 시작합니다.", shadowOf(alarm.operation).getSavedIntent().getStringExtra("message"));

        tap(d, "Remove from my schedule");
        waitFor(() -> texts(d).contains("Add to my schedule"));
        row = new DBHelper(d).getSchdule_scheduleID(11, 203);
        // The sum is 0 only when both flags are cleared.
        assertEquals(0, row.getInt("is_my_schedule") + row.getInt("alarm"));
        // Removing the session also cancels its alarm.
        assertNull(alarmOf(d, 203));
    }

    @Test
    public void detailListsTheSessionSpeakersAndOpensItsQuestions() {
        Activity d = openProgram("Keynote Session", KEYNOTE1);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        tap(d, "Speaker info");
        Activity speakers = follow(d);
        String t = texts(speakers);
        // Only this session's speaker is listed, not the other speaker in the data.
        assertTrue(t, t.contains("Dr. Jane Park\nSeoul Medical Center") && !t.contains("Prof. Tom Choi"));
        tap(d, "Q&A");
        Activity qa = follow(d);
        // The questions screen gets this session's id and the type "schedule".
        assertEquals(203, qa.getIntent().getIntExtra("EXTRAS_COMPONENT_ID", 0));
        assertEquals("schedule", qa.getIntent().getStringExtra("EXTRAS_COMPONENT_TYPE"));
        // a guest sees only own and admin questions of a session: none yet
        waitFor(() -> texts(qa).contains("Q&A\nThere are no questions yet."));
    }

    @Test
    public void myScheduleListsTheAddedSessionWithItsAlarmLabel() {
        openAs("lee@medi-con.example", "user1234"); // the server keeps two sessions as lee's, with no alarm here
        addKeynote1();
        tap(main, "My Schedule");
        Activity my = follow(main);
        // Each row shows the name, then the time range with the room, then the alarm label.
        waitFor(() -> texts(my).contains(KEYNOTE1 + "\n09:30 ~ 10:15, Hall A\n알람설정 시간 : 10분 전"));
        assertTrue(texts(my).contains("Panel Discussion"));
        // Split count minus one is the number of alarm labels: only the added session has one.
        assertEquals(1, texts(my).split("알람설정").length - 1);
    }

    @Test
    public void introReRegistersTheReminderWhoseBroadcastPostsTheMessage() throws Exception {
        Activity d = addKeynote1();
        // as after a reboot: the alarm and its PendingIntent are gone
        PendingIntent old = alarmOf(d, 203).operation;
        ((AlarmManager) d.getSystemService(Context.ALARM_SERVICE)).cancel(old);
        // The PendingIntent is cancelled as well, so the alarm found below must be one the intro
        // registers.
        old.cancel();
        // Starting the intro re-registers the alarms of the stored sessions.
        start(AtvIntro.class, new Intent());
        // Fires the new alarm's broadcast by hand instead of waiting for its time.
        alarmOf(d, 203).operation.send();
        NotificationManager nm = (NotificationManager) d.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted.
        waitFor(() -> shadowOf(nm).size() == 1);
        assertEquals("알림:" + KEYNOTE1 + "이 Hall A에서 9:30에 시작합니다.",
                String.valueOf(shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText()));
    }
}
