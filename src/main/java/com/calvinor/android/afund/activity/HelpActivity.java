/*
 * Shows bundled help in a WebView, titled with the app's version names, and offers a menu action
 * that opens a prefilled feedback email.
 */
package com.calvinor.android.afund.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.calvinor.android.afund.R;
import com.calvinor.android.common.utils.AppInfo;
import com.calvinor.android.common.utils.EmailSender;

public class HelpActivity extends BaseActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.help, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the email item to mark it handled; any other item takes the superclass
        // result.
        boolean result = true;

        switch (item.getItemId()) {
        case R.id.menu_email: {

            // send email
            String version = String.format("%s (%s, %s)",
                    app.getVersionName(), AppInfo.versionName(app), app.getPackageName());

            String subject = app.getVersionName();
            // Four blank lines leave room for the user's message above a separator, the app's
            // status string and a feedback notice.
            String body = "\n" + "\n" + "\n" + "\n" + "-----------"
                    + "\n" + app.buildStatusString() + "\n" + app.getString(com.calvinor.android.common.R.string.kit_feedback_notice);

            EmailSender.send(this, subject, version, "feedback@mail.example", body);

            break;
        }
        default:
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTitle(app.getVersionName() + " " + AppInfo.versionName(app));
        setContentView(R.layout.help);
        
        WebView webView = (WebView)findViewById(R.id.webview);

        webView.setBackgroundColor(Color.TRANSPARENT);
        // JavaScript is enabled for the bundled help page loaded below. The transparent background
        // lets the layout behind show through.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.loadUrl("file:///android_asset/help.html");
    }
}
