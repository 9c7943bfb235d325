/*
 * Fills video rows with the vlogger's round avatar and name, a thumbnail scaled to the screen
 * width, the duration and an uppercase title, and offers a popup to share and to save or erase.
 * setVideo refreshes each video's cached isSaved flag on bind, showOptions and its handlers read
 * and update that flag, and BatchDB carries out the stored change. When isSavedVideoActivity is
 * true, erasing also drops the video from this list.
 */
package br.com.tortarex.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import br.com.tortarex.app.R;
import br.com.tortarex.app.model.Video;
import br.com.tortarex.app.util.BatchDB;
import br.com.tortarex.app.util.CircleTransform;

import com.squareup.picasso.Picasso;

import java.util.List;

public class VideoAdapter extends ModaAdapter
{
    private Context                     context;

    private LayoutInflater              inflater;

    private Typeface                    futuraCondensed;
    private Typeface                    futura;

    /**
     * The caller sets this; when it is true, erasing removes the row and deletes the record.
     */
    public boolean                      isSavedVideoActivity;
    public BatchDB                      batchDBOperations;

    public VideoAdapter(Context context, List<Video> videos)
    {
        this.context = context;
        this.data = videos;
        this.inflater = LayoutInflater.from(context);

        this.futuraCondensed = Typeface.createFromAsset(this.context.getAssets(), "fonts/futuralc.ttf");
        this.futura = Typeface.createFromAsset(this.context.getAssets(), "fonts/FUTURA.TTF");

        batchDBOperations = new BatchDB();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.video_list_item, null);

        // A position beyond data returns the row unchanged, which can still show an older video.
        if (position < data.size())
        {
            final Video video = (Video) getItem(position);
            setVideo(convertView, video);
        }

        return convertView;
    }

    private void setVideo(final View view, final Video video)
    {
        // Caches the saved state on the object so the popup and its handlers can choose without
        // another lookup.
        video.isSaved = video.isSaved();

        ImageView imageAvatar = (ImageView) view.findViewById(R.id.vlogger_avatar);
        Picasso.with(context)
               .load(video.vloggerAvatarPath())
               .transform(new CircleTransform())
               .into(imageAvatar);

        TextView vloggerName = (TextView) view.findViewById(R.id.vlogger_name);
        vloggerName.setTypeface(futuraCondensed);
        vloggerName.setText(video.getName().toUpperCase());

        // The context must be an Activity, or this cast throws on every bind.
        final Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        int width;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        }
        else
        {
            //noinspection deprecation
            width = display.getWidth();
        }

        // Height keeps a 480:250 ratio to the width; 1080 pixels gives factor 2.25, so 562.5
        // rounds to 563.
        double factor = width / 480d;
        int height = (int) Math.round(250 * factor);

        ImageView imageView = (ImageView) view.findViewById(R.id.video_thumbnail);
        if (video.getImageURL() != null)
        {
            Picasso.with(context)
                   .load(video.getImageURL())
                   .resize(width, height)
                   .centerCrop()
                   .into(imageView);
        }
        else
        {
            // Cancelling stops an earlier load for the recycled view from filling it after the
            // drawable is cleared.
            Picasso.with(context).cancelRequest(imageView);
            imageView.setImageDrawable(null);
        }

        TextView videoTime = (TextView) view.findViewById(R.id.video_time);
        videoTime.setText(video.getTime());

        TextView videoName = (TextView) view.findViewById(R.id.video_name);
        videoName.setTypeface(futura);
        videoName.setText(video.getTitle().toUpperCase());
    }

    public void showOptions(final View v, final Video video)
    {
        // The menu resource is chosen by isSaved when the popup opens, and the click handler
        // checks the flag again when an item is tapped.
        PopupMenu popupMenu = new PopupMenu(context, v);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                // Each handler returns true for an item it handled and false for any other id.
                return video.isSaved ? clickedErasingMenu(video, item) : clickedSavingMenu(video, item);
            }
        });

        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(video.isSaved ? R.menu.edit_video_erasing : R.menu.edit_video_saving, popupMenu.getMenu());
        popupMenu.show();
    }

    private boolean clickedErasingMenu(Video video, MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.share_video_option:
                video.shareVideo(context);
                return true;

            case R.id.erase_video_option:
                // On the saved-videos screen the row disappears at once: it is removed from data,
                // its record is deleted and the list is refreshed.
                if (isSavedVideoActivity)
                {
                    data.remove(video);
                    video.delete();
                    notifyDataSetChanged();
                }

                // This runs on every screen, so BatchDB deletes and the flag is cleared even when
                // the row stays visible.
                batchDBOperations.delete(video);
                video.isSaved = false;
                return true;

            default:
                return false;
        }
    }

    private boolean clickedSavingMenu(Video video, MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.share_video_option:
                video.shareVideo(context);
                return true;

            case R.id.save_video_option:
                // Setting the flag means the next popup for this video offers erasing.
                batchDBOperations.save(video);
                video.isSaved = true;
                return true;

            default:
                return false;
        }
    }
}
