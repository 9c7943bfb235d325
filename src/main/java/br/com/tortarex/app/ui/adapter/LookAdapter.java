/*
 * Fills a grid with look images from any LookAdapterImage list, loading each picture with Picasso.
 * Cells that carry a timestamp are labelled with a weekday and a day/month. The constructor
 * derives a column count and cell size from the screen width once.
 */
package br.com.tortarex.app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.tortarex.app.R;
import br.com.tortarex.app.ui.widget.PriceTagView;
import br.com.tortarex.app.util.FontUtils;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

@SuppressLint({"DefaultLocale", "SimpleDateFormat"})
public class LookAdapter extends ModaAdapter {

    private LayoutInflater inflater;
    private Context context;
    private float displayDensity;
    private int displayWidth;
    private int nColumns;
    private int columnWidth;
    private int columnHeight;
    private PriceTagView imgEtiqueta;
    private TextView tvDayOfWeek;
    private TextView tvDate;

    
    public LookAdapter(Context context, List<? extends LookAdapterImage> looks) {
        this.context = context;
        this.data = looks;
        inflater = LayoutInflater.from(context);
        displayDensity = context.getResources().getDisplayMetrics().density;
        displayWidth = context.getResources().getDisplayMetrics().widthPixels;
        // This is integer division: a 1080px screen with a 300px column dimension gives 3 columns,
        // and a dimension wider than the screen gives 0, making the next line divide by zero.
        nColumns = displayWidth / context.getResources().getDimensionPixelSize(R.dimen.look_column_size);
        // Takes one density pixel per column off the width before splitting it; at density 3 that
        // is (1080 - 9) / 3 = 357.
        columnWidth = (displayWidth - (int) (nColumns * displayDensity)) / nColumns;
        // Keeps a 200:333 width-to-height ratio in integer math, so a width of 357 gives a height
        // of 594.
        columnHeight = columnWidth * 333 / 200;
    }
  
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.look_grid_item, null);
        }

        if (position < data.size()) {
            LookAdapterImage look = (LookAdapterImage) getItem(position);
            ImageView lookImage = (ImageView) convertView.findViewById(R.id.look_grid_item_image);
            Picasso.with(context).load(look.getImage()).into(lookImage);
            
            if (look.hasProducts()) {
            }
            
            tvDayOfWeek = (TextView)convertView.findViewById(R.id.tv_day_of_week);
            tvDate = (TextView)convertView.findViewById(R.id.tv_date);
            
            // A time of zero or less hides the labels; INVISIBLE still reserves their space, so
            // every cell keeps the same layout.
            if(look.getTime() > 0){
                FontUtils.setCustomFont(context, convertView);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(look.getTime());
                // Both formats use the default locale, so the weekday and month names follow the
                // device language.
                String week = new SimpleDateFormat("EEE").format(calendar.getTime());
                // Uppercases only the first character, so an abbreviation such as mon becomes Mon.
                week =  (week.substring(0,1)).toUpperCase() + week.substring(1);
                tvDayOfWeek.setText(week);
                tvDate.setText(new SimpleDateFormat("dd/MMM").format(calendar.getTime()).toUpperCase());
                FontUtils.setCustomFont(context, tvDayOfWeek);
                FontUtils.setCustomFont(context, tvDate);
                tvDayOfWeek.setVisibility(View.VISIBLE);
                tvDate.setVisibility(View.VISIBLE);
            }else{
                tvDayOfWeek.setVisibility(View.INVISIBLE);
                tvDate.setVisibility(View.INVISIBLE);
            }

        }

        
        return convertView;
    }
}
