/*
 * Dispatches an incoming call by type: "0" opens an activity named in the action, "1" opens the
 * action as a URL in WebViewActivity, and any other type does nothing.
 */
package com.calvinor.android.afund.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.calvinor.android.common.WebViewActivity;

public class IntentCallActivity extends com.calvinor.android.common.IntentCallActivity {

    @Override
    protected final void handleCall(final String type, final String action, Bundle extras)
    {
        // type must not be null, since equals is called on it.
        if (type.equals("0"))
        {
            if (TextUtils.isEmpty(action)) {
                startActivity(new Intent(this, Navigator.class));
            } else {
                // Action has the form class name, optional '/', then data. For example,
                // 'pkg.SomeActivity/42' starts pkg.SomeActivity with the extra __data set to "42",
                // and any segments after the second are ignored.
                String[] result = action.split("/");
                Class<?> activityClass = null;

                try {
                    // An unknown class name is swallowed, which leaves activityClass null, so
                    // nothing starts.
                    activityClass = Class.forName(result[0]);
                } catch (Exception e) { }

                if (activityClass != null) {
                    Intent intent = new Intent(this, activityClass);

                    // The caller's extras are forwarded, and a new Bundle is made only when none
                    // were supplied.
                    if (extras == null) extras = new Bundle();

                    if (result.length > 1) {
                        extras.putString("__data", result[1]);
                    }
                    intent.putExtras(extras);
                    startActivity(intent);
                }
            }
        } else if (type.equals("1")) {
            Intent intent = new Intent(this, WebViewActivity.class);
            Bundle bundle = new Bundle();

            bundle.putString("url", action);
            intent.putExtras(bundle);

            startActivity(intent);
        }
    }
}
