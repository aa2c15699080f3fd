/*
 * Gives each install one stable id: load reads the id and its creation time from a private
 * preferences file and, when no id is stored yet, makes one, stamps it with the current time and
 * stores both, so later calls return the same pair.
 */
package com.calvinor.android.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random user id made on first use and kept, with its creation time, in private preferences.
 */
public final class UserIdentity {

    public String userId;
    public long userTime;

    public static UserIdentity load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("_user_identity", Context.MODE_PRIVATE);
        UserIdentity identity = new UserIdentity();
        identity.userId = prefs.getString("userId", null);
        identity.userTime = prefs.getLong("userTime", 0L);
        if (identity.userId == null) {
            // A random UUID with its dashes removed, which leaves 32 hex characters.
            identity.userId = UUID.randomUUID().toString().replace("-", "");
            identity.userTime = System.currentTimeMillis();
            prefs.edit().putString("userId", identity.userId).putLong("userTime", identity.userTime).commit();
        }
        return identity;
    }
}
