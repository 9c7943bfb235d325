/*
 * Binds look photos into grid cells sized from the screen width and, when a look has a timestamp,
 * captions each cell with its weekday and date. The constructor computes the column count and cell
 * size once. getView reuses or inflates a cell, applies that size, loads the image with Picasso
 * and fills the date labels.
 */
package br.com.tortarex.app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.tortarex.app.R;
import br.com.tortarex.app.ui.widget.PriceTagView;
import br.com.tortarex.app.util.FontUtils;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
public class MyPhotoAdapter extends ModaAdapter {
	
	// interface components
	private Context context;
	private LayoutInflater inflater;
	private float displayDensity;
	private int columnWidth, columnHeight, displayWidth, nColumns;
	private PriceTagView imgEtiqueta;
	private TextView tvDayOfWeek, tvDate;

	public MyPhotoAdapter(Context context, List<? extends LookAdapterImage> looks) {

		this.context = context;
		this.data = looks;
		this.inflater = LayoutInflater.from(context);
		this.displayDensity = context.getResources().getDisplayMetrics().density;
		this.displayWidth = context.getResources().getDisplayMetrics().widthPixels;

		// The column count is how many look_column_size widths fit across the screen; a dimension
		// wider than the display gives zero columns, and the division below then throws
		// ArithmeticException.
		this.nColumns = this.displayWidth / this.context.getResources().getDimensionPixelSize(R.dimen.look_column_size);
		
		int padding = (int) (this.nColumns * this.displayDensity);
		// One pixel per density unit is reserved per column before the width is split: width 1080,
		// a 360 px column dimension and density 3 give 3 columns, padding 9, columnWidth (1080 -
		// 9) / 3 = 357 and columnHeight 357 * 333 / 200 = 594.
		this.columnWidth = (this.displayWidth - padding) / this.nColumns;
		this.columnHeight = (this.columnWidth * 333) / 200;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null)
			convertView = this.inflater.inflate(R.layout.look_grid_item, null);

		if (position < this.data.size()) {
			LookAdapterImage look = (LookAdapterImage) getItem(position);

			ImageView lookImage = (ImageView) convertView
					.findViewById(R.id.look_grid_item_image);
			// The size is set on every bind, so recycled cells always match the computed column
			// size.
			lookImage.setLayoutParams(new RelativeLayout.LayoutParams(
					this.columnWidth, this.columnHeight));
			lookImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// Picasso scales the bitmap to fit inside the cell, and the CENTER_CROP scale type
			// then fills the cell with it.
			Picasso.with(this.context).load(look.getImage())
					.resize(this.columnWidth, this.columnHeight).centerInside()
					.into(lookImage);

			if (look.hasProducts()) {

			}

			// These fields hold only the labels of the cell currently being bound.
			this.tvDayOfWeek = (TextView) convertView.findViewById(R.id.tv_day_of_week);
			this.tvDate = (TextView) convertView.findViewById(R.id.tv_date);

			if (look.getTime() > 0) {
				FontUtils.setCustomFont(this.context, convertView);
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(look.getTime());
				// The weekday is the locale's short name with its first letter capitalised, and
				// the date is day/short month in upper case.
				String week = new SimpleDateFormat("EEE").format(calendar.getTime());
				week =  week.substring(0, 1).toUpperCase()+week.substring(1);
				this.tvDayOfWeek.setText(week);
				this.tvDate.setText(new SimpleDateFormat("dd/MMM").format(
						calendar.getTime()).toUpperCase());
				FontUtils.setCustomFont(this.context, this.tvDayOfWeek);
				FontUtils.setCustomFont(this.context, this.tvDate);
				this.tvDayOfWeek.setVisibility(View.VISIBLE);
				this.tvDate.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the label space, so cells with and without
				// dates share one layout.
				this.tvDayOfWeek.setVisibility(View.INVISIBLE);
				this.tvDate.setVisibility(View.INVISIBLE);
			}
		}

		return convertView;
	}
}
