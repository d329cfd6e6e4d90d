/*
 * Shows template groups in an expandable list. SimpleExpandableListAdapter binds the group rows,
 * which then get the theme font colour and an expand or collapse arrow. Child rows are bound here
 * from the stored child data: a row shows a picture when its map has SubGroupPicture, otherwise a
 * value text plus, when SubGroupIntervalCaption is set, an interval caption.
 */
package com.caldavik.uflowers.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.caldavik.uflowers.R;
import com.caldavik.uflowers.SettingsManager;

import java.util.List;
import java.util.Map;

public class TemplateExpandableListAdapter extends
		SimpleExpandableListAdapter {

	/**
	 * Indexed by group, then by child position; getChildView reads the row map from it on every
	 * bind.
	 */
	public List<? extends List<? extends Map<String, ?>>> childData;

	private String[] childFrom;
	private int[] childTo;

	public TemplateExpandableListAdapter(Context context,
			List<? extends Map<String, ?>> groupData,
			int groupLayout, String[] groupFrom, int[] groupTo,
			List<? extends List<? extends Map<String, ?>>> childData,
			int childLayout, String[] childFrom, int[] childTo) {
		super(context, groupData, groupLayout, groupFrom, groupTo,
				childData, childLayout, childFrom, childTo);
		this.childData = childData;
		this.childFrom = childFrom;
		this.childTo = childTo;



	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		View v;
		// A recycled child row is reused; otherwise the base class inflates a new one.
		if (convertView == null) {
			v = newChildView(isLastChild, parent);
		} else {
			v = convertView;
		}

		bindView(v, childData.get(groupPosition).get(childPosition),
				childFrom, childTo, groupPosition, childPosition);
		return v;
	}

	@Override
	public View getGroupView(final int groupPosition,
			final boolean isExpanded, View convertView,
			final ViewGroup parent) {

		View result = super.getGroupView(groupPosition,
				isExpanded, convertView, parent);

		TextView text = (TextView) result
				.findViewById(R.id.groupname);

		text.setTextColor(SettingsManager.getInstance(null)
				.getThemeFontColor());

		ImageView icon = (ImageView) result
				.findViewById(R.id.graupicon);
		if (icon != null) {
			if (isExpanded)
				icon.setImageResource(R.drawable.expanded);
			else
				icon.setImageResource(R.drawable.collapsed);
		}

		return result;
	}

	/**
	 * View ids in to are ordered value, interval caption, picture, hint, and the keys in from
	 * match them by index. The picture and hint are looked up only when to has more than two or
	 * three entries.
	 */
	private void bindView(View view, Map<String, ?> data,
			String[] from, int[] to, int groupPosition,
			int childPosition) {

		TextView intervalCaptionView = (TextView) view
				.findViewById(to[1]);
		TextView valueView = (TextView) view.findViewById(to[0]);
		ImageView picView = null;
		TextView hintView = null;

		if (to.length > 2) {
			picView = (ImageView) view.findViewById(to[2]);
		}

		if (to.length > 3) {
			hintView = (TextView) view.findViewById(to[3]);
		}

		// Picture rows hide both the value and the caption; each branch sets every visibility so a
		// recycled row cannot keep the other layout.
		if (data.get("SubGroupPicture") != null) {
			if (picView != null) {
				picView.setVisibility(View.VISIBLE);
				Object picture = data.get("SubGroupPicture");
				if (picture instanceof Drawable) {
					picView.setImageDrawable((Drawable) picture);
				} else if (picture instanceof String) {
					picView.setImageURI(Uri
							.parse((String) picture));
				} else if (picture instanceof Long) {
					picView.setImageResource(((Long) picture)
							.intValue());
				}
			}

			if (valueView != null) {
				valueView.setVisibility(View.GONE);
			}

			if (intervalCaptionView != null) {
				intervalCaptionView.setVisibility(View.GONE);
			}

		} else {
			if (picView != null) {
				picView.setVisibility(View.GONE);
			}

			if (valueView != null) {
				valueView.setVisibility(View.VISIBLE);
			}

			// Whether SubGroupIntervalCaption is present decides only visibility; the caption's
			// text comes from the from[1] key.
			if (data.get("SubGroupIntervalCaption") != null) {
				if (intervalCaptionView != null) {
					intervalCaptionView.setVisibility(View.VISIBLE);
					intervalCaptionView.setText((String) data
							.get(from[1]));
					intervalCaptionView
							.setTextColor(SettingsManager
									.getInstance(null)
									.getThemeFontColor());
				}
			} else {
				if (intervalCaptionView != null) {
					intervalCaptionView.setVisibility(View.GONE);
				}
			}
		}

		// Value and hint text are written on every row, picture rows included, with the theme font
		// colour.
		if (valueView != null) {
			valueView.setText((String) data.get(from[0]));
			valueView.setTextColor(SettingsManager.getInstance(
					null).getThemeFontColor());
		}

		if (hintView != null) {
			hintView.setText((String) data.get(from[3]));
			hintView.setTextColor(SettingsManager.getInstance(
					null).getThemeFontColor());
		}

	}
}
