/*
 * Shows one look photo full screen in a pager page and overlays up to three price-tag icons on it
 * at positions given by the look's products. onCreate reads the image URL, product list and tab
 * index from the arguments and caches display metrics and the action bar height. onCreateView
 * inflates the page, hides the tags and starts a Picasso load into a Target. When the bitmap
 * arrives, the Target places the tags through setTag. A tap on the photo broadcasts a toggle and
 * shows or hides the placed tags, and a tap on a tag logs analytics events and opens the product
 * link in BrowserActivity.
 */
package br.com.tortarex.app.ui.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.tortarex.app.R;
import br.com.tortarex.app.model.Product;
import br.com.tortarex.app.ui.activity.BrowserActivity;
import br.com.tortarex.app.util.TortaRexApplication;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

public class LookDetailAdapterFragment extends Fragment {

	@SuppressWarnings("unused")
	private int columnWidth, columnHeight;

	private View view;
	private int tabPagerInt;
	private String urlImage;
	private String blogRef;
	private ImageView lookImage, tag1ImageView, tag2ImageView, tag3ImageView;
	private Bitmap image;
	private float displayDensity;
	private int displayWidth, displayHeight;
	private Bundle arguments;
	/**
	 * Set once any product tag has been placed; sendBroadcastToggleDetail changes tag visibility
	 * only when it is true.
	 */
	private boolean hasTags = false;
	private Tracker mTracker;
	private int actionBarHeightInt;
	private TortaRexApplication mApplication;
	private int nColumns;

	private List<Product> products;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		arguments = getArguments();
		if (arguments != null) {
			this.urlImage = arguments
					.getString("br.com.tortarex.app.parameters.IMAGE_URL");
			// The product list arrives as a Serializable under the key "products"; a missing entry
			// leaves products null, which the Target treats as having no tags.
			this.products = (List<Product>) arguments.getSerializable("products");
			this.tabPagerInt = arguments.getInt("tabpager");
		}
		displayDensity = TortaRexApplication.getContext().getResources()
				.getDisplayMetrics().density;
		displayWidth = TortaRexApplication.getContext()
				.getResources().getDisplayMetrics().widthPixels;
		displayHeight = TortaRexApplication.getContext()
				.getResources().getDisplayMetrics().heightPixels;

		columnWidth = displayWidth;
		// Height keeps a 200:333 aspect ratio to the full display width with integer division,
		// e.g. width 1080 gives (1080 * 333) / 200 = 1798.
		columnHeight = (columnWidth * 333) / 200;

		mApplication = (TortaRexApplication) getActivity().getApplication();
		mTracker = mApplication.getDefaultTracker();

		// Calculate ActionBar height
		TypedValue tv = new TypedValue();
		TortaRexApplication.getContext().getTheme().resolveAttribute(
				android.R.attr.actionBarSize, tv, true);
		// Resolves the theme's actionBarSize attribute to a dimension resource and converts it to
		// whole pixels; the Target subtracts this from the bitmap height before placing tags.
		actionBarHeightInt = getResources().getDimensionPixelSize(tv.resourceId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.look_detail_slide, null);
		lookImage = (ImageView) view.findViewById(R.id.lookPhoto);

		tag1ImageView = (ImageView) view
				.findViewById(R.id.look_pricetag_detail1);
		tag2ImageView = (ImageView) view.findViewById(R.id.look_2);
		tag3ImageView = (ImageView) view.findViewById(R.id.look_detail3);
		tag1ImageView.setVisibility(View.GONE);
		tag2ImageView.setVisibility(View.GONE);
		tag3ImageView.setVisibility(View.GONE);

		// The tab index is read again with a key from a string resource, replacing the value read
		// in onCreate under "tabpager"; blogRef is read here and used only as the analytics action
		// and label.
		arguments = getArguments();
		if (arguments != null) {
			this.tabPagerInt = arguments.getInt(mApplication
					.getString(R.string.tab_pager));
			this.blogRef = arguments.getString("blogref");
		}

		// Without an image URL no load starts, so the photo stays empty and the tags stay hidden.
		if (this.urlImage != null) {
			Picasso.with(inflater.getContext()).load(this.urlImage)
					.resize(displayWidth, displayHeight).into(this.target);
		}

		lookImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendBroadcastToggleDetail();
			}
		});

		return view;
	}

	/**
	 * Held in a field because Picasso keeps only a weak reference to a Target, so a local instance
	 * could be collected before the bitmap arrives. The placeholder and failure callbacks do
	 * nothing, so a failed load leaves the photo empty and places no tags.
	 */
	private Target target = new Target() {
		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			int widthImage = bitmap.getWidth();
			int heightImage = bitmap.getHeight();
			int countPositionInt = 1;

			heightImage = heightImage - actionBarHeightInt;// desconsiderando a barra de menu

			// The counter maps the first, second and third products to the three tag views;
			// further products are walked but never placed. A positionX equal to the text "null"
			// in any case skips that slot, while positionY is parsed without a check, so
			// non-numeric text throws NumberFormatException.
			if (products != null && products.size() > 0) {
				for (Product product : products) {

					if (countPositionInt == 1 && !"null".equalsIgnoreCase(product.getPositionX())) {
						double porc = Double.parseDouble(product.getPositionX());
						double percentAlt = (heightImage * Double.parseDouble(product.getPositionY())/100);
						
						// Both positions are percentages of the bitmap: with a 1080x1920 bitmap, a
						// 168 px action bar, positionX "50" and positionY "25", the tag gets x =
						// 540 and y = 1752 * 25 / 100 = 438 before setTag applies its offset.
						setTag(
								(widthImage * porc)/100,
								percentAlt, 
								(ImageView) view.findViewById(R.id.look_pricetag_detail1),
								product.getLink(), product);
						LookDetailAdapterFragment.this.hasTags = true;
					}

					
					if(countPositionInt == 2 && !"null".equalsIgnoreCase(product.getPositionX())){
						double porc = Double.parseDouble(product.getPositionX());
						double percentAlt = (heightImage * Double.parseDouble(product.getPositionY())/100);
						
						setTag(
								(widthImage * porc)/100,
								percentAlt, 
								(ImageView) view.findViewById(R.id.look_2),
								product.getLink(), product);
						LookDetailAdapterFragment.this.hasTags = true;
					}
					
					if(countPositionInt == 3 && !"null".equalsIgnoreCase(product.getPositionX())){
						double porc = Double.parseDouble(product.getPositionX());
						double percentAlt = (heightImage * Double.parseDouble(product.getPositionY())/100);
						
						setTag(
								(widthImage * porc)/100,
								percentAlt, 
								(ImageView) view.findViewById(R.id.look_detail3),
								product.getLink(), product);
						LookDetailAdapterFragment.this.hasTags = true;
					}
					
					countPositionInt++;
				}
			}
			
			// The bitmap is shown only after the tags have been positioned, within the same
			// callback.
			LookDetailAdapterFragment.this.lookImage
					.setImageBitmap(bitmap);
		}
	};


	/**
	 * Shows and positions a tag only on tab 0 and wires its click to analytics and the product
	 * page; any other tab hides it at zero translation. Tag views that never reach this method
	 * keep no click listener, and sendBroadcastToggleDetail relies on that to decide which tags
	 * may reappear.
	 */
	public void setTag(double percentLarg, double percentAlt, ImageView mImageView, String urlString, final Product product){

		if(this.tabPagerInt == 0){
			mImageView.setTranslationX(0);
			mImageView.setTranslationY(0);
			mImageView.setVisibility(View.VISIBLE);
			// Shifts the icon 18 dp left and 16 dp up from the computed point; at density 3 the
			// example point (540, 438) becomes (486, 390).
			mImageView.setTranslationX((int)(percentLarg - 18* displayDensity));
			mImageView.setTranslationY((int)percentAlt- 16* displayDensity);
			mImageView.setOnClickListener( new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					analyticsProduto(product);
					openInWebview(product);
				}
			});
		}else{
			// ocultando opcao exibir tag
			mImageView.setTranslationX(0);
			mImageView.setTranslationY(0);
			mImageView.setVisibility(View.GONE);
		}
		// Tab 1 additionally moves the hidden tag 50 px up and to the left.
		if(this.tabPagerInt == 1){
			mImageView.setTranslationX(-50);
			mImageView.setTranslationY(-50);
			mImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * The action and its single extra both use the detail_toogle string; LocalBroadcastManager
	 * delivers it only to receivers registered inside this app's process.
	 */
	private void sendBroadcastToggleDetail() {
		Intent intent = new Intent(mApplication.getString(R.string.detail_toogle));
		intent.putExtra(mApplication.getString(R.string.detail_toogle),
				mApplication.getString(R.string.detail_toogle));
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
		if (hasTags) {
			// Any shown tag hides all three; otherwise only the tags placed with a click handler
			// show again.
			if (tag1ImageView.getVisibility() == View.VISIBLE || tag2ImageView.getVisibility() == View.VISIBLE
					|| tag3ImageView.getVisibility() == View.VISIBLE) {
				tag1ImageView.setVisibility(View.GONE);
				tag2ImageView.setVisibility(View.GONE);
				tag3ImageView.setVisibility(View.GONE);
			} else {
				tag1ImageView.setVisibility(tag1ImageView.hasOnClickListeners() ? View.VISIBLE : View.GONE);
				tag2ImageView.setVisibility(tag2ImageView.hasOnClickListeners() ? View.VISIBLE : View.GONE);
				tag3ImageView.setVisibility(tag3ImageView.hasOnClickListeners() ? View.VISIBLE : View.GONE);
			}
		}
	}

	/**
	 * Sends two events per tag tap: category "etiqueta" with the shop name and product name, then
	 * "look click saida" with blogRef as both action and label.
	 */
	private void analyticsProduto(Product product) {
		mTracker.setScreenName("looks");
		mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("etiqueta")
						.setAction(product.getShopName())
						.setLabel(product.getName()).build());
		mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("look click saida").setAction(blogRef)
						.setLabel(this.blogRef).build());
	}

	/**
	 * Passes the product link as "url" and the shop name as "titleActionbarCustom" to
	 * BrowserActivity.
	 */
	private void openInWebview(Product product) {
		Intent browserIntent = new Intent(getContext(), BrowserActivity.class);
		browserIntent.putExtra("url", product.getLink());
		browserIntent.putExtra(
				"titleActionbarCustom",
				product.getShopName());
		getContext().startActivity(browserIntent);		
	}
	
}
