/*
 * Single-choice list adapter: the base SimpleAdapter binds each row. The first mapped TextView
 * then gets a tick drawable on its right side when its position equals the checked position, and
 * the theme font colour.
 */
package com.caldavik.uflowers.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.caldavik.uflowers.R;
import com.caldavik.uflowers.SettingsManager;

import java.util.List;
import java.util.Map;

public class SelectOneOfListAdapter extends SimpleAdapter {
	
	private List<? extends Map<String, ?>> data;
	
	private String[] groupFrom;
	private int[] groupTo;

	/**
	 * Position of the ticked row; a value outside the list, such as -1, leaves every row unticked.
	 */
	private int checkedValue;
	
	public SelectOneOfListAdapter(Context context,
	                              List<? extends Map<String, ?>> groupData, int groupLayout,
	                              String[] groupFrom, int[] groupTo,
	                              int checkedValue) {
		super(context, groupData, groupLayout, groupFrom, groupTo);
		this.data = groupData;
		this.groupFrom = groupFrom;
		this.groupTo = groupTo;
		this.checkedValue = checkedValue;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = super.getView(position, convertView, parent);
		bindView(v, data.get(position), groupFrom, groupTo, position);
		return v;
	}
	
	private void bindView(View view, Map<String, ?> data, String[] from,
	                      int[] to, int position) {
	
		TextView valueView = (TextView) view.findViewById(to[0]);

		// The tick is also cleared on other rows, because recycled rows may carry it from a
		// previous position; the four arguments are left, top, right and bottom.
		if(position == checkedValue) {
			valueView.setCompoundDrawablesWithIntrinsicBounds(
					0, 0, R.drawable.ticked, 0);
		}
		else {
			valueView.setCompoundDrawablesWithIntrinsicBounds(
					0, 0, 0, 0);
		}


		if (valueView != null) {
			valueView.setText((String) data.get(from[0]));
			valueView.setTextColor(SettingsManager.getInstance(null)
					.getThemeFontColor());
		}
	}

	/**
	 * Only stores the new position; rows show it once they are rebound, for instance after
	 * notifyDataSetChanged.
	 */
	public void setCheckedValuePosition(int position) {
		this.checkedValue = position;
	}

	public List<? extends Map<String, ?>> getData() {
		return data;
	}

}
