/*
 * The launcher side of LauncherSupport: isEnabled gates the rate prompt and onStatusMessage
 * receives broadcast status.
 */
package com.calvinor.android.common;

/**
 * Implemented by a launcher activity that works with LauncherSupport.
 */
public interface LauncherCallback {

    boolean isEnabled();

    void onStatusMessage(StatusMessage msg);

    String getChangeLog();
}
