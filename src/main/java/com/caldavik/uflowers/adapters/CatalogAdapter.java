/*
 * Binds catalog rows from a list of string-keyed maps into an inflated row layout. Each row gets
 * an id, two text fields and an image, plus spraying, watering and fertilizer drop icons chosen
 * from a per-id bit mask. The displayed list can be swapped through setData, which getView and
 * getCount both read, while getDataAll keeps returning the list passed at construction. Every text
 * is coloured with the theme font colour from SettingsManager.
 */
package com.caldavik.uflowers.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.caldavik.uflowers.R;
import com.caldavik.uflowers.SettingsManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Custom adapter for Catalog.
 *
 */

public class CatalogAdapter extends SimpleAdapter {

    private List<? extends Map<String, ?>> data;
    /**
     * Keeps the list given to the constructor; setData never changes it, so it stays available
     * after the displayed list is replaced.
     */
    private List<? extends Map<String, ?>> dataAll;
    /**
     * Maps a row id to a mask whose three low bytes flag spraying, watering and fertilizer; when
     * null, the drop icons are left as the layout has them.
     */
    private HashMap<Long, Integer> selectedValues;
    private int resource;

    private String[] from;
    private int[] to;

    // Context used to inflate item views
    private Context context;

    public CatalogAdapter(Context context, List<? extends Map<String, ?>> data_,
                          int resource_, String[] from_, int[] to_,
                          HashMap<Long, Integer> selectedValues_) {
        super(context, data_, resource_, from_, to_);
        to = to_;
        from = from_;
        data = data_;
        dataAll = data_;
        selectedValues = selectedValues_;
        resource = resource_;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View curView = convertView;

        // A recycled row is reused as is; only a new row is inflated, without a parent, from the
        // row layout.
        if (curView == null) {

            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            curView = vi.inflate(resource, null);

        }

        // Positions at or past the end of the current list are returned without being bound.
        if (data.size() > position)
            bindView(curView, data.get(position), from, to, position);

        return curView;

    }

    /**
     * Expects at least four view ids in to and four keys in from, in the order id, name, second
     * name, image; a view missing from the layout is skipped.
     */
    private void bindView(View view, Map<String, ?> data, String[] from,
                          int[] to, int position) {

        TextView valueId = (TextView) view.findViewById(to[0]);
        TextView valueName = (TextView) view.findViewById(to[1]);
        TextView valueName2 = (TextView) view.findViewById(to[2]);
        ImageView valueImage = (ImageView) view.findViewById(to[3]);

        if (valueId != null) {
            Long id = (Long) data.get(from[0]);
            if (selectedValues != null) {
                Integer selectedValue = selectedValues.get(id);
                ImageView dropSpraying = (ImageView) view
                        .findViewById(R.id.catalog_drop_spraying);
                ImageView dropWatering = (ImageView) view
                        .findViewById(R.id.catalog_drop_watering);
                ImageView dropFertlize = (ImageView) view
                        .findViewById(R.id.catalog_drop_fertilizer);
                // Each icon needs its whole byte set: for a mask of 0x00ff00ff, spraying and
                // fertilizer are shown and watering is hidden, while 0x00f00000 hides spraying.
                if ((selectedValue & 0x00ff0000) == 0x00ff0000) {
                    dropSpraying.setImageResource(R.drawable.drop_spray);
                    dropSpraying.setVisibility(View.VISIBLE);
                } else {
                    dropSpraying.setVisibility(View.GONE);
                }
                if ((selectedValue & 0x0000ff00) == 0x0000ff00) {
                    dropWatering.setImageResource(R.drawable.drop_water);
                    dropWatering.setVisibility(View.VISIBLE);
                } else {
                    dropWatering.setVisibility(View.GONE);
                }
                if ((selectedValue & 0x000000ff) == 0x000000ff) {
                    dropFertlize.setImageResource(R.drawable.drop_fertil);
                    dropFertlize.setVisibility(View.VISIBLE);
                } else {
                    dropFertlize.setVisibility(View.GONE);
                }

            }
            valueId.setText(id.toString());
            valueId.setTextColor(SettingsManager.getInstance(null)
                    .getThemeFontColor());
        }

        if (valueName != null) {
            valueName.setText((String) data.get(from[1]));
            valueName.setTextColor(SettingsManager.getInstance(null)
                    .getThemeFontColor());
        }

        if (valueName2 != null) {
            valueName2.setText((String) data.get(from[2]));
            valueName2.setTextColor(SettingsManager.getInstance(null)
                    .getThemeFontColor());
        }

        if (valueImage != null) {

            // The image value may be a resource id as Integer or Long (narrowed to int), a Uri or
            // a Drawable; any other type leaves the image view unchanged.
            if (data.get(from[3]) instanceof Integer) {
                valueImage.setImageResource((Integer) data.get(from[3]));
            } else if (data.get(from[3]) instanceof Long) {
                valueImage.setImageResource(((Long) data.get(from[3]))
                        .intValue());
            } else if (data.get(from[3]) instanceof Uri) {
                valueImage.setImageURI((Uri) data.get(from[3]));
            } else if (data.get(from[3]) instanceof Drawable) {
                valueImage.setImageDrawable((Drawable) data.get(from[3]));
            }
        }

    }

    @Override
    public int getCount() {
        return data.size();
    }

    public List<? extends Map<String, ?>> getDataAll() {
        return dataAll;
    }

    /**
     * Replaces only the list used for drawing and counting; the list view shows it once
     * notifyDataSetChanged is called.
     */
    public void setData(List<? extends Map<String, ?>> data_) {
        data = data_;
    }

}
