/*
 * Lists the videos of one vlog, passed in the launching intent, and pages them from a remote
 * endpoint. loadVideos sends an async GET for the current page. On success, updateData parses the
 * JSON "data" array into Video objects and appends them to the videos list behind the adapter;
 * onFinish then clears the loading flag. Scrolling near the end requests the next page, and
 * pull-to-refresh restarts from page 1. Refresh is enabled only while the list sits exactly at its
 * top. Save and erase choices from the context menu are queued in a BatchDB and written in
 * onPause, together with the adapter's own queue.
 */
package br.com.tortarex.app.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.com.tortarex.app.R;
import br.com.tortarex.app.model.Video;
import br.com.tortarex.app.model.Vlog;
import br.com.tortarex.app.net.TortaRexEndpoints;
import br.com.tortarex.app.net.TortaRexHttpClient;
import br.com.tortarex.app.ui.adapter.VideoAdapter;
import br.com.tortarex.app.util.BatchDB;

import com.activeandroid.util.Log;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideosActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Holds the full class name, used as the log tag in updateData.
     */
    private final String TAG = getClass().getName();

    private ListView videosListView;
    private VideoAdapter adapter;
    /**
     * Positions from item clicks, long clicks and context menus are used directly as indices into
     * this list.
     */
    private List<Video> videos;
    private ImageView emptyImageView;

    /**
     * Stays true from the moment a request is sent until its onFinish runs. loadVideos and
     * onRefresh both check it, so requests never overlap.
     */
    private boolean loadingVideos;
    /**
     * The 1-based page number of the next request.
     */
    private int page;

    private SwipeRefreshLayout swipeLayout;

    private BatchDB batchDBOperations;

    /**
     * The vlog's name titles the action bar and its slug goes into every request URL. It must be
     * present in the intent, because setActionbar dereferences it.
     */
    private Vlog vlog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videolist);

        // Starting at page 1 makes the first loadVideos clear the list and request the first page.
        this.videos = new ArrayList<Video>();
        this.page = 1;
        this.loadingVideos = false;

        this.batchDBOperations = new BatchDB();
        // This must be read before setActionbar and the first loadVideos, because both use it.
        this.vlog = getIntent().getParcelableExtra("br.com.tortarex.app.parameters.VLOG");
        setActionbar();

        setGATags();

        emptyImageView = (ImageView) findViewById(android.R.id.empty);
        emptyImageView.setImageDrawable(getResources().getDrawable(R.drawable.sem_videos_do_vlog));

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container_videos);
        swipeLayout.setOnRefreshListener(this);

        videosListView = (ListView) findViewById(R.id.list_videos);
        adapter = new VideoAdapter(this, videos);
        // Marks the adapter as showing vlog videos rather than saved ones.
        adapter.isSavedVideoActivity = false;
        videosListView.setAdapter(adapter);
        videosListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail screen gets the tapped video as a parcel under the VIDEO key, which
                // VideoDetail2Activity reads in playVideo, plus two boolean flags.
                Video video = videos.get(position);
                Intent videoDetail = new Intent(view.getContext(), VideoDetail2Activity.class);
                videoDetail.putExtra("br.com.tortarex.app.parameters.VIDEO", video);
                videoDetail.putExtra("br.com.tortarex.app.parameters.IS_BLOG", true);
                videoDetail.putExtra("br.com.tortarex.app.parameters.IS_SAVED_VIDEO", false);
                startActivity(videoDetail);
            }
        });

        videosListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // With 20 items loaded and rows 12 to 16 visible, 12 + 5 = 17 exceeds 16, so the next
            // page is requested; with rows 10 to 14, 15 does not. An empty list also meets the
            // test, since 0 + 0 > -4.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // verifica a primeira posicao
                if (firstVisibleItem == 0) {
                    // A first visible position of 0 is not enough, since the first row may be
                    // partly scrolled off. Refresh is enabled only when child 0's top is exactly
                    // 0.
                    View v = videosListView.getChildAt(0);
                    // verifica se o swipe refresh deve estar habilitada
                    // se a mais visivel e a primeira e voltou ao topo
                    // entao o swipe refresh deve estar habilitada
                    if (v != null && v.getTop() == 0) {
                        swipeLayout.setEnabled(true);
                    } else {
                        swipeLayout.setEnabled(false);
                    }
                } else {
                    swipeLayout.setEnabled(false);
                }

                // Funcao de infinite scroll: carrega mais videos ao se aproximar do fim da lista,
                // exceto quando ja esta carregando.
                if (!loadingVideos && firstVisibleItem + visibleItemCount > totalItemCount - 4)
                    loadVideos();
            }
        });
        // Starts the page 1 request. The scroll listener then pulls later pages.
        loadVideos();


        // Below Honeycomb, a long press opens the floating menu built in onCreateContextMenu. From
        // Honeycomb up, it calls the adapter's showOptions instead. The context-menu callbacks are
        // therefore reached through this list only on the older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            registerForContextMenu(this.videosListView);
        } else {
            videosListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    adapter.showOptions(view, videos.get(position));
                    return true;
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Writes the saves and deletes queued by this activity's context menu, then the adapter's
        // own queue. Nothing chosen in either is written before this point.
        batchDBOperations.execute();
        adapter.batchDBOperations.execute();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Video video = videos.get(info.position);

        MenuInflater inflater = getActionBarActivity().getMenuInflater();

        // The menu depends on the in-memory isSaved flag, so a video saved earlier in this session
        // already offers erase.
        if (video.isSaved) {
            inflater.inflate(R.menu.edit_video_erasing, menu);
        } else {
            inflater.inflate(R.menu.edit_video_saving, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Video video = videos.get(info.position);
        boolean ret = true;

        // Save and erase flip isSaved at once but only queue the database change until onPause.
        // Returning false for other ids leaves the event to other handlers.
        switch (item.getItemId()) {
            case R.id.share_video_option:
                video.shareVideo(getActionBarActivity());
                break;

            case R.id.erase_video_option:
                video.isSaved = false;
                this.batchDBOperations.delete(video);
                break;

            case R.id.save_video_option:
                // salva o video no DB
                video.isSaved = true;
                this.batchDBOperations.save(video);
                break;

            default:
                ret = false;
                break;
        }

        return ret;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home finishes the activity, but the call still falls through to the superclass
            // handler.
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setActionbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Uppercasing uses the device's default locale.
        getSupportActionBar().setTitle(vlog.getName().toUpperCase());

    }

    private void setGATags() {

    }

    /**
     * At most one request runs at a time. The flag is set here and cleared only in onFinish. The
     * page number advances as soon as the request is sent, so the next call asks for the following
     * page, and a failure steps it back. For example, the first call fetches page 1 and leaves page
     * at 2.
     */
    private void loadVideos() {

        if (!loadingVideos) {
            loadingVideos = true;
            setProgressBarIndeterminateVisibility(true);
            // Page 1 means either the first load or a refresh. The list is emptied before the
            // request, so the results replace old rows instead of being appended.
            if (page == 1) {
                videos.clear();
                adapter.notifyDataSetChanged();
            }

            // The endpoint is a format string that takes the page number first and the vlog slug
            // second.
            TortaRexHttpClient.get(String.format(TortaRexEndpoints.DIY_VIDEOS_VLOG, page, vlog.getSlug()), null,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(String response) {
                            updateData(response);
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            // Undoes the increment made after sending, so the next attempt asks
                            // for the same page. For example, a failed page 3 request leaves page
                            // back at 3 instead of 4. The empty image is then attached as the
                            // list's empty view.
                            page--;
                            videosListView.setEmptyView(emptyImageView);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            setProgressBarIndeterminateVisibility(false);
                            hideSwipeRefreshing();
                            // The flag is cleared last, after success or failure handling, so a
                            // scroll can start another request only once this one is fully
                            // handled.
                            loadingVideos = false;
                        }
                    });
            page++;
        }
    }

    @Override
    public void onRefresh() {
        // A pull during a request starts nothing new. Its spinner is hidden when the running
        // request's onFinish calls hideSwipeRefreshing.
        if (!loadingVideos) {
            page = 1;
            loadVideos();
        }
    }

    public void showSwipeRefreshing() {
        swipeLayout.setRefreshing(true);
    }

    public void hideSwipeRefreshing() {
        swipeLayout.setRefreshing(false);
    }

    /**
     * Parses into a separate list first. A JSONException stops the loop and is logged, but
     * elements parsed before it are still appended: if the third of five lacks "title", the first
     * two are added. An empty "data" array adds nothing. If the whole list is still empty
     * afterwards, the empty image is shown.
     */
    private void updateData(String response) {
        List<Video> listVideo = new ArrayList<Video>();

        try {
            JSONObject obj = new JSONObject(response);
            JSONArray jsonArray = obj.getJSONArray("data");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject pageObject = jsonArray.getJSONObject(i);
                listVideo.add(convertJsonObjectToPojo(pageObject));
            }
        } catch (JSONException je) {
            Log.e(TAG, je.getMessage());
        }

        if (listVideo.size() > 0) {
            videos.addAll(listVideo);
            adapter.notifyDataSetChanged();
        }

        if (videos.isEmpty()) {
            emptyImageView.setImageDrawable(getResources().getDrawable(R.drawable.sem_videos_do_vlog));
            videosListView.setEmptyView(emptyImageView);
        }

    }

    private Video convertJsonObjectToPojo(JSONObject jsonObject) throws JSONException {
        Video video = new Video();
        // Every key is required, because getString throws JSONException when one is missing, which
        // ends parsing in updateData.
        video.setTortarexId(Long.valueOf(jsonObject.getString("id")));
        video.setName(jsonObject.getString("name"));
        video.setTitle(jsonObject.getString("title"));
        video.setImage(jsonObject.getString("image"));
        video.setVideoUrl(jsonObject.getString("videourl"));
        video.setVideoytid(jsonObject.getString("videoytid"));
        video.setSlugVlog(jsonObject.getString("slugvlog"));
        video.setDate(jsonObject.getString("date"));
        video.setTime(jsonObject.getString("time"));
        return video;
    }

    /**
     * The list container's weight, relative to its siblings in the parent LinearLayout, is 0.9
     * when a banner is shown and 1 otherwise. showBanner is unboxed, so it must not be null.
     */
    public void showBannerInLocoMedia(Boolean showBanner) {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linear_layout_video);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        if (showBanner) {
            layoutParams.weight = 0.9f;
        } else {
            layoutParams.weight = 1f;
        }
        linearLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class Response {
        public List<Video> data;
    }

}
