/*
 * Pages through look images, creating one LookDetailAdapterFragment per LookDetail. Each page
 * receives its image URL, the whole product list, the blog reference and the tab index.
 */
package br.com.tortarex.app.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;

import br.com.tortarex.app.model.LookDetail;
import br.com.tortarex.app.model.Product;

import java.io.Serializable;
import java.util.List;

public class LookDetailAdapter extends FragmentStatePagerAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<LookDetail> images;
	private List<Product> productos;
    private String blogRef;
    private int tabPager;

	public LookDetailAdapter(Context context, FragmentManager fm,
			List<LookDetail> images, List<Product> productos) {
		super(fm);
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.images = images;
		this.productos = productos;
	}

	/**
	 * This setter and the other two only affect pages created afterwards, because getItem copies
	 * the fields into each new bundle.
	 */
	public void setProducts(List<Product> products) {
		this.productos = products;
	}
	
	public void setTabPager(int tabPager){
	    this.tabPager = tabPager;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("br.com.tortarex.app.parameters.IMAGE_URL", images.get(position).getImage());
        // The list is cast, so it must be a Serializable implementation or this line throws
        // ClassCastException.
        bundle.putSerializable("products", (Serializable) productos);
        bundle.putString("blogref", blogRef);
        // The int is autoboxed to an Integer so it can be stored as a Serializable.
        bundle.putSerializable("tabpager", tabPager);
        return Fragment.instantiate(context, LookDetailAdapterFragment.class.getName(), bundle);
	}

    public void setBlogRef(String blogRef){
        this.blogRef = blogRef;
    }

}
