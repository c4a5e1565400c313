/*
 * Supplies the welcome pager with three WelcomeFragment pages, each given its pager position as
 * its page index.
 */
package us.velvivan.flexihub;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class WelcomePagerAdapter extends FragmentPagerAdapter {

    public WelcomePagerAdapter (FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem (int position) {
        WelcomeFragment fragment = WelcomeFragment.newInstance();
        fragment.setIndex(position);
        return fragment;
    }

    @Override
    public int getCount() {
        // This count must stay in step with the cases in WelcomeFragment.onCreateView, which draws
        // only pages 0 to 2.
        return 3;
    }
}
