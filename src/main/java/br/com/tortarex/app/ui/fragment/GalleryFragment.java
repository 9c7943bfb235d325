/*
 * Builds a gallery screen with five sections: photos, sampler photos, saved looks, saved videos
 * and saved dicas. onCreateView inflates the layout, sets the host's title and menu position
 * through the listener, sends an analytics event and binds views in init. On every onResume each
 * section re-queries its ActiveAndroid table, shows the row count with a plural string, loads the
 * last returned row's image with Picasso or shows a placeholder, and sets a click listener that
 * logs an event and starts an activity. onAttach must set the listener before onCreateView runs,
 * and init must run before the load methods.
 */
package br.com.tortarex.app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.tortarex.app.R;
import br.com.tortarex.app.listener.IFragmentInteractionListener;
import br.com.tortarex.app.model.Dica;
import br.com.tortarex.app.model.Look;
import br.com.tortarex.app.model.Photo;
import br.com.tortarex.app.model.SamplerPhoto;
import br.com.tortarex.app.model.Video;
import br.com.tortarex.app.ui.activity.CameraActivity;
import br.com.tortarex.app.ui.activity.MyDicasActivity;
import br.com.tortarex.app.ui.activity.MyLooks2Activity;
import br.com.tortarex.app.ui.activity.MyPhotos2Activity;
import br.com.tortarex.app.ui.activity.MyVideos2Activity;
import br.com.tortarex.app.ui.activity.SamplerPhotosActivity;
import br.com.tortarex.app.util.TortaRexApplication;

