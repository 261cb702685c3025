// Stands in for the ra.genius.net HTTP library (not served by any registry).
package ra.genius.net;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GExecutor {
    private static final GExecutor INSTANCE = new GExecutor();
    private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    });
    private final List<GHttpRequest> running = new ArrayList<>();

    public static GExecutor getInstance() {
        return INSTANCE;
    }

    /** Sends on a pool thread; onStart and onEnd run on the main looper. */
    public void execute(final GHttpRequest request) {
        final Handler main = new Handler(Looper.getMainLooper());
        synchronized (running) {
            running.add(request);
        }
        main.post(request::onStart);
        pool.execute(() -> {
            final GBean bean = request.send();
            main.post(() -> {
                synchronized (running) {
                    running.remove(request);
                }
                request.onEnd(request.cancelled ? null : bean, request.isOk(bean));
            });
        });
    }

    /** Cancels the unfinished requests for the same URI (their handlers are not called), then executes. */
    public void cancelAndExecute(GHttpRequest request) {
        synchronized (running) {
            for (GHttpRequest r : running) {
                if (request.uri.equals(r.uri)) r.cancelled = true;
            }
        }
        execute(request);
    }
}
