/*
 * Builds one list row per product of a look, showing image, name, brand and an optional discount
 * badge, and wires five tappable views to the same two steps: log analytics, then open the product
 * link. getView inflates a fresh row on every call and creates four listeners that capture that
 * row's product. It stores them in fields that later rows overwrite, while each row's views keep
 * the instances set on them. analyticsProduto reads blogRef at tap time, so setBlogRef should run
 * before the first tap, otherwise the second event carries null.
 */
package br.com.tortarex.app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.tortarex.app.R;
import br.com.tortarex.app.model.Product;
import br.com.tortarex.app.ui.activity.BrowserActivity;
import br.com.tortarex.app.util.FontUtils;
import br.com.tortarex.app.util.TortaRexApplication;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * Row adapter for the products of a look. Every row opens its product link in BrowserActivity and
 * sends two analytics events per tap.
 */
@SuppressLint("DefaultLocale")
public class ProductLooksAdapter extends ModaAdapter
{
    private String blogRef;
    private String blogName;
    private LinearLayout mLinearLayoutOff;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ImageView productImageView;
    private TextView productNameTextView;
    private TextView productBrandTextView;
    private TextView productShopNameTextView;
    private Button goToShopButton;
    private String currencyName;
    private Tracker mTracker;
    private ImageView goToShopByImage;
    private TextView goToShopByTag;
    private TextView goToShopByText;
    private TextView goToShopByText2;

    public static  String  GAEventCategory;
    

