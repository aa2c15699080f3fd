/*
 * Loads one category of fund news in the background and reports the outcome to the handler as
 * message codes. The constructor fixes the request URL from the server base URL and the news type.
 * loadNews reads the file cache first, accepting entries up to cacheMaxAge old, and goes to the
 * network only on a miss. A fully parsed News object is sent as message 11000. Unparsable cached
 * text is deleted, and a failed load schedules a fresh task while the activity is resumed.
 */
package com.calvinor.android.afund.service;

import android.os.AsyncTask;
import android.os.Handler;

import com.calvinor.android.afund.Application;
import com.calvinor.android.afund.model.News;
import com.calvinor.android.afund.model.NewsItem;
import com.calvinor.android.common.Activity;
import com.calvinor.android.common.cache.FileCache;
import com.calvinor.android.common.http.HttpRequester;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FundNewsTask
        extends AsyncTask<Object,Void,Object> {

    Activity activity;

    Handler handler;

    int newsType;

    String url;
    
    /**
     * Delay in milliseconds, eight seconds, before a failed load posts a replacement task. Each
     * failing replacement posts another, so retries repeat at this pace until one succeeds.
     */
    int retryDelay = 8 * 1000;
    
    /**
     * Cache entries older than this many milliseconds count as missing, so an entry cached 40
     * minutes ago triggers a network request.
     */
    long cacheMaxAge = 30 * 60 * 1000; // 30 min

    public FundNewsTask(Activity activity, Handler handler, int newsType)
    {
        this.newsType = newsType;
        this.activity = activity;
        this.handler = handler;

        String baseUrl = ((Application)activity.getApplication()).serverConfig.getBaseUrl();
        // The same string serves as the request URL and the file cache key, so changing its query
        // also changes which cache entry is read and written.
        this.url = baseUrl + "/fund_news?v=2&c=3&q=" + newsType;
    }

    @Override
    protected final Object doInBackground(final Object[] notUsed) {
        // The returned value is ignored by onPostExecute; results reach the UI only through the
        // handler messages sent from loadNews.
        return loadNews();
    }

    /**
     * Sent whether or not loading succeeded, but not for a cancelled task, since AsyncTask then
     * calls onCancelled instead.
     */
    @Override
    protected final void onPostExecute(final Object result) {
        // Loading finished
        handler.sendEmptyMessage(11002);
    }

    @Override
    protected final void onPreExecute()
    {
        // Loading started
        handler.sendEmptyMessage(1999);
    }
    
    /**
     * Load the news content using the default configuration.
     */
    private String loadNews(){
        boolean ok = false;
        Application application = (Application)activity.getApplication();
        String url = this.url;
        
        FileCache cache = application.getFileCache();
        String content = cache.readText(url, cacheMaxAge);
        // Remembered so cached text is never written back to the cache, and so a failed parse can
        // remove the bad entry.
        final boolean cached = content != null;
        
        if(!cached){
            // Issue a fresh request
            if(application.isNetworkAvailable()){
                HttpRequester requester = HttpRequester.from(application);
                // Content stays null when the device is offline or the request fails, which skips
                // parsing and leads straight to the retry step.
                content = requester.request(url, "UTF-8", this);
            }
        }
        
        if(content != null){
            try {
                // Parse the content
                
                JSONArray arr = new JSONArray(content);
                
                final News news = new News();
                news.setType(newsType);
                
                for(int i=0;i<arr.length();i++){
                    // getString throws if any of the four keys is missing, which abandons the
                    // whole array: no partial News is sent and nothing is cached.
                    JSONObject item = arr.getJSONObject(i);
                    String title = item.getString("title");
                    String desc = item.getString("description");
                    String itemUrl = item.getString("url");
                    String date = item.getString("date");
                    
                    news.add(new NewsItem(title, desc, itemUrl, date));
                }
                // Only freshly fetched text that parsed completely is written, so the cache never
                // holds a response that failed here.
                if(!cached && content != null){
                    cache.write(url, content.getBytes("UTF-8"));
                }
                
                ok = true;
                
                // News loaded
                handler.sendMessage(handler.obtainMessage(11000, news));
            } catch (final Exception e) {
            }
            
            // Cached content that can't be parsed is removed
            if(!ok && cached){
                // Deleting the file makes the retry below go to the network instead of rereading
                // the same bad entry.
                if(cache.enabled && url != null){
                    File file = cache.getFile(url);
                    if(file != null){
                        try {
                            file.delete();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        
        // The resumed flag is checked now and again when the delay ends, so pausing or stopping
        // the activity breaks the retry chain.
        if(!ok && activity.resumed){
            handler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    if(activity.resumed){
                        FundNewsTask task = new FundNewsTask(activity, handler, newsType);
                        // Going through executeTask keeps the retry tracked and cancellable in
                        // onStop like any other task; the 0 argument is ignored by doInBackground.
                        activity.executeTask(task, 0);
                    }
                    
                }
            }, retryDelay);
        }
        return "";
    }
}
