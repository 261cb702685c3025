/*
 * Robolectric tests of the talk board and the photo boards. They cover which posts a list shows
 * for a user's level and component, writing with gallery and camera photos cut in CropImage,
 * editing and deleting, hiding questions, comments and replies, and the photo grids. Helpers send
 * form requests with the cookie SPUtil stores, find a list row by its text, press a dialog's
 * positive button, and drive the picker and cropper, handing each activity result back by hand.
 * Tests share SPUtil's stored user, so a test that needs a level or user number stores it before
 * starting a screen. Post texts end in System.nanoTime so each run's post differs from older ones
 * on the server.
 */
package com.calledor.ksmcb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calledor.cropcamera.CropImage;
import com.calledor.ksmcb.atv.module.talk.AtvTalkList;
import com.calledor.ksmcb.atv.module.talk.AtvTalkWrite;
import com.calledor.ksmcb.util.FileUtil;
import com.calledor.ksmcb.util.SPUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

/** The talk board (AtvTalkList, AtvTalkWrite with CropImage, AtvTalkDetail) and the photo boards. */
@Config(qualifiers = "w360dp-h2000dp") // tall enough that every row of a list is laid out
public class TalkTest extends AppTest {

    /**
     * The application context lets SPUtil's stored cookie be read outside any screen.
     */
    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    private static byte[] read(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("Cookie", SPUtil.getInstance().getCookie(ctx()));
        // Enabling output turns the request into a POST, since HttpURLConnection changes its
        // default GET once output is written; with a null body it stays a GET.
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes("UTF-8"));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop; the whole answer is
            // kept, so photos can be compared byte for byte.
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    /** The stand-in's answer to the signed-in app user (body null: GET). */
    private static String api(String path, String body) throws Exception {
        return new String(read("http://app-server.example/api/v1/" + path, body), "UTF-8");
    }

    /** Creates a post of the signed-in user; returns its id. */
    private static int post(int module, int component, String type, String text) throws Exception {
        // The text is URL-encoded so that spaces or '&' cannot split the form. For example,
        // post(107, 0, "", "T4 mine 5") sends
        // module_id=107&component_id=0&component_type=&contents=T4+mine+5 and returns the answer's
        // id.
        return new JSONObject(api("document", "_method=POST&module_id=" + module + "&component_id=" + component
                + "&component_type=" + type + "&contents=" + URLEncoder.encode(text, "UTF-8"))).getInt("id");
    }

    private static Activity openTalk() {
        Activity main = openEventPage();
        tap(main, "Talk");
        Activity list = follow(main);
        // Waits for a known post, so the list has loaded before a test taps anything.
        waitFor(() -> texts(list).contains("Admin Kim"));
        return list;
    }

