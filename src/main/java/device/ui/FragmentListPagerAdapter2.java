package device.ui;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages follow addFragment order. a returns the fragment at that position, b the count, and c an
 * empty string for every page.
 */
public class FragmentListPagerAdapter2 extends android.support.v4.app.m {
    private final List<Fragment> fragments = new ArrayList<Fragment>();

    public FragmentListPagerAdapter2(android.support.v4.app.j fm) {
        super(fm);
    }

    @Override
    public Fragment a(int position) {
        Fragment f = fragments.get(position);
        return f;

    }

    @Override
    public CharSequence c(int position) {
        return "";
    }

    public void addFragment(Fragment frag) {
        fragments.add(frag);
    }

    @Override
    public int b() {
        return fragments.size();
    }
}
