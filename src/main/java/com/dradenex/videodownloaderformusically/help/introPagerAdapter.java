/*
 * Supplies the help pages to a ViewPager, one inflated layout for each entry of layouts, in order.
 */
package com.dradenex.videodownloaderformusically.help;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradenex.videodownloaderformusically.R;

public class introPagerAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private int[] layouts={R.layout.pageone,R.layout.pagetwo};

    public introPagerAdapter(Context context) {
        this.context = context;
        this.layoutInflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return layouts.length;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The page is inflated without attaching, so inflate returns the page view itself. That
        // view is then added by hand and returned as the key that isViewFromObject compares by
        // identity.
        View view = layoutInflater.inflate(layouts[position],container,false);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

            // Removes the view that instantiateItem returned for this position.
            container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view ==object;
    }
}
