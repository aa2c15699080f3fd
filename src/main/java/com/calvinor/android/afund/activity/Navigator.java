/*
 * Builds the launcher screen: a grid of six coloured tiles that open the fund lists, news, global
 * markets, a companion package or a web page. The last tile can show a system or update message
 * instead of its label. onCreate sets up a LauncherSupport helper, shows the changelog once after
 * an upgrade, registers a broadcast receiver and asks the application for a system message.
 * onStatusMessage, the LauncherCallback entry point, writes systemMessage, pageUrl and hasUpdate
 * and refreshes the adapter. The tile's drawing code and the click listener both read those three
 * fields. onDestroy unregisters the receiver that onCreate registered.
 */
package com.calvinor.android.afund.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvinor.android.afund.Application;
import com.calvinor.android.afund.R;
import com.calvinor.android.common.Activity;
import com.calvinor.android.common.LauncherCallback;
import com.calvinor.android.common.LauncherSupport;
import com.calvinor.android.common.StatusMessage;
import com.calvinor.android.common.SystemMessageService;
import com.calvinor.android.common.WebViewActivity;
import com.calvinor.android.common.utils.AppInfo;
import com.calvinor.android.common.utils.SpanUtils;
import com.calvinor.android.common.utils.UrlChecker;

import java.lang.reflect.Field;
import java.util.List;

public class Navigator extends BaseActivity implements LauncherCallback {
    /**
     * Set only by the update branch of onStatusMessage and never cleared here, so once true it
     * stays true for this activity instance.
     */
    boolean              hasUpdate;
    Application application;
    LauncherSupport launcherSupport;

    @Override
    public final boolean isEnabled() {
        return false;
    }

