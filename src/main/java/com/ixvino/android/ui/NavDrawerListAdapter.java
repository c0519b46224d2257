/*
 * Adapts a list of NavDrawerItem to a ListView. getView inflates the row layout only when no
 * recycled row is given, then fills the icon and label views found through the ids passed to the
 * constructor. The item list is kept by reference, so the caller and the adapter share it.
 */
package com.ixvino.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Shows NavDrawerItems in rows of the given layout, through the ids of its icon, label and
 * counter views. Items carry no count, so the counter stays hidden.
 */
public class NavDrawerListAdapter extends BaseAdapter {

	private final Context context;
	private final List<NavDrawerItem> items;
	private final int rowLayoutRes, iconViewId, labelViewId, counterViewId;

	public NavDrawerListAdapter(Context context, List<NavDrawerItem> items, int rowLayoutRes,
			int iconViewId, int labelViewId, int counterViewId) {
		this.context = context;
		this.items = items;
		this.rowLayoutRes = rowLayoutRes;
		this.iconViewId = iconViewId;
		this.labelViewId = labelViewId;
		this.counterViewId = counterViewId;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids follow the order of the rows, not the items.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already holds the views at those ids, so only a new row is inflated.
		// Passing attachToRoot false lets the ListView add the row itself.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(rowLayoutRes, parent, false);
		NavDrawerItem item = items.get(position);
		ImageView icon = convertView.findViewById(iconViewId);
		// Both branches set the visibility, because a recycled row may come from an item whose
		// icon was hidden. INVISIBLE keeps the icon's space, so the labels stay aligned.
		if (item.getIcon() == -1) {
			icon.setVisibility(View.INVISIBLE);
		} else {
			icon.setVisibility(View.VISIBLE);
			icon.setImageResource(item.getIcon());
		}
		((TextView) convertView.findViewById(labelViewId)).setText(item.getTitle());
		convertView.findViewById(counterViewId).setVisibility(View.GONE);
		return convertView;
	}
}
