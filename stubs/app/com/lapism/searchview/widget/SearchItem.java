// Stand-in for the lapism SearchView library (com.lapism.searchview): one suggestion, a title and a subtitle.
package com.lapism.searchview.widget;

import android.content.Context;

public final class SearchItem {
    private CharSequence title;
    private CharSequence subtitle;

    public SearchItem(Context context) {
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
    }
}
