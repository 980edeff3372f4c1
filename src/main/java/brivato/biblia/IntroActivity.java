/*
 * Hosts the onboarding ViewPager with a SliderPagerAdapter given positions 0 to 5, one page per
 * slide. BEHAVIOR_SET_USER_VISIBLE_HINT makes the pager report page visibility through
 * setUserVisibleHint rather than by limiting fragments to STARTED.
 */
package brivato.biblia;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;

/**
 * The onboarding: six permission slides in a ViewPager.
 */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        Analytics.cconocesDespues.logScreenView(this, "Intro");
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new SliderPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT, Arrays.asList(0, 1, 2, 3, 4, 5)));
    }
}
