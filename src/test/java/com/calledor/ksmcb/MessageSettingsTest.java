package com.calledor.ksmcb;

import static com.calledor.ksmcb.EventPageTest.SP;
import static com.calledor.ksmcb.EventPageTest.back;
import static com.calledor.ksmcb.EventPageTest.ctx;
import static com.calledor.ksmcb.EventPageTest.openAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calledor.ksmcb.atv.module.AtvModuleMainNew;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The event page's messages and settings buttons, and the event search the settings open. */
public class MessageSettingsTest extends AppTest {

    /**
     * Opens the settings from the event page's third top-right button and returns the screen it
     * starts.
     */
    private static Activity settings(AtvModuleMainNew main) {
        main.findViewById(R.id.btnTopRightImg3).performClick();
        return follow(main);
    }

    /**
     * Ready only once the last category row reads "Events 1", so callers can parse counts right
     * away.
     */
    private static Activity eventSearch() {
        Activity settings = settings(openEventPage());
        tap(settings, "Event search");
        Activity search = follow(settings);
        waitFor(() -> texts(search).contains("Events 1"));
        return search;
    }

    @Test
    public void theBadgeCountsUnreadMessagesAndOpeningAConversationClearsItsShare() {
        AtvModuleMainNew main = openAs("lee@medi-con.example", "user1234");
        TextView badge = main.findViewById(R.id.txtTopLeftMessageCount);
        // The badge appears only after the unread count arrives, so its text is read only once it
        // is visible.
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // Two unread, one in each conversation shown below.
        assertEquals("2", badge.getText().toString());

        main.findViewById(R.id.imgTopLeftMessage).performClick();
        Activity list = follow(main);
        waitFor(() -> texts(list).contains("Admin Kim"));
        assertEquals("Messages\nDr. Jane Park\nSee you at my session.\n1\nAdmin Kim\nThank you!\n1\n", texts(list));
        tap(list, "Dr. Jane Park");
        Activity talk = follow(list);
        assertTrue(texts(talk).startsWith("Dr. Jane Park\nDr. Jane Park\nSee you at my session.\n"));
        back(list);
        // The list reloads after returning, and Jane's row loses its unread "1" only then.
        waitFor(() -> !texts(list).contains("session.\n1\n"));
        assertEquals("Messages\nDr. Jane Park\nSee you at my session.\nAdmin Kim\nThank you!\n1\n", texts(list));
        back(main);
        // Reading one conversation lowers the badge by that conversation's share, from 2 to 1.
        waitFor(() -> "1".contentEquals(badge.getText()));

        // lee reads admin's message too; admin, signing in next on this device, still has lee's "Thank you!" unread
        tap(list, "Admin Kim");
        follow(list);
        back(main);
        // With both conversations read the badge is hidden rather than showing 0.
        waitFor(() -> badge.getVisibility() == View.GONE);
        // Read state is per user: lee reading the conversation leaves admin's copy of lee's reply
        // unread.
        TextView adminBadge = openAs("admin@medi-con.example", "admin1234").findViewById(R.id.txtTopLeftMessageCount);
        waitFor(() -> adminBadge.getVisibility() == View.VISIBLE);
        assertEquals("1", adminBadge.getText().toString());
    }

    @Test
    public void theLanguageSettingSwitchesTheEventTitleOnReturn() {
        AtvModuleMainNew main = openEventPage();
        Activity settings = settings(main);
        // Row order is fixed; the taps below find rows by this text.
        assertEquals("Settings\n한국어\nEnglish\nAuto login\nEvent search\n", texts(settings));
        tap(settings, "한국어");
        back(main);
        // The title is already switched when the page resumes; the rest of the page arrives later
        // and is waited for.
        assertEquals("Autumn Workshop 2026 Busan", ((TextView) main.findViewById(R.id.txtTopTitle)).getText().toString());
        waitFor(() -> texts(main).contains("Medi-Con 2038 Seoul"));
        // The settings screen is still reachable after going back, so it is tapped again to switch
        // back.
        tap(settings, "English");
        back(main);
        assertEquals("Autumn Workshop 2026", ((TextView) main.findViewById(R.id.txtTopTitle)).getText().toString());
    }

