/*
 * Drives the event app's module screens under Robolectric and checks what each one shows and which
 * intents it fires. Most screens are reached the same way: open the event page, tap a labelled
 * row, then follow the activity that tap started. The tests then wait on text and read
 * Robolectric's started-intent queue. A WebView shadow keeps a static count of loadUrl calls, so
 * any test that checks the count zeroes it first. The last tests start screens directly with
 * hand-built intent extras to cover screens that no tap reaches.
 */
package com.calledor.ksmcb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calledor.ksmcb.atv.AtvShowPhoto;
import com.calledor.ksmcb.atv.AtvWebViewCust;
import com.calledor.ksmcb.atv.message.AtvMessageTalk;
import com.calledor.ksmcb.atv.module.AtvModuleLink;
import com.calledor.ksmcb.atv.module.AtvModuleSearchUser;
import com.calledor.ksmcb.atv.module.notice.AtvNormalWebView;
import com.calledor.ksmcb.atv.module.notice.AtvNotice;
import com.calledor.ksmcb.atv.module.notice.AtvNoticeDetail;
import com.calledor.ksmcb.atv.module.schedule.PDFViewListActivity;
import com.calledor.ksmcb.atv.module.sponsor.AtvModuleSponsor;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Notice, video, link, finding, contact, poll and question modules, the photo viewer and the screens nothing starts. */
@Config(shadows = ModulesTest.CountingWebView.class)
public class ModulesTest extends AppTest {

    /** Counts the pages WebViews load. */
    @Implements(WebView.class)
    public static class CountingWebView extends ShadowWebView {
        /**
         * Shared by every WebView in the process and zeroed only by the tests that read it, so a
         * test must reset it just before the steps whose loads it counts.
         */
        static int loads;

        @Implementation
        protected void loadUrl(String url) {
            // Counts first, then delegates, so ShadowWebView still records the URL that
            // getLastLoadedUrl returns.
            loads++;
            super.loadUrl(url);
        }
    }

    /**
     * Opens the event page, taps the row with this label and returns whatever activity that tap
     * started.
     */
    private static Activity module(String name) {
        Activity main = openEventPage();
        tap(main, name);
        return follow(main);
    }

    /**
     * Returns the same activity after the wait so it can be chained, as in
     * shows(module("Notices"), "Shuttle Bus").
     */
    private static Activity shows(Activity a, String text) {
        waitFor(() -> texts(a).contains(text));
        return a;
    }

