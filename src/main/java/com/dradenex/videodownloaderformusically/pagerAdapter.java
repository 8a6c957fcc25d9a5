/*
 * Supplies three slides to a ViewPager. Each slide is the slide layout with a background color and
 * a title taken from the same position in two parallel arrays.
 */
package com.dradenex.videodownloaderformusically;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class pagerAdapter extends PagerAdapter {
    private Context context;
    private String[] Titles={"Start Downloader","Open Musical.ly App","Copy Musical.ly Link"};
    /**
     * This is indexed by the same position as Titles, so it needs at least as many entries,
     * because getCount counts Titles.
     */
    private int[] Colors={Color.rgb(255,236,66),Color.rgb(82,47,119),Color.rgb(118,75,162)};

    public pagerAdapter(Context context ) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return Titles.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The slide is inflated without attaching, so the view itself is returned, added to the
        // pager by hand and used as the page key.
        View view = LayoutInflater.from(context).inflate(R.layout.slide, container ,false);
        LinearLayout linearLayout = view.findViewById(R.id.slide);
        TextView textView = view.findViewById(R.id.titleTxt);
        linearLayout.setBackgroundColor(Colors[position]);
        textView.setText(Titles[position]);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the slide that instantiateItem returned. The cast expects that slide's root view
        // to be a LinearLayout.
        container.removeView((LinearLayout)object);
    }
}
