/*
 * Builds the login landing screen: a paged welcome carousel with dot indicators, plus three
 * buttons. The email and token buttons ask MainActivity to show the matching login page. The third
 * button opens an external sign-in address in the browser.
 */
package us.velvivan.flexihub;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.material.tabs.TabLayout;

public class LoginFragment extends BaseFragment {

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login, container, false);

        WelcomePagerAdapter pagerAdapter = new WelcomePagerAdapter(getChildFragmentManager());

        WelcomeViewPager pager = view.findViewById(R.id.welcomePager);
        pager.setAdapter(pagerAdapter);
        // Setting the limit to the adapter's page count keeps every welcome page alive off screen,
        // so swiping never recreates one.
        pager.setOffscreenPageLimit(pagerAdapter.getCount());

        TabLayout tabBar = view.findViewById(R.id.tabDots);
        // Passing true makes the tab bar rebuild its dots whenever the adapter's data changes.
        tabBar.setupWithViewPager(pager, true);

        Button buttonLoginEmail = view.findViewById(R.id.buttonLoginEmail);
        buttonLoginEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.getMainActivity().ShowPage(Controller.Page.LoginEmail);
            }
        });

        Button buttonLoginToken = view.findViewById(R.id.buttonLoginToken);
        buttonLoginToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.getMainActivity().ShowPage(Controller.Page.LoginToken);
            }
        });

        Button buttonLoginGoogle = view.findViewById(R.id.buttonLoginGoogle);
        buttonLoginGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A system VIEW intent opens the address in whichever app handles it. If no app
                // does, startActivity throws.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://account.vendor.example/user/login/build"));
                startActivity(browserIntent);
            }
        });

        return view;
    }

}
