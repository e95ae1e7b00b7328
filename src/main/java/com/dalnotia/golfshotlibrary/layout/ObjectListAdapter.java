package com.dalnotia.golfshotlibrary.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of objects. Each row is inflated from one layout and bound through the
 * connector, which also decides which items a filter text keeps. T is the item type and H the view
 * holder type of one row.
 */
public class ObjectListAdapter<T, H> extends BaseAdapter implements Filterable {

	private LayoutInflater mInflater;
	private int mRowLayoutResId;
	private IObjectListAdapterConnector<T, H> mConnector;
	
	/**
	 * All items, as given to the constructor or to setData.
	 */
	private List<T> mData;
	
	/**
	 * The items shown: mData itself, or the items the last filter kept.
	 */
	private List<T> mShownData;
	
	private Filter mFilter = null;

	/**
	 * @param context The context used to inflate the rows.
	 * @param data The items to show; null shows no rows.
	 * @param rowLayoutResId The layout of one row.
	 * @param connector Binds the rows and matches items against a filter text.
	 */
	public ObjectListAdapter(Context context, List<T> data, int rowLayoutResId, IObjectListAdapterConnector<T, H> connector) {
		mInflater = LayoutInflater.from(context);
		mRowLayoutResId = rowLayoutResId;
		mConnector = connector;
		mData = data;
		mShownData = data;
	}

	/**
	 * Replaces the items and shows all of them; a filter applied before is dropped.
	 */
	public void setData(List<T> data) {
		mData = data;
		mShownData = data;
		notifyDataSetChanged();
	}

	/**
	 * Returns the items as shown, so a row position indexes this list.
	 */
	public List<T> getData() {
		return mShownData;
	}

	@Override
	public int getCount() {
		return (mShownData == null) ? 0 : mShownData.size();
	}

	@Override
	public T getItem(int position) {
		return mShownData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		H viewHolder = null;
		
		if (view == null) {
			view = mInflater.inflate(mRowLayoutResId, parent, false);
		} else {
			// A recycled row carries the holder stored below.
			viewHolder = (H) view.getTag();
		}
		
		viewHolder = mConnector.bindHolder(view, getItem(position), viewHolder, position);
		// Set after bindHolder, so the tag is the holder even when bindHolder tagged the view with
		// something else. Click handlers read the holder from the row's tag.
		view.setTag(viewHolder);
		
		return view;
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new ObjectFilter();
		}
		return mFilter;
	}

	/**
	 * Keeps the items for which the connector's matchesFilter is true. An empty constraint keeps
	 * every item.
	 */
	private class ObjectFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			List<T> data = mData;
			
			if (constraint == null || constraint.length() == 0 || data == null) {
				results.values = data;
				results.count = (data == null) ? 0 : data.size();
			} else {
				List<T> kept = new ArrayList<T>();
				for (T item : data) {
					if (mConnector.matchesFilter(item, constraint)) {
						kept.add(item);
					}
				}
				results.values = kept;
				results.count = kept.size();
			}
			
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			mShownData = (List<T>) results.values;
			notifyDataSetChanged();
		}
	}

}
