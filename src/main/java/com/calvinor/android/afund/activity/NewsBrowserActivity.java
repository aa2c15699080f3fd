/*
 * Shows news items from the launching intent one at a time in a WebView. onCreate reads the "news"
 * list and the starting "position", then wires the views and buttons. The first onResume calls
 * loadNews, and the previous and next buttons call it again after moving position. loadNews puts
 * the current item's title in the header, loads its URL and re-enables the arrows for the new
 * position. The back key steps through web history before leaving, and the menu refreshes the page
 * or shares it.
 */
package com.calvinor.android.afund.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calvinor.android.afund.R;
import com.calvinor.android.afund.model.NewsItem;
import com.calvinor.android.common.utils.WebUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class NewsBrowserActivity extends BaseActivity {
    WebView webView;
    ProgressBar progressBar;
    TextView titleView;
    Button copyButton;
    
    /**
     * URL of the item last opened by loadNews. Refresh reloads this URL, not the page the user may
     * have navigated to since.
     */
    String currentUrl;
    List<NewsItem> newsList;
    int position;
    int newsCount;
    /**
     * Keeps the previous item if the list lookup in loadNews fails, so a bad position leaves the
     * old page shown.
     */
    NewsItem currentNews;
    /**
     * Makes loadNews run only on the first onResume, so coming back from the share chooser does
     * not reload the article.
     */
    boolean loaded = false;
    ImageButton backButton;
    ImageButton previousButton;
    ImageButton nextButton;
    
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // While the WebView has history, the back key goes back a page instead of reaching the
        // base handling. Only when no history is left does it fall through to super.
        boolean back = webView.canGoBack();
        boolean rtn = false;
        if (back && keyCode == KeyEvent.KEYCODE_BACK) {
            // Stops any page still loading so that goBack is not overtaken by it.
            webView.stopLoading();
            webView.goBack();
            rtn = true;
        } else {
            rtn = super.onKeyDown(keyCode, event);
        }
        return rtn;
    }
    
    /**
     * Depends on titleView, webView and both arrow buttons, which onCreate assigns, so it must not
     * run before onCreate ends. An out-of-range position makes get throw, and the catch leaves
     * currentNews unchanged. With an empty list, get(0) throws and nothing loads; both arrows are
     * disabled because 0 > 0 and 0 < -1 are false.
     */
    final void loadNews() {
        try {
            currentNews = newsList.get(position);
        } catch (Exception e) {
        }
        
        if (currentNews != null) {
            titleView.setText(currentNews.getTitle());
            currentUrl = currentNews.getUrl();
            
            webView.stopLoading();
            webView.clearView();
            webView.loadUrl(currentUrl);
        }
        
        // With 5 items, position 4 disables next (4 < 4 is false), and position 0 disables
        // previous.
        previousButton.setEnabled(position > 0);
        nextButton.setEnabled(position < newsCount - 1);
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       
       // Without extras the bundle is null and both lookups throw. The catches then give an empty
       // list and position 0, and a missing "position" key also reads as 0.
       Bundle bundle = getIntent().getExtras();
       
       try {
           newsList = (List<NewsItem>) bundle.getSerializable("news");
       } catch (Exception e) {
           newsList = new ArrayList<NewsItem>();
       }
       
       try {
           position = bundle.getInt("position");
       } catch (Exception e) {
           position = 0;
       }
       
       // Counted once, because the list is not changed after this point.
       newsCount = newsList.size();
      
       setContentView(R.layout.news_browser);
       
       LinearLayout buttons = (LinearLayout) findViewById(R.id.buttons);
       // Only before Honeycomb, and only in landscape, does the button bar get the taller title
       // background.
       if (buttons != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
           Configuration config = getResources().getConfiguration();
           if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
               buttons.setBackgroundResource(R.drawable.title_bar_tall);
           }
       }
       
       copyButton = (Button) findViewById(R.id.button_copy);
       if (copyButton != null) {
           // From Honeycomb on, the copy button is hidden. Below it, a click sends a left-shift
           // key-down to the WebView to start text selection, then shows a hint toast.
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
               copyButton.setVisibility(View.GONE);
           } else {
               copyButton.setOnClickListener(new Button.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       try {
                           KeyEvent shiftPressEvent = new KeyEvent(0,0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
                           shiftPressEvent.dispatch(webView);
                           Toast.makeText(NewsBrowserActivity.this, R.string.copy_text_now, Toast.LENGTH_SHORT).show();
                       } catch (Exception e) {
                       }
                   }
               });
           }
       }
       
       previousButton = (ImageButton) findViewById(R.id.button_previous);
       nextButton = (ImageButton) findViewById(R.id.button_next);
       
       backButton = (ImageButton) findViewById(R.id.button_back);
       backButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               app.getTracker().trackEvent(NewsBrowserActivity.this, "action_news_go_back");
               
               NewsBrowserActivity.this.finish();
           }
       });
       
       previousButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               app.getTracker().trackEvent(NewsBrowserActivity.this, "action_news_go_prev");
               
               // Clamps at the first item; loadNews still runs and refreshes the title, page and
               // arrow states.
               if (position > 0) {
                   position--;
               }
               loadNews();
           }
       });
       
       nextButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               app.getTracker().trackEvent(NewsBrowserActivity.this, "action_news_go_next");
               
               if (position < newsCount - 1) {
                   position++;
               }
               loadNews();
           }
       });

       titleView = (TextView) findViewById(R.id.headerTitle);
       
       // Uses the loading bar as a 0–100 progress bar fed by onProgressChanged.
       webView = (WebView) findViewById(R.id.webview);
       progressBar = (ProgressBar) findViewById(R.id.loading);
       
       webView.setWebChromeClient(new WebChromeClient() {
           @Override
           public void onProgressChanged(WebView view, int progress) {
               progressBar.setProgress(progress);
           }
       });
       
       webView.setWebViewClient(new WebViewClient() {
           @Override
           public boolean shouldOverrideUrlLoading(WebView view, String url) {
               // WebUtils decides what to do with a clicked link. A true result keeps the WebView
               // from loading the link itself.
               return WebUtils.overrideUrlLoading(NewsBrowserActivity.this, url);
           }
       });
       
       webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
       
       WebSettings webSettings = webView.getSettings();
       
       // JavaScript runs, but pages cannot open popups or extra windows, and neither form data nor
       // passwords are stored.
       webSettings.setJavaScriptEnabled(true);
       webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
       webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
       webSettings.setSupportMultipleWindows(false);

       webSettings.setSaveFormData(false);
       webSettings.setSavePassword(false);
    }
    
    @Override
    public void onResume() {
       super.onResume();
       
       if (!loaded) {
           loadNews();
           loaded = true;
       }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.news_browser, menu);
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_share:
			{
				// Takes the URL and title of the page now shown, so a link followed inside the
				// article is what gets shared.
				String url = webView.getUrl();
				String title = webView.getTitle();
				if (url != null) {
					if (title == null) {
						title = "";
					}
					
					String pattern = "news_formatter?url=";
					if (url.indexOf(pattern) > 0) {
						List<NameValuePair> pairs = URLEncodedUtils.parse(URI.create(url), "utf-8");
						if (pairs != null) {
							for (NameValuePair pair: pairs) {
								url = pair.getName().equals("url") ? pair.getValue() : url;
							}
						}
					}
					
					// A "url" parameter with no value sets url to null, and then nothing is
					// shared.
					if (url != null) {
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share));
						// The share_news_text format takes the title first, then the URL.
						String text = String.format(getString(R.string.share_news_text), title, url);
						shareIntent.putExtra(Intent.EXTRA_TEXT, text);
						startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
						
			            app.getTracker().trackEvent(NewsBrowserActivity.this, "action_share_news");
					}
				}
			}
			break;
		case R.id.menu_refresh:
			// Stops the current load and reloads the item's own URL.
			webView.stopLoading();
			webView.clearView();
			webView.loadUrl(currentUrl);
			break;
		default:
			break;
		}
		
		// Returns the base result for every item, including the two handled here.
		return super.onOptionsItemSelected(item);
	}

}
