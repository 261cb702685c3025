package com.calledor.ksmcb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calledor.ksmcb.atv.AtvIntro;
import com.calledor.ksmcb.atv.module.AtvModuleMainNew;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Runs the app under Robolectric against the stand-in server, as a user does: start, wait, tap, follow. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startServerAndWifi() throws Exception {
        StubServer.start();
        // Clearing the map means recreate only finds screens started in this test.
        controllers.clear();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The app sees a connected Wi-Fi network.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds; fails after 20 s. */
    public static void waitFor(Callable<Boolean> done) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                // Each pass advances the main looper 50 ms, running due tasks, then sleeps 20 ms
                // of real time so replies from other threads can arrive.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                if (done.call()) return;
                // The timeout's AssertionError is an Error, not an Exception, so it is not wrapped
                // below. An exception thrown by the condition is wrapped.
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the app run a while (requests answered, handlers run). */
    public static void settle(int millis) {
        long end = System.currentTimeMillis() + millis;
        // Waits at least this many real milliseconds while the looper keeps running.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * Screens are keyed by activity so that recreate can find their controller.
     */
    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.put(c.get(), c);
        return c.get();
    }

    /** Recreates a started screen with its saved state, as a rotation does; returns the new one. */
    public static Activity recreate(Activity a) {
        // The new screen is not added to the map, so it cannot be recreated again.
        return controllers.remove(a).recreate().get();
    }

    /**
     * Captured at class load, before any refuse call.
     */
    private static final ProxySelector DIRECT = ProxySelector.getDefault();

    /** Refuses the requests whose URL contains one of the parts, as a network that drops them does. */
    public static void refuse(String... parts) {
        // Each call replaces the previous selector, so parts named in an earlier call go through
        // again.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                for (String part : parts)
                    if (uri.toString().contains(part)) return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
    }

    /** Lets every request through again. */
    @After
    public void allow() {
        ProxySelector.setDefault(DIRECT);
    }

    /** Waits until the activity starts another one, then starts that one. */
    public static Activity follow(Activity from) {
        final Intent[] next = new Intent[1];
        // Reading the next started intent also consumes it.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        try {
            Class<? extends Activity> cls = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
            return start(cls, next[0]);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app from its launcher and follows it to the event page. */
    public static AtvModuleMainNew openEventPage() {
        AtvIntro intro = start(AtvIntro.class, new Intent());
        AtvModuleMainNew main = (AtvModuleMainNew) follow(intro);
        waitFor(() -> texts(main).contains("Speakers"));
        return main;
    }

    /** The visible texts under a view, one per line. */
    public static String texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        // Gone or invisible subtrees are skipped entirely. Texts are collected depth first in
        // child order, and empty ones are left out.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    /** The visible view showing this text. */
    public static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        // The first match depth first is returned. contentEquals compares only the characters, not
        // styling.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /** Taps the nearest clickable view around the given text. */
    public static void tap(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        assertTrue("no view shows " + text, v != null);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    /** The view with this id in the row that shows the text. */
    public static View near(Activity a, String text, int id) {
        View v = find(a.getWindow().getDecorView(), text);
        while (v.findViewById(id) == null) v = (View) v.getParent();
        return v.findViewById(id);
    }

    /** A touch at the first point (x, y pairs), moved through the others, lifted at the last. */
    public static void drag(View v, float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * xy.length, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    /** Drags a pager's page to the left at height y. */
    public static void swipeLeft(View pager, int y) {
        // From x 300 to 20 in three moves.
        drag(pager, 300, y, 200, y, 80, y, 20, y);
    }
}
