/*
 * Robolectric tests that drive the speaker, exhibitor and venue map screens by taps. They check
 * the texts each screen shows, the screens and URLs it opens, and the bookmarks the server keeps.
 * Helpers read the latest toast, describe the next screen by its class and its WebView's last URL,
 * send a GET with the cookie SPUtil stores, and list the booth fragment's ids in order. Two tests
 * recreate a screen to check what survives a rotation.
 */
package com.calledor.ksmcb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calledor.ksmcb.atv.module.booth.AtvBooth;
import com.calledor.ksmcb.atv.module.booth.FrgBoothList;
import com.calledor.ksmcb.atv.module.speaker.AtvSpeakerInfo;
import com.calledor.ksmcb.util.SPUtil;
import com.calledor.ksmcb.view.GImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** Speakers, exhibitors and the venue map modules of the event page. */
public class SpeakerBoothTest extends AppTest {

    /**
     * String.valueOf turns a missing toast (null) into the text "null", so toast().equals(...)
     * inside waitFor does not throw before a toast appears.
     */
    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Follows the screen a link opened: its class and the URL its WebView loaded. */
    private static String opened(Activity from) {
        Activity next = follow(from);
        WebView wv = (WebView) next.findViewById(R.id.wvMain);
        return next.getClass().getSimpleName() + " " + shadowOf(wv).getLastLoadedUrl();
    }

