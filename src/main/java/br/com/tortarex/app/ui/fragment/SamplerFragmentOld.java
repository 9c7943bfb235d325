/*
 * Shows the user's saved photos in three ViewPagers (head, body, foot) whose head and body heights
 * follow a vertical RangeSeekBar, and saves the combined view as a JPEG. Setup is posted to run
 * after layout, and a second post sizes the pagers once the window has a height. Saving copies the
 * drawing cache on the UI thread, then SaveTask writes the file, records a SamplerPhoto row and
 * triggers a media scan. Navigation uses activities: LookActivity when there are no photos,
 * GaleriaActivity after saving.
 */
package br.com.tortarex.app.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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
import br.com.tortarex.app.model.Photo;
import br.com.tortarex.app.model.SamplerPhoto;
import br.com.tortarex.app.ui.activity.GaleriaActivity;
import br.com.tortarex.app.ui.activity.LookActivity;
import br.com.tortarex.app.ui.adapter.ProvadorPagerAdapter;
import br.com.tortarex.app.ui.widget.RangeSeekBar;
import br.com.tortarex.app.util.FileUtils;
import br.com.tortarex.app.util.TortaRexApplication;

import com.activeandroid.query.Select;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class SamplerFragmentOld extends BaseFragment {

    private ViewPager headViewPager;
    private ViewPager bodyViewPager;
    private ViewPager footViewPager;
    private ProvadorPagerAdapter headSampleViewPagerAdapter;
    private ProvadorPagerAdapter bodySampleViewPagerAdapter;
    private ProvadorPagerAdapter footSampleViewPagerAdapter;
    /**
     * Built in code with range 0 to 100; the selected values are percentages of samplerWindow's
     * height.
     */
    private RangeSeekBar<Number> rangeSeekBar;
    private View samplerWindow;
    /**
     * Null until the posted setup runs and whenever there are no photos; onOptionsItemSelected
     * checks it to ignore save in those cases.
     */
    private View samplerContainer;
    private List<Photo> listMyPhotos;
    private FileOutputStream fileOutputStream;
    /**
     * Found only when photos exist; SaveTask hides them before the capture and shows them again
     * afterwards.
     */
    private View divider1, divider2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(Boolean.TRUE);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so the root's layout attributes are not turned into layout
        // params at this point.
        final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.sampler_fragment, null);
        // Every Photo row is loaded, but only emptiness decides between the sampler and the
        // no-photos dialog.
        listMyPhotos = new Select().all().from(Photo.class).execute();

        if (listMyPhotos != null && listMyPhotos.size() > 0) {
            divider1 = layout.findViewById(R.id.sampler_divider_1);
            divider2 = layout.findViewById(R.id.sampler_divider_2);
            // Posting waits for the first layout pass so layout.getWidth() and getHeight() are
            // measured sizes rather than 0 when the adapters are built.
            layout.post(new Runnable() {
                @Override
                public void run() {
                    headViewPager = (ViewPager) layout.findViewById(R.id.sampler_head);
                    bodyViewPager = (ViewPager) layout.findViewById(R.id.sampler_body);
                    footViewPager = (ViewPager) layout.findViewById(R.id.sampler_foot);
                    samplerWindow = layout.findViewById(R.id.sampler_window);

                    headSampleViewPagerAdapter = new ProvadorPagerAdapter(inflater.getContext(), getFragmentManager(), layout.getWidth(), layout.getHeight());
                    bodySampleViewPagerAdapter = new ProvadorPagerAdapter(inflater.getContext(), getFragmentManager(), layout.getWidth(), layout.getHeight());
                    footSampleViewPagerAdapter = new ProvadorPagerAdapter(inflater.getContext(), getFragmentManager(), layout.getWidth(), layout.getHeight());

                    headViewPager.setAdapter(headSampleViewPagerAdapter);
                    bodyViewPager.setAdapter(bodySampleViewPagerAdapter);
                    footViewPager.setAdapter(footSampleViewPagerAdapter);

                    rangeSeekBar = new RangeSeekBar<>(0, 100, getActivity());
                    rangeSeekBar.setSelectedMinValue(33);
                    rangeSeekBar.setSelectedMaxValue(66);
                    rangeSeekBar.setNotifyWhileDragging(true);
                    // Posted again so samplerWindow has a height; 0.33 and 0.66 match the initial
                    // 33 and 66, e.g. 600 px gives a head of 198 px and a body of 396 px.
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
                            // The foot params are re-applied unchanged, which only requests a new
                            // layout pass for that pager.
                            footViewPager.setLayoutParams(layoutParamsFoot);
                        }
                    });
                    // The seek bar values are percentages of the window height for the head and body pagers
                    rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Number>() {
                        @Override
                        public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Number minValue, Number maxValue) {
                            final RelativeLayout.LayoutParams layoutParamsHead = (RelativeLayout.LayoutParams) headViewPager.getLayoutParams();
                            // For example, min 25 on an 800 px window gives (int)(800 * 0.25) =
                            // 200 px, and max 75 gives 600 px.
                            layoutParamsHead.height = (int) (samplerWindow.getHeight() * (minValue.floatValue() / 100));
                            headViewPager.setLayoutParams(layoutParamsHead);

                            final RelativeLayout.LayoutParams layoutParamsBody = (RelativeLayout.LayoutParams) bodyViewPager.getLayoutParams();
                            layoutParamsBody.height = (int) (samplerWindow.getHeight() * (maxValue.floatValue() / 100));
                            bodyViewPager.setLayoutParams(layoutParamsBody);

                            final RelativeLayout.LayoutParams layoutParamsFoot = (RelativeLayout.LayoutParams) footViewPager.getLayoutParams();
                            footViewPager.setLayoutParams(layoutParamsFoot);
                        }
                    });
                    // The seek bar is added on the layout's right edge and spans its full height.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rangeSeekBar.setLayoutParams(layoutParams);
                    layout.addView(rangeSeekBar);
                    samplerContainer = layout.findViewById(R.id.sampler_sampler);
                    // Enabling the drawing cache is required for SaveTask.onPreExecute to read a
                    // bitmap from this view.
                    samplerContainer.setDrawingCacheEnabled(Boolean.TRUE);
                }
            });
        } else {
            // With no photos, nothing in the posted setup runs, so samplerContainer and the
            // dividers stay null.
            new AlertDialog.Builder(getActivity())
                    .setTitle(getResources().getString(R.string.sampler_no_photos_title))
                    .setMessage(getResources().getString(R.string.sampler_no_photos))
                    .setNeutralButton(R.string.sampler_no_photos_ok_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Starts LookActivity on OK; this fragment is not removed here.
                            startActivity(new Intent(getActivity(), LookActivity.class));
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
        // Ignored until setup has run or when there are no photos, since samplerContainer is null
        // then.
        if(item.getItemId() == R.id.sampler_save && samplerContainer != null){
            new SaveTask().execute();
            // Shown immediately without waiting for SaveTask, so OK opens GaleriaActivity even if
            // the save later fails.
            new AlertDialog.Builder(getActivity())
                    .setTitle(getResources().getString(R.string.sampler_save_title))
                    .setMessage(getResources().getString(R.string.sampler_save_message))
                    .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startActivity(new Intent(getActivity(), GaleriaActivity.class));
                        }
                    }).show();
        }
        // The super result is returned even for the handled save item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * These assume the dividers were found; SaveTask only runs once samplerContainer is set, which
     * happens only in the same branch.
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
     * The UI thread hides the dividers and copies the bitmap, the background thread writes and
     * records the file, and the UI thread then restores the dividers and reports any failure.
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
            // The copy gives doInBackground its own bitmap and needs getDrawingCache to return
            // non-null.
            photo = samplerContainer.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The file name is System.currentTimeMillis() plus ".jpg", so two saves in the
                // same millisecond target the same file.
                File file = new File(FileUtils.getTortaRexSamplerFolder(), System.currentTimeMillis()+".jpg");
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    photo.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                    fileOutputStream.flush();
                } finally {
                    // Closing in finally releases the stream even when compress or flush throws.
                    fileOutputStream.close();
                }
                // The SamplerPhoto row is saved only after the file was written and closed without
                // an exception.
                SamplerPhoto samplerPhoto = new SamplerPhoto();
                samplerPhoto.image = file.getAbsolutePath();
                samplerPhoto.save();
                // The scan broadcast lets apps that read the media store see the new JPEG.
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
            // The toast is skipped when the fragment is no longer attached, since getContext is
            // null then.
            if (saveFailed && getContext() != null) {
                Toast.makeText(getContext(), R.string.error_save_provador, Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(aVoid);
        }
    }
}
