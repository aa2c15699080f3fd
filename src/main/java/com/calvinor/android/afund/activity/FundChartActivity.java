/*
 * Shows a fund's net-value chart image, built from the fund code, in the inherited webView and
 * titles the screen with the fund name. A hint toast on resume is throttled across all instances
 * through the static lastToastTime.
 */
package com.calvinor.android.afund.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.calvinor.android.afund.model.Fund;
import com.calvinor.android.common.WebViewActivity;

public class FundChartActivity extends WebViewActivity {

  static long lastToastTime = 0L;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The launching intent must carry extras holding a Serializable Fund under "fund".
    Fund fund = (Fund) getIntent().getExtras().getSerializable("fund");
    webView.loadData(
        "<html><head><style>img{display: inline;height: auto;max-width: 100%;}</style></head><body><center><img src=\""
            + "http://image.sinajs.cn/newchart/v5/fund/nav/b/" + fund.getCode() + ".gif" + "\" /></center></body></html>",
            "text/html", null);
    setTitle(fund.getName());
  }

  @Override
  public void onResume() {
    super.onResume();
    long now = System.currentTimeMillis();
    // lastToastTime starts at 0, so the first resume always shows the hint; the test is strict, so
    // a resume exactly 300000 ms later does not.
    if (now - lastToastTime > 5 * 60 * 1000) { // show the hint at most once every 5 minutes
      Toast.makeText(this, "如果图表不出现，可能暂不提供。最好横屏放大观看。", Toast.LENGTH_SHORT).show(); 
      lastToastTime = now;
    }
  }
  
}
