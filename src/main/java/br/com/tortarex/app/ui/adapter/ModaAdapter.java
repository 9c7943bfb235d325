package br.com.tortarex.app.ui.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over the data list that subclasses assign.
 */
public abstract class ModaAdapter extends BaseAdapter {

	protected List<?> data;

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
