/*
 * Launches the Navigator screen against a local AppServer, waits for its grid to fill, and writes
 * a picture of the screen to a PNG file. The server is started first. The JVM's HTTP proxy
 * properties then point at its port, and both server URL settings go into the default preferences
 * before the activity is built, so every request the screen makes on start reaches that server.
 * The main looper is pumped while background answers arrive. The server is stopped in a finally
 * block even when the assertion or the drawing fails.
 */
package com.calvinor.android.afund;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;

import com.calvinor.android.afund.activity.Navigator;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.AppServer;

/**
 * The start: does the host's part and no more. It launches Navigator with the app's own
 * Application, manifest and resources against the stand-in server serving stubs/data (or the
 * folder named by -Dstandin.data), and saves what the screen shows to target/navigator.png.
 * Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void navigator() throws Exception {
        AppServer server = new AppServer(new File(System.getProperty("standin.data", "stubs/data")));
        int port = server.start();
        // The standard proxy properties send the app's plain HTTP connections to the local port,
        // whatever host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        Application app = (Application) RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("server_base_url", server.baseUrl())
                .putString("ad_server_url", server.baseUrl()).commit();
        try {
            Navigator navigator = Robolectric.buildActivity(Navigator.class).setup().get();
            // Each round runs posted main-thread work and then sleeps 20 ms, so background fetches
            // can finish and post back; 100 rounds give roughly two seconds.
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            GridView grid = navigator.findViewById(R.id.gridView1);
            assertEquals(6, grid.getAdapter().getCount());
            View screen = navigator.getWindow().getDecorView();
            // The decor view already has its laid-out size, so the bitmap matches the configured
            // screen qualifiers.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File out = new File("target/navigator.png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                // PNG is lossless, so the quality argument of 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Navigator drawn to " + out.getAbsolutePath() + "; requests: " + server.requests);
        } finally {
            server.stop();
        }
    }
}
