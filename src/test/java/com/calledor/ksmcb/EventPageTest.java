/*
 * Drives the app from its launcher screen through the server's responses and checks what a user
 * sees and what gets stored. The tests cover guest sign-up and stored logins, failing requests,
 * the update prompt, paging between events, image pagers that turn on their own and the module
 * grid. Each test opens the app through openEventPage or openAs, and AppTest's helpers do the
 * waiting, tapping, refusing and following.
 */
package com.calledor.ksmcb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calledor.ksmcb.atv.AtvIntro;
import com.calledor.ksmcb.atv.MainApplication;
import com.calledor.ksmcb.atv.module.AtvModuleMainNew;
import com.calledor.ksmcb.util.SPUtil;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** From the start to the event page: sign-up and login, the pager of events, the sliders and the module grid. */
public class EventPageTest extends AppTest {

    /**
     * Texts of both event pages in the order texts() walks the view tree. Tests compare the whole
     * screen against this string, so any added, hidden or reordered text makes them fail.
     */
    static final String EVENT_PAGE = "Autumn Workshop 2026\nMedi-Con 2038\n2038-03-18 ~ 03-19\nCOEX Hall A, Seoul\n"
            + "Overview\nProgram\nMy Schedule\nSpeakers\nExhibitors\nVenue Map\nTalk\nPhotos\nPhoto Wall\nNotices\nContact\nSurvey\n"
            + "Videos\nWebsite\nAsk a Speaker\nParticipants\nAutumn Workshop 2026\n2026-10-14 ~ 10-15\nBEXCO, Busan\nOverview\nNotices\n";

    /**
     * Stored user state lives on across starts within one test, and the login and failure tests
     * depend on that.
     */
    static final SPUtil SP = SPUtil.getInstance();

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app as a returning user whose login the app has stored. */
    static AtvModuleMainNew openAs(String email, String password) {
        // Writing the id, password and login flag before the intro starts makes it take the
        // returning-user path instead of signing up a guest.
        SP.setUserID(ctx(), email);
        SP.setUserPW(ctx(), password);
        SP.setIsLogin(ctx(), true);
        return openEventPage();
    }

    /** Returns to a screen when the one on top of it closes. */
    static void back(Activity a) {
        // Replays the pause and resume that a covered screen gets, without starting another
        // activity.
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(a);
        in.callActivityOnResume(a);
    }

    /** The event page of the pager's given position. */
    static View page(AtvModuleMainNew main, int position) {
        return ((FragmentStatePagerAdapter) ((ViewPager) main.findViewById(R.id.pager)).getAdapter()).getItem(position).getView();
    }

