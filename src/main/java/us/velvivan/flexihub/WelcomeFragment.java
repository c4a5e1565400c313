/*
 * Shows one of three fixed welcome pages, picking the icon, title and description from a page
 * index. WelcomePagerAdapter creates each instance and passes its position through setIndex.
 * onCreate reads the index back from the arguments, and onCreateView fills the inflated layout
 * from it.
 */
package us.velvivan.flexihub;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * One page of the welcome pager. The page it shows is set only through setIndex, which must be
 * called before the fragment is added; the index is kept in the arguments, so a recreated
 * fragment shows the same page.
 */
public class WelcomeFragment extends Fragment {

    /**
     * The value -1 matches no case in onCreateView, so a fragment that never gets an index keeps
     * the layout's own content.
     */
    private int mIndex = -1;

    public static WelcomeFragment newInstance() {
        return new WelcomeFragment();
    }

    /**
     * Replaces the whole arguments bundle rather than adding to it, so any other argument set
     * earlier is lost.
     */
    public void setIndex (int index) {
        mIndex = index;
        Bundle args = new Bundle();
        args.putInt("index", index);
        setArguments(args);
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mIndex keeps its current value; if the bundle lacks the key, the
        // default of -1 is used.
        if (getArguments() != null)
            mIndex = getArguments().getInt("index", -1);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.welcome, container, false);

        ImageView welcomeIcon         = view.findViewById(R.id.welcomeIcon);
        TextView  welcomeTitle        = view.findViewById(R.id.welcomeTitle);
        TextView  welcomeDescription  = view.findViewById(R.id.welcomeDescription);

        // Only 0, 1 and 2 are handled, and any other index leaves the views as inflated. Page 0
        // uses the large app icon, and pages 1 and 2 use their own icons; text comes from
        // App.getMainActivity() rather than from the fragment's own context.
        switch (mIndex) {
            case 0:
                welcomeIcon.setImageResource(R.drawable.flexihub_icon_large);
                welcomeTitle.setText(App.getMainActivity().getString(R.string.welcome_title_1));
                welcomeDescription.setText(App.getMainActivity().getString(R.string.welcome_description_1));
                break;

            case 1:
                welcomeIcon.setImageResource(R.drawable.welcome_icon_2);
                welcomeTitle.setText(App.getMainActivity().getString(R.string.welcome_title_2));
                welcomeDescription.setText(App.getMainActivity().getString(R.string.welcome_description_2));
                break;

            case 2:
                welcomeIcon.setImageResource(R.drawable.welcome_icon_3);
                welcomeTitle.setText(App.getMainActivity().getString(R.string.welcome_title_3));
                welcomeDescription.setText(App.getMainActivity().getString(R.string.welcome_description_3));
                break;
        }

        return view;
    }
}
