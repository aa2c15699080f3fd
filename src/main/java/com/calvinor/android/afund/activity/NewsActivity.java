/*
 * Shows fund news as an expandable list of four sections that load lazily. Each section starts
 * with one empty NewsItem. Drawing that placeholder starts one FundNewsTask for the section and
 * shows a loading row. The handler accepts message code 11000 carrying a News, whose type selects
 * the section whose items it replaces before the list is refreshed. Tapping a loaded item passes
 * the whole section list and the tapped position to NewsBrowserActivity.
 */
package com.calvinor.android.afund.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.calvinor.android.afund.R;
import com.calvinor.android.afund.model.News;
import com.calvinor.android.afund.model.NewsItem;
import com.calvinor.android.afund.service.FundNewsTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends BaseActivity {
    /**
     * One section per group title; the index is both the group position and the News type, so a
     * type must be 0 to 3.
     */
    NewsSection[]                        sections     = { new NewsSection(), new NewsSection(), new NewsSection(), new NewsSection() };

    ExpandableListView                   listView;
    LayoutInflater                       inflater;
    ExpandableListAdapter                adapter;

    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, so the
     * section swap and refresh run on the UI thread.
     */
    private final Handler                handler      = new Handler() {
                                                          @Override
                                                          public void handleMessage(Message msg) {
                                                              switch (msg.what) {
                                                                  case 11000:
                                                                      News news = (News) msg.obj;
                                                                      int type = news.getType();
                                                                      // The placeholder list is replaced wholesale;
                                                                      // messages with other codes are ignored.
                                                                      sections[type].items = news;
                                                                      if (adapter != null) {
                                                                          ((BaseExpandableListAdapter) adapter).notifyDataSetChanged();
                                                                      }
                                                                      break;
                                                              }
                                                          }
                                                      };

    static final class NewsSection {
        List<NewsItem> items = new ArrayList<NewsItem>();

        public NewsSection() {
            // This single empty item is the placeholder whose drawing triggers loading.
            items.add(new NewsItem());
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setContentView(R.layout.news_list);

        listView = (ExpandableListView) findViewById(R.id.list);

        adapter = new NewsListAdapter();
        listView.setAdapter(adapter);

        listView.setOnChildClickListener(new NewsClickListener(this));

    }

    public final class NewsListAdapter extends BaseExpandableListAdapter {
        /**
         * The initialisers call getString, so the adapter must be created after the activity has
         * its resources, as in onCreate.
         */
        private final String[]        groupTitles = new String[] { getString(R.string.news_c_1), getString(R.string.news_c_2), getString(R.string.news_c_3), getString(R.string.news_c_4) };
        /**
         * One loader per section. A non-null entry stays set, so each section is requested at most
         * once per adapter.
         */
        private final FundNewsTask[] loaders     = new FundNewsTask[4];

        public final Object getChild(int groupPosition, int childPosition) {
            return getNewsItem(groupPosition, childPosition);
        }

        private NewsItem getNewsItem(int groupPosition, int childPosition) {
            final List<NewsItem> items = sections[groupPosition].items;
            // A null item list yields a null child, and getChildrenCount reports 0 for it.
            return items == null ? null : items.get(childPosition);
        }

        public final long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public final int getChildrenCount(int groupPosition) {
            final List<NewsItem> items = sections[groupPosition].items;
            return items == null ? 0 : items.size();
        }

        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final NewsItem item = getNewsItem(groupPosition, childPosition);
            View view = convertView;
            // A placeholder has neither title nor url. Drawing it starts that section's loader
            // once and returns a freshly inflated loading row.
            if (item.getTitle() == null && item.getUrl() == null) {
                if(loaders[groupPosition] == null) {
                    loaders[groupPosition] = new FundNewsTask(NewsActivity.this, handler, groupPosition);
                    executeTask(loaders[groupPosition], 1);
                }
                view = inflater.inflate(R.layout.news_item_load, null, false);
            }
            else {                
                // convertView may be a loading row; only a view containing an index field is
                // reused as a news row.
                boolean isNewsItemView = false;
                if(view != null) {
                    TextView indexView = (TextView) view.findViewById(R.id.index);
                    if(indexView != null) {
                        isNewsItemView = true;
                    }
                }
                if (!isNewsItemView) {
                    view = inflater.inflate(R.layout.news_item, null, false);
                }

                TextView indexView = (TextView) view.findViewById(R.id.index);
                TextView titleView = (TextView) view.findViewById(R.id.title);
                // Example: title T and date D show as "T (D)", and child position 0 is numbered 1.
                titleView.setText(item.getTitle() + " (" + item.getDate() + ")");
                indexView.setText((childPosition + 1) + "");
            }
            return view;
        }

        public final Object getGroup(int groupPosition) {
            return groupTitles[groupPosition];
        }

        public final int getGroupCount() {
            return groupTitles.length;
        }

        public final long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Group rows are inflated fresh each time; convertView is not reused.
            View view = inflater.inflate(R.layout.news_item_group, null, false);
            TextView titleView = (TextView) view.findViewById(R.id.title);
            titleView.setText(getGroup(groupPosition).toString());

            return view;
        }

        public final boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public final boolean hasStableIds() {
            // Ids are the positions themselves, as returned by getGroupId and getChildId.
            return true;
        }
    }

    static final class NewsClickListener implements ExpandableListView.OnChildClickListener {
        final NewsActivity activity;

        NewsClickListener(final NewsActivity activity) {
            this.activity = activity;
        }

        @Override
        public final boolean onChildClick(final ExpandableListView parent, final View v, final int groupPosition, final int childPosition, final long id) {
            NewsItem item = (NewsItem) activity.adapter.getChild(groupPosition, childPosition);
            // Placeholders have no url, so tapping the loading row opens nothing, yet the click is
            // still reported as handled.
            if (item != null && item.getUrl() != null) {
                Bundle bundle = new Bundle();
                // The section's list object is passed as is; the cast requires that list to be
                // Serializable.
                bundle.putSerializable("news", (Serializable) activity.sections[groupPosition].items);
                bundle.putInt("position", childPosition);
                Intent intent = new Intent(activity, NewsBrowserActivity.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
            return true;
        }
    }
}
