/*
 * Shows LooksFragment for either a blog or a search term carried in the launching Intent. A Blog
 * parcelable takes priority: its name becomes the title and it is passed on as a fragment
 * argument. Otherwise a string extra under the key held in searchstring becomes the uppercase
 * title and the argument. With neither extra, the fragment gets no arguments and the title stays
 * "looks". The fragment-interaction callbacks do nothing here.
 */
package br.com.tortarex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import br.com.tortarex.app.R;
import br.com.tortarex.app.listener.IFragmentInteractionListener;
import br.com.tortarex.app.model.Blog;
import br.com.tortarex.app.ui.fragment.LooksFragment;

public class LooksActivity extends AppCompatActivity implements IFragmentInteractionListener {

    Toolbar toolbar;
    /**
     * Static, so every instance shares it. Its value is the key used both to read the search extra
     * and to store it in the fragment arguments.
     */
    public static String searchstring;
    public static String blogslug;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_looks_blog);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.label_looks);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Fragment mContent;
        mContent = new LooksFragment();

        Intent intent = getIntent();
        Bundle args = new Bundle();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // The extra is read twice, once to test it and once to use it.
        if (intent.getParcelableExtra("br.com.tortarex.app.parameters.BLOG") != null){
            Blog blog = intent.getParcelableExtra("br.com.tortarex.app.parameters.BLOG");
            args.putParcelable("br.com.tortarex.app.parameters.BLOG", blog);
            getSupportActionBar().setTitle(blog.getName());
            mContent.setArguments(args);
        } else if (intent.getStringExtra(searchstring) != null){
            String searchString = intent.getStringExtra(searchstring);
            args.putString(searchstring, searchString);
            getSupportActionBar().setTitle(searchString.toUpperCase());
            mContent.setArguments(args);
        }
        // Uses replace rather than add, so after a recreation the fragment restored in the frame
        // is swapped for a new one built from the current Intent.
        transaction.replace(R.id.frame, mContent);
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including Up, just closes the screen.
        finish();
        return true;
    }

    /**
     * This callback and the two after it are deliberately left empty.
     */
    @Override
    public void setupMain(String title, boolean visibilitySearchbox) {
    }

    @Override
    public void changeScreen(Fragment fragment, String name) {
    }

    @Override
    public void setMenuPosition(int position) {
    }
}
