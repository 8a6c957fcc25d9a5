/*
 * Shows two help pages in a ViewPager with a TabLayout tied to it. Because setupWithViewPager
 * listens for adapter changes, the tabs pick up the pages once the adapter is set afterwards.
 */
package com.dradenex.videodownloaderformusically.help;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.dradenex.videodownloaderformusically.R;

public class HowToUse extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_use);

        ViewPager mViewPager = findViewById(R.id.pager);
        TabLayout tabs =  findViewById(R.id.tabDots);
        tabs.setupWithViewPager(mViewPager);
        introPagerAdapter pagerAdapter = new introPagerAdapter(HowToUse.this);
        mViewPager.setAdapter(pagerAdapter);

    }
}
