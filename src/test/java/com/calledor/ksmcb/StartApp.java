/*
 * Launches AtvIntro and follows each next screen until the event page, AtvModuleMainNew, printing
 * every screen's class, title and texts. It then draws the last window into target/start.png.
 * Native graphics mode lets Robolectric draw real pixels, so the PNG shows the rendered page.
 */
package com.calledor.ksmcb;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.calledor.ksmcb.atv.AtvIntro;
import com.calledor.ksmcb.atv.module.AtvModuleMainNew;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start command's launcher (mvn -B -Pstart test): runs the app from AtvIntro to the event page. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Activity screen = start(AtvIntro.class, new android.content.Intent());
        print(screen);
        while (!(screen instanceof AtvModuleMainNew)) {
            screen = follow(screen);
            settle(3000);
            print(screen);
        }
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; Bitmap.createBitmap throws if either
        // side is 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // The quality of 100 has no effect, since PNG is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }

    private static void print(Activity screen) {
        System.out.println("=== " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")\n" + texts(screen));
    }
}
