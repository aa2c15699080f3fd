/*
 * Runs an ad banner. The constructor queues fetchSpecs on the one scheduler thread; it reads the
 * network list and text colours from the ad server and posts the parsed list to the main thread.
 * From there, next walks the list one spec at a time, starting one adapter and destroying the one
 * before. next runs only in runnables posted to handler, so the walk stays on the main looper. The
 * public methods after destroy are hooks for adapters, which hold the layout through a weak
 * reference. destroy sets a flag those hooks check and stops both the scheduler and posted work.
 */
package com.calvinor.android.kit.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calvinor.android.common.Application;
import com.calvinor.android.kit.ad.model.AdSpec;
import com.calvinor.android.kit.ad.network.AdNetworkAdapter;
import com.calvinor.android.kit.ad.network.CustomAdapter;
import com.calvinor.android.kit.ad.network.GdtAdapter;
import com.calvinor.android.kit.ad.util.AdUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ad banner. It fetches the list of ad networks for its key from the ad server and shows the
 * networks' ads in turn: a network without an ad hands on to the next one, and a shown ad is
 * rotated after a delay, until the list is exhausted.
 */
public class AdWhirlLayout extends FrameLayout {

    /**
     * Seconds between a scheduleRotation call and the rollover it queues.
     */
    private static final int ROTATION_DELAY_SECONDS = 60;

    /**
     * Weak so a queued task or an adapter does not keep a finished activity alive; each reader
     * stops when get returns null.
     */
    public WeakReference<Activity> activityReference;

    /**
     * Bound to the main looper, so runnables posted here may change views and advance the spec
     * walk.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A single thread, so the spec fetch, impression reports and rotation timers run one at a
     * time, each when it falls due.
     */
    public final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    public CustomAdManager customAdManager;

    /**
     * Replaced whole by fetchSpecs when the answer has an extra object; until then the defaults of
     * Extra hold.
     */
    public Extra extra = new Extra();

    /**
     * The started adapters.
     */
    public final List<AdNetworkAdapter> adapters = new CopyOnWriteArrayList<AdNetworkAdapter>();

    private final String key;

    /**
     * Null until the fetched list is posted to the main thread; next does nothing before that.
     */
    private List<AdSpec> specs;

    /**
     * Position in specs of the spec last tried; it starts at -1 because next pre-increments, so
     * the first call starts at 0. It is never reset, so each spec is tried at most once.
     */
    private int index = -1;

    /**
     * The one running adapter; acceptAd compares against it, so a late callback from a replaced
     * adapter is refused.
     */
    private AdNetworkAdapter current;

    /**
     * Volatile so a value set by destroy is seen by calls made on other threads.
     */
    private volatile boolean destroyed;

    /**
     * Colours of the text ads.
     */
    public static final class Extra {
        /**
         * Defaults give a white background (255 on each channel) and, through Java's zero default,
         * black text.
         */
        public int bgRed = 255;
        public int bgGreen = 255;
        public int bgBlue = 255;
        public int textRed;
        public int textGreen;
        public int textBlue;
    }

    /**
     * Shows a view in the layout.
     */
    public static final class ShowViewRunnable implements Runnable {

        private final AdWhirlLayout layout;
        private final View view;

        /**
         * Lets code off the main thread post a view to handler, since showAdView changes the view
         * tree and has to run on the main thread.
         */
        public ShowViewRunnable(AdWhirlLayout layout, View view) {
            this.layout = layout;
            this.view = view;
        }

        @Override
        public void run() {
            layout.showAdView(view);
        }
    }

