/*
 * Shows the five help images in a swipeable ViewPager, with a circle page indicator below them. It
 * extends AppCompatActivity directly, so it has none of MainActivity's behaviour. It builds the
 * same pager and indicator as the other help screen, using its own layout.
 */
package br.com.tortarex.app.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import br.com.tortarex.app.R;
import br.com.tortarex.app.ui.adapter.HelpAdapter;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        List<Integer> listImagesTutorial;

        listImagesTutorial = new ArrayList<>(Arrays.asList(R.drawable.img_help_screen_1, R.drawable.img_help_screen_2,
                R.drawable.img_help_screen_3, R.drawable.img_help_screen_4, R.drawable.img_help_screen_5));

        HelpAdapter helpScreenAdapter = new HelpAdapter(this, listImagesTutorial);

        ViewPager mPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter is set before the indicator is linked, so the indicator sees all five pages.
        mPager.setAdapter(helpScreenAdapter);

        CirclePageIndicator mIndicator = (CirclePageIndicator)findViewById(R.id.pageIndicator);
        mIndicator.setViewPager(mPager);
        mIndicator.setAnimation(null);

        int circleSize = 4;
        float density = getResources().getDisplayMetrics().density;
        int strokeWidth = 1;

        mIndicator.setPageColor(getResources().getColor(R.color.gray_medium));
        mIndicator.setFillColor(getResources().getColor(R.color.app_default));
        // A radius of 4 dp and a stroke of 1 dp become 4 × density and 1 × density pixels. For
        // example, at a density of 3.0 that is 12 px and 3 px.
        mIndicator.setRadius(circleSize * density);
        mIndicator.setStrokeWidth(strokeWidth * density);
        mIndicator.setStrokeColor(getResources().getColor(R.color.white));
    }
}
