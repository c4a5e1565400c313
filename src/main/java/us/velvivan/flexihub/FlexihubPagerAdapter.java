/*
 * Supplies the pager's fragments by fixed position and remembers the live fragment at each
 * position so other code can reach it through getFragment. getCount takes the page count from the
 * Max ordinal of Controller.Page. getItem maps positions 0 to 11 to the splash, login, devices and
 * error pages; the last five are ErrorFragment instances, one per error kind.
 */
package us.velvivan.flexihub;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.HashMap;

public class FlexihubPagerAdapter extends FragmentPagerAdapter
{
    private HashMap<Integer, Fragment> mFragments = new HashMap<>();

    public FlexihubPagerAdapter(FragmentManager fragmentManager)
    {
        super(fragmentManager);
    }

    public int getCount()
    {
        return  Controller.Page.Max.ordinal();
    }

    @Override
    public Fragment getItem(int position)
    {
        // A position outside 0 to 11 leaves this null, and null is both stored and returned.
        Fragment fragment = null;
        switch (position)
        {
            case 0:
                fragment = SplashFragment.newInstance();
                break;
            case 1:
                fragment = LoginOldFragment.newInstance();
                break;
            case 2:
                fragment = LoginFragment.newInstance();
                break;
            case 3:
                fragment = LoginEmailFragment.newInstance();
                break;
            case 4:
                fragment = LoginTokenFragment.newInstance();
                break;
            case 5:
                fragment = EmvcFragment.newInstance();
                break;
            case 6:
                fragment = DevicesFragment.newInstance();
                break;
            case 7:
                fragment = ErrorFragment.newInstance(Controller.Page.NoDaemon);
                break;
            case 8:
                fragment = ErrorFragment.newInstance(Controller.Page.NoMaster);
                break;
            case 9:
                fragment = ErrorFragment.newInstance(Controller.Page.NoInternet);
                break;
            case 10:
                fragment = ErrorFragment.newInstance(Controller.Page.Outdated);
                break;
            case 11:
                fragment = ErrorFragment.newInstance(Controller.Page.CustomError);
                break;
        }

        mFragments.put(position, fragment);

        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // The base class may return a fragment that the FragmentManager already holds without
        // calling getItem. The map is therefore updated here as well, so it points at the fragment
        // actually in use.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // After this removal, getFragment returns null for the position until it is instantiated
        // again.
        mFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getFragment(int position)
    {
        return mFragments.get(position);
    }

}
