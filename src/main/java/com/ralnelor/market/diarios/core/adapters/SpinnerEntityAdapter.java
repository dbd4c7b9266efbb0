/*
 * Both the closed spinner and its drop-down list go through bind, which differ only in the layout
 * they inflate. Each row is a single TextView filled with getShortText of the entity at that
 * position.
 */
package com.ralnelor.market.diarios.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralnelor.market.diarios.core.data.entities.IEntity;

import java.util.List;

/**
 * Spinner adapter whose items are the entities themselves, each shown by its short text.
 */
public class SpinnerEntityAdapter<T extends IEntity> extends ArrayAdapter<T> {

	public SpinnerEntityAdapter(Context context, List<T> items) {
		super(context, android.R.layout.simple_spinner_item, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
	}

	private View bind(int position, View convertView, ViewGroup parent, int layout) {
		// A recycled view is reused as it is. Only an inflated simple_spinner layout is created
		// here, and its root is a TextView, which the cast relies on.
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(layout, parent, false));
		view.setText(getItem(position).getShortText());
		return view;
	}
}