    @Test
    public void withAutoLoginOffTheNextStartSignsUpANewGuestWhoSeesNoOldMessages() {
        // Tapping "Auto login" turns it off, so lee is not signed in on the next start.
        tap(settings(openAs("lee@medi-con.example", "user1234")), "Auto login");
        AtvModuleMainNew main = openEventPage();
        assertTrue(SP.getUserID(ctx()).startsWith("guest"));
        // The guest gets a new user number rather than lee's stored 4.
        assertNotEquals(4, SP.getUserNumber(ctx()));
        main.findViewById(R.id.imgTopLeftMessage).performClick();
        Activity list = follow(main);
        // An empty list gives no text to wait for, so it is given a fixed time to load.
        settle(2000);
        assertEquals("Messages\nThere are no messages.\n", texts(list));
        assertEquals(View.GONE, main.findViewById(R.id.txtTopLeftMessageCount).getVisibility());
    }

    @Test
    public void theEventSearchCountsCategoriesAndFindsEventsByKeyword() {
        // Categories 1 to 3 have participants, 4 to 6 have none, and 7 holds one event.
        Activity search = eventSearch();
        // the app's users (every guest) have events 11 and 12, lee has registered 13
        assertTrue(texts(search), texts(search).matches("Event search\nEvent categories\n1\nParticipants [1-9]\\d*\n2\nParticipants [1-9]\\d*\n"
                + "3\nParticipants [1-9]\\d*\n4\nParticipants 0\n5\nParticipants 0\n6\nParticipants 0\n7\nEvents 1 / Participants \\d+\n"));
        EditText keyword = search.findViewById(R.id.edtSearch);
        keyword.setText("Busan");
        search.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> texts(search).contains("BEXCO"));
        assertEquals("Event search\nBusan\nAutumn Workshop 2026 Busan\n2026-10-14 ~ 10-15\nBEXCO, Busan\n", texts(search));
        keyword.setText("Expo");
        search.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> texts(search).contains("KINTEX"));
        assertTrue(texts(search).endsWith("Pharma Expo 2026\n2026-11-05 ~ 11-07\nKINTEX, Goyang\nAdd\n"));
        keyword.setText("nothing like it");
        search.findViewById(R.id.btnSearch).performClick();
        // A search with no hits shows a toast instead of a result row.
        assertEquals("No results found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEventWithoutDatesIsListedFoundRegisteredAndShownWithItsOverview() {
        Activity search = eventSearch();
        tap(search, "3");
        Activity list = follow(search);
        // An event without dates shows its range as " ~ " with both sides blank.
        assertTrue(texts(list).contains("Open Lecture\n ~ \nOnline\nAdd\n"));
        // This row's btnDelete carries the register action; once confirmed, the arrow replaces it.
        near(list, "Open Lecture", R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> near(list, "Open Lecture", R.id.imgArrow).getVisibility() == View.VISIBLE);
        ((EditText) search.findViewById(R.id.edtSearch)).setText("Lecture");
        search.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> texts(search).equals("Event search\nLecture\nOpen Lecture\n ~ \nOnline\n"));

        AtvModuleMainNew main = openEventPage();
        waitFor(() -> texts(main).endsWith("Open Lecture\n ~ \nOnline\nOverview\n"));
        View overview = find(EventPageTest.page(main, 2), "Overview");
        while (!overview.isClickable()) overview = (View) overview.getParent();
        overview.performClick();
        Activity info = follow(main);
        // An event without dates shows this text in place of a date range.
        waitFor(() -> texts(info).contains("Dates to be announced."));
    }

    @Test
    public void aCategoryListsItsEventsAndRegisteringOneAddsItToMyEvents() {
        Activity search = eventSearch();
        // The participant count of category 7, taken from the end of the last row.
        String before = texts(search).replaceAll("(?s).*Participants (\\d+)\n$", "$1");
        tap(search, "7");
        Activity list = follow(search);
        assertEquals("Event search\nAsia Health Forum\n2026-06-01 ~ 06-02\nICC Jeju\nAdd\n", texts(list));
        tap(list, "Add");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !texts(list).contains("Add"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.imgArrow).getVisibility());
        AtvModuleMainNew again = openEventPage();
        waitFor(() -> texts(again).contains("Asia Health Forum"));
        Activity counted = eventSearch();
        // Registering adds one participant to the category.
        waitFor(() -> texts(counted).endsWith("Events 1 / Participants " + (Integer.parseInt(before) + 1) + "\n"));

        // Tapping a registered event ends the list with RESULT_OK; the search, given request 1111
        // and that result, finishes too.
        tap(list, "Asia Health Forum");
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(search).callOnActivityResult(1111, Activity.RESULT_OK, null);
        assertTrue(search.isFinishing());
    }
}