    /** GET on the stand-in as the signed-in app user. */
    private static JSONObject api(Activity a, String path) throws Exception {
        // The path is appended to the base, so "schedule/201" asks for .../api/v1/schedule/201,
        // and the stored cookie makes the server answer for the app's signed-in user.
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.event.example/api/v1/" + path).openConnection();
        c.setRequestProperty("Cookie", SPUtil.getInstance().getCookie(a));
        try (InputStream in = c.getInputStream()) {
            // The delimiter \A matches only at the start of input, so next() returns the whole
            // body as one token; an empty body makes next() throw.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    private static String ids(FrgBoothList frg) {
        // Items are the adapter's JSONObject rows in display order. optInt gives 0 for a row with
        // no id, and trim drops the last space, so an empty list yields "".
        ListAdapter ad = ((ListView) frg.getView().findViewById(R.id.list)).getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ad.getCount(); i++) sb.append(((JSONObject) ad.getItem(i)).optInt("id")).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void speakerOpensItsDetailsOverHttpsAndTogglesASession() throws Exception {
        Activity main = openEventPage();
        tap(main, "Speakers");
        Activity list = follow(main);
        waitFor(() -> texts(list).contains("Dr. Sara Kim"));
        tap(list, "Dr. Jane Park");
        Activity info = follow(list);
        // sessions and links come from GET https://medi-con.example/api/v1/speaker/301
        waitFor(() -> texts(info).contains("Panel Discussion"));
        assertTrue(texts(info).contains("Seoul Medical Center\nProfessor\nWorks on AI diagnosis."));
        assertTrue(texts(info).contains("Keynote slides\nLab website"));

        // The check beside the session's row adds it to the user's schedule: the row turns
        // selected, a toast appears, and the server then reports bookmark true.
        near(info, "Opening Ceremony", R.id.myScheCheck).performClick();
        waitFor(() -> find(info.getWindow().getDecorView(), "Opening Ceremony") != null
                && near(info, "Opening Ceremony", R.id.baseRow).isSelected());
        assertEquals(info.getString(R.string.added), toast());
        assertTrue(api(info, "schedule/201").getBoolean("bookmark"));

        // removed elsewhere meanwhile: the unregister answers 400, which still reads as removed
        api(info, "schedule/201/unregister");
        near(info, "Opening Ceremony", R.id.myScheCheck).performClick();
        waitFor(() -> toast().equals(info.getString(R.string.deleted)));
        assertFalse(api(info, "schedule/201").getBoolean("bookmark"));
    }

    @Test
    public void speakerLinksOpenByTheirEnding() {
        // The detail screen is started directly, with only an id and a name in the JSON extra; the
        // rest, links included, appears after the wait.
        Intent it = new Intent().putExtra("EXTRAS_EVENT_ID", 11).putExtra("EXTRAS_MODULE_ID", 104)
                .putExtra("EXTRAS_JSON_STRING", "{\"id\":302,\"name\":\"Prof. Tom Choi\"}");
        Activity tom = start(AtvSpeakerInfo.class, it);
        waitFor(() -> texts(tom).contains("Paper"));
        tap(tom, "Paper");
        // The link's file ending picks the viewer. This .hwp opens as it is in AtvWebViewCust,
        // while the .pdf below goes to AtvNormalWebView through the pdfViewer page, with its URL
        // percent-encoded as the file parameter.
        assertEquals("AtvWebViewCust http://files.example/files/paper.hwp", opened(tom));

        // Reuses the same intent and replaces only the JSON extra, so the event and module ids
        // stay 11 and 104.
        Activity jane = start(AtvSpeakerInfo.class, it.putExtra("EXTRAS_JSON_STRING", "{\"id\":301,\"name\":\"Dr. Jane Park\"}"));
        waitFor(() -> texts(jane).contains("Keynote slides"));
        tap(jane, "Keynote slides");
        assertEquals("AtvNormalWebView http://service.example/pdfViewer?file=http%3A%2F%2Ffiles.example%2Ffiles%2Fkeynote1.pdf", opened(jane));
    }

    @Test
    public void exhibitorsSortSearchCategoryBoothMaterialAndMap() {
        Activity main = openEventPage();
        tap(main, "Exhibitors");
        AtvBooth booths = (AtvBooth) follow(main);
        waitFor(() -> texts(booths).contains("MediPharm"));
        FrgBoothList frg = (FrgBoothList) booths.getSupportFragmentManager().findFragmentById(R.id.baseList);
        // seed names are all English: 0 by summary, 1 by name, 2 by id
        assertEquals("401 402 404 403", ids(frg));
        // Each sort button reorders the same four booths, and the last one, sort_korean, gives
        // back the opening order, so the list first opens sorted that way.
        tap(booths, booths.getString(R.string.sort_english));
        assertEquals("404 403 402 401", ids(frg));
        tap(booths, booths.getString(R.string.sort_number));
        assertEquals("401 402 403 404", ids(frg));
        tap(booths, booths.getString(R.string.sort_korean));
        assertEquals("401 402 404 403", ids(frg));

        EditText search = (EditText) booths.findViewById(R.id.edtSearch);
        View searchButton = frg.getView().findViewById(R.id.btnSearch);
        search.setText("SCAN");
        searchButton.performClick();
        // The search narrows the list so that MediPharm drops out, and the material button then
        // opens booth 402's .ppt catalog.
        waitFor(() -> !texts(booths).contains("MediPharm"));
        tap(booths, booths.getString(R.string.material));
        assertEquals("AtvWebViewCust http://files.example/files/catalog402.ppt", opened(booths));

        search.setText("zzz");
        searchButton.performClick();
        // A search with no match only shows alert_no_data and leaves the earlier results, which is
        // why HealthScan can still be tapped.
        assertEquals(booths.getString(R.string.alert_no_data), toast());
        tap(booths, "HealthScan");
        Activity info = follow(booths);
        assertTrue(texts(info).contains("HealthScan\nDevice\nHall A\nImaging devices\nLinks\nCatalog"));

        // the picked category_1 is searched for, then only its category_2 is kept
        tap(booths, booths.getString(R.string.booth_category));
        Activity picker = follow(booths);
        shadowOf((ListView) picker.findViewById(R.id.list)).clickFirstItemContainingText("Pharma / Hall B");
        // Robolectric does not pass the picked result back on its own, so the picker's result code
        // and intent are handed to the booth screen by hand.
        shadowOf(booths).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Picking "Pharma / Hall B" leaves only booth 404.
        assertEquals("404", ids(frg));

        tap(booths, booths.getString(R.string.map));
        Activity map = follow(booths);
        waitFor(() -> texts(map).contains("Floor Plan\nDirections"));

        // turned: the list comes back, and a booth still opens with the module's ids
        Activity turned = recreate(booths);
        waitFor(() -> texts(turned).contains("MediPharm"));
        tap(turned, "MediPharm");
        assertEquals(105, follow(turned).getIntent().getIntExtra("EXTRAS_MODULE_ID", 0));
    }

    @Test
    public void venueMapShowsADrawingAndAPagePerItem() {
        Activity main = openEventPage();
        tap(main, "Venue Map");
        Activity map = follow(main);
        waitFor(() -> texts(map).contains("Floor Plan\nDirections"));
        GImageView drawing = (GImageView) map.findViewById(R.id.img1);
        // Waits until the image view is tagged with the drawing's path.
        waitFor(() -> "/files/map501.png".equals(drawing.getTag()));

        tap(map, "Directions");
        ViewPager pager = (ViewPager) map.findViewById(R.id.pager);
        // Tapping the second title moves the pager to page index 1, and that page's WebView loads
        // the item's own URL.
        assertEquals(1, pager.getCurrentItem());
        WebView page = (WebView) pager.findViewById(R.id.wvMain);
        assertEquals("http://app.example/page/directions", shadowOf(page).getLastLoadedUrl());

        // turned: both pages come back
        Activity turned = recreate(map);
        waitFor(() -> texts(turned).contains("Floor Plan\nDirections"));
        waitFor(() -> "/files/map501.png".equals(turned.findViewById(R.id.img1).getTag()));
    }

    @Test
    public void boothListSortBucketsAndSearchFilter() throws Exception {
        AtvBooth a = start(AtvBooth.class, new Intent().putExtra("EXTRAS_EVENT_ID", 11).putExtra("EXTRAS_MODULE_ID", 105));
        waitFor(() -> texts(a).contains("MediPharm"));
        FrgBoothList frg = (FrgBoothList) a.getSupportFragmentManager().findFragmentById(R.id.baseList);
        JSONArray rows = new JSONArray("[{id:1,name:'Zeta',summary:'b'},{id:2,name:'가람',summary:'3'},"
                + "{id:3,name:'3M',summary:'a',category_2:'Hall C'},{id:4,name:'',summary:'가'},{id:5,name:'Alpha',summary:'c'}]");
        // buckets by the key's first character: Korean K, digit S, else E (an empty key: E, K, S for sort 0, 1, 2);
        // 0: K E S by summary; 1: E K S by name; 2: keyed by summary, S E K by id
        frg.addSortList(0, rows, true);
        // Sort 0 buckets by name and orders by summary. K holds 2 (가람). E holds 1, 4 (empty name)
        // and 5, ordered by summary b, c, 가, giving 1 5 4. S holds 3 (3M).
        assertEquals("2 1 5 4 3", ids(frg));
        frg.addSortList(2, rows, true);
        // Sort 2 buckets by summary: S is 2 ('3'), E is 1 3 5 in id order, and K is 4 ('가').
        assertEquals("2 1 3 5 4", ids(frg));
        frg.addSortList(1, rows, true);
        // Sort 1 by name: E is Alpha 5 then Zeta 1, K is the empty name 4 before 가람 2, and S is 3M
        // 3.
        assertEquals("5 1 4 2 3", ids(frg));

        EditText search = (EditText) a.findViewById(R.id.edtSearch);
        // Typing alone filters, matching category_2 regardless of case. 'zzz' matches nothing and
        // leaves the list as it was, and an empty text brings back the full sorted list.
        search.setText("hall c");
        assertEquals("3", ids(frg));
        search.setText("zzz");
        assertEquals("3", ids(frg));
        search.setText("");
        assertEquals("5 1 4 2 3", ids(frg));
    }
}