    /**
     * Pops the next started intent from Robolectric's queue, or returns null when nothing was
     * started; the tests use the null case to prove a step opened no extra screen.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Assumes the Participants tap shows an AlertDialog with an etInput field, so the latest
     * dialog is taken to be that prompt.
     */
    private static void enterCode(Activity main, String code) {
        tap(main, "Participants");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etInput)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog closing marks the end of the code check, so a following toast or started
        // activity can be inspected right after.
        waitFor(() -> !dialog.isShowing());
    }

    /**
     * Copies into a java.util.ArrayList so the extra has that class and not the fixed-size list
     * Arrays.asList returns.
     */
    private static ArrayList<String> list(String... s) {
        return new ArrayList<>(Arrays.asList(s));
    }

    @Test
    public void noticeWithChildrenOpensThemAndOneWithoutOpensItsDetail() {
        Activity top = shows(module("Notices"), "Shuttle Bus");
        // A child notice must not appear on the top list, so that list holds only top-level
        // notices.
        assertFalse(texts(top).contains("Shuttle Timetable"));
        tap(top, "Shuttle Bus");
        Activity children = shows(follow(top), "Shuttle Timetable");
        assertTrue(children instanceof AtvNotice);
        assertFalse(texts(children).contains("Welcome"));
        tap(children, "Shuttle Timetable");
        // Full detail text: title bar, notice name, timestamp and the body lines, in that order.
        assertEquals("Details\nShuttle Timetable\n2026-12-02 09:10:00\nEvery 20 minutes.\nFirst bus 7:40, last bus 18:20.\n",
                texts(follow(children)));
        // Back on the top list, a notice with no children skips the child list and opens its
        // detail directly.
        tap(top, "Welcome");
        assertTrue(follow(top) instanceof AtvNoticeDetail);
    }

    @Test
    public void tappingAVideoCountsAViewAndShowsTheNewCount() {
        Activity videos = shows(module("Videos"), "Keynote Highlights");
        ListView list = videos.findViewById(R.id.list);
        waitFor(() -> { // each row shows its video's thumbnail in place of the placeholder
            for (int i = 0; i < list.getChildCount(); i++)
                if (shadowOf(((ImageView) list.getChildAt(i).findViewById(R.id.imgVideo)).getDrawable()).getCreatedFromResId() != -1) return false;
            // Exactly two rows, one per listed video.
            return list.getChildCount() == 2;
        });
        // (?s) lets .* span lines, and the group captures the digits on the line after "Opening
        // Film", so the test starts from whatever count the server holds; a row reading 41 makes
        // the next check expect 42.
        int views = Integer.parseInt(texts(videos).replaceAll("(?s).*Opening Film\n조회수 (\\d+)\n.*", "$1"));
        tap(videos, "Opening Film");
        // The tap must raise the shown count by one as well as open the video.
        shows(videos, "Opening Film\n조회수 " + (views + 1) + "\n");
        Intent view = next(videos);
        // The video opens outside the app through ACTION_VIEW on a page URL that carries the
        // video's id.
        assertEquals(Intent.ACTION_VIEW + " http://app.example/page/video-Xk3mP9aQ2Lw", view.getAction() + " " + view.getData());
    }

    @Test
    public void linkModuleLoadsItsHrefOnce() {
        Activity main = openEventPage();
        // Zeroed after openEventPage so only loads caused by the tap are counted.
        CountingWebView.loads = 0;
        tap(main, "Website");
        Activity page = follow(main);
        assertTrue(page instanceof AtvWebViewCust);
        assertEquals("http://app.example/page/home", shadowOf((WebView) page.findViewById(R.id.wvMain)).getLastLoadedUrl());
        // One load in total, so the link screen must not load its address a second time.
        assertEquals(1, CountingWebView.loads);
    }

    @Test
    public void findingListsParticipantsSearchesAndOpensAProfile() {
        Activity main = openEventPage();
        // The Participants module is locked and opens only after the right code.
        enterCode(main, "2468");
        Activity users = shows(follow(main), "Min Lee");
        assertTrue(texts(users).startsWith("Participants\n"));
        ((EditText) users.findViewById(R.id.edtSearch)).setText("Park");
        users.findViewById(R.id.btnSearch).performClick();
        // A non-matching name disappearing shows that the results replaced the full list.
        waitFor(() -> !texts(users).contains("Min Lee"));
        // Each result row lists name, organisation and title on separate lines after the Search
        // header.
        assertTrue(texts(users).contains("Search\nDr. Jane Park\nSeoul Medical Center\nProfessor\n"));
        tap(users, "Dr. Jane Park");
        Activity profile = shows(follow(users), "Researcher in AI diagnosis.");
        // The name appears twice because the title bar repeats it above the profile rows.
        assertEquals("Dr. Jane Park\nDr. Jane Park\nSeoul Medical Center\nProfessor\nResearcher in AI diagnosis.\n", texts(profile));
    }

    @Test
    public void lockedModuleRefusesAWrongCodeAndRemembersTheRightOne() {
        Activity main = openEventPage();
        enterCode(main, "1111");
        // the prompt reads on the dialog's dark panel
        assertTrue(Color.luminance(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle)).getCurrentTextColor()) > 0.5f);
        // A wrong code only shows this toast and starts nothing.
        assertEquals("The code is incorrect.", ShadowToast.getTextOfLatestToast());
        assertNull(next(main));
        enterCode(main, "2468");
        assertTrue(follow(main) instanceof AtvModuleSearchUser);
        // After the right code, the next tap must open the module without a new prompt, so the
        // count of shown dialogs stays the same.
        int dialogs = ShadowDialog.getShownDialogs().size();
        tap(main, "Participants");
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertTrue(follow(main) instanceof AtvModuleSearchUser);
    }

    @Test
    public void contactDialsMailsAndBrowses() {
        // Waits for the last of the three rows, so all of them are on screen before tapping.
        Activity office = shows(module("Contact"), "http://app.example/page/home");
        StringBuilder started = new StringBuilder();
        // Each tap must start exactly one intent, and they are collected in order so one assertion
        // compares all three.
        for (String row : new String[]{"02-555-0100", "office@medi-con.example", "http://app.example/page/home"}) {
            tap(office, row);
            Intent i = next(office);
            started.append(i.getAction()).append(' ').append(i.getData()).append('\n');
        }
        // A phone row dials with its dashes kept, a mail row sends through mailto, and a web row
        // views its URL.
        assertEquals(Intent.ACTION_DIAL + " tel:02-555-0100\n" + Intent.ACTION_SENDTO + " mailto:office@medi-con.example\n"
                + Intent.ACTION_VIEW + " http://app.example/page/home\n", started.toString());
        assertTrue(texts(office).startsWith("Contact\n"));
    }

    @Test
    public void pollShowsItsHrefInAWebView() {
        Activity poll = module("Survey");
        WebView wv = (WebView) poll.findViewById(R.id.wvMain);
        // The URL is loaded after the screen starts, so the test waits for any load before
        // comparing.
        waitFor(() -> shadowOf(wv).getLastLoadedUrl() != null);
        assertEquals("http://app.example/page/poll-112", shadowOf(wv).getLastLoadedUrl());
        // The only text is the title; the poll itself lives in the WebView.
        assertEquals("Survey\n", texts(poll));
    }

    @Test
    public void questionOpensAConversationWhoseSentMessageReachesTheServer() {
        // The question module opens straight into a conversation with the speaker.
        Activity talk = module("Ask a Speaker");
        assertTrue(talk instanceof AtvMessageTalk);
        assertTrue(texts(talk).startsWith("Dr. Jane Park\n"));
        ((EditText) talk.findViewById(R.id.edtInput)).setText("Is the session recorded?");
        talk.findViewById(R.id.btnSend).performClick();
        // rows come only from GET /message, so the message shows once the stand-in stored it for the speaker
        shows(talk, "Participant\nIs the session recorded?\n");
        // Sending clears the input field.
        assertEquals("", ((EditText) talk.findViewById(R.id.edtInput)).getText().toString());
    }

    @Test
    public void showPhotoSwipesBetweenTwoPhotosAndCountsThemInItsTitle() {
        // The title shows position over total, here 1 of the two paths passed in EXTRAS_DATA.
        Activity photos = start(AtvShowPhoto.class, new Intent().putExtra("EXTRAS_DATA", list("/files/doc803_1.png", "/files/doc803_2.png")));
        ViewPager pager = (ViewPager) photos.findViewById(R.id.pager);
        assertEquals("Photo(1/2)\n", texts(photos));
        swipeLeft(pager, 200);
        // The swipe may settle later, so the test waits for page index 1 before reading the title.
        waitFor(() -> pager.getCurrentItem() == 1);
        assertEquals("Photo(2/2)\n", texts(photos));
        // Both pager children need a drawable before the download button is pressed.
        waitFor(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null && ((ImageView) pager.getChildAt(1)).getDrawable() != null);
        // the download button saves the shown photo; one the server does not have is reported as failed
        photos.findViewById(R.id.btnTopRightImg3).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("The file is stored in the\n"));
        // The toast's second line is the saved file's path, and a non-empty file there proves that
        // data was written.
        assertTrue(new File(ShadowToast.getTextOfLatestToast().split("\n")[1]).length() > 0);
        start(AtvShowPhoto.class, new Intent().putExtra("EXTRAS_DATA", list("/files/gone.png"))).findViewById(R.id.btnTopRightImg3).performClick();
        waitFor(() -> "Download Failed".equals(ShadowToast.getTextOfLatestToast()));
        // With an empty list there is nothing to show, so the screen finishes at once.
        assertTrue(start(AtvShowPhoto.class, new Intent().putExtra("EXTRAS_DATA", list())).isFinishing());
    }

    @Test
    public void anImageLinkOpensOnePhotoScreenAndADocumentLoadsOnce() {
        // Zeroed so the test can check that neither image link loads anything into a WebView.
        CountingWebView.loads = 0;
        // An image address given to the WebView screen opens the photo viewer with one photo
        // instead of loading the address.
        Activity cust = start(AtvWebViewCust.class, new Intent().putExtra("linkaddr", "https://files.example/files/doc803_1.png"));
        assertEquals("Photo(1/1)\n", texts(follow(cust)));
        // The photo screen is the only activity started.
        assertNull(next(cust));
        Activity normal = start(AtvNormalWebView.class, new Intent().putExtra("link_url", "http://files.example/files/doc803_2.png"));
        assertTrue(follow(normal) instanceof AtvShowPhoto);
        assertNull(next(normal));
        // Neither screen loaded its image address.
        assertEquals(0, CountingWebView.loads);
        Activity pdf = start(AtvNormalWebView.class, new Intent().putExtra("link_url", "http://files.example/files/a.pdf"));
        // A PDF goes through a viewer page with its address URL-encoded as the file parameter: ":"
        // becomes %3A and "/" becomes %2F.
        assertEquals("http://service.example/pdfViewer?file=http%3A%2F%2Ffiles.example%2Ffiles%2Fa.pdf",
                shadowOf((WebView) pdf.findViewById(R.id.wvMain)).getLastLoadedUrl());
        // One load in total, for the PDF alone.
        assertEquals(1, CountingWebView.loads);
    }

    @Test
    public void screensNothingStartsShowTheirData() {
        // Given only a title extra, the screen lists two rows, each with a Book button.
        Activity link = start(AtvModuleLink.class, new Intent().putExtra("EXTRAS_TITLE", "Tours"));
        assertEquals("Tours\n20년 장기근속\nBook\n30년 장기근속\nBook\n", texts(link));
        link.findViewById(R.id.btnContact2).performClick();
        // The second Book button opens the booking address with its fragment kept.
        assertEquals("http://tour-booking.example/group30#cateSeq_14", next(link).getDataString());
        // Without EXTRAS_TITLE the screen finishes at once.
        assertTrue(start(AtvModuleLink.class, new Intent()).isFinishing());

        // Each name in the pdflist extra becomes one row.
        Activity pdfs = start(PDFViewListActivity.class, new Intent().putExtra("pdflist", list("a.pdf", "b.pdf")));
        assertEquals("a.pdf\nb.pdf\n", texts(pdfs));

        // The module JSON's id and event_id match the two id extras, 117 and 11.
        Intent it = new Intent().putExtra("EXTRAS_EVENT_ID", 11).putExtra("EXTRAS_MODULE_ID", 117).putExtra("EXTRAS_JSON_STRING",
                "{\"id\":117,\"event_id\":11,\"type\":\"sponsor\",\"name\":\"Sponsors\",\"name_en\":\"Sponsors\",\"properties\":{}}");
        Activity sponsors = shows(start(AtvModuleSponsor.class, it), "HealthScan");
        // Sponsors appear in the order shown after the title.
        assertEquals("Sponsors\nMediPharm\nHealthScan\n", texts(sponsors));
        tap(sponsors, "MediPharm");
        // Tapping a sponsor opens its page URL.
        assertEquals("http://app.example/page/sponsor-medipharm", next(sponsors).getDataString());
    }
}
