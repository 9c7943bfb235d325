/*
 * initVars loads every saved Dica row with an ActiveAndroid Select and runs both at view creation
 * and on each onResume, so returning to the screen reflects rows changed elsewhere. Each run
 * builds a new list, adapter and empty view. The click and long-click listeners read the dicaList
 * field, so they always use the list from the latest run. Erasing through the context menu removes
 * the item from the list and the table, then reloads.
 */
package br.com.tortarex.app.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import br.com.tortarex.app.R;
import br.com.tortarex.app.model.Dica;
import br.com.tortarex.app.model.Look;
import br.com.tortarex.app.ui.activity.BrowserActivity;
import br.com.tortarex.app.ui.adapter.DicaAdapter;
import br.com.tortarex.app.ui.adapter.LookAdapter;
import br.com.tortarex.app.util.TortaRexApplication;

import com.activeandroid.query.Select;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists saved tips (Dica) from the local table, highest id first. A tap opens the tip's link in
 * BrowserActivity, and the context menu offers share or erase.
 */
@SuppressLint("DefaultLocale")
public class MyDicasFragment extends BaseFragment {
	public static final String IS_SAVED_LOOKS = "IS_SAVED_LOOKS";
	public static final String MY_PHOTO_ID_EXTRA = "MyPhotoIdExtra";
	public static final String MY_PHOTO_EXTRA = "MyPhotoExtra";
	private View layout;
	private GridView gridView;
	private DicaAdapter adapter;
	private LookAdapter lookAdapter;
	private ArrayList<Look> lookList = new ArrayList<Look>();
	private ListView dicasListView;
	/**
	 * Replaced on every initVars; list positions index into it because it is the adapter's backing
	 * list.
	 */
	private ArrayList<Dica> dicaList;
	
	//Tag sobre Google Analytcs
	private Tracker mTracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.saved_dicas_list, null);
		// Must run before the listeners are set, because dicasListView is assigned there.
		initVars();
		
		TortaRexApplication mApplication = (TortaRexApplication)getContext().getApplicationContext();
		mTracker = mApplication.getDefaultTracker();
		
		mTracker.setScreenName("galeria dicas salvas");
		
		dicasListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position comes from the adapter built over dicaList, so it indexes the same
				// list.
				Dica dica = dicaList.get(position);
				
				// The tip title serves as both action and label, so events can be told apart per
				// tip.
				mTracker.send(new HitBuilders.EventBuilder().
						setCategory("galeria dica salvo abrir")
						.setAction(dica.getTitle())
						.setLabel(dica.getTitle())
						.build());
							
				// Uses the same "url" and "titleActionbarCustom" keys that MoreFragment uses for
				// BrowserActivity.
				Intent browserIntent = new Intent(view.getContext(), BrowserActivity.class);
				browserIntent.putExtra("url", dica.getLink());
				browserIntent.putExtra("titleActionbarCustom", dica.getTitle());
				startActivity(browserIntent);
			}

		});

		// register context menu
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) registerForContextMenu(dicasListView);
		else dicasListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.showOptions(view, dicaList.get(position));
				// Returning true consumes the long press, so no further handling of it follows.
				return true;
			}
		});
		return layout;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// On first display, onResume follows onCreateView, so the table is queried twice; later
		// resumes query it once each.
		initVars();
	}
	
	private void initVars() {
		// Highest id first: rows with ids 3, 7 and 5 load as 7, 5, 3.
		List<Dica> savedDicas = new Select().all().from(Dica.class).orderBy("id DESC").execute();
		dicasListView = (ListView) layout.findViewById(R.id.list_dicas);
		dicaList = new ArrayList<Dica>();
		adapter = new DicaAdapter(getActivity(), dicaList);
		dicaList.clear();
		dicaList.addAll(savedDicas);
		adapter.notifyDataSetChanged();
		adapter.isSavedDicaActivity = true;
		dicasListView.setAdapter(adapter);
		
		ImageView emptyView = (ImageView)layout.findViewById(android.R.id.empty);
		emptyView.setImageDrawable(getResources().getDrawable(R.drawable.img_lookbook_dicas_empty));
		// The ListView shows this image instead of the list whenever the adapter has zero items.
		dicasListView.setEmptyView(emptyView);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		// info.position is the row the context menu was opened on, which indexes dicaList.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		Dica dica = dicaList.get(info.position);

		switch (item.getItemId()) {
		case R.id.share_dica_option:
			dica.shareDica(getActivity());
			handled = true;
			break;
		case R.id.erase_dica_option:
			// The row is dropped from the list and from the table, then initVars re-queries so the
			// list matches the table.
			dicaList.remove(info.position);
			adapter.notifyDataSetChanged();
			dica.delete();
			initVars();

			handled = true;
			break;
		}

		// Returns false for item ids other than share and erase, so other handlers can still
		// process them.
		return handled;
	}
}
