/*
 * Shows every saved Look in a grid, highest id first, with an empty-state image when there are
 * none. lookList is shared with LookAdapter: onResume reloads it in place and notifies the
 * adapter, so the grid reflects looks added or removed on other screens. Tapping a cell opens
 * LookDetail2Activity with that Look and the saved-looks flag set.
 */
package br.com.tortarex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import br.com.tortarex.app.R;
import br.com.tortarex.app.model.Look;
import br.com.tortarex.app.ui.adapter.LookAdapter;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

public class SavedLooksActivity extends BaseFragmentActivity {
	
	public static final String IS_SAVED_LOOKS = "IS_SAVED_LOOKS";
	/**
	 * The same list instance is passed to the adapter, so it must be changed in place and never
	 * reassigned.
	 */
	private ArrayList<Look> lookList = new ArrayList<Look>();
	private LookAdapter lookAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photos_grid);

		setTitle(R.string.saved_looks);
		
		lookAdapter = new LookAdapter(this, lookList);
		
		GridView gridView = (GridView) findViewById(R.id.photos_gridview);
		gridView.setAdapter(lookAdapter);
		ImageView emptyView = (ImageView)findViewById(android.R.id.empty);
        emptyView.setImageDrawable(getResources().getDrawable(R.drawable.img_lookbook_looks_empty));
		// The grid shows this image in place of itself while the adapter has no items.
		gridView.setEmptyView(emptyView);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
		    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Positions line up with the list because the adapter is backed by this same list.
				Look look = lookList.get(position); 
		        Intent intent = new Intent(view.getContext(), LookDetail2Activity.class);
		        intent.putExtra("br.com.tortarex.app.parameters.LOOK", look);
		        intent.putExtra(IS_SAVED_LOOKS, true);
		        startActivity(intent);
		    }
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The query runs on the main thread each time the screen resumes.
		List<Look> savedLooks = new Select()
	    .all()
	    .from(Look.class)
	    .orderBy("id DESC")
	    .execute();
		// clear and addAll keep the adapter's reference valid; notifyDataSetChanged then redraws
		// the grid.
		lookList.clear();
		lookList.addAll(savedLooks);
		lookAdapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    if (item.getItemId() == android.R.id.home) {
	        finish();
	    }
	    return super.onOptionsItemSelected(item);
	}
}
