package us.velvivan.flexihub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Starts the app (README: the start command): launches MainActivity as a launcher does, lets the
 * main looper run for launch.seconds (6 unless set), prints each page that it shows and writes
 * the window to target/screen.png. Kept out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() throws IOException {
        Host host = new Host();
        MainActivity activity = host.launch();
        int page = -1;
        for (long t = 0; t < Long.getLong("launch.seconds", 6) * 1000; t += 100) {
            if (activity.GetCurrentPage() != page) {
                page = activity.GetCurrentPage();
                System.out.println(String.format("%5d ms  page %s", t, Controller.Page.values()[page]));
            }
            host.run(100);
        }
        save(activity.getWindow().getDecorView(), new File("target/screen.png"));
        System.out.println("window written to target/screen.png");
        host.close();
    }

    static void save(View view, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
