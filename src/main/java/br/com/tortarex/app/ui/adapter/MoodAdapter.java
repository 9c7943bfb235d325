/*
 * Binds mood rows in a list, each showing a Picasso-loaded thumbnail sized to the screen width and
 * the mood title in bold Futura. The constructor stores the moods in the inherited data list and
 * loads the font once. getView reuses or inflates a row and hands it to setMood to fill.
 */
package br.com.tortarex.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.tortarex.app.R;
import br.com.tortarex.app.model.Mood;
import br.com.tortarex.app.util.BatchDB;

import com.squareup.picasso.Picasso;

import java.util.List;

public class MoodAdapter extends ModaAdapter
{
	// interface components
	private Context context;
	private LayoutInflater inflater;
	private Typeface futura;
	private Typeface futuraBold;

	// control variables
	public boolean isSavedMoodActivity;
	public BatchDB batchDBOperations;

		
	public MoodAdapter(Context context, List<Mood> moods)
	{
		this.context = context;
		this.data = moods;

		inflater = LayoutInflater.from(context);
		
		// Loaded once per adapter from assets; the bold face is derived from this typeface rather
		// than from a second font file.
		this.futura = Typeface.createFromAsset(this.context.getAssets(), "fonts/FUTURA.TTF");
		this.futuraBold = Typeface.create(this.futura, Typeface.BOLD);
		this.batchDBOperations = new BatchDB();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView == null) convertView = inflater.inflate(R.layout.mood_list_item, null);
		if(position < data.size()) setMood(convertView, (Mood) getItem(position));
		
		return convertView;
	}
	
	private void setMood(View view, Mood mood)
	{
		int width;
		
		mood.isSaved = mood.isSaved();
		
		// The context must be an Activity, because the cast reads the display from its window
		// manager; platforms older than HONEYCOMB_MR2 use getWidth instead.
		Display display = ((Activity) this.context).getWindowManager().getDefaultDisplay();
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		}
		else
		{
			width = display.getWidth();
		}
		
		// calculate the proportional height
		// ratio = width / 480
		double ratio = width / 480.0;
		// Height keeps a 480:270 ratio to the screen width, e.g. a 1080 px wide screen gives ratio
		// 2.25 and a height of round(607.5) = 608.
		int height = (int) Math.round(270 * ratio);
		
		ImageView moodThumbnail = (ImageView) view.findViewById(R.id.mood_thumbnail);
				
		// When a mood has no image, any pending request for this recycled view is cancelled and
		// the image is cleared, so a previous row's picture cannot land here.
		if(mood.getImageURL() != null) Picasso.with(context).load(mood.getImageURL()).resize(width, height).centerCrop().into(moodThumbnail);
		else { Picasso.with(context).cancelRequest(moodThumbnail); moodThumbnail.setImageDrawable(null); }
	
		TextView moodTitle = (TextView) view.findViewById(R.id.mood_title);
		moodTitle.setTypeface(this.futuraBold);
		moodTitle.setText("# " + mood.getTitle().toUpperCase());
	}
}
