/*
 * Builds rows for the products shown with a video, each with image, name, brand and an optional
 * discount badge. Taps on the shop button or the image open the product link in BrowserActivity.
 * Both listeners first send two analytics events: one about the product and one about the video
 * passed to the constructor, which is read at tap time. The screen name is set once on the shared
 * tracker at construction, not per tap, so another screen that sets it later changes the screen
 * these hits report.
 */
package br.com.tortarex.app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.tortarex.app.R;
import br.com.tortarex.app.model.Product;
import br.com.tortarex.app.model.Video;
import br.com.tortarex.app.ui.activity.BrowserActivity;
import br.com.tortarex.app.util.TortaRexApplication;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.util.Currency;
import java.util.List;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class ProductVideoAdapter extends ModaAdapter
{
    private Context context;
    private LayoutInflater layoutInflater;
    private Typeface futuraCondensed;
    private Typeface futura;
    private ImageView productImageView;
    private TextView productNameTextView;
    private TextView productBrandTextView;
    private TextView productShopNameTextView;
    private TextView productPriceFromTextView;
    private TextView productPriceToTextView;
    private TextView productPriceFromStringTextView;
    private TextView productPriceToStringTextView;
    private TextView productParts;
    private TextView productPartsValue;
    private Button goToShop;
    private Video video;
    private String currencyName;
	private LinearLayout linearLayoutOff;
	private TortaRexApplication mApplication;
	private Tracker mTracker;
	
	public static  String  GAEventCategory;

    /**
     * The fonts are loaded from assets once per adapter, not once per row. The application context
     * must be a TortaRexApplication, or the cast throws.
     */
    public ProductVideoAdapter(Context context, List<Product> products, Video video)
    {
        this.context = context;
        this.data = products;
        this.video = video;
        layoutInflater = LayoutInflater.from(this.context);

        futuraCondensed = Typeface.createFromAsset(this.context.getAssets(),
                "fonts/futuralc.ttf");

        futura = Typeface.createFromAsset(this.context.getAssets(),
                "fonts/FUTURA.TTF");

        // The currency symbol is read only when the default locale has a country, because
        // Currency.getInstance rejects a locale without one; otherwise currencyName stays null.
        if (!"".equals(Locale.getDefault().getCountry()))
        {
            Currency currentCurrency = Currency.getInstance(Locale.getDefault());
            currencyName = currentCurrency.getSymbol();
        }
        
        // The tracker comes from the application object, so these hits share state with every
        // other screen using the default tracker.
        mApplication = (TortaRexApplication)context.getApplicationContext();
        mTracker = mApplication.getDefaultTracker();
        
        mTracker.setScreenName("makeup");
        
        
    }

    /**
     * Reports false even with zero products, so a list using this adapter never switches to its
     * empty view.
     */
    @Override
    public boolean isEmpty()
    {
        return false;
    }

    @SuppressLint("NewApi")
	@Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
            layoutInflater.inflate(R.layout.product_video_list_item, null);

        // A new row is inflated on every call, and convertView is not returned.
        final View view = layoutInflater.inflate(R.layout.product_video_list_item, null);
        final Product product = (Product) getItem(position);

        productImageView = (ImageView) view.findViewById(R.id.product_image);
        if (product.getImage() != null)
        {
            Picasso.with(context)
                   .load(product.getImage())
                   .into(productImageView);
        }

        productNameTextView = (TextView) view.findViewById(R.id.product_name);
        productNameTextView.setText(product.getName());
        // Name and brand both use the regular Futura face loaded once in the constructor.
        productNameTextView.setTypeface(futura);

        productBrandTextView = (TextView) view.findViewById(R.id.product_brand);
        productBrandTextView.setText(product.getBrand());
        productBrandTextView.setTypeface(futura);
        
        linearLayoutOff = (LinearLayout) view.findViewById(R.id.linear_layout_off);
        final String productDiscount = product.getDiscount();
        
        
        final TextView textViewDiscount = (TextView) view.findViewById(R.id.txt_product_discount);
        textViewDiscount.setVisibility(View.GONE);
		final TextView textViewDiscountOff = (TextView) view.findViewById(R.id.txt_product_discount_off);
		
		textViewDiscountOff.setVisibility(View.GONE);

		// The badge is shown unless the discount is the text "null" in any case; "20" shows "20%"
		// and " OFF", and the leading space in the literal separates the two texts.
		if( !"null".equalsIgnoreCase(product.getDiscount())) {
			
			textViewDiscount.setVisibility(View.VISIBLE);
			textViewDiscount.setText(productDiscount+"%");
			textViewDiscountOff.setVisibility(View.VISIBLE);
			textViewDiscountOff.setText(" OFF");
		}

        goToShop = (Button) view.findViewById(R.id.go_to_shop);
        // The button listener sends action "botao ver detalhe"; the image listener below differs
        // only in sending action "imagem".
        goToShop.setOnClickListener(new View.OnClickListener()
        {
            @SuppressWarnings("static-access")
			@Override
            public void onClick(View view)
            {
            	
            	// Each tap sends a "box produto" event labelled shop_name, then a "make click
            	// saida" event with slug_title as both action and label; slug "ana" and title
            	// "Batom" give "ana_Batom".
            	mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("box produto")
                .setAction("botao ver detalhe")
                .setLabel(product.getShopName() + "_" + product.getName())
                .build());
			
            	// Analytics Video
            	mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("make click saida")
				.setAction(video.getSlugVlog() + "_" +  video.getTitle())
				.setLabel(video.getSlugVlog() + "_" + video.getTitle())
				.build());
		
            	openInWebview(product);
            	
            }
        });
        
        
        // The listener is bound to this row's image view instance, even though the
        // productImageView field is overwritten by the next row built.
        productImageView.setOnClickListener(new View.OnClickListener()
        {
            @SuppressWarnings("static-access")
			@Override
            public void onClick(View view)
            {
            	mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("box produto")
                .setAction("imagem")
                .setLabel(product.getShopName() + "_" + product.getName())
                .build());
			
            	// Analytics Video
            	mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("make click saida")
				.setAction(video.getSlugVlog() + "_" + video.getTitle())
				.setLabel(video.getSlugVlog() + "_" + video.getTitle())
				.build());
		
            	openInWebview(product);
            	
            }
        });
        

        return view;
    }

    /**
     * BrowserActivity reads the link from "url" and the action bar title from
     * "titleActionbarCustom".
     */
    private void openInWebview(Product product)
    {
        Intent browserIntent = new Intent(context, BrowserActivity.class);
        browserIntent.putExtra("url", product.getLink());
        browserIntent.putExtra("titleActionbarCustom", product.getShopName());
        context.startActivity(browserIntent);
    }
}
