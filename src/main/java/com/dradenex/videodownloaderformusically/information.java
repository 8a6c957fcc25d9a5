/*
 * Shows an activity whose ViewPager is filled by pagerAdapter with three colored title slides. The
 * adapter is given this activity as the context it inflates slides with.
 */
package com.dradenex.videodownloaderformusically;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

public class information extends AppCompatActivity {
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        viewPager = findViewById(R.id.mViewPager);
        pagerAdapter adapter = new pagerAdapter(this);
        viewPager.setAdapter(adapter);
    }
}
