/*
 * Builds the navigation drawer rows from a list of NavDrawerItem, choosing a layout for each
 * position from the category_nav_drawer string array and from each item's own category. getView
 * inflates a fresh view for each recognised row kind and fills it through header, addItem or
 * addSelectedItem. setSelectedItem records which row gets the highlighted style and triggers a
 * redraw. addSectionHeaderItem and getItemViewType together mark positions that the list treats as
 * a second view type.
 */
package br.com.tortarex.app.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.tortarex.app.R;
import br.com.tortarex.app.model.NavDrawerItem;
import br.com.tortarex.app.util.TortaRexApplication;

import java.util.ArrayList;
import java.util.TreeSet;

public class NavDrawerListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<NavDrawerItem> navDrawerItemArrayList;
	private LayoutInflater mInflater;
	/**
	 * These are the two row types reported to the list; getViewTypeCount must return their count,
	 * 2.
	 */
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	
	
	private int countItem = 0;
	private boolean isHome = false;
	// The selected item
    private int mSelectedPosition = -1;
	
	/**
	 * Positions of section headers, kept sorted; getItemViewType looks positions up here.
	 */
	private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();

	public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItemArrayList) {
		this.context = context;
		this.navDrawerItemArrayList = navDrawerItemArrayList;
	}
	
	/**
     * Sets the currently selected item.
     */
	public void setSelectedItem(int itemPosition) { 
        // The initial -1 means no row is selected; notifyDataSetChanged makes the list rebind its
        // rows so that the new selection is drawn.
        mSelectedPosition = itemPosition;
        notifyDataSetChanged();
    }
	
	public void addSectionHeaderItem(String item) {
		// Records the index of the last item currently in the list, so this must be called right
		// after that header item is appended; on an empty list it records -1, which no position
		// matches.
		this.sectionHeader.add(navDrawerItemArrayList.size()-1);
		notifyDataSetChanged();
	}
	
	/**
	 * Tints one row's icon with the app colour; the redraw requested afterwards goes back through
	 * getView, which sets row colours from mSelectedPosition.
	 */
	public void changeColorPressed(int position, View v) {
		ImageView iconImageView = (ImageView) v.findViewById(R.id.icon);
		iconImageView.setImageResource(navDrawerItemArrayList.get(position).getIcon());
        // Then change the drawable color
		iconImageView.setColorFilter(v.getResources().getColor(R.color.app_default));
		notifyDataSetChanged();
	}
	
	

	 @Override
	 public int getItemViewType(int position) {
		return this.sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	 }
	 
	 @Override
	 public int getViewTypeCount() {
		return 2;
	 }


	@Override
	public int getCount() {
		return navDrawerItemArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return navDrawerItemArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		// The string array is indexed by position, so it needs at least as many entries as the
		// item list or the lookup below throws ArrayIndexOutOfBoundsException.
		String[] navMenuCategoryArray = this.context.getResources().getStringArray(R.array.category_nav_drawer);
		if(mSelectedPosition < 0) isHome = true;

		String itemCategory = navMenuCategoryArray[position];
		// An item whose own category equals header_nav_drawer gets the main header layout; the
		// checks below can still replace this view if the array entry for the position also
		// matches.
		if(this.context.getString(R.string.header_nav_drawer).equalsIgnoreCase(navDrawerItemArrayList.get(position).getCategory())){
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.nav_header_main, null);
		}
		// The array entry decides the remaining row kinds: section header, home item or regular
		// item. Each branch inflates a new view and ignores the recycled convertView, and a
		// position matching none of them returns the convertView passed in.
		if(itemCategory.equalsIgnoreCase(this.context.getResources().getString(R.string.category_nav_drawer))){
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.nav_header_menu_item, null);
			header(convertView, position);
		}
		
		// Home Item
		if(itemCategory.equalsIgnoreCase(this.context.getResources().getString(R.string.home_item_nav_drawer))){
			// mInflater is assigned only in the two header branches above, so this branch relies
			// on a header row having been bound earlier in the adapter's life.
			convertView = mInflater.inflate(R.layout.drawer_list_item, null);
			// The home row takes the selected style only when its position was passed to
			// setSelectedItem.
			if(position == mSelectedPosition){// Check if the current view was clicked
				addSelectedItem(convertView, position);			
			}else{
				addItem(convertView, position);
				isHome = false;
			}
		}
		// Regular item
		if(itemCategory.equalsIgnoreCase(this.context.getResources().getString(R.string.item_nav_drawer))){
			convertView = mInflater.inflate(R.layout.drawer_list_item, null);
			if(position == mSelectedPosition){// Check if the current view was clicked
				addSelectedItem(convertView, position);			
			}else{
				addItem(convertView, position);
			}
		}
		return convertView;
	}


	private void header(View convertView, int position) {
		TextView textTitle = (TextView) convertView.findViewById(R.id.title_header);
		textTitle.setText(navDrawerItemArrayList.get(position).getTitle());
		// A new typeface is created from assets on each bind, using the font path named by
		// font_default_app.
		textTitle.setTypeface(Typeface.createFromAsset(TortaRexApplication.getContext().getAssets(),context.getString(R.string.font_default_app)), Typeface.BOLD);
	}


	/**
	 * In the selected style, the title, icon and arrow take app_default and both side borders are
	 * filled with app_default.
	 */
	private void addSelectedItem(View convertView, int position) {
		ImageView iconImageView = (ImageView) convertView.findViewById(R.id.icon);
		ImageView arrowIconImageView = (ImageView) convertView.findViewById(R.id.ic_set);
		
		TextView titleTextView = (TextView) convertView.findViewById(R.id.title);
		titleTextView.setText(navDrawerItemArrayList.get(position).getTitle());
		titleTextView.setTextColor(convertView.getResources().getColor(R.color.app_default));
		titleTextView.setTypeface(Typeface.createFromAsset(TortaRexApplication.getContext().getAssets(),context.getString(R.string.font_default_app)), Typeface.BOLD);
		iconImageView.setImageResource(navDrawerItemArrayList.get(position).getIcon());
		iconImageView.setColorFilter(convertView.getResources().getColor(R.color.app_default));
		arrowIconImageView.setColorFilter(convertView.getResources().getColor(R.color.app_default));
		
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setColor(TortaRexApplication.getContext().getResources().getColor(R.color.app_default));
		
		ImageView imgBorderLeft = (ImageView) convertView.findViewById(R.id.border_left);
		ImageView imgBorderRight = (ImageView) convertView.findViewById(R.id.border_right);
		
		imgBorderLeft.setBackgroundDrawable(gradientDrawable);
		imgBorderRight.setBackgroundDrawable(gradientDrawable);
	}


	/**
	 * In the unselected style, the title, icon and arrow are text_gray and the borders are
	 * transparent, which undoes a selected style on the same view.
	 */
	private void addItem(View convertView, int position) {
		ImageView iconImageView = (ImageView) convertView.findViewById(R.id.icon);
		TextView titleTextView = (TextView) convertView.findViewById(R.id.title);
		ImageView arrowIconImageView = (ImageView) convertView.findViewById(R.id.ic_set);
		titleTextView.setTextColor(convertView.getResources().getColor(R.color.text_gray));
		titleTextView.setTypeface(Typeface.createFromAsset(TortaRexApplication.getContext().getAssets(),context.getString(R.string.font_default_app)), Typeface.BOLD);
		iconImageView.setImageResource(navDrawerItemArrayList.get(position).getIcon());
		iconImageView.setColorFilter(convertView.getResources().getColor(R.color.text_gray));
		titleTextView.setText(navDrawerItemArrayList.get(position).getTitle());
		arrowIconImageView.setColorFilter(convertView.getResources().getColor(R.color.text_gray));
		
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setColor(TortaRexApplication.getContext().getResources().getColor(android.R.color.transparent));
		
		ImageView imgBorderLeft = (ImageView) convertView.findViewById(R.id.border_left);
		ImageView imgBorderRight = (ImageView) convertView.findViewById(R.id.border_right);
		
		imgBorderLeft.setBackgroundDrawable(gradientDrawable);
		imgBorderRight.setBackgroundDrawable(gradientDrawable);
	}
}
