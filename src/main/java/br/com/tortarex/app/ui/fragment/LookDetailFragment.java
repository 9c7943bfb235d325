/*
 * Shows one look in detail: a full-screen image pager as the first list header, a blogger header
 * with like, follow, share and blog buttons, and the look's products as list rows below it. The
 * Look comes from the host activity's intent in onCreate, and onCreateView builds the views
 * through initAll. initAll starts two async requests whose callbacks fill the shared images and
 * products lists and refresh the adapters. Like, save and follow state lives in local
 * ActiveAndroid tables, and analytics events go to the application's default tracker. A local
 * "toggleDetail" broadcast, received only between onResume and onPause, shows or hides the bottom
 * button bar.
 */
package br.com.tortarex.app.ui.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.tortarex.app.R;
import br.com.tortarex.app.model.FashionAlert;
import br.com.tortarex.app.model.Look;
import br.com.tortarex.app.model.LookDetail;
import br.com.tortarex.app.model.LookLikes;
import br.com.tortarex.app.model.Product;
import br.com.tortarex.app.net.TortaRexEndpoints;
import br.com.tortarex.app.net.TortaRexHttpClient;
import br.com.tortarex.app.ui.adapter.LookDetailAdapter;
import br.com.tortarex.app.ui.adapter.ProductLooksAdapter;
import br.com.tortarex.app.ui.widget.CustomListView;
import br.com.tortarex.app.ui.widget.PriceTagView;
import br.com.tortarex.app.util.CircleTransform;
import br.com.tortarex.app.util.FontUtils;
import br.com.tortarex.app.util.JsonConverterUtil;
import br.com.tortarex.app.util.TortaRexApplication;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.util.Log;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LookDetailFragment extends BaseFragment {

    private final String TAG = getClass().getName();
    /**
     * Set once in onCreate from the intent extra; almost every later step dereferences it, so the
     * fragment cannot work without that extra.
     */
    private Look look;
    private long lookId;

	private String postUrl;

    private ProductLooksAdapter lookListAdapter;
    private LookDetailAdapter lookAdapter;
	private TortaRexApplication application;
    /**
     * Shared with the pager adapters; filled only by atualizarTela after the images request
     * succeeds.
     */
    private List<LookDetail> images = new ArrayList<>();
	/**
	 * Shared with both adapters; filled only by atualizarProdutos, so it stays empty for looks
	 * without products.
	 */
	private List<Product> products = new ArrayList<>();
	private boolean isBlogs;
    private boolean isSavedLooks;

    private CustomListView lookListView;
    private Tracker mTracker;
    private RelativeLayout mRelativeLayout;
    private ViewPager pager;
    /**
     * Local like state for this look, seeded from LookLikes in setBtnLike and flipped on each like
     * click.
     */
    private boolean lookLiked = false;
    private String nomeBlog;
    private TextView tvLookBlogName;
    private TextView tvLookPostTitle;
    private PriceTagView tvPriceTag;
    private ImageView imgAvatar;
    private Button btnLike;
    private TextView btnFollow;
    private Button btnViewBlog;
    private ImageButton btnShare;
    private ImageButton btnDelete;
    private RelativeLayout priceButtonLayout;
    private Button priceButton;
    private View headerView;
    private View subHeaderView;
    private View buttonsView;
    private View etiquetaView;
    private View searchBar;
    private Button vistaLookButton;
    private Button likeLookButton;
    private Button seguirBlogButton;
    private Button infoButton;
    private int visibleproductCount = 0;
    private int visibleItemCountViewed = 0;
    private boolean isGATagged = false;
    /**
     * Shared by the "view look" button and the scroll listener, so only the first of the two sends
     * its analytics event.
     */
    private boolean productsCheck = false;
    private boolean produtosVisualizadoPorScroll = false;
    private boolean produtosVisualizadoPorBotao = false;
    private boolean infoClicked = false;
    private View.OnClickListener infoClickListener;
    private Button salvarLookButton;
    private View.OnClickListener salvarClickListener;
    private View.OnClickListener checkLookClickListener;
    private View layoutBottomBar;
    private View layoutLook;
    private int positionViewPager = 0;
    private List<FashionAlert> alerts = new ArrayList<>();
    private LinearLayout containerDetailBottomBar;
    private LinearLayout containerDetailBottomBar2;
    private BroadcastToggleReceiver broadcastToggle;
    private Button btnSave;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The extra must be present: iniciarConfiguracoes reads fields of look right away and
        // would throw on null.
        look = getActivity().getIntent().getParcelableExtra("br.com.tortarex.app.parameters.LOOK");
        iniciarConfiguracoes();
    }

    private void iniciarConfiguracoes() {
        lookId = look.getTortarexId();
        postUrl = look.getBlogPostUrl();
        nomeBlog = look.getBlogName();
        application = (TortaRexApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        // Loads every followed-blog row once, before the view is built, so setBtnFollow can mark
        // the follow button as already selected.
        alerts = new Select().from(FashionAlert.class).execute();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutLook = inflater.inflate(R.layout.fragment_detail_look, null);
        // Runs before the tracker call below, because initAll needs the inflated layoutLook and
        // sends no events itself.
        initAll();

            mTracker.setScreenName("looks");
            // Sent each time the view is created, with "<blog>_<title>" as both action and label.
            mTracker.send(new HitBuilders.EventBuilder().setCategory("look detalhe").setAction(look.getBlogName() + "_" + look.getTitle()).setLabel(look.getBlogName() + "_" + look.getTitle()).build());


        mRelativeLayout = (RelativeLayout) layoutLook.findViewById(R.id.layout_look_detail);

        return layoutLook;
    }

    private String category() {
        // Assigned to a field reached through the ProductLooksAdapter class name, so the value is
        // shared by every instance of that adapter.
        return isBlogs ? "footer" : "look";
    }

    private void initAll() {
        // The order matters: iniciarLayout inflates the views and creates the buttons that the
        // later steps use, and setPagerIndicator creates lookAdapter before either request
        // callback can touch it.
        iniciarLayout();
        setPagerIndicator();
        setListView();
        configurarBarraRodape();
        carregarProdutos();
        carregarImagens();
        setPriceButton(look);
        // The receiver must exist before onResume registers it.
        setToggle();
    }

    private void iniciarLayout() {

        lookListAdapter = new ProductLooksAdapter(getActivity(), products, application);
        ProductLooksAdapter.GAEventCategory = category();
        // Products are added to this list later, and the adapter sees them only after
        // atualizarProdutos calls notifyDataSetChanged.
        lookListAdapter.setBlogRef(look.getBlogName() + "_" + look.getTitle());

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        lookListView = (CustomListView) layoutLook.findViewById(R.id.look_list);
        headerView = getActivity().getLayoutInflater().inflate(R.layout.look_detail, lookListView, false);
        // Makes the pager header fill the screen below the action bar. For example, a 1920 px
        // display with a 168 px action bar gives a 1752 px header.
        headerView.getLayoutParams().height = displayMetrics.heightPixels - getResources().getDimensionPixelSize(R.dimen.actionbar_custom_height);

        buttonsView = getActivity().getLayoutInflater().inflate(R.layout.look_detail_bottom_bar_buttons, lookListView, false);
        subHeaderView = getActivity().getLayoutInflater().inflate(R.layout.look_detail_bottom_bar_more, lookListView, false);

        containerDetailBottomBar = (LinearLayout) headerView.findViewById(R.id.container_detail_bottom_bar);

        // Header views must be added before setAdapter. The pager header takes list position 0 and
        // the blogger header takes position 1, so product rows start at position 2.
        lookListView.addHeaderView(headerView, null, false);
        lookListView.addHeaderView(subHeaderView, null, false);
        lookListView.setAdapter(lookListAdapter);

        imgAvatar = (ImageView) subHeaderView.findViewById(R.id.avatar);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Index 0 places the button bar first inside the container at the bottom of the pager
        // header.
        containerDetailBottomBar.addView(buttonsView, 0);


        iniciarTextos();
        iniciarBotoes();
        iniciarListeners();
    }

    private void iniciarTextos() {
        tvLookBlogName = (TextView) subHeaderView.findViewById(R.id.blog_name);
        tvLookPostTitle = (TextView) subHeaderView.findViewById(R.id.post_title);
    }

    private void iniciarBotoes() {
        vistaLookButton = (Button) buttonsView.findViewById(R.id.vista_o_look_button);
        // Alpha 150 out of 255 leaves the backgrounds partly see-through over the look image.
        vistaLookButton.getBackground().setAlpha(150);
        vistaLookButton.setTypeface(FontUtils.getRobotoMedium(getActivity()));

        salvarLookButton = (Button) buttonsView.findViewById(R.id.salvar_o_look_button);
        salvarLookButton.getBackground().setAlpha(150);
        salvarLookButton.setTypeface(FontUtils.getRobotoMedium(getActivity()));

        infoButton = (Button) buttonsView.findViewById(R.id.info_button);

        infoButton.getBackground().setAlpha(150);

        infoButton.setTypeface(FontUtils.getInfoIconFont(getActivity()));

        btnLike = (Button) subHeaderView.findViewById(R.id.btn_love_count);
        btnFollow = (TextView) subHeaderView.findViewById(R.id.btn_follow_blogger);
        btnViewBlog = (Button) subHeaderView.findViewById(R.id.btn_view_blog);
        btnShare = (ImageButton) subHeaderView.findViewById(R.id.btn_share);

        // Called here because it needs btnFollow, which is found just above, and the alerts list
        // loaded in onCreate.
        setBtnFollow(look);

    }

    private void iniciarListeners() {

        checkLookClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!productsCheck) {

                    mTracker.send(new HitBuilders.EventBuilder().setCategory("botao vista look").setAction("botao vista look").setLabel("botao vista look").build());
                    productsCheck = true;

                }
                // The two headers hold positions 0 and 1, so this target lies products.size()
                // positions past the second header. With 3 products the list scrolls to position
                // 4.
                lookListView.smoothScrollToPosition(products.size() + 1);
            }
        };


        infoClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), "TESTE", Toast.LENGTH_LONG).show();
            }
        };


        // Shares postUrl as plain text through the system chooser and records the share event
        // first.
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mTracker.send(new HitBuilders.EventBuilder().setCategory("compartilhar look").setAction(look.getBlogName() + "_" + look.getTitle()).setLabel(look.getBlogName() + "_" + look.getTitle()).build());

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                sendIntent.putExtra(Intent.EXTRA_TEXT, postUrl);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
            }
        });
    }


    private void setPagerIndicator() {
        // The product list is null here. atualizarProdutos later replaces this adapter with one
        // that has the products.
        lookAdapter = new LookDetailAdapter(getActivity(), getFragmentManager(), images, null);
        lookAdapter.setBlogRef(look.getBlogName() + " - " + look.getTitle());
        pager = (ViewPager) headerView.findViewById(R.id.viewpager);

        pager.setAdapter(lookAdapter);

        // Lets horizontal swipes reach the pager instead of being taken by the vertical list.
        pager.setOnTouchListener(new PagerTouchListener());
    }

    private void carregarImagens() {
        // The URL is built by formatting the look id into the endpoint pattern. A failure is
        // ignored, so the pager stays empty.
        TortaRexHttpClient.get(String.format(TortaRexEndpoints.IMAGES, lookId), null, new AsyncHttpResponseHandler() {

            public class Response {
                public List<LookDetail> data;
            }

            @Override
            public void onSuccess(String response) {
                atualizarTela(response);
            }

            @Override
            public void onFailure(Throwable error, String content) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    private br.com.tortarex.app.model.LookDetail convertJsonObjectToPojoLookDetail(JSONObject jsonObject) throws JSONException {
        br.com.tortarex.app.model.LookDetail lookDetail = new br.com.tortarex.app.model.LookDetail();

        // getString throws JSONException when a key is missing; atualizarTela catches it and logs
        // it.
        lookDetail.setImage(jsonObject.getString("image"));
        lookDetail.setImageThumbnail1(jsonObject.getString("image_tb1"));
        lookDetail.setImageThumbnail2(jsonObject.getString("image_tb2"));

        return lookDetail;
    }

    private void carregarProdutos() {
        // No request is made for looks without products, so products stays empty and the list
        // shows only its headers.
        if (look.hasProducts()) {
            RequestParams requestParams = new RequestParams();
            requestParams.put("lookid", "" + lookId);
            requestParams.put("products", "1");

            TortaRexHttpClient.get(TortaRexEndpoints.LOOKS_PROD, requestParams, new AsyncHttpResponseHandler() {

                class Response {
                    LooksResponse data;
                }

                class LooksResponse {
                    List<LookResponse> looks;
                }

                class LookResponse {
                    List<Product> products;
                }

                @Override
                public void onSuccess(String response) {
                    // The callback updates the UI directly; no thread switch is done here.
                    atualizarProdutos(response);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }
    }

    private void atualizarTela(String response) {
        List<LookDetail> listLookDetail = new ArrayList<>();

        try {
            // Only the first element of "data" is used. An empty array throws, the exception is
            // logged, and images is left unchanged.
            JSONArray data = new JSONObject(response).getJSONArray("data");
            JSONObject jsonObject = data.getJSONObject(0);

            listLookDetail.add(convertJsonObjectToPojoLookDetail(jsonObject));

            // images is the same list the adapter was built with, so adding to it and notifying is
            // enough to show the pages.
            images.addAll(listLookDetail);

            lookAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private void atualizarProdutos(String response) {
        List<Product> listProduct = new ArrayList<>();

        try {
            // Reads "data" as a string and parses it a second time, then takes the products of the
            // first look in "looks".
            String syncresponse = new JSONObject(response).getString("data");
            JSONArray jsonProducts = new JSONObject(syncresponse).getJSONArray("looks").getJSONObject(0).getJSONArray("products");

            for (int j = 0; j < jsonProducts.length(); j++) {
                JSONObject jsonProduct = jsonProducts.getJSONObject(j);

                listProduct.add(JsonConverterUtil.convertJsonObjectToPojoProduct(jsonProduct));
            }

            // Appends rather than replaces, so a second successful response would add the same
            // products again.
            products.addAll(listProduct);
            lookAdapter.setProducts(products);
            lookAdapter.setTabPager(0);

            // A new adapter is built with both lists and set on the same pager, which replaces the
            // one from setPagerIndicator.
            lookAdapter = new LookDetailAdapter(getActivity(), getFragmentManager(), images, products);
            lookAdapter.setBlogRef(look.getBlogName() + " - " + look.getTitle());
            pager = (ViewPager) headerView.findViewById(R.id.viewpager);
            pager.setAdapter(lookAdapter);

            // setOnTouchListener replaces the listener, so the pager still has a single
            // PagerTouchListener.
            pager.setOnTouchListener(new PagerTouchListener());

            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            lookAdapter.notifyDataSetChanged();
            // Makes the product rows under the headers appear.
            lookListAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            android.util.Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Keeps the parent list from intercepting down, move and up events on the pager.
     */
    private class PagerTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int act = event.getAction();
            // Any other action, such as ACTION_CANCEL, passes false and gives interception back to
            // the parent list.
            boolean disallow = act == MotionEvent.ACTION_DOWN || act == MotionEvent.ACTION_MOVE || act == MotionEvent.ACTION_UP;
            ((ViewGroup) v).requestDisallowInterceptTouchEvent(disallow);
            // Returning false does not consume the event, so the pager still scrolls normally.
            return false;
        }
    }

	private void setListView() {

        lookListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { // 0 indica que o scroll terminou
                    if (look.hasProducts()) {
                        // Positions 0 and 1 are the headers, so 3 means the list has scrolled
                        // until at least the second product row is on screen.
                        if (view.getLastVisiblePosition() >= 3) {
                            setTagScroll();
                        }
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only records the count; no other method in this class reads it.
                visibleItemCountViewed = visibleItemCount;
            }
        });
    }

    private void setTagScroll() {
        if (!productsCheck) {
            // Guarded by productsCheck, so this event is sent at most once per fragment, and never
            // if the "view look" button fired first.
            mTracker.send(new HitBuilders.EventBuilder().setCategory("scroll").setAction("scroll").build());
            productsCheck = true;

        }
    }

    private void configurarBarraRodape() {
        tvLookBlogName.setText(nomeBlog);

        tvLookPostTitle.setText(look.getTitle());
        tvLookBlogName.setTypeface(FontUtils.getRobotoRegular(getActivity()));
        tvLookPostTitle.setTypeface(FontUtils.getRobotoRegular(getActivity()));


        // CircleTransform crops the avatar into a circle before Picasso loads it into the header
        // view.
        Picasso.with(getActivity()).load(look.bloggerAvatarPath()).transform(new CircleTransform()).into(imgAvatar);

        // Saved looks get a delete confirmation; all other looks get the like, save and info
        // handlers.
        if (isSavedLooks) {
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    new AlertDialog.Builder(view.getContext())
                            .setMessage(getResources().getString(R.string.deseja_apagar_imagem))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.sim), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removes every local Look row with this id; the screen itself
                                    // is not changed here.
                                    new Delete().from(Look.class).where("tortarexId = ?", lookId).execute();
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.nao), null)
                            .show();

                }
            });
        } else {
            setBtnLike();
            setBtnSave();
            setBtnInfo();


        }

        btnViewBlog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mTracker.send(new HitBuilders.EventBuilder().setCategory("ver blog").setAction(look.getBlogName()).setLabel(look.getBlogName()).build());


                // Opens the blog post URL in whatever app handles ACTION_VIEW for it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(postUrl));
                startActivity(browserIntent);
            }
        });
    }
    private void setPriceButton(final Look look) {

        // The parameter shadows the field; the button is shown only when the look has products,
        // and it then scrolls to them.
        if (look.hasProducts()) {
            vistaLookButton.setVisibility(View.VISIBLE);
            vistaLookButton.setOnClickListener(checkLookClickListener);

        } else {

            vistaLookButton.setVisibility(View.GONE);

        }

    }


    private void setBtnFollow(final Look look) {

        final FashionAlert thisLookFashionAlert = new FashionAlert();
        thisLookFashionAlert.setSlug(look.getBlogSlug());
        // contains uses FashionAlert.equals, so whether a match is found depends on how that class
        // compares instances that differ only in slug.
        if (alerts.contains(thisLookFashionAlert)) {
            selectFollowButton(true);
        }

        btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mTracker.send(new HitBuilders.EventBuilder().setCategory("seguir blog").setAction(look.getBlogName()).setLabel(look.getBlogName()).build());

                // The selected state of the button is what tells followed from not followed.
                if (btnFollow.isSelected()) {
                    selectFollowButton(false);
                    // Unfollowing deletes every row for this slug locally and also removes the
                    // in-memory instance from alerts.
                    new Delete().from(FashionAlert.class).where("slug = ?", look.getBlogSlug()).execute();
                    alerts.remove(thisLookFashionAlert);
                } else {
                    selectFollowButton(true);

                    FashionAlert alert = new Select().from(FashionAlert.class).where("slug = ?", look.getBlogSlug()).executeSingle();

                    // Following always saves a new row for the slug and adds it to alerts.
                    FashionAlert f = new FashionAlert();
                    f.setSlug(look.getBlogSlug());
                    f.save();
                    alerts.add(f);
                }

                // Runs after both follow and unfollow, so the synced alerts match the change just
                // made.
                FashionAlert.syncFashionAlerts(getActivity());
            }
        });
    }

    private void selectFollowButton(boolean select) {
        if (select) {
            btnFollow.setSelected(true);
            // Followed blogs show gray "following" text; others show the app color and the
            // "follow" label.
            btnFollow.setTextColor(getResources().getColor(R.color.gray_medium));
            btnFollow.setText(getResources().getString(R.string.following_blog));
        } else {
            btnFollow.setSelected(false);
            btnFollow.setTextColor(getResources().getColor(R.color.app_default));
            btnFollow.setText(getResources().getString(R.string.follow_blog));
        }
    }

    private void setBtnSave() {
        setupSaveButton();
        salvarLookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSaveButtonState();
            }
        });
    }

    /**
     * In this button's state, selected means "not saved yet, show Save". A saved look is
     * unselected and shows the "saved" label on a light gray background.
     */
    private void setupSaveButton() {
        if (look.isSaved()) {
            salvarLookButton.setSelected(false);
            salvarLookButton.setText(getResources().getString(R.string.saved));

            GradientDrawable gd = new GradientDrawable();
            gd.setColor(getActivity().getResources().getColor(R.color.gray_ultra_light));
            gd.setCornerRadius(5);
            gd.setStroke(1, getActivity().getResources().getColor(R.color.gray_ultra_light));
            salvarLookButton.setBackgroundDrawable(gd);
            salvarLookButton.getBackground().setAlpha(150);
        } else {
            salvarLookButton.setSelected(true);
            salvarLookButton.setText(getResources().getString(R.string.save));

            GradientDrawable gd = new GradientDrawable();
            gd.setColor(getActivity().getResources().getColor(R.color.app_default));
            gd.setCornerRadius(5);
            gd.setStroke(1, getActivity().getResources().getColor(R.color.app_default));
            salvarLookButton.setBackgroundDrawable(gd);
            salvarLookButton.getBackground().setAlpha(150);
        }
    }

    /**
     * Flips between the two states set in setupSaveButton. An unselected (saved) button goes back
     * to Save and deletes the row. A selected button changes to Saved and writes the look.
     */
    private void changeSaveButtonState() {
        if (!salvarLookButton.isSelected()) {
            salvarLookButton.setSelected(false);
            salvarLookButton.setText(getResources().getString(R.string.save));

            GradientDrawable gd = new GradientDrawable();
            gd.setColor(getActivity().getResources().getColor(R.color.app_default));
            gd.setCornerRadius(5);
            gd.setStroke(1, getActivity().getResources().getColor(R.color.app_default));
            salvarLookButton.setBackgroundDrawable(gd);
            salvarLookButton.getBackground().setAlpha(150);

            // Set again after the drawing code, leaving the button selected so the next click runs
            // the save branch.
            salvarLookButton.setSelected(true);
            new Delete().from(Look.class).where("tortarexId = ?", lookId).execute();
        } else {
            salvarLookButton.setText(getResources().getString(R.string.saved));

            GradientDrawable gd = new GradientDrawable();
            gd.setColor(getActivity().getResources().getColor(R.color.gray_ultra_light));
            gd.setCornerRadius(5);
            gd.setStroke(1, getActivity().getResources().getColor(R.color.gray_ultra_light));
            salvarLookButton.setBackgroundDrawable(gd);
            salvarLookButton.getBackground().setAlpha(150);

            // The existing row for this tortarexId is deleted before look.save(). That keeps at most
            // one saved row per look.
            salvarLookButton.setSelected(false);
            new Delete().from(Look.class).where("tortarexId = ?", lookId).execute();
            look.save();
        }

        // One event covers both saving and unsaving, since it is sent after either branch.
        mTracker.send(new HitBuilders.EventBuilder().setCategory("salvar look").setAction(look.getBlogName() + "_" + look.getTitle()).setLabel(look.getBlogName() + "_" + look.getTitle()).build());
    }

    private void setBtnInfo() {
        // The scroll offset below is picked from the screen density. Densities other than 1.5, 2
        // and 3 keep the last offset, which is 0 until one matches.
        final float density = getResources().getDisplayMetrics().density;
        infoButton.setOnClickListener(new View.OnClickListener() {

            int pos;

            @Override
            public void onClick(View v) {

                mTracker.send(new HitBuilders.EventBuilder().setCategory("info look").setAction(look.getBlogName() + "_" + look.getTitle()).setLabel(look.getBlogName() + "_" + look.getTitle()).build());

                if (density == 1.5) {
                    pos = 200;
                }
                if (density == 2) {
                    pos = 280;
                }
                if (density == 3) {
                    pos = 420;
                }
                if (!infoClicked) {
                    // A negative offset from the top scrolls item 0 up by pos pixels over 80 ms.
                    // At density 2 that is 280 px, which shows the blogger header under the pager.
                    lookListView.smoothScrollToPositionFromTop(0, -pos, 80);
                }

            }
        });
    }

    private void setBtnLike() {
        int likes = look.getLikes();
        btnLike.setText(Integer.toString(likes));

        // Zero likes shows an empty label. Counts of 1000 or more use text size 12, and counts
        // from 100 to 999 use 14.
        if (likes == 0) {
            btnLike.setText("");
        } else if (likes > 999) {
            btnLike.setTextSize(12);
        } else if (likes > 99) {
            btnLike.setTextSize(14);
        }

        LookLikes lookLikes = new LookLikes();

        // A locally stored like shows the server count plus one. For example, 5 likes with a
        // stored like shows "6".
        if (lookLikes.getLike(lookId)) {
            lookLiked = true;
            btnLike.setSelected(true);
            btnLike.setText(Integer.toString(look.getLikes() + 1));
        }

        btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mTracker.send(new HitBuilders.EventBuilder().setCategory("curtir look").setAction(look.getBlogName() + "_" + look.getTitle()).setLabel(look.getBlogName() + "_" + look.getTitle()).build());

                // The label is always computed from look.getLikes(), so toggling moves between N
                // and N+1 and never counts more than once.
                if (!lookLiked) {
                    btnLike.setText(Integer.toString(look.getLikes() + 1));
                    btnLike.setSelected(true);
                    lookLike(lookId);
                } else {
                    btnLike.setText(Integer.toString(look.getLikes()));
                    btnLike.setSelected(false);
                    removeLike(lookId);
                }

                lookLiked = !lookLiked;
            }
        });
    }

    /**
     * Stores the like locally first, then sends the request. Its result is ignored, so the local
     * row stays even if the request fails.
     */
    private void lookLike(long lookId) {
        LookLikes lookLike = new LookLikes();
        lookLike.lookId = lookId;
        lookLike.save();

        TortaRexHttpClient.get(String.format(TortaRexEndpoints.LOOKLIKE, lookId), null, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
            }

            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Only the local LookLikes data changes here; no request is sent.
     */
    private void removeLike(long lookId) {
        LookLikes likes = new LookLikes();
        likes.removeLike(lookId);
        likes.save();
    }

    /**
     * Receiver
     */

    public class BroadcastToggleReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            toogleDetails();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on resume and removed on pause, so the bar toggles only while the fragment is
        // in the foreground.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastToggle, new IntentFilter("toggleDetail"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastToggle);
    }

    /**
     * Toggles the bottom bar buttons when a "toggleDetail" broadcast arrives.
     */

    public void setToggle() {
        broadcastToggle = new BroadcastToggleReceiver();
    }

    /**
     * Anything other than VISIBLE, including INVISIBLE, becomes VISIBLE.
     */
    public void toogleDetails() {
        if (buttonsView.getVisibility() == View.VISIBLE) {
            buttonsView.setVisibility(View.GONE);
        } else {
            buttonsView.setVisibility(View.VISIBLE);
        }
    }
}
