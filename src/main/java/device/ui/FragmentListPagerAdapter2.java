package device.ui;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages follow addFragment order. getItem returns the fragment at that position, getCount the count,
 * and getPageTitle an empty string for every page.
 */
public class FragmentListPagerAdapter2 extends android.support.v4.app.FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<Fragment>();

    public FragmentListPagerAdapter2(android.support.v4.app.FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = fragments.get(position);
        return f;

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    public void addFragment(Fragment frag) {
        fragments.add(frag);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