    /**
     * The fetch is queued at once on the scheduler thread, keeping the network wait off the
     * caller's thread; the CustomAdManager gets the same activity and key.
     */
    public AdWhirlLayout(Activity activity, String key) {
        super(activity);
        this.activityReference = new WeakReference<Activity>(activity);
        this.key = key;
        this.customAdManager = new CustomAdManager(activity, key);
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                fetchSpecs();
            }
        }, 0, TimeUnit.SECONDS);
    }

    private void fetchSpecs() {
        // Runs on the scheduler thread. Any failure (activity gone, an answer other than 200,
        // malformed JSON or a missing specs array) returns before anything is posted, so specs
        // stays null and the banner stays empty.
        Activity activity = activityReference.get();
        if (activity == null) {
            return;
        }
        String content = fetch(activity, AdUtils.buildWhirlUrl(activity, key));
        if (content == null) {
            return;
        }
        final List<AdSpec> list = new ArrayList<AdSpec>();
        try {
            JSONObject json = new JSONObject(content);
            JSONObject colors = json.optJSONObject("extra");
            if (colors != null) {
                Extra e = new Extra();
                // optInt keeps the default for a missing or non-number key; for example, an extra
                // of {"textRed":200} gives a background of 255,255,255 and text of 200,0,0.
                e.bgRed = colors.optInt("bgRed", e.bgRed);
                e.bgGreen = colors.optInt("bgGreen", e.bgGreen);
                e.bgBlue = colors.optInt("bgBlue", e.bgBlue);
                e.textRed = colors.optInt("textRed", e.textRed);
                e.textGreen = colors.optInt("textGreen", e.textGreen);
                e.textBlue = colors.optInt("textBlue", e.textBlue);
                extra = e;
            }
            // getJSONArray throws when specs is missing, and getJSONObject throws on an item that
            // is not an object; either way the catch drops the whole list.
            JSONArray array = json.getJSONArray("specs");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                AdSpec spec = new AdSpec();
                spec.id = item.optString("id");
                spec.type = item.optInt("type");
                spec.key = item.optString("key");
                spec.key2 = item.optString("key2");
                spec.trackingKey = item.optString("trackingKey");
                spec.rotationDisabled = item.optBoolean("rotationDisabled");
                // Only specs that AdUtils reports as banner-capable are kept, so index counts kept
                // specs only.
                if (AdUtils.isBannerSupported(spec.type)) {
                    list.add(spec);
                }
            }
        } catch (Exception e) {
            return;
        }
        // The list is handed over on the main thread, where the later next calls also run.
        handler.post(new Runnable() {
            @Override
            public void run() {
                specs = list;
                next();
            }
        });
    }

    /**
     * On the main thread: replaces the current adapter by the one of the next spec.
     */
    private void next() {
        // Returns once destroyed or while the list is unknown, so a rollover posted before destroy
        // does nothing.
        if (destroyed || specs == null) {
            return;
        }
        // The old adapter is destroyed and removed before the next one starts, so the walk has at
        // most one running adapter.
        if (current != null) {
            current.destroy();
            adapters.remove(current);
            current = null;
        }
        // Types other than 16 and 101 are skipped without an adapter. For example, with kept types
        // 16, 7, 101 the first call starts index 0, the next rollover skips index 1 and starts
        // index 2, and a third leaves index at 3 with current null.
        while (++index < specs.size()) {
            AdSpec spec = specs.get(index);
            if (spec.type == 16) {
                current = new GdtAdapter(this, spec);
            } else if (spec.type == 101) {
                current = new CustomAdapter(this, spec);
            } else {
                continue;
            }
            adapters.add(current);
            // Started only after it is set as current and added to adapters, so a callback made
            // during start passes acceptAd.
            current.start();
            return;
        }
    }

    /**
     * Answers a GET with the body of a 200 answer, or null. Blocks.
     */
    static String fetch(Activity activity, String url) {
        // Used by the spec fetch, impression reports and CustomAdManager; it blocks the calling
        // thread, and any exception becomes null.
        HttpClient client = null;
        try {
            client = AdUtils.createHttpClient(new WeakReference<Activity>(activity));
            HttpResponse response = client.execute(new HttpGet(url));
            if (response.getStatusLine().getStatusCode() != 200) {
                return null;
            }
            // The body is read before finally shuts the client down, because the entity streams
            // from the client's connection.
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (client != null) {
                // Shutting down the connection manager releases the client's connections on every
                // path, including the early null return for a non-200 status.
                client.getConnectionManager().shutdown();
            }
        }
    }

    public void setAdVisibility(int visibility) {
        setVisibility(visibility);
    }

    /**
     * Destroys the layout: its adapters and its scheduler.
     */
    public void destroy() {
        // The flag is set first, so hooks called while the adapters are being torn down already
        // see the layout as gone.
        destroyed = true;
        for (AdNetworkAdapter adapter : adapters) {
            adapter.destroy();
        }
        adapters.clear();
        current = null;
        // shutdownNow drops queued rotations, reports and a pending fetch and interrupts a running
        // one; removing the handler's callbacks clears posted next calls, and a post that arrives
        // later still stops at the destroyed check in next.
        scheduler.shutdownNow();
        handler.removeCallbacksAndMessages(null);
    }

    public boolean acceptAd(AdNetworkAdapter adapter, boolean first) {
        // An ad counts only when it comes from the current adapter of a live layout.
        return !destroyed && adapter == current;
    }

    public void reportImpression(String trackingKey) {
        final Activity activity = activityReference.get();
        if (activity == null || destroyed) {
            return;
        }
        // The cast requires the app's Application to be the common Application class, whose
        // buildQueryParams supplies the shared query string.
        Application application = (Application) activity.getApplication();
        // For example, key K and trackingKey T give baseUrl + "/impression?appid=K&nid=T&"
        // followed by the application's parameters.
        final String url = AdUtils.baseUrl + "/impression?appid=" + key + "&nid=" + trackingKey + "&"
                + application.buildQueryParams();
        // The GET runs on the scheduler thread, and its result is ignored.
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                fetch(activity, url);
            }
        }, 0, TimeUnit.SECONDS);
    }

    /**
     * Each call queues its own rollover, so two calls within the delay advance the walk two steps.
     */
    public void scheduleRotation() {
        if (destroyed) {
            return;
        }
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                rollover();
            }
        }, ROTATION_DELAY_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * Moves on to the next ad network, on the main thread.
     */
    public void rollover() {
        // Always posts, even when called on the main thread, so next runs only after the caller
        // has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                next();
            }
        });
    }

    /**
     * Same as rollover, for callers on other threads.
     */
    public void rolloverThreaded() {
        rollover();
    }

    /**
     * On the main thread: shows the view as the banner.
     */
    public void showAdView(View view) {
        // Clearing first keeps the latest ad as the layout's only child; it spans the full width
        // and takes its own height.
        removeAllViews();
        addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