    /** The list row that shows the text. */
    private static View row(Activity a, String text) {
        // Only rows laid out as children are searched, which is why the class asks for a 2000dp
        // tall screen; the first row whose texts contain the text wins.
        ListView l = (ListView) a.findViewById(R.id.list);
        for (int i = 0; i < l.getChildCount(); i++)
            if (texts(l.getChildAt(i)).contains(text)) return l.getChildAt(i);
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Presses the positive button of the latest dialog, such as the Delete of a confirm prompt.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Puts a photo into the first slot: gallery (ACTION_PICK), then in CropImage the 120x90 picture's frame is cut
     * to (10,20)-(120,90) (top-left corner in, frame moved, bottom-right corner dragged past the picture), then OK.
     * Returns the slot's file.
     */
    private static String pickPhoto(Activity write) throws Exception {
        write.findViewById(R.id.imgPhoto1).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // "Choose from gallery"
        IntentForResult pick = shadowOf(write).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The server's picture is saved to the cache and handed back as the gallery's pick, after
        // which the write screen starts the cropper for a result.
        File picked = new File(write.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(read("http://app-server.example/files/doc803_2.png", null));
        }
        shadowOf(write).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        IntentForResult crop = shadowOf(write).getNextStartedActivityForResult();
        // The crop intent is started for real so that CropImage's frame can be dragged; its result
        // goes back to the write screen by hand below.
        Activity cropper = start(CropImage.class, crop.intent);
        View frame = ((ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertTrue(frame.getWidth() > 0);
        // s is screen pixels per picture pixel, since the 120-pixel-wide picture fills the frame's
        // width, and top is the blank band above it. A 720x1000 frame gives s = 6 and top = (1000
        // - 540) / 2 = 230.
        float s = frame.getWidth() / 120f, top = (frame.getHeight() - 90 * s) / 2; // the picture, fit-centre
        drag(frame, 0, top, 30 * s, top + 30 * s); // frame (30,30)-(120,90)
        drag(frame, 60 * s, top + 60 * s, 40 * s, top + 50 * s); // moved to (10,20)-(100,80)
        drag(frame, 100 * s, top + 80 * s, 130 * s, top + 100 * s); // (10,20)-(120,90)
        tap(cropper, "OK");
        shadowOf(write).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The slot's tag holds the path of the cropped file.
        return (String) write.findViewById(R.id.imgPhoto1).getTag();
    }

    @Test
    public void myPostsKeepsOwnAndAdminPostsAndTheAuthorDeletesAPost() throws Exception {
        Activity list = openTalk();
        String mine = "T4 mine " + System.nanoTime();
        // Module 107 with component 0 is the board the list shows.
        post(107, 0, "", mine);
        tap(list, "My posts");
        waitFor(() -> texts(list).contains(mine));
        String shown = texts(list);
        // "My posts" keeps the user's own post and the admin's notice but drops another user's
        // post.
        assertTrue(shown.contains("All posts") && shown.contains("The Wi-Fi password is on your badge."));
        assertFalse(shown.contains("Looking forward to the keynotes!"));
        // The delete button is hidden on a post the user did not write.
        assertEquals(View.GONE, row(list, "The Wi-Fi password").findViewById(R.id.btnDelete).getVisibility());
        row(list, mine).findViewById(R.id.btnDelete).performClick();
        confirm(); // "Delete this post?" → Delete
        waitFor(() -> !texts(list).contains(mine));
        assertFalse(api("document?module_id=107", null).contains(mine));

        // Requests to that path now fail, so the refresh button's reload shows alert_system while
        // the screen stays open.
        refuse("/api/v1/document"); // a reload that fails keeps the list on screen
        list.findViewById(R.id.btnTopRightImg3).performClick();
        waitFor(() -> list.getString(R.string.alert_system).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(list.isFinishing());
    }

    @Test
    public void anAdminHidesAndShowsASessionQuestion() throws Exception {
        SPUtil sp = SPUtil.getInstance();
        // The admin's login is stored before the event page opens, so the later requests run as
        // the admin.
        sp.setIsLogin(ctx(), true);
        sp.setUserID(ctx(), "admin@medi-con.example");
        sp.setUserPW(ctx(), "admin1234");
        openEventPage();
        String q = "T4 question " + System.nanoTime();
        int id = post(102, 207, "schedule", q);
        // as AtvScheduleDetail's Q&A button starts it
        Activity list = start(AtvTalkList.class, new Intent().putExtra("EXTRAS_EVENT_ID", 11).putExtra("EXTRAS_MODULE_ID", 102)
                .putExtra("EXTRAS_TITLE", "Q&A").putExtra("EXTRAS_COMPONENT_ID", 207).putExtra("EXTRAS_COMPONENT_TYPE", "schedule"));
        waitFor(() -> texts(list).contains(q));
        // The first click hides the question (is_hidden 1) and the second shows it again (0); each
        // change is checked on the server, then on the redrawn icon.
        for (int hidden : new int[]{1, 0}) {
            View clicked = row(list, q);
            clicked.findViewById(R.id.btnShow).performClick();
            waitFor(() -> new JSONObject(api("document/" + id, null)).getInt("is_hidden") == hidden);
            int check = hidden == 1 ? R.drawable.check_on_50 : R.drawable.check_50;
            // The list reloads after a toggle, so the row is a new view, and its icon is
            // check_on_50 while the question is hidden.
            waitFor(() -> row(list, q) != clicked // the reloaded row
                    && shadowOf(((ImageView) row(list, q).findViewById(R.id.btnShow)).getDrawable()).getCreatedFromResId() == check);
        }
    }

    @Test
    public void aPostWithAGalleryPhotoAppearsInTheListWithItsPhotoServed() throws Exception {
        Activity list = openTalk();
        tap(list, "Write");
        Activity write = follow(list);
        String photo = pickPhoto(write);
        Bitmap shown = ((BitmapDrawable) ((ImageView) write.findViewById(R.id.imgPhoto1)).getDrawable()).getBitmap();
        // The cut (10,20)-(120,90) of the 120x90 picture is 110 by 70 pixels.
        assertEquals("the slot holds the cropped part", "110x70", shown.getWidth() + "x" + shown.getHeight());

        // a camera shot without external storage: the camera writes through the provider into the file then cropped
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        write.findViewById(R.id.imgPhoto2).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // "Take a photo"
        IntentForResult shot = shadowOf(write).getNextStartedActivityForResult();
        try (OutputStream out = write.getContentResolver().openOutputStream(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(read("http://app-server.example/files/doc803_2.png", null));
        }
        // The camera returns no data, so the app takes the picture from the file it named.
        shadowOf(write).receiveResult(shot.intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(write).getNextStartedActivityForResult();
        Activity cropper = start(CropImage.class, crop.intent);
        tap(cropper, "OK");
        shadowOf(write).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertTrue("the second slot holds the shot", new File((String) write.findViewById(R.id.imgPhoto2).getTag()).length() > 0);
        String text = "T4 photo post " + System.nanoTime();
        ((EditText) write.findViewById(R.id.edtContent)).setText(text);
        // Waits for the name field to fill in; an empty name stops posting with a toast, as the
        // last test shows.
        waitFor(() -> ((TextView) write.findViewById(R.id.edtName)).length() > 0);
        tap(write, "Post");
        waitFor(write::isFinishing);
        // The write screen finished with a result, and handing that result to the list is what
        // makes the new post appear.
        shadowOf(list).receiveResult(new Intent(list, AtvTalkWrite.class), shadowOf(write).getResultCode(), null);
        waitFor(() -> texts(list).contains(text));
        JSONArray docs = new JSONArray(api("document?module_id=107", null));
        String served = "";
        for (int i = 0; i < docs.length(); i++)
            if (text.equals(docs.getJSONObject(i).getString("contents"))) served = docs.getJSONObject(i).getString("photo_1");
        String file = FileUtil.getFileName(served);
        // The served file matches the cropped slot file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(photo).toPath()), read("http://app-server.example" + served, null));
        View img = row(list, text).findViewById(R.id.imgContent);
        waitFor(() -> file.equals(img.getTag())); // set once the download is shown
    }

    @Test
    public void editingAPostKeepsTheAuthorsName() throws Exception {
        Activity list = openTalk();
        String text = "T4 edit " + System.nanoTime();
        post(107, 0, "", text);
        // The post was made outside the app, so the refresh button must reload the list before it
        // shows.
        list.findViewById(R.id.btnTopRightImg3).performClick(); // refresh
        waitFor(() -> texts(list).contains(text));
        row(list, text).findViewById(R.id.btnEdit).performClick();
        Activity write = follow(list);
        EditText name = (EditText) write.findViewById(R.id.edtName);
        // An edit loads the author's name into the field.
        waitFor(() -> name.getText().toString().equals("Participant"));
        ((EditText) write.findViewById(R.id.edtContent)).setText(text + " edited");
        name.setText(""); // an edit needs the name too
        tap(write, "Save");
        assertEquals("Please enter your name.", ShadowToast.getTextOfLatestToast());
        assertFalse(write.isFinishing());
        name.setText("Participant");
        tap(write, "Save");
        // the post's PUT, then the user's PUT with the name field (its loading dialog closes when answered)
        waitFor(() -> write.isFinishing() && !ShadowDialog.getLatestDialog().isShowing());
        // The user's number from SPUtil addresses the user record whose name the second PUT saved.
        int me = SPUtil.getInstance().getUserNumber(ctx());
        assertEquals("Participant", new JSONObject(api("user/" + me, null)).getString("name"));
        shadowOf(list).receiveResult(new Intent(list, AtvTalkWrite.class), shadowOf(write).getResultCode(), null);
        waitFor(() -> texts(list).contains(text + " edited"));
        // A row's texts start with the author's name, then the content.
        assertTrue(texts(row(list, text + " edited")).startsWith("Participant\n"));
    }

    @Test
    public void detailTakesCommentsAndRepliesAndOpensThePhotoAndAProfile() throws Exception {
        Activity list = openTalk();
        tap(list, "Looking forward to the keynotes!");
        Activity detail = follow(list);
        waitFor(() -> texts(detail).contains("Me too!"));
        EditText input = (EditText) detail.findViewById(R.id.edtInput);
        String comment = "T4 comment " + System.nanoTime();
        input.setText(comment);
        tap(detail, "Send");
        waitFor(() -> texts(detail.findViewById(R.id.list)).contains(comment)); // the input shows it too until sent
        row(detail, comment).findViewById(R.id.btnReply).performClick();
        // The reply button puts "@" and the comment author's name above the input.
        assertEquals("@Participant", ((TextView) detail.findViewById(R.id.txtReplyNickName)).getText().toString());
        input.setText(comment + " reply");
        tap(detail, "Send");
        waitFor(() -> texts(detail.findViewById(R.id.list)).contains(comment + " reply"));
        assertEquals(View.VISIBLE, row(detail, comment + " reply").findViewById(R.id.imgReply).getVisibility());
        // The newline picks the comment's own row, because the reply's row holds comment + "
        // reply" instead.
        row(detail, comment + "\n").findViewById(R.id.btnDelete).performClick();
        confirm(); // "Delete this comment?" → Delete; its reply goes with it
        waitFor(() -> !texts(detail).contains(comment));

        detail.findViewById(R.id.imgContent).performClick();
        Activity photo = follow(detail);
        // The detail's only photo opens in a viewer titled with its index and count.
        assertEquals("Photo(1/1)", ((TextView) photo.findViewById(R.id.txtTopTitle)).getText().toString());
        row(detail, "Me too!").findViewById(R.id.imgProfile).performClick();
        Activity profile = follow(detail);
        waitFor(() -> texts(profile).contains("Medi-Con Office"));

        SPUtil.getInstance().removeCookie(ctx()); // signed out: the server refuses the reply, which stays to send again
        input.setText("T4 unsent");
        tap(detail, "Send");
        waitFor(() -> detail.getString(R.string.alert_system).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("T4 unsent", input.getText().toString());
    }

    @Test
    public void photoBoardsShowTheirGrids() {
        Activity main = openEventPage();
        // Every plain-HTTP request now fails, so the album only loads if its requests use https.
        refuse("http://"); // the album's list, module and photos come over TLS
        tap(main, "Photos");
        Activity album = follow(main);
        ViewGroup grid = (ViewGroup) album.findViewById(R.id.list);
        // Two rows and a tagged fourth image mean the first row holds four photos and its images
        // have loaded.
        waitFor(() -> grid.getChildCount() == 2 && "doc804_1.png".equals(grid.getChildAt(0).findViewById(R.id.img0).getTag())
                && grid.getChildAt(0).findViewById(R.id.img3).getTag() != null);
        View first = grid.getChildAt(0), second = grid.getChildAt(1); // five photos, four to a row
        // The fifth photo sits in the second row's first cell. Its unused cells are INVISIBLE
        // rather than GONE, so they still take up their space.
        assertEquals(View.VISIBLE, second.findViewById(R.id.img0).getVisibility());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.img1).getVisibility());
        waitFor(() -> texts(album).startsWith("Photos\n")); // the module's authority arrived: a guest (level 50) adds none
        assertFalse(texts(album).contains("Add a photo"));
        allow();
        // The new level is stored before the album opens again; with level 10 the "Add a photo"
        // entry must appear.
        SPUtil.getInstance().setUserLevel(ctx(), 10); // an admin may, as the module's authority 0 allows
        tap(main, "Photos");
        Activity admins = follow(main);
        waitFor(() -> texts(admins).startsWith("Photos\n") && find(admins.getWindow().getDecorView(), "Add a photo") != null);
        tap(admins, "Add a photo");
        // Only the started intent is checked: the add entry starts AtvTalkWrite.
        assertEquals(AtvTalkWrite.class.getName(), shadowOf(admins).getNextStartedActivity().getComponent().getClassName());

        tap(main, "Photo Wall");
        Activity wall = follow(main);
        ViewGroup wallGrid = (ViewGroup) wall.findViewById(R.id.list);
        waitFor(() -> wallGrid.getChildCount() > 0);
        wallGrid.getChildAt(0).findViewById(R.id.img0).performClick();
        Activity detail = follow(wall);
        // The photo wall's detail opens with event 11 and module 109.
        assertEquals("11 109", detail.getIntent().getIntExtra("EXTRAS_EVENT_ID", 0) + " " + detail.getIntent().getIntExtra("EXTRAS_MODULE_ID", 0));
        waitFor(() -> texts(detail).contains("Coffee break"));
    }

    /** AtvTalkList for a user of this id and level, started as its callers start it; its texts once loaded. */
    private static String listed(int level, int user, int component, String type, boolean my) {
        // The level and user number are stored before the activity is built, so its filter sees
        // them.
        SPUtil.getInstance().setUserLevel(ctx(), level);
        SPUtil.getInstance().setUserNumber(ctx(), user);
        ActivityController<AtvTalkList> c = Robolectric.buildActivity(AtvTalkList.class, new Intent()
                .putExtra("EXTRAS_EVENT_ID", 11).putExtra("EXTRAS_MODULE_ID", component > 0 ? 102 : 107)
                .putExtra("EXTRAS_COMPONENT_ID", component).putExtra("EXTRAS_COMPONENT_TYPE", type)).setup();
        // Switches to "my posts" before waiting for rows.
        if (my) c.get().findViewById(R.id.btnMyView).performClick();
        ListView l = (ListView) c.get().findViewById(R.id.list);
        waitFor(() -> l.getCount() > 0);
        String shown = texts(c.get());
        c.pause().stop().destroy(); // ends its polling, which would cancel the next list's request
        return shown;
    }

    @Test
    public void listFiltersPostsByUserLevelAndComponent() {
        // session Q&A of schedule 207: admin 807, hidden 808 by user 3, 809 by user 4; 810 is a "schedule2" post of user 4
        String admin = listed(10, 99, 207, "schedule", false);
        assertTrue(admin.contains("Closing remarks") && admin.contains("slides be shared") && admin.contains("See you next year"));
        assertFalse(admin.contains("Day-two recap"));
        String moderator = listed(41, 4, 207, "schedule", false); // own and hidden ones
        assertTrue(moderator.contains("slides be shared") && moderator.contains("See you next year"));
        assertFalse(moderator.contains("Closing remarks"));
        String ordinary = listed(50, 3, 207, "schedule", false); // own and the admins'
        assertTrue(ordinary.contains("Closing remarks") && ordinary.contains("slides be shared"));
        assertFalse(ordinary.contains("See you next year"));
        // Type "schedule2" with the same component id 207 lists 810.
        assertTrue(listed(50, 99, 207, "schedule2", false).contains("Day-two recap"));
        // the board (component 0): an admin's "my posts" keeps everybody's
        String board = listed(10, 99, 0, "", true);
        assertTrue(board.contains("Looking forward to the keynotes!") && board.contains("The Wi-Fi password"));
    }

    @Test
    public void writeKeepsContentTo2000BytesAndANewPostNeedsAName() {
        // Opens the write screen for user 4 with component 0, which makes a new board post.
        SPUtil.getInstance().setUserNumber(ctx(), 4);
        Activity write = start(AtvTalkWrite.class, new Intent().putExtra("EXTRAS_EVENT_ID", 11).putExtra("EXTRAS_MODULE_ID", 107)
                .putExtra("EXTRAS_COMPONENT_ID", 0).putExtra("EXTRAS_COMPONENT_TYPE", ""));
        EditText content = (EditText) write.findViewById(R.id.edtContent), name = (EditText) write.findViewById(R.id.edtName);
        TextView count = (TextView) write.findViewById(R.id.txtTitleCounts);
        // 666 × 3 = 1,998 bytes, plus 2 for "ab", makes exactly 2,000.
        String max = new String(new char[666]).replace("\0", "가") + "ab"; // 3 bytes each in UTF-8: 2,000 bytes
        content.setText(max);
        assertEquals("Content(2000/2,000 bytes)", count.getText().toString());
        // One more byte would make 2,001, so the edit is refused, and both the text and the count
        // stay at 2,000.
        content.setText(max + "c");
        assertEquals(max, content.getText().toString());
        assertEquals("Content(2000/2,000 bytes)", count.getText().toString());
        waitFor(() -> name.length() > 0);
        name.setText("");
        tap(write, "Post");
        // A new post with an empty name is stopped with this toast, and the screen stays open.
        assertEquals("Please enter your name.", ShadowToast.getTextOfLatestToast());
        assertFalse(write.isFinishing());
    }
}
