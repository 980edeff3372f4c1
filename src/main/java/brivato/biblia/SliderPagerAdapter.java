/*
 * Creates one SliderFragment per entry in slides, each entry being the slide index handed to that
 * fragment. A list such as [1, 2, 4] shows only those steps, in that order, and the page count is
 * the list size.
 */
package brivato.biblia;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class SliderPagerAdapter extends FragmentPagerAdapter {

    private List<Integer> slides;


    public SliderPagerAdapter(FragmentManager fm, int behavior, List<Integer> slides) {
        super(fm, behavior);
        this.slides = slides;
    }

    @Override
    public Fragment getItem(int position) {
        return SliderFragment.newInstance(slides.get(position), getCount());
    }

    @Override
    public int getCount() {
        return slides.size();
    }


}