    /**
     * Produces one of three outcomes. An update notice is chosen when msg.versionCode is above the
     * installed version code. Plain status text is chosen when msg.message is non-empty. Otherwise
     * nothing is shown. The grid is then redrawn so tile 5 reflects the result. Example: with
     * installed 12, msg.versionCode 13 gives an update notice; versionCode 12 with a status text
     * takes the second branch.
     */
    @Override
    public final void onStatusMessage(final StatusMessage msg) {
        String status = msg.message;
        final String messageText = msg.updateMessage;
        final String messageUrl = msg.pageURL;
        int versionCode = msg.versionCode;

        // The default update string is used only when updateMessage is empty as judged by
        // UrlChecker.isEmpty.
        String message = getResources().getString(R.string.default_update_message);
        if (!UrlChecker.isEmpty(messageText)) {
            message = messageText;
        }

        if (versionCode > AppInfo.versionCode(application)) {
            hasUpdate = true;
            // The message is turned into styled text at 15 converted to pixels by SpanUtils; the
            // status branch below uses 14.
            CharSequence cs = SpanUtils.toSpanned(Navigator.this, message, SpanUtils.toPixels(Navigator.this, 15));

            // replace the span's url with a placeholder
            URLSpan urlSpans[] = ((Spanned) cs).getSpans(0, cs.length(), URLSpan.class);
            // Only text with exactly one link is rewritten; with zero or several links the spans
            // are left untouched. The one link's target is replaced, through reflection on
            // URLSpan's private mURL field, with a URI made of this package name plus a fixed
            // path, so the span no longer carries the original address.
            if (urlSpans != null && urlSpans.length == 1) {
                URLSpan urlSpan = urlSpans[0];

                String url = urlSpan.getURL();
                if (!TextUtils.isEmpty(url)) {
                    try {
                        // If the field lookup or the set throws, the exception is ignored and the
                        // span keeps its original URL.
                        Field f = URLSpan.class.getDeclaredField("mURL");
                        f.setAccessible(true);

                        String replaceUrl = Navigator.this.getPackageName() + "://-1/empty";
                        f.set(urlSpan, replaceUrl);
                    } catch (Exception e) {}
                }
            }
            // In the update branch the page to open comes from msg.pageURL, not from the link
            // inside the text.
            pageUrl = messageUrl;
            systemMessage = (Spanned) cs;
        } else if (!UrlChecker.isEmpty(status)) {
            final CharSequence cs = SpanUtils.toSpanned(this, status, SpanUtils.toPixels(this, 14));
            // Cleared first so it stays null unless the status text holds exactly one non-empty
            // link.
            pageUrl = null;

            // replace the span's url with a placeholder
            URLSpan urlSpans[] = ((Spanned) cs).getSpans(0, cs.length(), URLSpan.class);
            if (urlSpans != null && urlSpans.length == 1) {
                URLSpan urlSpan = urlSpans[0];

                String url = urlSpan.getURL();
                if (!TextUtils.isEmpty(url)) {
                    try {
                        Field f = URLSpan.class.getDeclaredField("mURL");
                        f.setAccessible(true);

                        String replaceUrl = Navigator.this.getPackageName() + "://-1/empty";
                        f.set(urlSpan, replaceUrl);
                    } catch (Exception e) {}

                    // The original link, read before the span was rewritten, becomes the page
                    // offered from the message dialog.
                    pageUrl = url;
                }
            }

            systemMessage = (Spanned) cs;
        } else {
            // No newer version and no status text: tile 5 falls back to its default label and
            // shows its icon again.
            systemMessage = null;
            pageUrl = null;
        }

        // adapter is null until onCreate builds it; a message arriving before that is only stored
        // and appears when the grid is first drawn.
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Page opened from tile 5; null when the message has no usable link. Written only by
     * onStatusMessage.
     */
    String pageUrl;
    /**
     * When non-null, tile 5 shows this text in place of its label, hides its icon and opens a
     * dialog or page on tap.
     */
    Spanned systemMessage;

    /**
     * Resolves a VIEW intent for a URI whose scheme is the package name itself. It counts the
     * package as installed only when exactly one activity matches and the matched component's
     * application has that same package name. Zero or several matches, or a match owned by another
     * package, return false.
     */
    private static boolean isPackageInstalled(final Context context, final String pn) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(pn + "://-1/empty"));
        PackageManager mgr = context.getPackageManager();
        List<ResolveInfo> list = mgr.queryIntentActivities(intent, 0);
        if (list != null && list.size() == 1) {
            ResolveInfo info = list.get(0);
            ActivityInfo ai = info.activityInfo;
            ServiceInfo si = info.serviceInfo;

            if (ai != null) {
                final String s = ai.applicationInfo.packageName;
                return s.equals(pn);
            } else if (si != null) {
                final String s = si.applicationInfo.packageName;
                return s.equals(pn);
            }
        }

