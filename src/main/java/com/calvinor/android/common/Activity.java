/*
 * Tracks the async tasks an activity starts and exposes its lifecycle state to them. executeTask
 * records each task in runningTasks and runs it on a shared executor where the platform allows.
 * cleanupTask, posted on the activity's handler, prunes finished tasks, and onStop cancels
 * whatever is still running and drops the list. The public resumed flag follows onResume, onPause
 * and onStop, so background work can check whether the screen is in front. onCreate must run
 * before anything else because it creates the handler and fetches the lifecycle listener.
 */
package com.calvinor.android.common;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;

import com.calvinor.android.common.utils.LifecycleListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class Activity extends AppCompatActivity {

    /**
     * Static, so one executor is created lazily and shared by every activity for the life of the
     * process.
     */
    private static TaskExecutor taskExecutor = null;
    private Handler handler = null;
    /**
     * Null until the first executeTask and again after cancelPendingTasks; it has no locking, so
     * its users are expected to run on the main thread.
     */
    private List<AsyncTask> runningTasks = null;

    public boolean resumed;

    protected LifecycleListener lifecycleListener;

    List<WeakContextHandler> observers = null;

    /**
     * Prevents cleanupTask from being posted more than once at a time; reset when the task runs or
     * is cancelled.
     */
    private volatile boolean cleanupScheduled = false;

    private Runnable cleanupTask = new Runnable()
    {
        @Override
        public final void run() {
            if(runningTasks != null){
                Iterator<AsyncTask> iter = runningTasks.iterator();
                while(iter.hasNext()){
                    AsyncTask task = iter.next();
                    // Unfinished tasks stay listed so cancelPendingTasks can still cancel them.
                    if(task != null && task.getStatus() == AsyncTask.Status.FINISHED){
                        iter.remove();
                    }
                }
            }
            cleanupScheduled = false;
        }
    };

    public boolean shouldShowActionBar() {
        return true;
    }
    
    public Menu optionsMenu;

    /**
     * Animations for the loading indicator.
     */
    public Animation loadingAnimation;
    /**
     * View of the loading indicator.
     */
    public View loadingView;

    protected int orientation;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch(item.getItemId()){
        // The Up button closes this activity instead of navigating to a parent.
        case android.R.id.home:
            finish();
            handled = true;
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (!this.shouldShowActionBar()) {
            if (actionBar != null) {
                actionBar.hide();
            }
        } else {
            /* Remove the shadow for the action bar */
            actionBar.setElevation(0.f);
        }
    }

    /**
     * Cancel all pending tasks.
     */
    public final void cancelPendingTasks() {
        // The pending cleanup is dropped because the task list itself is discarded below, so
        // the next executeTask or onPause schedules a new one.
        cleanupScheduled = false;
        handler.removeCallbacks(cleanupTask);
        if (runningTasks != null) {
            for (AsyncTask task : runningTasks) {
                if (task != null
                        && task.getStatus() != AsyncTask.Status.FINISHED) {
                    // cancel(true) may interrupt the worker thread, and a cancelled task gets
                    // onCancelled instead of onPostExecute.
                    task.cancel(true);
                }
            }
            runningTasks = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Cleared before cancelling so delayed callbacks that check resumed, such as news retries,
        // don't start new tasks.
        resumed = false;
        cancelPendingTasks();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Never null, because getLifecycleListener substitutes a listener that does nothing.
        lifecycleListener.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        resumed = false;
        lifecycleListener.onPause(this);
        // Pausing only schedules pruning; tasks keep running until onStop cancels them.
        scheduleTaskCleanup();
    }
    
    public volatile boolean refreshing;
    public volatile boolean animating;

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        if(observers != null){
            for(WeakContextHandler ob : observers){
                if(ob != null){
                    ob.references.clear();
                }
            }
            
            observers.clear();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        Application application;
        application = (Application) getApplication();
        lifecycleListener = application.getLifecycleListener();
        // Reloaded on every activity creation, before subclass onCreate code can build request
        // URLs from it.
        application.serverConfig.reload();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only updated on configuration changes, so it stays 0 until the first one arrives.
        orientation = newConfig.orientation;
    }

    private void scheduleTaskCleanup(){
        if(!cleanupScheduled){
            cleanupScheduled = true;
            // Removing first ensures at most one copy of the cleanup is queued.
            handler.removeCallbacks(cleanupTask);
            // Remove finished tasks after a short delay
            handler.postDelayed(cleanupTask, 8000);
        }
    }
    /**
     * Execute an async task.
     */
    public final void executeTask(AsyncTask task, Object... args){
        if(runningTasks == null){
            runningTasks = new ArrayList<AsyncTask>();
        }
        scheduleTaskCleanup();
        // Added before starting so the task is listed, and cancellable, even if it finishes at
        // once.
        runningTasks.add(task);

        boolean executed = false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            if(taskExecutor == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                taskExecutor = new ThreadPoolTaskExecutor();
            }
            if(taskExecutor != null){
                // On Honeycomb and later the shared executor runs the task; older versions fall
                // back to AsyncTask.execute.
                taskExecutor.execute(task, args);
                executed = true;
            }
        }
        if(!executed){
            task.execute(args);
        }
    }

}
