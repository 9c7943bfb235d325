/*
 * Shows five help images in a swipeable ViewPager, with a circle indicator bound to it. The
 * indicator's size and stroke are given in dp and converted to pixels with the screen density.
 */
package br.com.tortarex.app.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import br.com.tortarex.app.R;
import br.com.tortarex.app.ui.adapter.HelpAdapter;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Help2Activity extends MainActivity {

    private HelpAdapter helpScreenAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_activity);

        List<Integer> listImagesTutorial;

        // The order of this list is the order of the pages.
        listImagesTutorial = new ArrayList<>(Arrays.asList(R.drawable.img_help_screen_1, R.drawable.img_help_screen_2,
                R.drawable.img_help_screen_3, R.drawable.img_help_screen_4, R.drawable.img_help_screen_5));

        helpScreenAdapter = new HelpAdapter(this, listImagesTutorial);

        ViewPager mPager = (ViewPager) findViewById(R.id.viewpager);
        mPager.setAdapter(helpScreenAdapter);

        CirclePageIndicator mIndicator = (CirclePageIndicator)findViewById(R.id.pageIndicator);
        // The pager must already have its adapter when the indicator is attached, because the
        // indicator reads its page count from it.
        mIndicator.setViewPager(mPager);
        mIndicator.setAnimation(null);

        int circleSize = 4;
        float density = getResources().getDisplayMetrics().density;
        int strokeWidth = 1;

        mIndicator.setPageColor(getResources().getColor(R.color.gray_medium));
        mIndicator.setFillColor(getResources().getColor(R.color.app_default));
        // Both sizes are multiplied by density: at a density of 2.0 the radius is 8 px and the
        // stroke 2 px.
        mIndicator.setRadius(circleSize * density);
        mIndicator.setStrokeWidth(strokeWidth * density);
        mIndicator.setStrokeColor(getResources().getColor(R.color.white));
    }
}