        return false;
    }

    /**
     * Checked second by tile 4, only when the package tested by isSmartStockInstalled is absent.
     */
    public static boolean isSmartStockCnInstalled(final Context context) {
        return isPackageInstalled(context, "com.calvinor.android.smartstockcn");
    }

    /**
     * Checked first by tile 4, so if both packages are installed this one is opened.
     */
    public static boolean isSmartStockInstalled(final Context context) {
        return isPackageInstalled(context, "com.calvinor.android.smartstock");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check skips unregistering when no receiver was assigned in onCreate.
        if (launcherSupport.systemMessageReceiver != null) {
            launcherSupport.activity.unregisterReceiver(launcherSupport.systemMessageReceiver);
        }
    }

    GridView gridView;
    /**
     * Raw ArrayAdapter holding no items; getCount is overridden so the grid still draws six tiles.
     */
    ArrayAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters. The helper's strings and changelog are filled before the changelog dialog
        // reads them. The receiver is registered before the system message is requested. The grid
        // and its adapter are built last.
        super.onCreate(savedInstanceState);
        application = (Application) getApplication();

        launcherSupport = new LauncherSupport(this);
        // Loads the common library's rate and changelog strings into the helper's fields.
        launcherSupport.rateMessage = launcherSupport.activity.getString(com.calvinor.android.common.R.string.kit_rate_msg);
        launcherSupport.rateTitle = launcherSupport.activity.getString(com.calvinor.android.common.R.string.kit_rate_title);
        launcherSupport.rateSure = launcherSupport.activity.getString(com.calvinor.android.common.R.string.kit_rate_sure);
        launcherSupport.rateNo = launcherSupport.activity.getString(com.calvinor.android.common.R.string.kit_rate_no);
        launcherSupport.rateLater = launcherSupport.activity.getString(com.calvinor.android.common.R.string.kit_rate_later);
        launcherSupport.changelogTitle = launcherSupport.activity.getString(com.calvinor.android.common.R.string.kit_changelog_title);
        launcherSupport.changelogClose = launcherSupport.activity.getString(com.calvinor.android.common.R.string.kit_changelog_close);
        launcherSupport.changelogSeeMore = launcherSupport.activity.getString(com.calvinor.android.common.R.string.kit_changelog_seemore);
        // When the helper's activity implements LauncherCallback, its getChangeLog text becomes
        // the changelog.
        if (launcherSupport.activity instanceof LauncherCallback) {
            launcherSupport.changelog = ((LauncherCallback) launcherSupport.activity).getChangeLog();
        }

        // show the changelog once after an upgrade, not on first install
        Activity activity = launcherSupport.activity;
        int currentVersion = AppInfo.versionCode(activity);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // A missing key reads as 0, which the check below treats as a first install.
        int viewedVersion = prefs.getInt("KEY_CHANGELOG_VERSION_VIEWED", 0);
        boolean upgraded = false;
        // The stored version is raised whenever it is lower, so the dialog appears at most once
        // per version. Example: stored 7, current 8 stores 8 and sets upgraded; stored 0, current
        // 8 stores 8 but leaves upgraded false.
        if (viewedVersion < currentVersion) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("KEY_CHANGELOG_VERSION_VIEWED", currentVersion);
            // commit writes synchronously, so the new version is saved before the dialog is built.
            editor.commit();
            upgraded = viewedVersion != 0;
        }
        // An empty changelog suppresses the dialog even after an upgrade.
        if (upgraded && !TextUtils.isEmpty(launcherSupport.changelog)) {
            new AlertDialog.Builder(launcherSupport.activity).setMessage(launcherSupport.changelog)
                    .setTitle(launcherSupport.application.getDisplayName() + " " + AppInfo.versionName(launcherSupport.application))
                    .setNegativeButton(launcherSupport.changelogClose, null).show();
        }

        launcherSupport.systemMessageReceiver = launcherSupport.new SystemMessageReceiver();
        IntentFilter filter = new IntentFilter();
        // The filter listens for the application's system message broadcast action; this receiver
        // is the one onDestroy unregisters.
        filter.addAction(SystemMessageService.getBroadcastAction(launcherSupport.application));
        launcherSupport.activity.registerReceiver(launcherSupport.systemMessageReceiver, filter);
        launcherSupport.application.requestSystemMessage();
        // Runs the helper's rate-and-update check on its handler 1.5 seconds after creation.
        launcherSupport.handler.postDelayed(new LauncherSupport.RateAndUpdateCheck(launcherSupport), 1500L);

        setContentView(R.layout.root);
        gridView = (GridView) findViewById(R.id.gridView1);

        final TextView title = (TextView) findViewById(R.id.title);
        // The listener is attached to the title's parent, so the whole title row opens
        // HelpActivity.
        View titleContainer = (View) title.getParent();
        titleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(Navigator.this, HelpActivity.class);
                startActivity(intent);
            }
        });

        adapter = new ArrayAdapter(this, R.layout.root_item) {
            @Override
            public final int getCount() {
                // Fixed at six tiles, positions 0 to 5, independent of the adapter's empty item
                // list.
                return 6;
            }

            @Override
            public final View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled tile when one is given; otherwise inflates root_item without a
                // parent, and layout params are set at the end.
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater) Navigator.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.root_item, null);
                }

                TextView textView = (TextView) v.findViewById(R.id.textView);
                ImageView img = (ImageView) v.findViewById(R.id.img);

                int resId;
                switch (position) {
                    case 0:
                        resId = R.drawable.icon_graph;
                        break;
                    case 1:
                        resId = R.drawable.icon_piggy;
                        break;
                    case 2:
                        resId = R.drawable.icon_newspaper;
                        break;
                    case 3:
                        resId = R.drawable.icon_world;
                        break;
                    case 4:
                        resId = R.drawable.icon_trend;
                        break;
                    case 5:
                        resId = R.drawable.icon_heart;
                        break;
                    default:
                        resId = R.drawable.icon_preferences;
                        break;
                }
                img.setImageResource(resId);
                // Tile 5 hides its icon whenever systemMessage is set; every other tile keeps its
                // icon visible.
                img.setVisibility(systemMessage != null && position == 5 ? View.GONE : View.VISIBLE);

                int color;
                switch (position) {
                    case 0:
                        color = Navigator.this.getResources().getColor(R.color.root_0);
                        break;
                    case 1:
                        color = Navigator.this.getResources().getColor(R.color.root_1);
                        break;
                    case 2:
                        color = Navigator.this.getResources().getColor(R.color.root_2);
                        break;
                    case 3:
                        color = Navigator.this.getResources().getColor(R.color.root_3);
                        break;
                    case 4:
                        color = Navigator.this.getResources().getColor(R.color.root_4);
                        break;
                    // Position 5 takes the green colour through the default branch.
                    default:
                        color = Navigator.this.getResources().getColor(R.color.green);
                        break;
                }

                // The same colour three times makes a solid fill rather than a visible gradient.
                GradientDrawable mGrad = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[] {
                        color, color, color });

                mGrad.setGradientType(GradientDrawable.RECTANGLE);
                // Eight values give an x and y radius for each of the four corners, here 5 pixels
                // each.
                mGrad.setCornerRadii(new float[] { 5, 5, 5, 5, 5, 5, 5, 5 });

                // A fresh drawable is built on every bind, so recycled tiles never keep another
                // position's colour.
                v.setBackgroundDrawable(mGrad);

                CharSequence text;
                switch (position) {
                    case 0:
                        text = Navigator.this.getResources().getString(R.string.nav_1);
                        break;
                    case 1:
                        text = Navigator.this.getResources().getString(R.string.nav_2);
                        break;
                    case 2:
                        text = Navigator.this.getResources().getString(R.string.nav_3);
                        break;
                    case 3:
                        text = Navigator.this.getResources().getString(R.string.nav_4);
                        break;
                    case 4:
                        text = Navigator.this.getResources().getString(R.string.nav_5);
                        break;
                    case 5:
                        // Tile 5 shows the styled update or status text when one is set, otherwise
                        // its default label.
                        text = (systemMessage == null) ? Navigator.this.getResources().getString(R.string.nav_6) : systemMessage;
                        break;
                    default:
                        text = Navigator.this.getResources().getString(R.string.nav_5);
                        break;
                }

                textView.setText(text);
                // Fill-parent params let each tile take its full grid cell.
                v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT));
                return v;
            }
        };

        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                switch (position) {
                    // Each position maps to the same index as the drawing code above, so icon,
                    // colour, label and action stay aligned.
                    case 0: {
                        Intent intent = new Intent(Navigator.this, FundsActivity.class);
                        Navigator.this.startActivity(intent);
                        break;
                    }
                    // Opens the same list screen as tile 0, with the extra showMyHoldOnly set to
                    // true.
                    case 1: {
                        Intent intent = new Intent(Navigator.this, FundsActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putBoolean("showMyHoldOnly", true);
                        intent.putExtras(mBundle);
                        Navigator.this.startActivity(intent);
                        break;
                    }
                    case 2: {
                        Intent intent = new Intent(Navigator.this, NewsActivity.class);
                        Navigator.this.startActivity(intent);
                        break;
                    }
                    case 3: {
                        Intent intent = new Intent(Navigator.this, GlobalMarketActivity.class);
                        Navigator.this.startActivity(intent);
                        break;
                    }
                    case 4: {
                        // Opens the first installed companion package through its own URI scheme,
                        // passing this package name under "from". With neither package installed
                        // it asks the user and, on OK, opens an info page in WebViewActivity.
                        if (isSmartStockInstalled(Navigator.this)) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("com.calvinor.android.smartstock://0"));

                            Bundle mBundle = new Bundle();
                            mBundle.putString("from", Navigator.this.getPackageName());
                            intent.putExtras(mBundle);

                            Navigator.this.startActivity(intent);
                        } else if (isSmartStockCnInstalled(Navigator.this)) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("com.calvinor.android.smartstockcn://0"));

                            Bundle mBundle = new Bundle();
                            mBundle.putString("from", Navigator.this.getPackageName());
                            intent.putExtras(mBundle);

                            Navigator.this.startActivity(intent);
                        } else {
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    // Only the positive button acts; Cancel just closes the
                                    // dialog.
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            Intent intent = new Intent(Navigator.this, WebViewActivity.class);
                                            Bundle mBundle = new Bundle();
                                            // The title is added as a direct extra and the url
                                            // through the bundle; putExtras merges both into the
                                            // same intent extras.
                                            intent.putExtra("title", Navigator.this.getString(R.string.nav_5));
                                            mBundle.putString("url", "http://m.fundapp.example/smartstock_cn.html");
                                            intent.putExtras(mBundle);
                                            Navigator.this.startActivity(intent);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            };

                            // Show the alert
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Navigator.this);
                            builder.setTitle(Navigator.this.getString(R.string.prompt_title));

                            builder.setIcon(R.drawable.icon);

                            builder.setMessage(Navigator.this.getString(R.string.smartstock_not_installed))
                                    .setPositiveButton(Navigator.this.getString(R.string.ok), listener)
                                    .setNegativeButton(Navigator.this.getString(R.string.cancel), listener).show();

                        }

                        break;
                    }
                    case 5: {
                        // With no message, tile 5 opens the default page in WebViewActivity.
                        if (systemMessage == null) {
                            Intent intent = new Intent(Navigator.this, WebViewActivity.class);

                            intent.putExtra("title", Navigator.this.getString(R.string.nav_6));
                            intent.putExtra("url", "http://m.fundapp.example");
                            Navigator.this.startActivity(intent);
                        } else {
                            // An update notice with a page URL opens that URL in any viewer
                            // directly; failure to start the intent is ignored.
                            if (pageUrl != null && hasUpdate) {
                                try {
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl));
                                    Navigator.this.startActivity(i);
                                } catch (Exception e) {

                                }

                            } else {
                                // Otherwise the message is shown in a dialog. An extra button
                                // opens pageUrl when the message had a single link.
                                LayoutInflater vi = (LayoutInflater) Navigator.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                final View tv = vi.inflate(R.layout.system_text, null);
                                final TextView textView = (TextView) tv.findViewById(R.id.textView);
                                textView.setText(systemMessage);

                                android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(Navigator.this).setView(tv).setTitle(Navigator.this.getString(R.string.system_info));
                                if (pageUrl != null) {
                                    alert.setPositiveButton(Navigator.this.getString(R.string.system_info_url), new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(final DialogInterface dialog, final int which) {
                                            try {
                                                // pageUrl is read when the button is tapped, not
                                                // when the dialog is built, so a message arriving in
                                                // between changes the target.
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl));
                                                Navigator.this.startActivity(intent);
                                            } catch (Exception e) {

                                            }
                                        }
                                    });
                                    alert.setNegativeButton(Navigator.this.getString(R.string.cancel), null);
                                } else {
                                    alert.setNegativeButton(Navigator.this.getString(R.string.cancel), null);
                                }
                                alert.create().show();
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public final String getChangeLog() {
        return getString(R.string.change_log);
    }
}
