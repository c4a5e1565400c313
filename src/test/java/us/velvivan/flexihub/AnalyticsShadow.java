package us.velvivan.flexihub;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Records what the app hands to FirebaseAnalytics (registered in robolectric.properties), which
 * collects nothing here for want of a Firebase project: "screen:" and the name of each screen,
 * and the name of each event.
 */
@Implements(FirebaseAnalytics.class)
public class AnalyticsShadow {
    static final List<String> logged = new ArrayList<>();

    @Implementation
    protected void logEvent(String name, Bundle params) {
        logged.add(name);
    }

    @Implementation
    protected void setCurrentScreen(Activity activity, String screenName, String screenClass) {
        logged.add("screen:" + screenName);
    }
}