    /**
     * The currency symbol is read only when the default locale has a country, since
     * Currency.getInstance throws IllegalArgumentException for one without.
     */
    public ProductLooksAdapter(Context context, List<Product> products, TortaRexApplication application)
    {
        mContext = context;
        data = products;

        mLayoutInflater = LayoutInflater.from(mContext);

        if (!"".equals(Locale.getDefault().getCountry()))
        {
            Currency currentCurrency = Currency.getInstance(Locale.getDefault());
            currencyName = currentCurrency.getSymbol();
        }

        // The tracker comes from the application passed in, so every row reports through that one
        // default tracker.
        mTracker = application.getDefaultTracker();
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
            mLayoutInflater.inflate(R.layout.product_list_item, null);

        // A new row is inflated on every call and convertView is not returned, so nothing from an
        // earlier product's row carries into this one.
        final View view = mLayoutInflater.inflate(R.layout.product_list_item, null);
        // The cast relies on data holding only Product elements, which the constructor's list type
        // ensures.
        final Product product = (Product) getItem(position);

        
        // Each listener is rebuilt here so that its captured product is this row's; the listener
        // fields end up holding the last row built.
        gotoShopByButtonClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The action names the part of the row that was tapped, and the event is sent
				// before the browser is started.
				analyticsProduto("botao ver detalhe", product);
		        
				openInWebview(product);
				
			}
		};
		
		
		gotoShopByImageClickListener = new View.OnClickListener() {
			
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View clickedView) {
				
		           analyticsProduto("imagem", product);
				
				openInWebview(product);
				
			}
		};
		
		
		gotoShopByTagClickListener = new View.OnClickListener() {
			
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View clickedView) {
				
				analyticsProduto("desconto", product);
				
				openInWebview(product);
				
			}
		};
		
		
		gotoShopByTextClickListener = new View.OnClickListener() {
			
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View clickedView) {
				
				analyticsProduto("box", product);
				
				openInWebview(product);
				
				
			}
		};
		
			

        productImageView = (ImageView) view.findViewById(R.id.product_image);
        // With no image URL the view keeps the layout's default, and because the row is freshly
        // inflated it never shows another product's picture.
        if (product.getImage() != null)
        {
            Picasso.with(mContext)
                   .load(product.getImage())
                   .into(productImageView);
        }

        productNameTextView = (TextView) view.findViewById(R.id.product_name);
        productNameTextView.setText(product.getName());
        productNameTextView.setTypeface(FontUtils.getRobotoRegular(TortaRexApplication.getContext()));

        productBrandTextView = (TextView) view.findViewById(R.id.product_brand);
        productBrandTextView.setText(product.getBrand());
        productBrandTextView.setTypeface(FontUtils.getRobotoBold(TortaRexApplication.getContext()));
        
        mLinearLayoutOff = (LinearLayout) view.findViewById(R.id.linear_layout_off);
        final String productDiscount = product.getDiscount();
        
        final TextView textViewDiscount = (TextView) view.findViewById(R.id.txt_product_discount);
        // Both badge views start hidden and are shown together only when a discount is present.
        textViewDiscount.setVisibility(View.GONE);
		final TextView textViewDiscountOff = (TextView) view.findViewById(R.id.txt_product_discount_off);
		textViewDiscountOff.setVisibility(View.GONE);

		// The discount counts as missing only when it is the text "null" in any case; for "15" the
		// badge reads 15 followed by R.string.percent, and the second view shows R.string.off.
		if( !"null".equalsIgnoreCase(product.getDiscount())) {
			
			textViewDiscount.setVisibility(View.VISIBLE);
			textViewDiscount.setText(productDiscount+mContext.getString(R.string.percent));
			textViewDiscountOff.setVisibility(View.VISIBLE);
			textViewDiscountOff.setText(R.string.off);
		}
		
		
		goToShopButton = (Button) view.findViewById(R.id.go_to_shop);
		// This uses the same id as productImageView, so both fields refer to one view, and a tap
		// on the image sends action "imagem".
		goToShopByImage = (ImageView) view.findViewById(R.id.product_image);
		goToShopByText = (TextView) view.findViewById(R.id.product_name);
		goToShopByText2 = (TextView) view.findViewById(R.id.product_brand);
		goToShopByTag = (TextView) view.findViewById(R.id.txt_product_discount_off);
		
        
		goToShopButton.setOnClickListener(gotoShopByButtonClickListener);
		goToShopByImage.setOnClickListener(gotoShopByImageClickListener);
		// Name and brand share the text listener, so a tap on either sends action "box"; only the
		// off label, not the percentage, sends "desconto".
		goToShopByText.setOnClickListener(gotoShopByTextClickListener);
		goToShopByText2.setOnClickListener(gotoShopByTextClickListener);
		goToShopByTag.setOnClickListener(gotoShopByTagClickListener);
    
		
		
		
		
       return view;
    }
    
  private Button.OnClickListener gotoShopByButtonClickListener;
  private Button.OnClickListener gotoShopByImageClickListener;
  private Button.OnClickListener gotoShopByTagClickListener;
  private Button.OnClickListener gotoShopByTextClickListener;
    
    /**
     * Sets the shared tracker's screen to "looks", then sends two events per tap. The first is a
     * "box produto" event whose action is the tapped part and whose label joins shop name and
     * product name with an underscore (shop "Loja" and product "Saia" give "Loja_Saia"). The
     * second is a "look click saida" event that uses blogRef as both action and label.
     */
    @SuppressLint("NewApi")
	private void analyticsProduto(String tipo, Product product ) {
        


    	// Analytics
    	mTracker.setScreenName("looks");
        mTracker.send(new HitBuilders.EventBuilder()
                  .setCategory("box produto")
                  .setAction(tipo)
                  .setLabel(product.getShopName()+"_"+product.getName())
                  .build());
        
        // Analytics
        mTracker.send(new HitBuilders.EventBuilder()
                  .setCategory("look click saida")
                  .setAction(blogRef)
                  .setLabel(blogRef)
                  .build());
		
	}

	/**
	 * BrowserActivity reads the link from "url" and the action bar title from
	 * "titleActionbarCustom".
	 */
	private void openInWebview(Product product)
    {
        Intent browserIntent = new Intent(mContext, BrowserActivity.class);
        browserIntent.putExtra("url", product.getLink());
        browserIntent.putExtra("titleActionbarCustom", product.getShopName());
        mContext.startActivity(browserIntent);
    }

	/**
	 * Stores the look reference for the second analytics event; rows built before this call still
	 * pick it up, since their listeners read the field only when tapped.
	 */
	public void setBlogRef(String blogRef) {
		this.blogRef = blogRef;
	}
}
