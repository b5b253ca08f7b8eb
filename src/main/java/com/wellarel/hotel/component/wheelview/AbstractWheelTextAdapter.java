/*
 * Builds each wheel item by inflating itemResourceId when no view is recycled and writing into the
 * TextView with id itemTextResourceId; subclasses supply only getItemText. Registered observers
 * hear of changes when a subclass calls notifyDataChangedEvent or notifyDataInvalidatedEvent after
 * changing its data.
 */
package com.wellarel.hotel.component.wheelview;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are an inflated layout with one TextView that shows getItemText.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	private LayoutInflater inflater;
	private int itemResourceId;
	private int itemTextResourceId;
	private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		inflater = LayoutInflater.from(context);
		itemResourceId = itemResource;
		itemTextResourceId = itemTextResource;
	}

	/**
	 * Takes effect on the next bind. The id must name a TextView inside the item layout, because
	 * bind casts the view it finds.
	 */
	public void setItemTextResource(int textViewId) {
		itemTextResourceId = textViewId;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		return bind(convertView, parent, getItemText(index));
	}

	/** The item layout with no text, so empty places keep the item height. */
	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return bind(convertView, parent, "");
	}

	/**
	 * Inflates only when the wheel passes no view to reuse. attachToRoot is false, so the view is
	 * returned rather than added to parent.
	 */
	private View bind(View convertView, ViewGroup parent, CharSequence text) {
		if (convertView == null) {
			convertView = inflater.inflate(itemResourceId, parent, false);
		}
		((TextView) convertView.findViewById(itemTextResourceId)).setText(text);
		return convertView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}

	protected void notifyDataChangedEvent() {
		for (DataSetObserver observer : observers) {
			observer.onChanged();
		}
	}

	protected void notifyDataInvalidatedEvent() {
		for (DataSetObserver observer : observers) {
			observer.onInvalidated();
		}
	}
}
