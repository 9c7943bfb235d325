/*
 * Shows the user's saved photos in three stacked ViewPagers (head, body, foot) and lets the user
 * save the combined view as a JPEG. When the Photo table has rows, setup is posted to run after
 * layout so real sizes are known; a vertical RangeSeekBar then sets the head and body pager
 * heights as percentages of the window. Saving copies the container's drawing cache on the UI
 * thread, then SaveTask writes the file, records a SamplerPhoto row and asks the media scanner to
 * index it. With no photos, a dialog pops this fragment off the back stack.
 */
package br.com.tortarex.app.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.tortarex.app.R;
import br.com.tortarex.app.listener.IFragmentInteractionListener;
import br.com.tortarex.app.model.Photo;
import br.com.tortarex.app.model.SamplerPhoto;
import br.com.tortarex.app.ui.adapter.ProvadorPagerAdapter;
import br.com.tortarex.app.ui.widget.RangeSeekBar;
import br.com.tortarex.app.util.FileUtils;
import br.com.tortarex.app.util.TortaRexApplication;

import com.activeandroid.query.Select;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class SamplerFragment extends Fragment {

    /**
     * Each pager gets its own ProvadorPagerAdapter inside the posted setup, so all three stay null
     * until that runnable runs.
     */
    private ViewPager headViewPager;
    private ViewPager bodyViewPager;
    private ViewPager footViewPager;
    private ProvadorPagerAdapter headSampleViewPagerAdapter;
    private ProvadorPagerAdapter bodySampleViewPagerAdapter;
    private ProvadorPagerAdapter footSampleViewPagerAdapter;
    /**
     * Built in code with range 0 to 100; its selected min and max are read as percentages, not
     * pixels.
     */
    private RangeSeekBar<Number> rangeSeekBar;
    private View samplerWindow;
    /**
     * Null until the posted setup runs, and it stays null when there are no photos;
     * onOptionsItemSelected checks it to ignore save in those cases.
     */
    private View samplerContainer;
    private List<Photo> listMyPhotos;
    private FileOutputStream fileOutputStream;
    /**
     * Looked up only when photos exist; SaveTask hides them before the capture and shows them
     * again afterwards.
     */
    private View divider1, divider2;
    /**
     * Set in onAttach and cleared in onDetach; used for the title, the menu position and
     * navigation to the gallery.
     */
    private IFragmentInteractionListener mListener;
    private Tracker mTracker;

    public SamplerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(Boolean.TRUE);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Clears any views left in the container before this fragment's own layout is returned for
        // it.
        if (container != null){
            container.removeAllViews();
        }

        // Safe to dereference here because onAttach runs before onCreateView and throws if the
        // host lacks the listener.
        mListener.setupMain("MEU PROVADOR", false);
        mListener.setMenuPosition(11);

        TortaRexApplication mApplication = (TortaRexApplication) getContext().getApplicationContext();
        mTracker = mApplication.getDefaultTracker();
        mTracker.setScreenName("provador");
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("provador menu")
                .setAction("provador menu")
                .setLabel("provador menu")
                .build());

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.fragment_sampler, container, Boolean.FALSE);
        // Every Photo row is loaded, but only whether the list is empty decides which branch runs.
        listMyPhotos = new Select().all().from(Photo.class).execute();

        if (listMyPhotos != null && listMyPhotos.size() > 0) {
            divider1 = layout.findViewById(R.id.sampler_divider_1);
            divider2 = layout.findViewById(R.id.sampler_divider_2);
            // Posting delays setup until after the first layout pass, so layout.getWidth() and
            // getHeight() give measured sizes to the adapters instead of 0.
            layout.post(new Runnable() {
                @Override
                public void run() {
                    headViewPager = (ViewPager) layout.findViewById(R.id.sampler_head);
                    bodyViewPager = (ViewPager) layout.findViewById(R.id.sampler_body);
                    footViewPager = (ViewPager) layout.findViewById(R.id.sampler_foot);
                    samplerWindow = layout.findViewById(R.id.sampler_window);

                    headSampleViewPagerAdapter = new ProvadorPagerAdapter(layout.getContext(), getFragmentManager(), layout.getWidth(), layout.getHeight());
                    bodySampleViewPagerAdapter = new ProvadorPagerAdapter(layout.getContext(), getFragmentManager(), layout.getWidth(), layout.getHeight());
                    footSampleViewPagerAdapter = new ProvadorPagerAdapter(layout.getContext(), getFragmentManager(), layout.getWidth(), layout.getHeight());

                    headViewPager.setAdapter(headSampleViewPagerAdapter);
                    bodyViewPager.setAdapter(bodySampleViewPagerAdapter);
                    footViewPager.setAdapter(footSampleViewPagerAdapter);

                    rangeSeekBar = new RangeSeekBar<>(0, 100, getActivity());
                    rangeSeekBar.setSelectedMinValue(33);
                    rangeSeekBar.setSelectedMaxValue(66);
                    rangeSeekBar.setNotifyWhileDragging(true);
                    // A second post waits until samplerWindow has a height; the initial 0.33 and
                    // 0.66 match the seek bar's 33 and 66, e.g. a 900 px window gives a head of
                    // 297 px and a body of 594 px.
                    rangeSeekBar.post(new Runnable() {
                        @Override
                        public void run() {
                            RelativeLayout.LayoutParams layoutParamsHead = (RelativeLayout.LayoutParams) headViewPager.getLayoutParams();
                            layoutParamsHead.height = (int) (samplerWindow.getHeight() * 0.33F);
                            headViewPager.setLayoutParams(layoutParamsHead);

                            final RelativeLayout.LayoutParams layoutParamsBody = (RelativeLayout.LayoutParams) bodyViewPager.getLayoutParams();
                            layoutParamsBody.height = (int) (samplerWindow.getHeight() * 0.66F);
                            bodyViewPager.setLayoutParams(layoutParamsBody);

                            final RelativeLayout.LayoutParams layoutParamsFoot = (RelativeLayout.LayoutParams) footViewPager.getLayoutParams();
                            // The foot params are set again unchanged, which only requests a new
                            // layout pass for the foot pager.
                            footViewPager.setLayoutParams(layoutParamsFoot);
                        }
                    });
                    // The seek bar values are percentages of the window height for the head and body pagers
                    rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Number>() {
                        @Override
                        public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Number minValue, Number maxValue) {
                            final RelativeLayout.LayoutParams layoutParamsHead = (RelativeLayout.LayoutParams) headViewPager.getLayoutParams();
                            // The float division keeps fractions before the int cast truncates:
                            // min 20 on a 1000 px window gives 200 px, max 70 gives 700 px.
                            layoutParamsHead.height = (int) (samplerWindow.getHeight() * (minValue.floatValue() / 100));
                            headViewPager.setLayoutParams(layoutParamsHead);

                            final RelativeLayout.LayoutParams layoutParamsBody = (RelativeLayout.LayoutParams) bodyViewPager.getLayoutParams();
                            layoutParamsBody.height = (int) (samplerWindow.getHeight() * (maxValue.floatValue() / 100));
                            bodyViewPager.setLayoutParams(layoutParamsBody);

                            final RelativeLayout.LayoutParams layoutParamsFoot = (RelativeLayout.LayoutParams) footViewPager.getLayoutParams();
                            footViewPager.setLayoutParams(layoutParamsFoot);
                        }
                    });
                    // The seek bar fills the layout's height on its right edge.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rangeSeekBar.setLayoutParams(layoutParams);
                    layout.addView(rangeSeekBar);
                    samplerContainer = layout.findViewById(R.id.sampler_sampler);
                    // The drawing cache must be enabled here so SaveTask.onPreExecute can read
                    // getDrawingCache from this view.
                    samplerContainer.setDrawingCacheEnabled(Boolean.TRUE);
                }
            });
        } else {
            // With no photos, none of the pagers, the seek bar or samplerContainer is ever set up.
            new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                    .setTitle(getResources().getString(R.string.sampler_no_photos_title))
                    .setMessage(getResources().getString(R.string.sampler_no_photos))
                    .setNeutralButton(R.string.sampler_no_photos_ok_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Leaves this screen by popping the back stack once the user
                            // acknowledges the message.
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }).show();
        }

        return layout;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sampler, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The samplerContainer check stops saving before setup has run or when there are no
        // photos.
        if(item.getItemId() == R.id.sampler_save && samplerContainer != null){

            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("provador salvar")
                    .setAction("provador salvar")
                    .setLabel("provador salvar")
                    .build());

            new SaveTask().execute();
            // This dialog shows at once and does not wait for SaveTask; its OK goes to the gallery
            // whatever the save result turns out to be.
            new AlertDialog.Builder(getActivity())
                    .setTitle(getResources().getString(R.string.sampler_save_title))
                    .setMessage(getResources().getString(R.string.sampler_save_message))
                    .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mListener.changeScreen(new GalleryFragment(), "GALERIA");
                        }
                    }).show();
        }
        // The super result is returned even when the save item was handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other host fails fast with a
        // RuntimeException.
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
        mListener = null;
    }

    /**
     * Both divider methods assume the dividers were found, which holds whenever SaveTask can run
     * because samplerContainer is only set in the same photos-present branch.
     */
    private void hideDividers(){
        divider1.setVisibility(View.GONE);
        divider2.setVisibility(View.GONE);
    }

    private void showDividers() {
        divider1.setVisibility(View.VISIBLE);
        divider2.setVisibility(View.VISIBLE);
    }

    /**
     * onPreExecute hides the dividers and copies the bitmap on the UI thread, doInBackground
     * writes and records the file, and onPostExecute restores the dividers and reports failure.
     */
    private class SaveTask extends AsyncTask<Void, Void, Void> {

        // Set in the background thread, reported on the UI thread
        private boolean saveFailed;
        // Copied on the UI thread, so the background never reads the view or its cache
        private Bitmap photo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            hideDividers();
            // The copy gives the background thread its own bitmap; it requires the drawing cache
            // to be non-null at this point.
            photo = samplerContainer.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The name is the current time in milliseconds plus ".jpg", so saves made within
                // the same millisecond would share one file.
                File file = new File(FileUtils.getTortaRexSamplerFolder(), System.currentTimeMillis()+".jpg");
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // The finally block closes the stream even when compress or flush throws.
                try {
                    photo.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                    fileOutputStream.flush();
                } finally {
                    fileOutputStream.close();
                }
                // The database row is written only after the JPEG has been closed without an
                // exception, so a failed write leaves no row.
                SamplerPhoto samplerPhoto = new SamplerPhoto();
                samplerPhoto.image = file.getAbsolutePath();
                samplerPhoto.save();
                // The media scanner broadcast makes the new file visible to other apps that read
                // the media store.
                TortaRexApplication.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            } catch (FileNotFoundException e) {
                saveFailed = true;
            } catch (IOException e) {
                saveFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showDividers();
            // getContext is null once the fragment is detached; in that case the failure toast is
            // skipped.
            if (saveFailed && getContext() != null) {
                Toast.makeText(getContext(), R.string.error_save_provador, Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(aVoid);
        }
    }
}
