/*
 * Shows flower care groups in an expandable list. SimpleExpandableListAdapter binds the group
 * rows, and this class then adds an expand or collapse arrow, the theme font colour and a drop
 * icon chosen by the group title. Child rows are bound here instead of by the base class, from the
 * same child data, keys and view ids passed to the constructor, so a child can show either a
 * picture or a text value. The title comparison uses localized strings, so the drop icon follows
 * the app's current language.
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

public class FlowerExpandableListAdapter extends SimpleExpandableListAdapter {

    // Context used to look up string resources
    private Context context;

    /**
     * Kept alongside the base class so child rows can be bound here; the outer list is indexed by
     * group and each inner list by child position.
     */
    private List<? extends List<? extends Map<String, ?>>> childData;

    private String[] childFrom;
    private int[] childTo;

    public FlowerExpandableListAdapter(Context context,
                                       List<? extends Map<String, ?>> groupData, int groupLayout,
                                       String[] groupFrom, int[] groupTo,
                                       List<? extends List<? extends Map<String, ?>>> childData,
                                       int childLayout, String[] childFrom, int[] childTo) {
        super(context, groupData, groupLayout, groupFrom, groupTo, childData,
                childLayout, childFrom, childTo);

        this.context = context;

        this.childData = childData;

        this.childFrom = childFrom;
        this.childTo = childTo;

    }

    /**
     * The base class sets the title text first. The drop icon is then picked by comparing that
     * text with the fertilizer, spraying and watering strings, and any other title clears the icon
     * so a recycled group row does not keep a stale one.
     */
    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded,
                             View convertView, final ViewGroup parent) {

        View result = super.getGroupView(groupPosition, isExpanded,
                convertView, parent);

        // The arrow view is optional in the group layout, and its image follows isExpanded on
        // every bind.
        ImageView icon = (ImageView) result.findViewById(R.id.graupicon);
        if (icon != null) {
            if (isExpanded)
                icon.setImageResource(R.drawable.expanded);
            else
                icon.setImageResource(R.drawable.collapsed);
        }

        TextView text = (TextView) result.findViewById(R.id.groupname);

        text.setTextColor(SettingsManager.getInstance(null)
                .getThemeFontColor());

        ImageView drop = (ImageView) result.findViewById(R.id.drop_image);

        if (text.getText().toString()
                .equals(context.getResources().getString(R.string.fertilizer))) {
            drop.setImageResource(R.drawable.drop_fertil);
        } else if (text.getText().toString()
                .equals(context.getResources().getString(R.string.spraying))) {
            drop.setImageResource(R.drawable.drop_spray);
        } else if (text.getText().toString()
                .equals(context.getResources().getString(R.string.watering))) {
            drop.setImageResource(R.drawable.drop_water);
        } else {
            drop.setImageDrawable(null);
        }
        return result;
    }

    @Override
    public View getChildView(final int groupPosition,
                             final int childPosition, final boolean isLastChild,
                             View convertView, final ViewGroup parent) {

        View v;
        // A recycled child row is reused; otherwise the base class inflates a new one, using the
        // last-child layout when isLastChild is true.
        if (convertView == null) {
            v = newChildView(isLastChild, parent);
        } else {
            v = convertView;
        }
        bindView(v, childData.get(groupPosition).get(childPosition),
                childFrom, childTo, groupPosition, childPosition);
        return v;
    }

    /**
     * Reads the value text from from[0] into to[0], an optional picture into to[1], and an
     * optional hint from from[2] into to[2], depending on how many ids to holds.
     */
    private void bindView(final View view, final Map<String, ?> data,
                          final String[] from, final int[] to, final int groupPosition,
                          final int childPosition) {
        TextView valueView = (TextView) view.findViewById(to[0]);
        ImageView picView = null;
        TextView hintView = null;

        if (to.length > 1) {
            picView = (ImageView) view.findViewById(to[1]);
        }

        if (to.length > 2) {
            hintView = (TextView) view.findViewById(to[2]);
        }

        // A non-null SubGroupPicture value makes the row picture-only, showing the picture and
        // hiding the value text. Without it the picture is hidden and the text shown, so recycled
        // rows switch cleanly.
        if (data.get("SubGroupPicture") != null) {
            if (picView != null) {
                picView.setVisibility(View.VISIBLE);
                Object picture = data.get("SubGroupPicture");
                // A String is parsed as a Uri and a Long is used as a drawable resource id; other
                // types keep whatever image the view already had.
                if (picture instanceof Drawable) {
                    picView.setImageDrawable((Drawable) picture);
                } else if (picture instanceof String) {
                    picView.setImageURI(Uri.parse((String) picture));
                } else if (picture instanceof Long) {
                    picView.setImageResource(((Long) picture).intValue());
                }
            }

            if (valueView != null) {
                valueView.setVisibility(View.GONE);
            }
        } else {
            if (picView != null) {
                picView.setVisibility(View.GONE);
            }

            if (valueView != null) {
                valueView.setVisibility(View.VISIBLE);
            }

        }

        // The value text is set even on picture-only rows, where it stays hidden.
        if (valueView != null) {
            valueView.setText((String) data.get(from[0]));
            valueView.setTextColor(SettingsManager.getInstance(null)
                    .getThemeFontColor());
        }

        if (hintView != null) {
            hintView.setText((String) data.get(from[2]));
            hintView.setTextColor(SettingsManager.getInstance(null)
                    .getThemeFontColor());
        }

        // Colours an optional view_click_from_today label when the child layout has one.
        TextView fromTodayView = (TextView) view.findViewById(R.id.view_click_from_today);

        if (fromTodayView != null) {
            fromTodayView.setTextColor(SettingsManager.getInstance(null)
                    .getThemeFontColor());
        }

    }

}
