package com.calvinor.android.afund.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.calvinor.android.afund.model.NewsItem;

import java.io.Serializable;

/**
 * Opens the browser for a tapped news row.
 */
final class NewsActivity$2 implements ExpandableListView.OnChildClickListener {
    final NewsActivity activity;

    NewsActivity$2(final NewsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onChildClick(final ExpandableListView parent, final View v, final int groupPosition, final int childPosition, final long id) {
        Object obj = activity.adapter.getChild(groupPosition, childPosition);
        NewsItem item = (NewsItem) obj;
        // Placeholder rows have no url, so tapping them starts nothing.
        if (item != null && item.getUrl() != null) {
            Bundle bundle = new Bundle();
            // Passes the whole section together with the position. The cast requires the section's
            // list to be Serializable.
            bundle.putSerializable("news", (Serializable) activity.sections[groupPosition].items);
            bundle.putInt("position", childPosition);
            Intent intent = new Intent(activity, NewsBrowserActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
        // The click is consumed even when nothing was started.
        return true;
    }
}
