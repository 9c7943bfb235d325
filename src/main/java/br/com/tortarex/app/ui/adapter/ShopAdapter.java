/*
 * Fills shop rows with a thumbnail scaled to the screen width and an uppercase title, reusing
 * recycled rows from the list. The context must be an Activity, since setShop casts it to read the
 * display size on every bind.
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
import br.com.tortarex.app.model.Shop;
import br.com.tortarex.app.util.BatchDB;

import com.squareup.picasso.Picasso;

import java.util.List;

public class ShopAdapter extends ModaAdapter
{
    private Context                     context;

    private LayoutInflater              inflater;

    private Typeface                    futuraBold;
    private Typeface                    futura;

    public BatchDB                      batchDBOperations;

    public ShopAdapter(Context context, List<Shop> shops)
    {
        this.context = context;
        this.data = shops;
        this.inflater = LayoutInflater.from(context);

        this.futura = Typeface.createFromAsset(this.context.getAssets(), "fonts/FUTURA.TTF");
        this.futuraBold = Typeface.create(this.futura, Typeface.BOLD);

        batchDBOperations = new BatchDB();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Recycled rows are reused as they are, so setShop must reset every view it touches.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.shop_list_item, null);

        // A position beyond data returns the row unchanged, which can still show an older shop.
        if (position < data.size())
        {
            final Shop shop = (Shop) getItem(position);
            setShop(convertView, shop);
        }

        return convertView;
    }

    private void setShop(final View view, final Shop shop)
    {
        final Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        int width;

        // getSize needs API 13; older versions fall back to the deprecated getWidth.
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

        // Height keeps a 480:270 ratio to the width; a 720-pixel screen gives factor 1.5 and
        // height 405.
        double factor = width / 480d;
        int height = (int) Math.round(270 * factor);

        ImageView imageView = (ImageView) view.findViewById(R.id.shop_thumbnail);
        if (shop.getImageURL() != null)
        {
            Picasso.with(context)
                   .load(shop.getImageURL())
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

        TextView shopTitle = (TextView) view.findViewById(R.id.shop_title);
        shopTitle.setTypeface(futuraBold);
        // toUpperCase uses the default locale, and a null title throws.
        shopTitle.setText(shop.getTitle().toUpperCase());
    }
}
