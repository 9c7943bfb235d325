/*
 * Shows one video, taken from the host activity's intent, with a header above a list of related
 * products fetched from the VIDEO_PRODUCT endpoint. onCreate reads the video and the saved-video
 * flag and sends a view event. onCreateView inflates the layout and runs initAll, which finds the
 * views, fills the header, attaches button listeners and starts the product request. The
 * saved-video flag chooses the header layout and whether the screen has an erase button or a save
 * toggle. The save toggle only changes the button while the screen is open; onPause stores or
 * deletes the video to match it.
 */
package br.com.tortarex.app.ui.fragment;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.tortarex.app.R;
import br.com.tortarex.app.model.Product;
import br.com.tortarex.app.model.Video;
import br.com.tortarex.app.net.TortaRexEndpoints;
import br.com.tortarex.app.net.TortaRexHttpClient;
import br.com.tortarex.app.ui.activity.BrowserActivity;
import br.com.tortarex.app.ui.adapter.ProductVideoAdapter;
import br.com.tortarex.app.util.CircleTransform;
import br.com.tortarex.app.util.JsonConverterUtil;
import br.com.tortarex.app.util.TortaRexApplication;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.youtube.player.YouTubeIntents;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailFragment extends BaseFragment {

    /**
     * Tag under which JSON parse errors are logged in updateDataProduct.
     */
    private final String TAG = this.getClass().getName();

    /**
     * Read from the activity intent in onCreate and used with no null check from there on.
     */
    private Video video;
    private List<Product> products;

    private ListView productsListView;
    private ProductVideoAdapter adapter;

    private ImageButton shareButton;
    private ImageButton eraseButton;
    private Button saveButton;
    private ImageButton videoThumb;
    private ImageView vloggerAvatar;
    private TextView vloggerName;
    private TextView videoTitle;
    private TextView diyText;

    private View layoutLook;
    private View headerView;
    private View subHeaderView;
    private View searchBar;

    /**
     * Decides which header layout is inflated and which button is looked up; the other button
     * field stays null.
     */
    private boolean isSavedVideo;

    // informar se vem do blog ou nao, usar préviamente a Analytics
    private boolean isBlogs;

    // testar se o scroll ja foi clicado
    private boolean productCheck = false;

    //analytics
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        products = new ArrayList<Product>();
        // Parameters come from the host activity's intent rather than fragment arguments, so they
        // apply only inside an activity started with these extras.
        video = getActivity().getIntent().getParcelableExtra("br.com.tortarex.app.parameters.VIDEO");
        isSavedVideo = getActivity().getIntent().getBooleanExtra("br.com.tortarex.app.parameters.IS_SAVED_VIDEO", false);

        // [ANALYTICS:START_SCREENVIEW_TRACKING]
        // Obtain the shared Tracker instance.
        TortaRexApplication mApplication = (TortaRexApplication) getActivity().getApplication();
        mTracker = mApplication.getDefaultTracker();
        // Set Screen name.
        mTracker.setScreenName("makeup");

        // The action is the vlog slug and title joined by "_", and the label is the vlogger name
        // and title joined the same way.
        this.analytics("make detalhe", video.getSlugVlog() + "_" + video.getTitle(), video.getName() + "_" + video.getTitle());
        // [END_ANALYTICS:START_SCREENVIEW_TRACKING]
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Kept in a field because initViewVars looks up every view through it.
        layoutLook = inflater.inflate(R.layout.video_detail, null);

        initAll();

        return layoutLook;
    }

    private void initAll() {
        // initViewVars must run first: setupHeader and the listeners below use the views it looks
        // up.
        initViewVars();
        setupHeader();

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // [ANALYTICS:START_EVENT] *********************************************************************************************************************
                analytics("compartilhar make", "compartilhar make", video.getSlugVlog() + "_" + video.getTitle());
                // [END_ANALYTICS:START_EVENT] *****************************************************************************************************************

                video.shareVideo(getActivity());
            }
        });

        // Only the button that initViewVars looked up gets a listener, since the other field is
        // null.
        if (isSavedVideo) {
            eraseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Erasing deletes the stored video and closes the host activity at once.
                    video.deleteVideo();
                    getActivity().finish();
                }
            });
        } else {
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeSaveButtonState();
                }
            });
        }

        // The request runs in the background; products appear in the list only when the response
        // arrives.
        this.loadProducts();
    }

    private void initViewVars() {
        productsListView = (ListView) layoutLook.findViewById(R.id.products_list);
        adapter = new ProductVideoAdapter(getActivity(), products, video);

        // The list is passed as parent only for layout parameters (attach is false); addHeaderView
        // attaches the header afterwards.
        headerView = getActivity().getLayoutInflater().inflate(isSavedVideo ? R.layout.saved_video_header : R.layout.video_header, productsListView, false);

        // [ANALYTICS:START_EVENT] ******************************************************************
        productsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // identification: products
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Sends the scroll event on the first finger scroll that shows list position 2 or
                // beyond. The header is position 0, so this means the second product row is on
                // screen.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    if (productCheck == false) {
                        // [ANALYTICS:START_EVENT] *******************
                        if (view.getLastVisiblePosition() >= 2) {
                            analytics("scroll", "scroll", video.getSlugVlog() + "_" + video.getTitle());
                            productCheck = true;
                        }
                        // [END_ANALYTICS:START_EVENT] ***************
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // [END_ANALYTICS:START_EVENT] **************************************************************

        ProductVideoAdapter.GAEventCategory = category();
        productsListView.setHeaderDividersEnabled(false);
        // The header is added before setAdapter and is not selectable, so taps on it do not reach
        // the item listener.
        productsListView.addHeaderView(headerView, null, false);
        productsListView.setAdapter(adapter);

        videoThumb = (ImageButton) layoutLook.findViewById(R.id.video_thumbnail);
        vloggerAvatar = (ImageView) layoutLook.findViewById(R.id.vlogger_avatar);
        vloggerName = (TextView) layoutLook.findViewById(R.id.vlogger_name);
        videoTitle = (TextView) layoutLook.findViewById(R.id.video_title);
        shareButton = (ImageButton) layoutLook.findViewById(R.id.btn_share);
        if (isSavedVideo) {
            eraseButton = (ImageButton) layoutLook.findViewById(R.id.btn_video_erase);
        } else {
            saveButton = (Button) layoutLook.findViewById(R.id.btn_video_save);
        }
        diyText = (TextView) layoutLook.findViewById(R.id.diy_text);

        productsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

                // getItemAtPosition goes through the list's header-aware adapter, so with the
                // header at position 0, position 1 gives the first product.
                Product product = (Product) adapter.getItemAtPosition(position);

                // [ANALYTICS:START_EVENT] *********************************************************************************************************************
                analytics("box produto", "box", product.getShopName() + "_" + product.getName());
                // Each product tap sends two events, one for the product and one for leaving the
                // video screen.
                analytics("make click saida", video.getSlugVlog() + "_" + video.getTitle(), video.getSlugVlog() + "_" + video.getTitle());
                // [END_ANALYTICS:START_EVENT] *****************************************************************************************************************

                openInWebview(product);
            }
        });

    }

    private void setupHeader() {

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int x = 0;

        // Display width comes from getSize on Honeycomb MR2 and later, and from the older getWidth
        // call below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            x = size.x;
        } else {
            x = display.getWidth();
        }

        // a largura é a largura da tela, e a altura deve manter a proporção 480x250 com a nova largura
        double proporcao = x / 480.0;
        // Height keeps the 480x250 ratio at full screen width; for x = 1080 the ratio is 2.25, and
        // 562.5 rounds to 563.
        int novoH = (int) Math.round(250.0 * proporcao);

        // The thumbnail is resized to screen width by derived height and cropped from the centre
        // to fill that box.
        Picasso.with(getActivity()).load(video.getImageURL()).resize(x, novoH).centerCrop().into(videoThumb);
        Picasso.with(getActivity()).load(video.vloggerAvatarPath()).transform(new CircleTransform()).into(vloggerAvatar);
        vloggerName.setText(video.getName().toUpperCase());
        videoTitle.setText(video.getTitle().toUpperCase());

        // The font is loaded from assets on each header setup and applied to three text views.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/FUTURA.TTF");
        vloggerName.setTypeface(font);
        videoTitle.setTypeface(font);
        diyText.setTypeface(font);
    }

    public void playVideo() {
        // Does nothing when no installed app can resolve the YouTube play intent; otherwise sends
        // the event, with a null label, and starts playback.
        if (YouTubeIntents.canResolvePlayVideoIntent(getActivity())) {
            this.analytics(getResources().getString(R.string.category_looks),
                    getResources().getString(R.string.action_play_make),
                    null);

            Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(getActivity(), video.getVideoytid(), true, true);
            startActivity(intent);
        }
    }

    private void loadProducts() {

        // The video's tortarex id is formatted into the endpoint; on failure the list stays empty
        // with no message.
        TortaRexHttpClient.get(String.format(TortaRexEndpoints.VIDEO_PRODUCT, video.getTortarexId()), null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String json) {
                updateDataProduct(json);
            }

            @Override
            public void onFailure(Throwable throwable, String content) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            class Response {
                public List<Product> data;
            }

        });

    }

    private void setupSaveButton() {
        // Sets the button from the stored state, so each onResume shows whether the video is
        // currently saved.
        if (video.isSaved()) {
            saveButton.setSelected(true);
            saveButton.setTextColor(getResources().getColor(R.color.gray_ultra_light));
            saveButton.setText(getResources().getString(R.string.saved));
        } else {
            saveButton.setSelected(false);
            saveButton.setText(getResources().getString(R.string.save));
            saveButton.setTextColor(getResources().getColor(R.color.app_default));
        }
    }

    private void changeSaveButtonState() {
        // Both branches read the selected state before it is flipped at the end; the analytics
        // event is sent only when switching to saved.
        if (saveButton.isSelected()) {
            saveButton.setText(getResources().getString(R.string.save));
            saveButton.setTextColor(getResources().getColor(R.color.app_default));

        } else {
            saveButton.setTextColor(getResources().getColor(R.color.gray_ultra_light));
            saveButton.setText(getResources().getString(R.string.saved));

            // [ANALYTICS:START_EVENT] *********************************************************************************************************************
            analytics("salvar make", video.getSlugVlog() + "_" + video.getTitle(), video.getSlugVlog() + "_" + video.getTitle());
            // [END_ANALYTICS:START_EVENT] *****************************************************************************************************************
        }

        // Flipped last so that the branches above see the old state.
        saveButton.setSelected(!saveButton.isSelected());
    }

    private String category() {
        if (isBlogs)
            return "footer";
        else
            return "video";
    }

    private void updateDataProduct(String json) {

        List<Product> listProduct = new ArrayList<Product>();

        try {
            // Products are appended only if the whole array parses; an exception discards the rows
            // parsed so far.
            JSONArray jsonArray = new JSONObject(json).getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objeto = jsonArray.getJSONObject(i);
                listProduct.add(JsonConverterUtil.convertJsonObjectToPojoProduct(objeto));
            }
            products.addAll(listProduct);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped for saved videos, whose screen has no save button.
        if (!isSavedVideo) {
            setupSaveButton();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // With no save button nothing is written. Otherwise every pause stores the video when the
        // button is selected and deletes it when not, so unsaving takes effect here.
        if (saveButton != null) {
            if (saveButton.isSelected()) {
                video.save();
            } else {
                video.deleteVideo();
            }
        }
    }

    private void analytics(String labelCategory, String texto1, String texto2) {
        // Sends one event hit with the three strings as category, action and label.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(labelCategory)
                .setAction(texto1) // resumo do que went down
                .setLabel(texto2) //resumo do que went down
                .build());
    }

    // funcao para enviar a pessoa para outro endereco a partir da activity
    private void openInWebview(Product product) {
        // Opens the product link in BrowserActivity, titled with the shop name.
        Intent browserIntent = new Intent(getContext(), BrowserActivity.class);
        browserIntent.putExtra("url", product.getLink());
        browserIntent.putExtra("titleActionbarCustom", product.getShopName());
        getContext().startActivity(browserIntent);
    }
}
