/*
 * Hides the search bar of a given activity by finding its layout view and setting it to GONE.
 */
package br.com.tortarex.app.business;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import br.com.tortarex.app.R;

public class BuscaBusiness {
    private Activity activity;
    private Context context;
    private View searchBar;

    public BuscaBusiness(Activity activity) {
        this.activity = activity;
    }

    /**
     * Looks the view up again on each call, so the activity's content view must already contain
     * it.
     */
    public void hideSearch() {
        this.searchBar = this.activity.findViewById(R.id.layout_search_view);
        // The bar is hidden and takes no layout space.
        this.searchBar.setVisibility(View.GONE);
    }
}
