/*
 * Exercises the ad banner on the global market screen, driven by a served configuration with
 * colour extras and two specs. The first spec has an empty key and yields no ad, so the layout
 * falls through to the custom spec, whose content comes from a second served file. banner() waits
 * for that custom ad's view and impression. The tests then check image loading, colours, click
 * handling, and how the activity's pause, resume and destroy reach the adapters.
 */
package com.calvinor.android.afund.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvinor.android.afund.AppTestCase;
import com.calvinor.android.kit.ad.AdWhirlLayout;
import com.calvinor.android.kit.ad.model.AdSpec;
import com.calvinor.android.kit.ad.network.AdNetworkAdapter;
import com.calvinor.android.kit.ad.network.CustomAdapter;
import com.calvinor.android.kit.ad.util.AdUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The ad banner of the list screens: a GDT spec without an app id, then a custom (house) ad. */
public class AdBannerTest extends AppTestCase {

    /**
     * Kept after banner() so the tests can drive the same activity through later lifecycle steps.
     */
    private ActivityController<GlobalMarketActivity> controller;

    /** Opens the global market screen with the given custom ad and waits for its banner. */
    private ViewGroup banner(String custom) throws Exception {
        // The extra block sets the banner background to rgb(10,20,30) and its text to
        // rgb(200,100,50); the specs are listed type 16 with an empty key first, then type 101.
        data("whirl.json", "{\"extra\":{\"bgRed\":10,\"bgGreen\":20,\"bgBlue\":30,\"textRed\":200,\"textGreen\":100,\"textBlue\":50},"
                + "\"specs\":[{\"id\":\"2\",\"type\":16,\"key\":\"\",\"trackingKey\":\"g\"},{\"id\":\"1\",\"type\":101,\"trackingKey\":\"c1\"}]}");
        // The custom ad's content is served as its own file, named after spec id 1.
        data("whirl_custom_1.json", custom);
        controller = Robolectric.buildActivity(GlobalMarketActivity.class).setup();
        AdWhirlLayout layout = controller.get().adWhirl;
        // Waiting for both a child view and an impression request ensures the custom ad was shown
        // and reported.
        waitFor(() -> layout.getChildCount() > 0 && server.requests.stream().anyMatch(r -> r.startsWith("/impression")));
        // Only the custom adapter remains in the list, so the first spec left no adapter behind.
        assertTrue(layout.adapters.size() == 1 && layout.adapters.get(0) instanceof CustomAdapter);
        // The nid equals the custom spec's trackingKey, c1, so the logged impression belongs to
        // the custom ad.
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/impression?appid=YOUR_ADWHIRL_KEY&nid=c1&")));
        return (ViewGroup) layout.getChildAt(0);
    }

    @Test
    public void showsTheCustomImageAdAfterTheGdtAdapterHasNoAd() throws Exception {
        File png = new File(getClass().getResource("/com/calvinor/android/kit/ad/assets/ad_blend.png").toURI());
        // The image is copied into the served folder so that the ad's imageUrl, built from the
        // server base URL, resolves to it.
        Files.copy(png.toPath(), new File(folder.getRoot(), "ad.png").toPath());
        ViewGroup ad = banner("{\"type\":1,\"imageUrl\":\"" + server.baseUrl() + "/ad.png\",\"clickUrl\":\"http://promo.example/\"}");
        ImageView image = (ImageView) ad.getChildAt(0);
        // The image loads asynchronously; the ImageView holds a BitmapDrawable only once the
        // download has finished.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void showsTheCustomTextAdInTheListsColours() throws Exception {
        ViewGroup ad = banner("{\"type\":2,\"clickUrl\":\"http://promo.example/\",\"text\":\"Save monthly\"}");
        assertEquals(Color.rgb(10, 20, 30), ((ColorDrawable) ad.getBackground()).getColor());
        ArrayList<View> found = new ArrayList<>();
        ad.findViewsWithText(found, "Save monthly", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(Color.rgb(200, 100, 50), ((TextView) found.get(0)).getCurrentTextColor());
    }

    @Test
    public void aCollectedActivityStillGetsAClientWithoutProxy() {
        // An empty reference acts as an activity that has already been collected; a client must
        // still be built, with no default proxy route set.
        HttpClient client = AdUtils.createHttpClient(new WeakReference<Activity>(null));
        assertNull(client.getParams().getParameter("http.route.default-proxy"));
    }

    @Test
    public void tappingTheAdOpensItsClickUrl() throws Exception {
        banner("{\"type\":2,\"clickUrl\":\"http://promo.example/fund\",\"text\":\"Save monthly\"}").performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://promo.example/fund"), intent.getData());
    }

    /**
     * Records lifecycle calls in order; start() does nothing, so adding this adapter never fetches
     * an ad.
     */
    private static final class RecordingAdapter extends AdNetworkAdapter {
        final List<String> calls = new ArrayList<>();

        RecordingAdapter(AdWhirlLayout layout) {
            super(layout, new AdSpec());
        }

        @Override public void start() { }
        @Override public void pause() { calls.add("pause"); }
        @Override public void resume() { calls.add("resume"); }
        @Override public void destroy() { calls.add("destroy"); }
    }

    @Test
    public void pausingAndResumingTheScreenPausesAndResumesTheAdapters() throws Exception {
        banner("{\"type\":2,\"clickUrl\":\"http://promo.example/\",\"text\":\"Save monthly\"}");
        AdWhirlLayout layout = controller.get().adWhirl;
        RecordingAdapter recorder = new RecordingAdapter(layout);
        // Added straight to the layout's list, so the test sees exactly which calls the layout
        // forwards to each adapter.
        layout.adapters.add(recorder);
        controller.pause();
        // Pausing hides the whole layout as well as pausing the adapters; resuming shows it again.
        assertEquals(View.GONE, layout.getVisibility());
        controller.resume();
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals(Arrays.asList("pause", "resume"), recorder.calls);
    }

    @Test
    public void leavingTheScreenDestroysTheAdapters() throws Exception {
        banner("{\"type\":2,\"clickUrl\":\"http://promo.example/\",\"text\":\"Save monthly\"}");
        AdWhirlLayout layout = controller.get().adWhirl;
        AdNetworkAdapter custom = layout.adapters.get(0);
        // After the full teardown the adapter has released its layout reference, the list is
        // emptied, and the scheduler is shut down so no further rotation runs.
        controller.pause().stop().destroy();
        assertNull(custom.layoutReference.get());
        assertTrue(layout.adapters.isEmpty() && layout.scheduler.isShutdown());
    }
}