import com.activeandroid.query.Select;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class GalleryFragment extends Fragment {
    /**
     * The host activity, set in onAttach and cleared in onDetach; onCreateView dereferences it, so
     * views can only be created while the fragment is attached.
     */
    private IFragmentInteractionListener mListener;
    private View layoutLookbook;

    // Tracker
    private Tracker mTracker;

    /**
     * Recomputed on every resume; hasMyPhotos is also read inside its click handler, so a click
     * routes on the count from the latest onResume.
     */
    private boolean hasMyPhotos;
    private boolean hasSampler;
    private boolean hasSavedLooks;
    private boolean hasSavedDicas;
    private boolean hasSavedVideos;

    /**
     * Each list holds the full result of the latest query; only its size and its last element are
     * used.
     */
    private List<Photo> listMyPhotos;
    private List<SamplerPhoto> listSampler;
    private List<Look> listSavedLooks;
    private List<Dica> listSavedDicas;
    private List<Video> listSavedVideos;

    private ImageView imgMyPhotos, imgSampler, imgSavedLooks, imgSavedVideos, imgSavedDicas;
    private TextView tvQtdMyPhotos, tvQtdSampler, tvQtdSavedLooks, tvQtdSavedVideos, tvQtdSavedDicas;
    /**
     * containerSampler is looked up in loadSamplerPhotos rather than in init, so it is fetched
     * again on every resume.
     */
    private View containerMyPhotos, containerSampler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        layoutLookbook = inflater.inflate(R.layout.fragment_gallery, container, false);

        // The inflated view is not attached (attachToRoot is false), so this clears whatever the
        // container already holds before the framework adds the returned view.
        if (container != null) {
            container.removeAllViews();
        }

        mListener.setupMain("GALERIA", false);
        mListener.setMenuPosition(9);

        //Google analytics
        TortaRexApplication mApplication = (TortaRexApplication) getContext().getApplicationContext();
        // Kept in a field because every click listener sends its events through this same tracker;
        // setScreenName applies to the hits sent after it.
        mTracker = mApplication.getDefaultTracker();
        mTracker.setScreenName("galeria");
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("galeria menu")
                .setAction("galeria menu")
                .setLabel("galeria menu")
                .build());

        // Must come after inflation, since init looks up every view inside layoutLookbook.
        init();

        return layoutLookbook;
    }

    private void init() {
        //Minhas fotos
        imgMyPhotos = (ImageView) layoutLookbook.findViewById(R.id.looks_photo);
        tvQtdMyPhotos = (TextView) layoutLookbook.findViewById(R.id.looks_number);
        containerMyPhotos = layoutLookbook.findViewById(R.id.looks_photos_layout);

        //Minhas fotos Experimente
        imgSampler = (ImageView) layoutLookbook.findViewById(R.id.looks_sampler_images);
        tvQtdSampler = (TextView) layoutLookbook.findViewById(R.id.looks_sampler_text);

        //Looks salvos
        imgSavedLooks = (ImageView) layoutLookbook.findViewById(R.id.looks_saved_image);
        tvQtdSavedLooks = (TextView) layoutLookbook.findViewById(R.id.looks_saved_text);

        //Videos salvos
        imgSavedVideos = (ImageView) layoutLookbook.findViewById(R.id.videos_saved_image);
        tvQtdSavedVideos = (TextView) layoutLookbook.findViewById(R.id.videos_saved_text);

        //Dicas de estilo salvas
        imgSavedDicas = (ImageView) layoutLookbook.findViewById(R.id.dicas_saved_image);
        tvQtdSavedDicas = (TextView) layoutLookbook.findViewById(R.id.dicas_saved_text);
    }

    /**
     * Loading here instead of in onCreateView refreshes counts and thumbnails whenever the user
     * returns from one of the launched activities. Each load also sets a new click listener,
     * replacing the one from the previous resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadMyPhotos();
        loadSavedLooks();
        loadSamplerPhotos();
        loadSavedVideos();
        loadSavedDicas();
    }

    //Minhas fotos
    private void loadMyPhotos() {
        //Caso tenha fotos, mostra o boot Minha fotos, senao abre camera
        listMyPhotos = new Select()
                .all()
                .from(Photo.class)
                .execute();

        // With zero rows this is false, the label shows the zero plural form and the placeholder
        // drawable is used.
        hasMyPhotos = listMyPhotos.size() > 0;

        // getQuantityString picks the plural form by count and formats the same count into it,
        // e.g. 3 rows give the "3" form of n_photos, then the result is upper-cased.
        tvQtdMyPhotos.setText(getResources().getQuantityString(R.plurals.n_photos,
                listMyPhotos.size(),
                listMyPhotos.size()).toUpperCase());

        if (hasMyPhotos) {
            // The thumbnail is the last row returned by the unordered query; the size check above
            // keeps this index from being -1.
            File file = new File(listMyPhotos.get(listMyPhotos.size() - 1).getAbsolutePath());
            // fit() waits until the ImageView is measured, and centerInside scales the image to
            // lie within those bounds while keeping its aspect ratio.
            Picasso.with(getActivity()).load(Uri.fromFile(file)).fit().centerInside().into(imgMyPhotos);
        } else {
            imgMyPhotos.setImageResource(R.drawable.img_lookbook_photos_empty_small);
        }

        containerMyPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Google analytics - Botao
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("galeria minhas fotos")
                        .setAction("galeria minhas fotos")
                        .setLabel("galeria minhas fotos")
                        .build());

                // Evaluated at click time, so with no photos the user is sent to the camera
                // instead of the photo list.
                if (hasMyPhotos) {
                    startActivity(new Intent(getActivity(), MyPhotos2Activity.class));
                } else {
                    startActivity(new Intent(getActivity(), CameraActivity.class));
                }
            }
        });
    }

    //Minhas fotos experimente
    private void loadSamplerPhotos() {
        listSampler = new Select()
                .all()
                .from(SamplerPhoto.class)
                .execute();

        hasSampler = listSampler.size() > 0;

        tvQtdSampler.setText(getResources().getQuantityString(R.plurals.n_photos,
                listSampler.size(),
                listSampler.size()).toUpperCase());

        if (hasSampler) {
            // The row's image field is taken as a file path and loaded from disk.
            Picasso.with(getActivity()).load(new File(listSampler.get(listSampler.size() - 1).image)).fit().centerInside().into(imgSampler);
        } else {
            imgSampler.setImageResource(R.drawable.img_lookbook_sampler_empty_small);
        }

        containerSampler = layoutLookbook.findViewById(R.id.sampler_photos_layout);
        containerSampler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Google analytics - Botao
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("galeria provador")
                        .setAction("galeria provador")
                        .setLabel("galeria provador")
                        .build());

                // Opens the sampler list whether or not hasSampler is true.
                startActivity(new Intent(getActivity(), SamplerPhotosActivity.class));
            }
        });
    }

    // Looks salvos
    private void loadSavedLooks() {
        listSavedLooks = new Select()
                .all()
                .from(Look.class)
                .execute();

        hasSavedLooks = listSavedLooks.size() > 0;

        tvQtdSavedLooks.setText(getResources().getQuantityString(R.plurals.n_photos,
                listSavedLooks.size(),
                listSavedLooks.size()).toUpperCase());

        if (hasSavedLooks) {
            // Whatever getImage returns is passed straight to Picasso, unlike the photo and
            // sampler sections, which wrap the value in a File.
            Picasso.with(getActivity()).load(listSavedLooks.get(listSavedLooks.size() - 1).getImage()).fit().centerInside().into(imgSavedLooks);
        } else {
            imgSavedLooks.setImageResource(R.drawable.img_lookbook_looks_empty_small);
        }

        // This container is looked up again on each call instead of being kept in a field.
        layoutLookbook.findViewById(R.id.saved_photos_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Google analytics - Botao
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("galeria looks salvos")
                        .setAction("galeria looks salvos")
                        .setLabel("galeria looks salvos")
                        .build());

                startActivity(new Intent(getActivity(), MyLooks2Activity.class));
            }
        });
    }

    // Videos salvos
    private void loadSavedVideos() {
        listSavedVideos = new Select()
                .all()
                .from(Video.class)
                .execute();

        // Same test as size() > 0 in the other sections.
        hasSavedVideos = !listSavedVideos.isEmpty();

        // Uses the n_videos plurals instead of n_photos, so the label names the item type counted.
        tvQtdSavedVideos.setText(getResources().getQuantityString(R.plurals.n_videos,
                listSavedVideos.size(),
                listSavedVideos.size()).toUpperCase());

        if (hasSavedVideos) {
            // Same last-row choice as the other sections; an empty result falls to the placeholder
            // branch, so get is never called on an empty list.
            Picasso.with(getActivity()).load(listSavedVideos.get(listSavedVideos.size() - 1).getImage()).fit().centerInside().into(imgSavedVideos);
        } else {
            imgSavedVideos.setImageResource(R.drawable.img_lookbook_videos_empty_small);
        }

        layoutLookbook.findViewById(R.id.saved_videos_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Google analytics - Botao
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("galeria videos salvos")
                        .setAction("galeria videos salvos")
                        .setLabel("galeria videos salvos")
                        .build());

                // Like the looks and dicas sections, this always opens its list screen, even when
                // it is empty.
                startActivity(new Intent(getActivity(), MyVideos2Activity.class));
            }
        });
    }

    // Dicas salvas
    private void loadSavedDicas() {
        listSavedDicas = new Select()
                .all()
                .from(Dica.class)
                .execute();

        hasSavedDicas = !listSavedDicas.isEmpty();

        // The n_dicas plurals supply the wording for this count.
        tvQtdSavedDicas.setText(getResources().getQuantityString(R.plurals.n_dicas,
                listSavedDicas.size(),
                listSavedDicas.size()).toUpperCase());

        if (hasSavedDicas) {
            Picasso.with(getActivity()).load(listSavedDicas.get(listSavedDicas.size() - 1).getImage()).fit().centerInside().into(imgSavedDicas);
        } else {
            imgSavedDicas.setImageResource(R.drawable.img_lookbook_dicas_empty_small);
        }

        layoutLookbook.findViewById(R.id.saved_dicas_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Google analytics - Botao
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("galeria dicas salvas")
                        .setAction("galeria dicas salvas")
                        .setLabel("galeria dicas salvas")
                        .build());

                startActivity(new Intent(getActivity(), MyDicasActivity.class));
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Rejecting a host without the interface here makes the failure happen at attach time,
        // before onCreateView would call setupMain on a null listener.
        if (context instanceof IFragmentInteractionListener) {
            mListener = (IFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference releases the activity once the fragment is detached; onAttach
        // sets it again if the fragment is reattached.
        mListener = null;
    }
}