    @Test
    public void startSignsUpAGuestAndShowsTheEventsWithTheirModules() {
        AtvModuleMainNew main = openEventPage();
        // Waits for the second event's texts at the end of the screen; the full comparison then
        // checks everything before them.
        waitFor(() -> texts(main).endsWith("BEXCO, Busan\nOverview\nNotices\n"));
        assertEquals(EVENT_PAGE, texts(main));
        // A first start signs up a guest whose id carries a six-digit number, stores that id and
        // sets level 50.
        assertTrue(SP.getUserID(ctx()).matches("guest\\d{6}@guest\\.example"));
        assertEquals(50, SP.getUserLevel(ctx()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgTopLeftMessage).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnTopRightImg3).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btnTopLeftImg).getVisibility());

        // turned: the event pages come back with their modules
        Activity turned = recreate(main);
        // The recreated screen must load both pages again and end with exactly the same texts.
        waitFor(() -> texts(turned).equals(EVENT_PAGE));
    }

    /** Starts the app; it closes with the error message, without opening the event page. */
    static void startFails() {
        // Cleared so the check reads a toast from this start only.
        ShadowToast.reset();
        AtvIntro intro = start(AtvIntro.class, new Intent());
        // The intro finishing marks the end of the failed start.
        waitFor(intro::isFinishing);
        assertEquals(ctx().getString(R.string.alert_system), ShadowToast.getTextOfLatestToast());
        // No next activity means the event page never opened.
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void aStartWhoseRequestFailsSaysSoAndClosesKeepingTheStoredLogin() {
        // Each refuse call replaces the previous set of refused URLs, and allow() restores direct
        // connections after the test.
        refuse("/api/v1/app/"); // the app's info
        startFails();

        refuse("/api/v1/event", "http://api.server.example/api/v1/user"); // the event list; the sign-up goes over TLS
        startFails();
        // The sign-up succeeded before the event list failed, so a guest id is already stored.
        String guest = SP.getUserID(ctx());
        assertTrue(guest.startsWith("guest"));
        refuse("http://api.server.example/api/v1/auth"); // and so does the login
        // Both refused prefixes match only plain-HTTP URLs, so the start still reaches the event
        // page.
        assertTrue(follow(start(AtvIntro.class, new Intent())) instanceof AtvModuleMainNew);

        refuse("/api/v1/auth/login"); // the returning guest's login
        startFails();
        // A failed login keeps the stored guest id instead of signing up again.
        assertEquals(guest, SP.getUserID(ctx()));

        SP.logOut(ctx()); // a first start's guest sign-up
        refuse("/api/v1/user");
        startFails();
        // With nothing stored and the sign-up refused, no id gets stored.
        assertEquals("", SP.getUserID(ctx()));
    }

    @Test
    public void anOlderVersionIsOfferedTheUpdateAndAnEmptyEventListOpensNoPage() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), ctx().getPackageName());
        assertTrue(file.createNewFile()); // a file where the app clears its old cache folder
        ((MainApplication) ctx()).onCreate();
        // Makes the installed version older than the server's, so the intro shows the update
        // dialog.
        shadowOf(ctx().getPackageManager()).getInternalMutablePackageInfo(ctx().getPackageName()).versionName = "0.10";
        start(AtvIntro.class, new Intent()); // the server has 1.0
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The dialog's first visible text is the update message.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith(ctx().getString(R.string.alert_app_update)));
        assertTrue(Robolectric.buildActivity(AtvModuleMainNew.class, new Intent().putExtra("EXTRAS_JSON_STRING", "[]")
                .putExtra("EXTRAS_ID", 11)).create().get().isFinishing()); // finish() in onCreate: no onResume follows
    }

    @Test
    public void aReturningUserIsLoggedInAndAWrongPasswordSignsUpANewGuest() {
        // With a correct stored login, the user keeps their id and user number 4, and that user's
        // own event appears among the pages.
        AtvModuleMainNew main = openAs("lee@medi-con.example", "user1234");
        waitFor(() -> texts(main).contains("Pharma Expo 2026"));
        assertEquals(4, SP.getUserNumber(ctx()));
        assertEquals("lee@medi-con.example", SP.getUserID(ctx()));

        // A wrong stored password fails the login, and the app replaces the stored user with a new
        // guest.
        openAs("lee@medi-con.example", "wrong");
        assertTrue(SP.getUserID(ctx()).startsWith("guest"));
        assertNotEquals(4, SP.getUserNumber(ctx()));
    }

    @Test
    public void swipingToTheNextEventMovesThePageMarkAndTheArrows() {
        AtvModuleMainNew main = openEventPage();
        ViewPager pager = main.findViewById(R.id.pager);
        LinearLayout marks = main.findViewById(R.id.page_mark);
        View left = main.findViewById(R.id.ivLeft), right = main.findViewById(R.id.ivRight);
        // Two events give two page marks, and on the first page only the right arrow shows.
        assertEquals(2, marks.getChildCount());
        assertEquals(View.GONE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());

        // A leftward drag across the pager moves it to the next event.
        swipeLeft(pager, 250);
        waitFor(() -> pager.getCurrentItem() == 1);
        // Each mark is checked through the drawable resource its background was created from: the
        // first becomes unselected and the second selected.
        assertEquals(R.drawable.page_not, shadowOf(marks.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.page_select, shadowOf(marks.getChildAt(1).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, left.getVisibility());
        // On the last page, only the left arrow shows.
        assertEquals(View.GONE, right.getVisibility());
    }

    @Test
    public void theMainImagesAndTheBannersTurnTheirPages() {
        View page = page(openEventPage(), 0);
        ViewPager images = page.findViewById(R.id.vpMainImagePager), banners = page.findViewById(R.id.pagerBanner);
        // The banners load after the page, hence the wait; the main image pager has four pages.
        waitFor(() -> banners.getAdapter().getCount() == 2);
        assertEquals(4, images.getAdapter().getCount());
        // Waits until four image pages exist and every one of them shows a loaded drawable.
        waitFor(() -> {
            for (int i = 0; i < images.getChildCount(); i++)
                if (((ImageView) images.getChildAt(i)).getDrawable() == null) return false;
            return images.getChildCount() == 4;
        });
        int image = images.getCurrentItem(), banner = banners.getCurrentItem();
        // Both pagers change page with no touch input, which shows that they turn on their own.
        waitFor(() -> images.getCurrentItem() != image && banners.getCurrentItem() != banner);
    }

    @Test
    public void theModuleGridPutsThreeToARowAndHidesFindingBelowLevelOne() {
        AtvModuleMainNew main = openEventPage();
        LinearLayout grid = page(main, 0).findViewById(R.id.baseModuleBody);
        // The first page has sixteen modules at three per row, so there are six rows, and the last
        // row holds a single module.
        assertEquals(6, grid.getChildCount());
        View last = grid.getChildAt(5);
        assertEquals(View.VISIBLE, last.findViewById(R.id.baseModule1).getVisibility());
        assertEquals(View.INVISIBLE, last.findViewById(R.id.baseModule2).getVisibility());
        // Within the last row, the second slot stays invisible while the fourth is gone.
        assertEquals(View.GONE, last.findViewById(R.id.baseModule4).getVisibility());

        // At level 0 Participants is hidden, leaving 15 modules in exactly five rows.
        SP.setUserLevel(ctx(), 0);
        back(main);
        waitFor(() -> !texts(main).contains("Participants"));
        assertEquals(5, grid.getChildCount());
        // Ask a Speaker is now the first page's last module text, followed directly by the next
        // event's title.
        assertTrue(texts(main).contains("Ask a Speaker\nAutumn Workshop 2026\n"));
    }
}
