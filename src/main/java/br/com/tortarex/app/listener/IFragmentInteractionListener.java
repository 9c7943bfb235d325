/*
 * Lets a fragment ask its host to swap fragments by tag, set a menu position, and set the main
 * title and state.
 */
package br.com.tortarex.app.listener;

import android.support.v4.app.Fragment;

public interface IFragmentInteractionListener {
    void changeScreen(Fragment fragment, String tag);

    void setMenuPosition(int position);

    void setupMain(String title, boolean enabled);
}
