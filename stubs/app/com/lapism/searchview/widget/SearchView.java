// Stand-in for the lapism SearchView library (com.lapism.searchview): a text field over the adapter's suggestion rows, hidden until opened.
package com.lapism.searchview.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lapism.searchview.Search;

public final class SearchView extends LinearLayout {
    private final EditText editText;
    private final LinearLayout suggestions;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            showSuggestions();
        }
    };
    private int version;
    private SearchAdapter adapter;
    private Search.OnQueryTextListener onQueryTextListener;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        if (getBackground() == null) {
            TypedValue background = new TypedValue();
            if (context.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true)) {
                setBackgroundColor(background.data);
            }
        }
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (adapter != null) {
                    adapter.filter(s);
                }
                if (onQueryTextListener != null) {
                    onQueryTextListener.onQueryTextChange(s);
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                CharSequence query = editText.getText().toString();
                if (onQueryTextListener == null || TextUtils.getTrimmedLength(query) == 0) {
                    return false;
                }
                return onQueryTextListener.onQueryTextSubmit(query);
            }
        });
        suggestions = new LinearLayout(context);
        suggestions.setOrientation(VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(suggestions);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    public int getVersion() {
        return version;
    }

    /**
     * Only stores the value; in the library the version also sets how the view looks and behaves.
     */
    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Empty here, while the library animates its hamburger icon into an arrow.
     */
    public void setLogoHamburgerToLogoArrowWithAnimation(boolean animate) {
        // no logo here to animate
    }

    public CharSequence getHint() {
        return editText.getHint();
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    public void setOnQueryTextListener(Search.OnQueryTextListener listener) {
        onQueryTextListener = listener;
    }

    public SearchAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(SearchAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        adapter.filter(editText.getText());
    }

    /**
     * The menu item is ignored and the view appears at once; the library can reveal it with an
     * animation from that item.
     */
    public void open(MenuItem menuItem) {
        setVisibility(VISIBLE);
        editText.requestFocus();
    }

    public void close() {
        setVisibility(GONE);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Builds a view for every result at once on each change, where the library's RecyclerView
     * builds only the rows on screen.
     */
    private void showSuggestions() {
        suggestions.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            suggestions.addView(adapter.getView(i, null, suggestions));
        }
    }
}
