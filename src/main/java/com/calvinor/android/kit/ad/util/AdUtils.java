/*
 * Shared helpers for the ad kit: request URLs built from a mutable static base URL, type-code
 * checks that combine platform-version gates with fixed lists, dp scaling from a cached screen
 * density, and an HTTP client set up with timeouts and the carrier proxy.
 */
package com.calvinor.android.kit.ad.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.util.DisplayMetrics;

import com.calvinor.android.common.Application;

import java.lang.ref.WeakReference;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public final class AdUtils {

	/**
	 * Shared by both URL builders; replaced only through setBaseUrl().
	 */
	public static String baseUrl = "http://apps.adserver.example";
	
    /**
     * The application context must be the kit's Application class, or the cast throws; its query
     * parameters are appended to every request.
     */
    public static String buildWhirlUrl(Context context, String appid) {
		Application application = (Application)context.getApplicationContext();
		return AdUtils.baseUrl + "/whirl?appid=" + appid + "&whirlver=1005&" + application.buildQueryParams();
	}

	public static String buildCustomUrl(Context context, String appid, String nid, String location) {
		Application application = (Application)context.getApplicationContext();
		// Values are concatenated without encoding, so they must already be URL-safe.
		return AdUtils.baseUrl + "/whirl_custom?batch=true&appid=" + appid + "&nid=" + nid + "&whirlver=1005&" + application.buildQueryParams() + "&location=" + location;
	}

	/**
	 * Null or empty input is ignored and the current base URL kept.
	 */
	public static void setBaseUrl(String url) {
		if (url != null && url.length() != 0) {
			AdUtils.baseUrl = url;
		}
	}

	public static final int[] supportedTypes = { 1, 7, 16, 101 };

	public static final int[] fullScreenTypes = { 201, 203, 204 };

	public static final int[] emptyTypes = {};
	
	/**
	 * Maps a network type code to a display name; codes without a case return "Unknown".
	 */
	public static String getNetworkName(int type) {
		String result = "Unknown";
		switch (type) {
		case 1:
			result = "Admob";
			break;
		case 2:
			result = "Wiyun";
			break;
		case 3:
			result = "Madhouse";
			break;
		case 4:
			result = "Youmi";
			break;
		case 5:
			result = "AdChina";
			break;
		case 6:
			result = "Domob";
			break;
		case 7:
			result = "Baidu";
			break;
		case 8:
			result = "AdWo";
			break;
		case 9:
			result = "UMeng";
			break;
		case 10:
			result = "MobWin";
			break;
		case 11:
			result = "Youmi3";
			break;
		case 12:
			result = "MobiSage";
			break;
		case 13:
			result = "InMobi";
			break;
		case 201:
			result = "Admob_full_screen";
			break;
		case 202:
			result = "InMobi_full_screen";
			break;
		case 203:
			result = "Baidu_full_screen";
			break;
		case 204:
			result = "GDT_full_screen";
			break;
		case 14:
			result = "WQ";
			break;
		case 15:
			result = "millennialmedia";
			break;
		case 302:
			result = "InMobi_native";
			break;
		case 101:
			result = "Custom";
			break;
		case 16:
			result = "GDT";
			break;
		case 102:
			result = "Generic";
			break;
		case 103:
			result = "Event";
		}
		return result;
	}
	
	/**
	 * Version gates run first and can only force false; otherwise the code must appear in
	 * fullScreenTypes. Example: 201 below GINGERBREAD is false, and on GINGERBREAD or later it is
	 * true.
	 */
	public static boolean isFullScreenSupported(int type) {
		if (type == 202
				&& android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ECLAIR_MR1) {
			return false;
		} else if ((type == 201) && (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD)) {
			return false; 
		} else if ((type == 204) && (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO)) {
			return false; 
		}
		for (int tmp : fullScreenTypes) {
			if (tmp == type) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Below ECLAIR_MR1 always false; otherwise true only for codes listed in emptyTypes.
	 */
	public static boolean isTypeAllowed(int type) {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ECLAIR_MR1) {
			return false;
		}
		
		for (int tmp : emptyTypes) {
			if (tmp == type) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * A code passes only if it clears its version gate and also appears in supportedTypes.
	 * Example: 7 below HONEYCOMB is false, while 101 has no gate and is true.
	 */
	public static boolean isBannerSupported(int type) {
		if (type == 16
				&& android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO) {
			return false;
		} else if ((type == 1) && (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD)) {
			return false; 
		} else if ((type == 15) && (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD_MR1)) {
			return false;
		} else if ((type == 12) && (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD)) {
			return false;
		} else if ((type == 13) && (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ECLAIR_MR1)) {
			return false;
		} else if ((type == 7) && (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)) {
			return false;
		} else if ((type == 3) && (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ECLAIR_MR1)) {
			return false; 
		} else if ((type == 14) && (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ECLAIR_MR1)) {
			return false; 
		}
		
		for (int tmp : supportedTypes) {
			if (tmp == type) {
				return true;
			}
		}

		return false;
	}

	/**
	 * -1 marks "not yet measured"; after the first call every caller gets the same cached value.
	 */
	private static double density = -1.0;

	/**
	 * Measures the default display of the activity passed on the first call only and reuses that
	 * result afterwards.
	 */
	public static double getDensity(Activity activity) {
		if (density == -1) {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			density = dm.density;
		}
		return density;
	}
	
	/**
	 * Truncates toward zero, so 50dp at density 1.33 gives 66px; a density of zero or below
	 * returns dp unchanged.
	 */
	public static int scaleDp(int dp, double density) {
		if (density > 0) {
			return (int) (dp * density);
		}
		return dp;
	}
	
	/**
	 * True only for the listed network ids.
	 */
	public static boolean isMobileNetwork(int nid) {
		return (nid == 2 || nid == 4 || nid == 1 || nid == 6 || nid == 9 || nid == 10
				||  nid == 11 || nid == 12 || nid == 14);
	}
	
	/**
	 * Both timeouts are 20 seconds and the content charset is UTF-8. A proxy is set only when the
	 * context is still alive, the active network is not Wi-Fi, and the system reports a proxy host
	 * with a port of zero or more. In every other case the default-proxy parameter is cleared to
	 * null.
	 */
	public static HttpClient createHttpClient(
			WeakReference<? extends Context> context) {
		boolean hasProxy = false;
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpClient client = new DefaultHttpClient(params);
		// A null reference or a collected context skips the proxy lookup entirely.
		Context localContext = context != null ? (Context) context.get() : null;
		if (localContext != null) {
			ConnectivityManager connManager = (ConnectivityManager) localContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNet = connManager.getActiveNetworkInfo();
			// a proxy is only used when not on wifi
			if (!((activeNet != null)
					&& (activeNet.getType() == ConnectivityManager.TYPE_WIFI))) {
				String proxyAddress = Proxy.getHost(localContext);
				int proxyPort = Proxy.getPort(localContext);
				if (proxyAddress != null && proxyPort >= 0) {
					HttpHost proxy = new HttpHost(proxyAddress, proxyPort);
					client.getParams().setParameter("http.route.default-proxy", proxy);
					hasProxy = true;
				}
			}
		}

		if (!hasProxy) {
			client.getParams().setParameter("http.route.default-proxy", null);
		}
		return client;
	}
	
	/**
	 * Returns the component's short class name, which starts with a dot when the class lies inside
	 * the app's package.
	 */
	public static String getActivityName(Activity activity) {
		ComponentName componentName = activity.getComponentName();
        return componentName.getShortClassName();
	}
}
