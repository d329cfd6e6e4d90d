/*
 * Supplies square flower images for a Gallery from a list set through setFlowers; until that call
 * the gallery shows no items. Each view is a new 48dp by 48dp ImageView stretched to fill, and
 * item ids are the flowers' stored ids.
 */
package com.caldavik.uflowers.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.caldavik.uflowers.db.flowers.FlowersPojo;

import java.util.ArrayList;

public class FlowerImageAdapter extends BaseAdapter {

    private Context myContext;
    private ArrayList<FlowersPojo> flowers;

    public FlowerImageAdapter(final Context context) {
        myContext = context;
    }

    @Override
    public int getCount() {
        int result = 0;

        if (flowers != null) {
            result = flowers.size();
        }

        return result;
    }

    @Override
    public Object getItem(final int position) {
        // Returns the position itself, boxed, rather than the flower at it.
        return position;
    }

    @Override
    public long getItemId(final int position) {
        return flowers.get(position).getId().getFieldValue();
    }

    @Override
    public View getView(final int position, final View view,
                        final ViewGroup viewGroup) {
        // The recycled view is not used; a new ImageView is built on every call.
        ImageView imageView = new ImageView(myContext);
        imageView.setImageDrawable(flowers.get(position)
                .getImage(myContext).getFieldValue());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Converts 48dp to pixels for the current screen density and truncates to int, e.g. 72 px
        // at a density of 1.5.
        float size = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 48, viewGroup.getResources()
                        .getDisplayMetrics());
        int width = (int) size;
        int height = (int) size;
        imageView.setLayoutParams(new Gallery.LayoutParams(width, height));
        return imageView;
    }

    public void setFlowers(final ArrayList<FlowersPojo> flowers) {
        this.flowers = flowers;
    }

}
