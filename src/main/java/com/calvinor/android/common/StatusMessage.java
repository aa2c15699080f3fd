/*
 * Serializable so it can travel as the status extra of a broadcast; all four fields are public and
 * are set directly by the caller.
 */
package com.calvinor.android.common;

import java.io.Serializable;

/**
 * The app metadata from the server: status text, update text and page, latest version code.
 */
public class StatusMessage implements Serializable {

    public String message;
    public String updateMessage;
    public String pageURL;
    public int versionCode;
}
