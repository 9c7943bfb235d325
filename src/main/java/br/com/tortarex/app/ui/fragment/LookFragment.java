/*
 * Shows a grid of looks fetched page by page from the server, with endless scrolling,
 * pull-to-refresh, and a text or voice search bar. loadImages (browsing) and loadSearchImages
 * (search) each send an asynchronous GET; the handler passes the JSON answer to updateView, which
 * appends parsed looks to lookList and notifies the adapter. The two paths share lookList,
 * isLoadingLooks, the page counters and the searches counter, which lets each handler tell whether
 * it still belongs to the latest search. onCreateView must run before any load, since it builds
 * the adapter and looks up the search views in the host activity.
 */
package br.com.tortarex.app.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.tortarex.app.R;
import br.com.tortarex.app.model.Look;
import br.com.tortarex.app.model.Ocasion;
import br.com.tortarex.app.net.TortaRexEndpoints;
import br.com.tortarex.app.net.TortaRexHttpClient;
import br.com.tortarex.app.ui.activity.LookDetail2Activity;
import br.com.tortarex.app.ui.adapter.LookAdapter;
import br.com.tortarex.app.util.JsonConverterUtil;
import br.com.tortarex.app.util.TortaRexApplication;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LookFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

	private final String TAG = getClass().getName();

	private LookAdapter lookAdapter;
	private GridView inspirationGridView;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private View inspirationView;
	private ImageView emptyImageView;
	/**
	 * Both load paths clear and append to this list, and every change is followed by a notify to
	 * the adapter built on it.
	 */
	private List<Look> lookList = new ArrayList<Look>();

	private FrameLayout mFrameLayout;
	private EditText mEditText;
	private ImageView searchIconImageView;
	private ImageView speakerImageView;
	private Tracker mTracker;

	/**
	 * Set when a request goes out and cleared in the onFinish of the current request; loadImages,
	 * the scroll trigger and onRefresh all skip work while it is true.
	 */
	private boolean isLoadingLooks = false;
	private boolean noMoreLooks = false;
	// Counts the searches searchLook starts; an answer to a request sent before the latest
	// search is dropped.
	private int searches = 0;
	/**
	 * Next browse page to request, counted from 1; requesting page 1 empties the list first.
	 */
	private int page = 1;
	private int pageSearch = 1;
	/**
	 * Empty means browsing; non-empty stops scroll paging and makes a refresh repeat the search.
	 */
	private String searchString = "";
	private SharedPreferences mSharedPreferences;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		TortaRexApplication mApplication = (TortaRexApplication) getActivity().getApplication();
		mTracker = mApplication.getDefaultTracker();
		// The first-run flag defaults to true, so firstRun seeds the data when the flag was never
		// written.
		mSharedPreferences = getActivity().getSharedPreferences(getString(R.string.app_package_name), getActivity().MODE_PRIVATE);
		if (mSharedPreferences.getBoolean(getString(R.string.is_firstrun), true)) {
			firstRun();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		inspirationView = inflater.inflate(R.layout.fragment_inspiration, null);

		mSwipeRefreshLayout = (SwipeRefreshLayout) inspirationView.findViewById(R.id.swipe_container);
		mSwipeRefreshLayout.setOnRefreshListener(this);

		mSwipeRefreshLayout.setColorScheme(
				R.color.gray_dark,
				R.color.app_default,
				R.color.white,
				R.color.gray_ultra_light);

		inspirationGridView = (GridView) inspirationView.findViewById(R.id.inspiration_gridview);
		emptyImageView = (ImageView) inspirationView.findViewById(android.R.id.empty);
		lookAdapter = new LookAdapter(inspirationView.getContext(), lookList);
		inspirationGridView.setAdapter(lookAdapter);

		initView();
		initListener();

		// On the first view creation page is 1, so this load starts a fresh list.
		loadImages();

		return inspirationView;
	}

	private void initView() {
		// The search bar is part of the activity layout, not this fragment's view, so the activity
		// must already be showing it.
		mFrameLayout = (FrameLayout) getActivity().findViewById(R.id.layout_search_view);
		mEditText = (EditText) mFrameLayout.findViewById(R.id.textview_search);
		// The placeholder text doubles as a marker: the search icon compares the field against it
		// to tell whether anything was typed.
		mEditText.setText(R.string.search_label);
		mEditText.setSelected(false);
		searchIconImageView = (ImageView) mFrameLayout.findViewById(R.id.lupa_imageview);
		speakerImageView = (ImageView) mFrameLayout.findViewById(R.id.speaker_imageview);
		
		speakerImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), R.string.speaker, Toast.LENGTH_LONG).show();
				promptSpeechInput();
			}
		});

		mEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.setFocusable(true);
				v.setFocusableInTouchMode(true);
				// Every touch empties the field, including a query typed earlier.
				mEditText.setText("");
				return false;
			}
		});

		searchIconImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// While the placeholder is still shown, the icon focuses the field and opens the
				// keyboard instead of searching for the placeholder text.
				if (getActivity().getResources().getString(R.string.search_label).equalsIgnoreCase(mEditText.getText().toString())) {
					mEditText.requestFocus();

					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
				} else {
					searchLook();
				}
			}
		});

		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the Done action searches; other actions return false so default handling
				// goes on.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					searchLook();
					handled = true;
				}
				return handled;
			}
		});	
	}

	private void initListener() {
	
		inspirationGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) { }

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
				// Pull-to-refresh only when the grid is scrolled exactly to the top
				if (firstVisibleItem == 0) {
					View firstChild = inspirationGridView.getChildAt(0);
					// The first visible child's top is 0 only when the grid is fully scrolled up;
					// an empty grid has no child, so refresh stays disabled.
					mSwipeRefreshLayout.setEnabled(firstChild != null && firstChild.getTop() == 0);
				} else {
					mSwipeRefreshLayout.setEnabled(false);
				}

				// Load the next page near the end of the list, unless a search is active
				if (!isLoadingLooks && !noMoreLooks && (firstVisibleItem + visibleItemCount > totalItemCount - 4)) {
					// Search results are never extended by scrolling.
					if (searchString == null || searchString.length() <= 0) {
						loadImages();
					}
				}
			}
		});

		inspirationGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
				Look look = lookList.get(position);

				// The event label joins blog name and title with an underscore.
				mTracker.send(new HitBuilders.EventBuilder()
				.setCategory(getResources().getString(R.string.category_looks))
				.setAction(getResources().getString(R.string.action_look_detail))
				.setLabel(look.getBlogName() + "_" + look.getTitle())
				.build());

				Intent i = new Intent(v.getContext(), LookDetail2Activity.class);
				// The chosen Look travels to the detail screen as an extra under this key.
				i.putExtra("br.com.tortarex.app.parameters.LOOK", lookList.get(position));
				startActivity(i);
			}
		});
	}

	private void loadImages() {

		// A call made while a request is in flight does nothing.
		if (!isLoadingLooks) {
			isLoadingLooks = true;
			if (page == 1) lookList.clear();

			TortaRexHttpClient.get(String.format(TortaRexEndpoints.LOOKS, page), null,
					new AsyncHttpResponseHandler() {
				// Captures the search counter at send time so a later search makes this answer
				// stale.
				private final int search = searches;
				@Override
				public void onSuccess(String response) {
					if (search == searches) updateView(response);
				}

				@Override
				public void onFailure(Throwable error, String content) { page--; }

				@Override
				public void onFinish() {
					super.onFinish();
					if (search != searches) return;
					hideSwipeRefreshing();
					// Runs after both success and failure, so the next page can always be
					// requested afterwards, unless a later request (a search) has taken over.
					isLoadingLooks = false;
				}
			});
			// The page advances as soon as the request is sent, and a failure steps it back.
			// Resetting pageSearch keeps browse and search paging separate.
			page++;
			pageSearch = 1;

		}

	}

	public void searchLook(){

		mTracker.send(new HitBuilders.EventBuilder()
		.setCategory(getResources().getString(R.string.category_looks))
		.setAction(getResources().getString(R.string.action_gridlook))
		.setLabel(getResources().getString(R.string.label_gridlook_search))
		.build());
		searchString = mEditText.getText().toString();
		// Commas become spaces before the term is sent.
		searchString = searchString.replace(",", " ");
		pageSearch = 1;
		// Outstanding handlers now hold an older count, so their success, finish and failure
		// callbacks stop touching the list, spinner and loading flag.
		searches++;
		lookList.clear();
		// Old results vanish at once, before the new answer arrives.
		lookAdapter.notifyDataSetChanged();
		showSwipeRefreshing(); 		
		loadSearchImages();   
		
		InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Closes the keyboard after the search is sent.
		inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}


	private void loadSearchImages() {
		// No in-flight check here: a search always sends, and the counter keeps older answers from
		// interfering.
		isLoadingLooks = true;
		if (pageSearch == 1) lookList.clear();
		
		// The term is URL-encoded and put into the search endpoint with the search page number.
		TortaRexHttpClient.get(String.format(TortaRexEndpoints.LOOKSSEARCH, pageSearch, Uri.encode(searchString)), null,
				new AsyncHttpResponseHandler() {
			private final int search = searches;
			@Override
			public void onSuccess(String response) {
				if (search == searches) updateView(response);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Does nothing for a stale search or when the fragment is no longer attached to an
				// activity.
				if (search != searches || getActivity() == null) return;
				emptyImageView
						.setImageDrawable(getResources().getDrawable(R.drawable.sem_busca));
				inspirationGridView.setEmptyView(emptyImageView);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (search != searches) return;
				hideSwipeRefreshing();
				isLoadingLooks = false;
			}
		});
		// A later browse load starts again from page 1.
		page = 1;
		pageSearch ++;

	}

	public void showSwipeRefreshing() {
		mSwipeRefreshLayout.setRefreshing(true);
	}

	public void hideSwipeRefreshing() {
		mSwipeRefreshLayout.setRefreshing(false);
	}

	@Override
	public void onRefresh() {
		// A pull while a request is running starts nothing new.
		if (!isLoadingLooks) {
			if (searchString != null && searchString.length() > 0) {
				pageSearch = 1;
				loadSearchImages();
			} else {
				page = 1;
				loadImages();
			}
		}
	}

	private void updateView(String result) {
		// Answers that arrive after the fragment has left its activity are dropped.
		if (getActivity() == null) return;
		List<Look> _lookList = new ArrayList<Look>();
		
		try {
			JSONObject obj = new JSONObject(result);
			// The looks array is read under a key taken from resources.
			JSONArray jsonArray = obj.getJSONArray(
					getActivity().getString(R.string.dataElementJsonArray));
			// An empty page stops the scroll from asking for more until a page with looks answers.
			noMoreLooks = jsonArray.length() == 0;

			JSONObject jsonObject;
			Look image;
			// Each element is converted and appended in server order, after the looks already
			// shown.
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				image = JsonConverterUtil.convertJsonObjectToLook(jsonObject);
				lookList.add(image);
			}
			
			lookList.addAll(_lookList);
			lookAdapter.notifyDataSetChanged();
			
			// With nothing to show, the grid displays the no-results image instead.
			if (lookList.isEmpty()) {
				emptyImageView.setImageDrawable(getResources().getDrawable(R.drawable.sem_busca));
				inspirationGridView.setEmptyView(emptyImageView);	
			}

		} catch (JSONException e) {
			// Malformed JSON shows an error toast; looks appended before the error stay in the
			// list.
			Toast.makeText(getActivity(), R.string.label_error, Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Seeds one Ocasion record per occasion label, saving each, then marks the first run as done.
	 */
	private void firstRun() {
		
		ArrayList<String> labels = new ArrayList<String>();
		labels.add(getActivity().getString(R.string.label_ballad));
		labels.add(getActivity().getString(R.string.label_casual));
		labels.add(getActivity().getString(R.string.label_day));
		labels.add(getActivity().getString(R.string.label_party));
		labels.add(getActivity().getString(R.string.label_fitness));
		labels.add(getActivity().getString(R.string.label_winter));
		labels.add(getActivity().getString(R.string.label_night));
		labels.add(getActivity().getString(R.string.label_beach));
		labels.add(getActivity().getString(R.string.label_job));
		labels.add(getActivity().getString(R.string.label_summer));
		
		Ocasion bean;
		for (String label : labels) {
			bean = new Ocasion();
			bean.setLabel(label);
			bean.save();
		}
		
		// commit writes the preference synchronously before returning.
		mSharedPreferences.edit().putBoolean("firstrun", false).commit();
		
	}


	
	
    /**
     * Passed to startActivityForResult for the speech recognizer.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;

    /**
     * Showing google speech input dialog
     * */
    private void promptSpeechInput() {
    	mTracker.send(new HitBuilders.EventBuilder()
		.setCategory(getResources().getString(R.string.category_looks))
		.setAction(getResources().getString(R.string.action_gridlook))
		.setLabel(getResources().getString(R.string.label_gridlook_search_speaker))
		.build());
    	
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Asks for recognition in the device's default locale.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));
        try {
            // Throws ActivityNotFoundException when no speech recognizer is installed; a toast is
            // shown instead.
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(TortaRexApplication.getContext(),
                    getString(R.string.search_label),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receiving speech input
     * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
        	// A cancelled recognizer returns no data, so nothing is searched.
        	if (data != null) {
        		ArrayList<String> result = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        		// The recognizer lists its results most confident first, so the top match fills
        		// the field and is searched like typed text.
        		mEditText.setText(result.get(0));
        		searchLook();
        	}

        } catch (Exception e) {
        	Toast.makeText(TortaRexApplication.getContext(),
        			getString(R.string.search_label),
        			Toast.LENGTH_SHORT).show();
        }
    }
}
