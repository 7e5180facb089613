// Stand-in for the lapism SearchView library (com.lapism.searchview): its listener types.
package com.lapism.searchview;

public final class Search {
    private Search() {
    }

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(CharSequence query);

        void onQueryTextChange(CharSequence newText);
    }
}
