// Stand-in for the lapism SearchView library (com.lapism.searchview): the suggestions, filtered by the typed text, one clickable row each.
package com.lapism.searchview.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A ListView-style BaseAdapter here, while the library's SearchAdapter is a RecyclerView adapter;
 * getView ignores convertView and builds a new row on each call.
 */
public final class SearchAdapter extends BaseAdapter {
    public interface OnSearchItemClickListener {
        void onSearchItemClick(View view, CharSequence title, CharSequence subtitle);
    }

    private final Context context;
    private final List<SearchItem> results = new ArrayList<>();
    private List<SearchItem> suggestionsList = Collections.emptyList();
    private String query = "";
    private OnSearchItemClickListener listener;

    public SearchAdapter(Context context) {
        this.context = context;
    }

    public List<SearchItem> getSuggestionsList() {
        return suggestionsList;
    }

    public void setSuggestionsList(List<SearchItem> suggestionsList) {
        this.suggestionsList = suggestionsList != null ? suggestionsList : Collections.<SearchItem>emptyList();
        notifyDataSetChanged();
    }

    public void setOnSearchItemClickListener(OnSearchItemClickListener listener) {
        this.listener = listener;
    }

    void filter(CharSequence text) {
        query = text.toString().toLowerCase(Locale.ROOT);
        notifyDataSetChanged();
    }

    private boolean matches(CharSequence text) {
        return text != null && text.toString().toLowerCase(Locale.ROOT).contains(query);
    }

    /**
     * Filtering runs synchronously on every data change, where the library filters through an
     * Android Filter that publishes its results later.
     */
    @Override
    public void notifyDataSetChanged() {
        results.clear();
        for (SearchItem item : suggestionsList) {
            if (matches(item.getTitle()) || matches(item.getSubtitle())) {
                results.add(item);
            }
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public SearchItem getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SearchItem item = results.get(position);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(12 * density);
        row.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(context);
        title.setTextSize(16);
        title.setText(item.getTitle());
        TextView subtitle = new TextView(context);
        subtitle.setTextSize(14);
        subtitle.setText(item.getSubtitle());
        row.addView(title);
        row.addView(subtitle);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSearchItemClick(view, item.getTitle(), item.getSubtitle());
                }
            }
        });
        return row;
    }
}
