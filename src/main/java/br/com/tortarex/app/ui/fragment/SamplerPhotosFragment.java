/*
 * Shows the locally stored SamplerPhoto rows in a grid and opens the detail screen for a tapped
 * photo. onCreateView inflates the layout, runs init and sends a screen view to the shared
 * analytics tracker. onResume runs init again, so the grid is rebuilt each time the fragment comes
 * back into view. init loads the rows through getPhotos into lookList, binds a new LookAdapter,
 * sets an empty image and a click listener. The listener sends an analytics event and starts
 * SamplerPhotosDetailActivity with the chosen photo.
 */
package br.com.tortarex.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import br.com.tortarex.app.R;
import br.com.tortarex.app.model.SamplerPhoto;
import br.com.tortarex.app.ui.activity.SamplerPhotosDetailActivity;
import br.com.tortarex.app.ui.adapter.LookAdapter;
import br.com.tortarex.app.util.TortaRexApplication;

import com.activeandroid.query.Select;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SamplerPhotosFragment extends BaseFragment {

    /**
     * Extra keys under which the tapped photo and its id are put on the intent that starts
     * SamplerPhotosDetailActivity.
     */
    public final static String SAMPLER_PHOTO_EXTRA = "SamplerPhotoExtra";
    public final static String SAMPLER_PHOTO_ID_EXTRA = "SamplerPhotoIdExtra";

    private View layout;
    private GridView gridView;

    /**
     * The one list behind the adapter; getPhotos refills it in place, and the click listener
     * indexes it by grid position, so its order must match what the grid shows.
     */
    private ArrayList<SamplerPhoto> lookList = new ArrayList<SamplerPhoto>();
    private LookAdapter lookAdapter;
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field because init looks up the grid and empty view in it
        // on every resume.
        layout = inflater.inflate(R.layout.photos_grid, null);

        init();

        // [ANALYTICS:START_SCREENVIEW_TRACKING]
        // Obtain the shared Tracker instance.
        TortaRexApplication mApplication = (TortaRexApplication) getContext().getApplicationContext();
        // The tracker is assigned after init has set the click listener; this works because the
        // listener reads mTracker only when a tap happens.
        mTracker = mApplication.getDefaultTracker();
        // Set Screen name.
        mTracker.setScreenName("galeria provador salvos");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // [END_ANALYTICS:START_SCREENVIEW_TRACKING]

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first display init runs twice, once from onCreateView and once here; later resumes
        // requery the table, so rows saved or deleted elsewhere show up on return.
        init();
    }

    private void init() {
        lookAdapter = new LookAdapter(getActivity(), lookList);

        // Obter referência para grid view
        gridView = (GridView) layout.findViewById(R.id.photos_gridview);

        // carregar listagem de photos
        this.getPhotos();

        // The grid shows this image in place of its cells only while its adapter has no items.
        ImageView emptyView = (ImageView) layout.findViewById(android.R.id.empty);
        emptyView.setImageDrawable(getResources().getDrawable(R.drawable.img_lookbook_sampler_empty));
        gridView.setEmptyView(emptyView);

        gridView.setOnItemClickListener(new GridView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // [ANALYTICS:START_EVENT] ***********************************************************************************************************
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("galeria provador salvo abrir")
                        .setAction("galeria provador salvo abrir")
                        .setLabel("galeria provador salvo abrir")
                        .build());

                // [END_ANALYTICS:START_EVENT] ********************************************************************************************************

                // Enviar para a activity e mostrar o detalhe.
                Intent intent = new Intent(v.getContext(), SamplerPhotosDetailActivity.class);

                // Passar o objeto galeria para a acivity
                intent.putExtra(SAMPLER_PHOTO_EXTRA, lookList.get(position));
                // The detail screen gets both the whole photo and its id. SamplerPhoto is
                // Parcelable, so the photo goes in as a Parcelable extra.
                intent.putExtra(SAMPLER_PHOTO_ID_EXTRA, lookList.get(position).getId());

                startActivity(intent);
            }
        });
    }

    protected void getPhotos() {
        // Clearing first keeps repeated init calls from stacking duplicate rows in lookList.
        lookList.clear();

        List<SamplerPhoto> photos = new Select()
                .all()
                .from(SamplerPhoto.class)
                .execute();

        // Rows are shown in reverse of the order the query returns them; rows A, B, C come out as
        // C, B, A, and grid position 0 maps to C.
        Collections.reverse(photos);
        lookList.addAll(photos);

        // A fresh adapter over the same lookList is bound on each call, replacing the one made at
        // the start of init.
        lookAdapter = new LookAdapter(getActivity(), lookList);
        lookAdapter.notifyDataSetChanged();
        gridView.setAdapter(lookAdapter);
    }
}
