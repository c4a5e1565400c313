/*
 * Shows the splash layout with a spinning progress image and, after two seconds, tells Controller
 * to choose the next page and allow the offline display. The pending callback is cancelled if the
 * fragment is hidden or stopped first, so leaving early means Controller is never called from
 * here.
 */
package us.velvivan.flexihub;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class SplashFragment extends BaseFragment {

    private Handler mSplashTimer = null;

    public SplashFragment() {
    }

    public static SplashFragment newInstance() {
        return new SplashFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.splash, container, false);

        ImageView splashProgressImg = v.findViewById(R.id.splashProgress);
        Animation ra = AnimationUtils.loadAnimation(App.getAppContext(), R.anim.progress_white);
        splashProgressImg.startAnimation(ra);

        // The guard keeps a recreated view from posting a second callback while one is still
        // pending.
        if (mSplashTimer == null)
        {
            // A Handler made with no looper binds to the calling thread's looper, here the main
            // thread, so the Runnable runs on the UI thread.
            mSplashTimer = new Handler();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    Controller.instance().SelectPageAfterSplash();
                    Controller.instance().allowShowOffline();
                }
            };
            mSplashTimer.postDelayed(r, 2000);
        }

        return v;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Null as the token removes every pending callback on this handler; resetting the field
        // lets a later onCreateView post a fresh timer.
        if (hidden && mSplashTimer != null)
        {
            mSplashTimer.removeCallbacksAndMessages(null);
            mSplashTimer = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping within the two seconds cancels the page switch; it is posted again only when
        // the view is created anew.
        if (mSplashTimer != null) {
            mSplashTimer.removeCallbacksAndMessages(null);
            mSplashTimer = null;
        }
    }
}
