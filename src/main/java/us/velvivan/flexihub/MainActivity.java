/*
 * Hosts the app's single screen: a pager whose item index is a Controller.Page ordinal, a custom
 * action bar, a slide-in notification banner and the overflow popup. Most UI methods wrap their
 * work in a Runnable posted to the main looper, so they can be called from any thread, and the
 * work runs later rather than inline. Startup shows the splash page, lets Controller pick the next
 * page after 1.5 s, copies missing config assets, and starts FlexihubService, polling every 500 ms
 * until it runs before creating the USB receiver. VIEW intents carrying a token query parameter
 * feed login. Static methods forward USB attach/detach and system-ID events to native code and log
 * analytics.
 */
package us.velvivan.flexihub;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class MainActivity extends AppCompatActivity {

    /**
     * Static so the static logging methods can reach it without an instance; it is set on the
     * first onCreate and set back to null in onDestroy, so events posted after destruction are
     * dropped until the next onCreate.
     */
    private static FirebaseAnalytics mFirebaseAnalytics = null;
    /**
     * Unlike the analytics instance, this one is never reset, so once set it stays set for the
     * life of the process.
     */
    private static FirebaseCrashlytics mCrashlytics = null;

    /**
     * Page index and Controller.Page ordinal are used interchangeably, so the adapter's page order
     * must match the enum's order.
     */
    private FlexihubViewPager mPager;
    private FlexihubPagerAdapter mPagerAdapter;

    /**
     * Created only once the service is seen running, and unregistered and cleared in onDestroy.
     */
    private UsbBroadcastReceiver mUsbBroadcastReceiver;

    /**
     * Separate handlers keep separate queues, so removeCallbacksAndMessages(null) on one cancels
     * only that timer's pending tasks; being created with the activity, they run their tasks on
     * its thread.
     */
    private Handler mSplashTimer = new Handler();
    private Handler mServiceTimer = new Handler();

    /**
     * Holds at most the pending auto-hide task for the banner; ShowNotification clears it before
     * posting a new one.
     */
    private Handler mNotificationTimer = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched only when null, so a later onCreate reuses the instance unless onDestroy cleared
        // it.
        if (mFirebaseAnalytics == null)
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        if (mCrashlytics == null)
            mCrashlytics = FirebaseCrashlytics.getInstance();

        // Registered before any UI call, because the posted Runnables below and many callers reach
        // this activity through App.getMainActivity().
        App.setCurrentActivity(this);
        App.setMainActivity(this);

        setContentView(R.layout.main_activity);

        // Starts the recursive keyboard and focus wiring at the root, with no enclosing scroll
        // view yet.
        setupUI(findViewById(R.id.mainLayout), null);

        // Home icon and title are turned off so that the inflated custom view is the only content
        // of the bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        // This only posts; the Runnable runs after onCreate returns, by which time the custom view
        // set below exists, so its early return on a missing custom view does not trigger here.
        RefreshActionBar();

        LayoutInflater li = (LayoutInflater) actionBar.getThemedContext().getSystemService(LAYOUT_INFLATER_SERVICE);

        View cv = li.inflate(R.layout.actionbar, null);

        actionBar.setCustomView(cv, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        // The custom view's parent is the Toolbar; clearing its content insets lets the custom
        // view use the full bar width.
        Toolbar parent = (Toolbar) cv.getParent();
        parent.setContentInsetsAbsolute(0,0);

        mPager = findViewById(R.id.viewpager);

        mPagerAdapter = new FlexihubPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each page change recolours the bar and swaps its title or node summary to match
                // the new page.
                RefreshActionBar();

                // Entering Devices pulls fresh device data; every other page except Login drops
                // the soft keyboard.
                if (position == Controller.Page.Devices.ordinal())
                    App.getMainActivity().UpdateDeviceInfo();

                if (position != Controller.Page.Devices.ordinal() && position != Controller.Page.Login.ordinal())
                    HideKeyboard();
            }
        });

        // Posted like every ShowPage call, so the splash page is selected after onCreate finishes.
        ShowPage(Controller.Page.Splash);

        Controller.instance().Init();

        // Any earlier splash task is dropped first, so only one timer runs. The task checks the
        // page when it fires, so if something already moved away from Splash within 1500 ms, that
        // choice is kept.
        mSplashTimer.removeCallbacksAndMessages(null);
        Runnable splashTask = new Runnable() {
            public void run() {
                if (GetCurrentPage() == Controller.Page.Splash.ordinal()) {
                    Controller.instance().SelectPageAfterSplash();
                }
            }
        };
        mSplashTimer.postDelayed(splashTask, 1500);

        // Only these two names are copied, and only if absent from the data directory.
        installAssets(new String[] { "main.conf", "cacert.pem" });

        if (!isFlexihubServiceRunning(FlexihubService.class)) {
            FlexihubService.Start(App.getAppContext());
        }

        // The task re-posts itself every 500 ms until the service shows up in the running list,
        // then creates the receiver once and stops. There is no retry limit; onDestroy cancels it.
        mServiceTimer.removeCallbacksAndMessages(null);
        Runnable serviceTask = new Runnable() {
            public void run() {
                if (isFlexihubServiceRunning(FlexihubService.class)) {
                    mUsbBroadcastReceiver = new UsbBroadcastReceiver(App.getMainActivity());
                }
                else {
                    mServiceTimer.postDelayed(this, 500);
                }
            }
        };
        mServiceTimer.postDelayed(serviceTask, 500);

        Intent intent = getIntent();
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();

            // getQueryParameter returns null when the parameter is absent, so the check below
            // covers both null and empty. Here the token is only stored; no page change happens on
            // first launch.
            String auth = "";
            if (uri != null) {
                auth = uri.getQueryParameter("token");
            }

            if (auth != null && !auth.isEmpty()) {
                Model.instance().SetAuth(auth);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();

            String auth = "";
            if (uri != null) {
                auth = uri.getQueryParameter("token");
            }

            if (auth != null && !auth.isEmpty()) {
                if (Model.instance().IsNodeOnline()) {
                    Model.instance().SetAuth(auth);

                    Controller.instance().LogoutComputer();
                }
                else if (Model.instance().IsLoginRequested()) {
                    Authenticate(auth);
                }
            }
        }
    }

    /**
     * Called for each attached USB device: logs an analytics event with identifying fields only
     * (no serial, bus ids or hub/connected flags), shows a banner, then forwards every field to
     * native code. For example, with an empty product and a local node named "Desk", the banner
     * uses the node template with {name} = "Unknown device" and {node} = "Desk".
     */
    public static void NotifyUsbDeviceAttached(final int busNumber, final String localBusId, final int vendorId, final int productId, final int deviceBcd,
                                               final String serialNumber, final int deviceClass, final int deviceSubclass, final int deviceProtocol, final int speed,
                                               final String vendor, final String product, final boolean hub, final boolean connected) {
        Bundle params = new Bundle();
        params.putInt("idVendor", vendorId);
        params.putInt("idProduct", productId);
        params.putString("vendor", vendor);
        params.putString("product", product);
        params.putInt("class", deviceClass);
        params.putInt("subclass", deviceSubclass);
        params.putInt("protocol", deviceProtocol);
        params.putInt("speed", speed);
        MainActivity.LogAnalyticsEvent("usb_device_attached", params);

        NodeInfo localNode = Model.instance().mLocalNode;
        String nodeName = localNode != null && localNode.mName != null && !localNode.mName.isEmpty() ? localNode.mName : "Unknown node";

        String deviceName = product;
        if (deviceName == null || deviceName.isEmpty()) deviceName = "Unknown device";

        // The node-aware template is used only when the local node has a non-empty name; otherwise
        // the shorter template is used, with only {name} replaced.
        if (localNode != null && localNode.mName != null && !localNode.mName.isEmpty())
            Controller.instance().ShowNotification(App.getAppContext().getResources().getString(R.string.device_attached_node).replace("{name}", deviceName).replace("{node}", nodeName), false);
        else
            Controller.instance().ShowNotification(App.getAppContext().getResources().getString(R.string.device_attached).replace("{name}", deviceName), false);

        NotifyUsbDeviceNative(busNumber, localBusId, vendorId, productId, deviceBcd, serialNumber, deviceClass, deviceSubclass, deviceProtocol, speed,
                vendor, product, hub, connected);
    }

    public static void NotifyUsbDeviceDetached(final String localBusId) {
        // Reuses the attach entry point with bus number -1 and every other field zero, empty or
        // false, so localBusId is the only real value passed on detach.
        NotifyUsbDeviceNative(-1, localBusId, 0, 0, 0, "", 0, 0, 0, 0, "", "", false, false);
    }

    public static void NotifySystemHID(final String SystemHID) {
        NotifySystemHIDNative(SystemHID);
    }

    /**
     * JNI declarations; the native library that implements them must be loaded before any of them
     * is called, or the call throws UnsatisfiedLinkError.
     */
    static native void StartDaemonNative();
    static native void StopDaemonNative();
    public static native void NotifyUsbDeviceNative(int busNumber, String localBusId, int vendorId, int productId, int deviceBcd,
                                                    String serialNumber, int deviceClass, int deviceSubclass, int deviceProtocol, int speed, String vendor, String product, boolean hub, boolean connected);
    public static native void NotifySystemHIDNative(String systemHID);

    /**
     * Walks the view tree depth-first. Text fields hide the keyboard on losing focus and, on
     * gaining it, scroll the nearest enclosing ScrollView or NestedScrollView. Every other view
     * hides the keyboard when touched.
     */
    public void setupUI(View view, View scrollView) {
        if (view == null) {
            return;
        }

        if (view instanceof EditText) {
            // Copied into a final local so the listener keeps the scroll parent found at wiring
            // time, even though the parameter is reassigned later in the walk.
            final View parentScrollView = scrollView;
            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus)
                        HideKeyboard();
                    else {
                        // On focus, the field's bottom coordinate is used as the scroll offset for
                        // whichever of the two scroll view types encloses it.
                        if (parentScrollView != null && parentScrollView instanceof ScrollView) {
                            ((ScrollView)parentScrollView).scrollTo(0, view.getBottom());
                        }
                        else if (parentScrollView != null && parentScrollView instanceof NestedScrollView) {
                            ((NestedScrollView)parentScrollView).scrollTo(0, view.getBottom());
                        }
                    }
                }
            });
        }
        else {
            // Set up touch listener for non-text box views to hide keyboard.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    HideKeyboard();

                    // Returning false leaves the touch unconsumed, so clicks and scrolling on the
                    // view still work.
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // A scroll container becomes the scroll parent for its own subtree, so the innermost
            // one wins for nested fields.
            if (view instanceof ScrollView || view instanceof NestedScrollView) scrollView = view;

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView, scrollView);
            }
        }
    }

    /**
     * Switches to the LoginToken page and then hands it the token. SetPageData posts again, so its
     * work is queued behind this Runnable's page switch.
     */
    public void Authenticate(final String auth) {
        Handler handler = new Handler(App.getAppContext().getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                // everything done here will be done in the main thread
                ShowPage(Controller.Page.LoginToken);
                SetPageData(Controller.Page.LoginToken, "auth", auth);
            }
        });
    }

    /**
     * Only the LoginToken page and the key "auth" are handled; any other page or key is ignored.
     * If the adapter has not created the fragment yet, the value is dropped.
     */
    public void SetPageData(final Controller.Page page, final String key, final String value) {
        Handler handler = new Handler(App.getAppContext().getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                // everything done here will be done in the main thread
                if (page == Controller.Page.LoginToken) {
                    LoginTokenFragment f = (LoginTokenFragment)mPagerAdapter.getFragment(page.ordinal());
                    if (f != null && !isDestroyed() && !isFinishing()) {
                        if (key.equals("auth")) {
                            f.LoginWithToken(value);
                        }
                    }
                }
            }
        });
    }

    public void ShowPage(final Controller.Page page) {
        Handler handler = new Handler(App.getAppContext().getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Keyboard hiding and the analytics screen report happen only on a real page
                // change; selecting the current page again skips both.
                if (page.ordinal() != mPager.getCurrentItem()) {
                    HideKeyboard();

                    if (mFirebaseAnalytics != null)
                        mFirebaseAnalytics.setCurrentScreen(App.getMainActivity(), page.name(), null);
                }

                mPager.setCurrentItem(page.ordinal());

                Fragment activeFragment = mPagerAdapter.getFragment(page.ordinal());
                if (activeFragment != null && !isDestroyed() && !isFinishing()) {
                    // Detaching and re-attaching rebuilds the fragment's view, so it redraws even
                    // when the page was already current. commitAllowingStateLoss lets this commit
                    // after the activity has saved its state.
                    getSupportFragmentManager().beginTransaction().detach(activeFragment).attach(activeFragment).commitAllowingStateLoss();
                }
            }
        });
    }

    /**
     * Switches to the CustomError page and fills its fields before the detach/attach, so the
     * rebuilt view reads the new text. Severity is stored as its enum ordinal.
     */
    public void ShowErrorPage(final String title, final String text, final String btnClose, final String btnUrl, final String url, final Controller.Severity severity) {
        Handler handler = new Handler(App.getAppContext().getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                mPager.setCurrentItem(Controller.Page.CustomError.ordinal());

                ErrorFragment f = (ErrorFragment)mPagerAdapter.getFragment(Controller.Page.CustomError.ordinal());
                if (f != null && !isDestroyed() && !isFinishing()) {
                    f.mTitle = title;
                    f.mText = text;
                    f.mBtnClose = btnClose;
                    f.mBtnUrl = btnUrl;
                    f.mUrl = url;
                    f.mSeverity = severity.ordinal();

                    getSupportFragmentManager().beginTransaction().detach(f).attach(f).commitAllowingStateLoss();
                }
            }
        });
    }

    /**
     * The email/password form clears the token, and the token form clears email and password, so
     * the Emvc fragment always sees only one mode's data.
     */
    public void ShowVerificationPage(final String email, final String password) {
        Handler handler = new Handler(App.getAppContext().getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                mPager.setCurrentItem(Controller.Page.Emvc.ordinal());

                EmvcFragment f = (EmvcFragment)mPagerAdapter.getFragment(Controller.Page.Emvc.ordinal());
                if (f != null && !isDestroyed() && !isFinishing()) {
                    f.mEmail = email;
                    f.mPassword = password;
                    f.mToken = "";

                    getSupportFragmentManager().beginTransaction().detach(f).attach(f).commitAllowingStateLoss();

                }
            }
        });
    }

    public void ShowVerificationPage(final String token) {
        Handler handler = new Handler(App.getAppContext().getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                mPager.setCurrentItem(Controller.Page.Emvc.ordinal());

                EmvcFragment f = (EmvcFragment)mPagerAdapter.getFragment(Controller.Page.Emvc.ordinal());
                if (f != null && !isDestroyed() && !isFinishing()) {
                    f.mEmail = "";
                    f.mPassword = "";
                    f.mToken = token;

                    getSupportFragmentManager().beginTransaction().detach(f).attach(f).commitAllowingStateLoss();
                }
            }
        });
    }

    /**
     * Reads the pager directly rather than posting, unlike the page-changing methods, so a
     * ShowPage posted just before is not reflected yet.
     */
    public int GetCurrentPage() {
        return mPager.getCurrentItem();
    }

    /**
     * The fragment at that index must extend BaseFragment, or the cast throws; a fragment not yet
     * created is skipped.
     */
    public void RefreshPage(final Controller.Page page) {
        Handler handler = new Handler(App.getAppContext().getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                BaseFragment f = (BaseFragment)App.getMainActivity().mPagerAdapter.getFragment(page.ordinal());

                if (f != null) f.Refresh();
            }
        });
    }

    /**
     * Styles the action bar for the current page. Splash, Login, the login-form group, Devices and
     * the error group each get their own colours. Any other page keeps black text, the light menu
     * icon and a transparent background, and its elevation is left as it was. Devices is the only
     * page raised to 4.
     */
    public void RefreshActionBar() {
        Handler handler = new Handler(App.getAppContext().getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                ActionBar actionBar = getSupportActionBar();

                if (actionBar == null) return;

                View cv = actionBar.getCustomView();

                if (cv == null) return;

                int fore_color = Color.BLACK;
                int icon_id = R.drawable.menu_icon_light;
                int back_color = Color.TRANSPARENT;

                if (GetCurrentPage() == Controller.Page.Splash.ordinal()) {
                    back_color = ContextCompat.getColor(App.getAppContext(), R.color.splash_back);
                    fore_color = ContextCompat.getColor(App.getAppContext(), R.color.splash_title);
                    actionBar.setElevation(0.0f);
                }
                else if (GetCurrentPage() == Controller.Page.Login.ordinal()) {
                    back_color = ContextCompat.getColor(App.getAppContext(), R.color.login_back);
                    fore_color = ContextCompat.getColor(App.getAppContext(), R.color.login_title);
                    actionBar.setElevation(0.0f);
                }
                else if (GetCurrentPage() == Controller.Page.LoginEmail.ordinal() ||
                        GetCurrentPage() == Controller.Page.LoginToken.ordinal() ||
                        GetCurrentPage() == Controller.Page.LoginOld.ordinal() ||
                        GetCurrentPage() == Controller.Page.Emvc.ordinal()) {
                    back_color = ContextCompat.getColor(App.getAppContext(), R.color.login_mode_back);
                    fore_color = ContextCompat.getColor(App.getAppContext(), R.color.login_mode_title);
                    icon_id = R.drawable.menu_icon_dark;
                    actionBar.setElevation(0.0f);
                }
                else if (GetCurrentPage() == Controller.Page.Devices.ordinal()) {
                    back_color = ContextCompat.getColor(App.getAppContext(), R.color.devices_back);
                    fore_color = ContextCompat.getColor(App.getAppContext(), R.color.devices_title);
                    actionBar.setElevation(4.0f);
                }
                else if (GetCurrentPage() == Controller.Page.NoDaemon.ordinal() ||
                        GetCurrentPage() == Controller.Page.NoMaster.ordinal() ||
                        GetCurrentPage() == Controller.Page.NoInternet.ordinal() ||
                        GetCurrentPage() == Controller.Page.Outdated.ordinal() ||
                        GetCurrentPage() == Controller.Page.CustomError.ordinal()) {
                    back_color = ContextCompat.getColor(App.getAppContext(), R.color.error_back);
                    fore_color = ContextCompat.getColor(App.getAppContext(), R.color.error_title);
                    actionBar.setElevation(0.0f);
                }

                // The stacked background gets the same colour so no band of another colour
                // appears.
                actionBar.setBackgroundDrawable(new ColorDrawable(back_color));
                actionBar.setStackedBackgroundDrawable(new ColorDrawable(back_color));

                ViewSwitcher vs = cv.findViewById(R.id.actionTitleSwitcher);

                View layoutTitle = cv.findViewById(R.id.layoutActionTitle);
                View layoutNodeDescription = cv.findViewById(R.id.layoutNodeDescription);

                ImageButton actionIndicator = cv.findViewById(R.id.actionIndicator);

                // Pages other than Devices show the title layout. Devices shows the node name, its
                // device count and a status indicator instead.
                if (GetCurrentPage() != Controller.Page.Devices.ordinal()) {
                    TextView titleView = cv.findViewById(R.id.actionTitle);

                    // Only these three form pages get a back arrow to Login and a title. LoginOld
                    // shares their colours but falls into the branch below, so its title is empty.
                    if (MainActivity.this.GetCurrentPage() == Controller.Page.LoginEmail.ordinal() ||
                            MainActivity.this.GetCurrentPage() == Controller.Page.LoginToken.ordinal() ||
                            MainActivity.this.GetCurrentPage() == Controller.Page.Emvc.ordinal()) {
                        actionIndicator.setImageResource(R.drawable.back_icon);
                        actionIndicator.setVisibility(View.VISIBLE);

                        actionIndicator.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                App.getMainActivity().ShowPage(Controller.Page.Login);
                            }
                        });

                        int titleId =
                                GetCurrentPage() == Controller.Page.LoginEmail.ordinal() ? R.string.login_email_title :
                                        GetCurrentPage() == Controller.Page.LoginToken.ordinal() ? R.string.login_token_title : R.string.emvc_title;

                        titleView.setText(MainActivity.this.getResources().getString(titleId));
                    }
                    else {
                        actionIndicator.setVisibility(View.GONE);
                        actionIndicator.setOnClickListener(null);

                        titleView.setText("");
                    }

                    titleView.setTextColor(fore_color);

                    // The switcher holds two layouts, so showPrevious or showNext toggles between
                    // them. The current-view check stops a refresh from flipping away from the
                    // layout that is already shown.
                    if (vs.getCurrentView() != layoutTitle) {
                        vs.showPrevious();
                    }
                }
                else {
                    NodeInfo nodeInfo = Model.instance().mLocalNode;

                    // Returning here also skips wiring the settings button below, so on Devices
                    // with no local node that button keeps whatever listener it had.
                    if (nodeInfo == null) return;

                    // Green when the node reports an external IP, yellow otherwise.
                    actionIndicator.setImageResource(nodeInfo.mExternalIp ? R.drawable.node_indicator_green : R.drawable.node_indicator_yellow);

                    actionIndicator.setVisibility(View.VISIBLE);

                    actionIndicator.setOnClickListener(null);

                    if (vs.getCurrentView() != layoutNodeDescription) {
                        vs.showNext();
                    }


                    TextView txtNodeDescription = cv.findViewById(R.id.nodeDescription);
                    txtNodeDescription.setText(nodeInfo.mName);
                    txtNodeDescription.setTextColor(fore_color);

                    // Picks the count text: 0 uses the fixed zero string, 1 uses the singular
                    // template, and 3, for example, uses the plural template with {num} replaced
                    // by "3".
                    int numDevices = nodeInfo.mDevices.size();

                    String nodeDevices = numDevices == 0 ? MainActivity.this.getResources().getString(R.string.node_description_devices_0) :
                            numDevices == 1 ? MainActivity.this.getResources().getString(R.string.node_description_devices_1).replace("{num}", Integer.toString(numDevices)) :
                                    MainActivity.this.getResources().getString(R.string.node_description_devices_2).replace("{num}", Integer.toString(numDevices));

                    TextView txtNodeDevices = cv.findViewById(R.id.nodeDevices);
                    txtNodeDevices.setText(nodeDevices);
                }

                ImageButton actionSettings = cv.findViewById(R.id.actionSettings);

                actionSettings.setImageResource(icon_id);

                // The listener is replaced on every refresh, and each click builds a new popup.
                actionSettings.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupDisplay(view);
                    }
                });
            }
        });
    }

    /**
     * Shows the banner for 5 s. Cancelling the pending hide first gives a new message its full
     * time instead of the previous message's remaining time.
     */
    public void ShowNotification(final String text, final boolean error) {
        Handler handler = new Handler(App.getAppContext().getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                mNotificationTimer.removeCallbacksAndMessages(null);

                TextView textViewNotification = findViewById(R.id.textViewNotification);
                textViewNotification.setText(text);
                textViewNotification.setBackgroundColor(ContextCompat.getColor(App.getAppContext(), error ? R.color.error_banner_back : R.color.notify_banner_back));
                textViewNotification.setVisibility(View.VISIBLE);
                // The view has one animator, so setListener(null) also removes the hide
                // animation's end listener; without it, an interrupted hide could still set the
                // new banner to GONE when it ends.
                textViewNotification.animate().translationY(0).setListener(null);

                Runnable notificationTask = new Runnable() {
                    public void run() {
                        HideNotification();
                    }
                };
                mNotificationTimer.postDelayed(notificationTask, 5000);
            }
        });
    }

    /**
     * Slides the banner down by its own height, then sets it to GONE once the animation ends, so
     * it stops taking layout space.
     */
    public void HideNotification() {
        Handler handler = new Handler(App.getAppContext().getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                final TextView textViewNotification = findViewById(R.id.textViewNotification);
                textViewNotification.animate().translationY(textViewNotification.getHeight()).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        textViewNotification.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Static so native-facing and other static code can log. It is posted to the main looper, and
     * the event is dropped if the analytics instance is null at run time, before the first
     * onCreate or after onDestroy.
     */
    public static void LogAnalyticsEvent(String event, Bundle params) {
        Handler handler = new Handler(App.getAppContext().getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mFirebaseAnalytics != null)
                    mFirebaseAnalytics.logEvent(event, params);
            }
        });
    }

    /**
     * Same posting pattern as analytics logging; the exception is recorded only once the
     * Crashlytics instance exists.
     */
    public static void LogCrashlyticsEvent(Exception e) {
        Handler handler = new Handler(App.getAppContext().getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mCrashlytics != null)
                    mCrashlytics.recordException(e);
            }
        });
    }

    public void UpdateDeviceInfo() {
        Handler handler = new Handler(App.getAppContext().getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Does nothing if the adapter has not created the Devices fragment yet.
                DevicesFragment f = (DevicesFragment)App.getMainActivity().mPagerAdapter.getFragment(Controller.Page.Devices.ordinal());
                if (f != null) {
                    f.UpdateDeviceInfo();
                }
            }
        });
    }

    public void UpdateConnectionInfo() {
        Handler handler = new Handler(App.getAppContext().getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                DevicesFragment f = (DevicesFragment)App.getMainActivity().mPagerAdapter.getFragment(Controller.Page.Devices.ordinal());
                if (f != null) {
                    f.UpdateConnectionInfo();
                }
            }
        });
    }

    public void HideKeyboard() {
        // Hide the keyboard.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // The content root is tried first, then the focused view, then a new view that is not
        // attached to any window. The IME call needs a window token from one of these.
        View focusContainer = findViewById(android.R.id.content);
        if (focusContainer == null) focusContainer = MainActivity.this.getCurrentFocus();
        if (focusContainer == null) focusContainer = new View(this);

        imm.hideSoftInputFromWindow(focusContainer.getWindowToken(), 0);
    }

    public String GetSystemHID() {
        // Returns the per-device Android ID from secure settings.
        return Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    protected void onDestroy() {
        // Clearing the static analytics reference makes later posted log calls no-ops until the
        // next onCreate.
        mFirebaseAnalytics = null;
        mServiceTimer.removeCallbacksAndMessages(null);

        if (mUsbBroadcastReceiver != null) {
            mUsbBroadcastReceiver.unregisterReceiver();
            mUsbBroadcastReceiver = null;
        }

        // Sends STOP_ACTION through startService, which delivers the intent to the already running
        // dummy service.
        if (isFlexihubServiceRunning(FlexihubDummyService.class)) {
            Intent stopIntent = new Intent(App.getAppContext(), FlexihubDummyService.class)
                    .setAction("STOP_ACTION");

            startService(stopIntent);
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes device data when coming back to the Devices page, since it may have changed
        // while the activity was paused.
        if (MainActivity.this.GetCurrentPage() == Controller.Page.Devices.ordinal()) {
            App.getMainActivity().UpdateDeviceInfo();
        }
    }

    /**
     * Matches the class name against every entry the ActivityManager returns; Integer.MAX_VALUE
     * asks for the list without a size cap. Returns false if no entry matches.
     */
    private boolean isFlexihubServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True below API 26 (Android 8.0).
     */
    private static boolean isPreAndroid8() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

    /**
     * True below API 25 (Android 7.1).
     */
    private static boolean isPreAndroid71() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1;
    }

    /**
     * True below API 23 (Android 6.0).
     */
    private static boolean isPreAndroid6() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1 at end of stream; the caller owns both
     * streams and closes them.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    /**
     * Copies top-level asset files into the app's data directory. Only names in the list are
     * copied, and only when the destination file does not exist yet, so an existing copy is left
     * as it is. Returns false only when the directory cannot be created or the asset list cannot
     * be read. A failure on one file is logged and the loop moves on; onCreate ignores the result.
     */
    private boolean installAssets(String[] overwriteFiles) {

        File destinationPath = new File(App.getAppContext().getApplicationInfo().dataDir);
        if (!destinationPath.exists()) {
            if (!destinationPath.mkdir()) {
                Log.e(MainActivity.class.getName(), "failed to create directory");
                return false;
            }
        }

        AssetManager mgr = App.getAppContext().getAssets();

        String[] filenames = null;

        try {
            filenames = mgr.list("");

        } catch (IOException e) {
            Log.e(MainActivity.class.getName(), "Failed to get asset file list.", e);
            LogCrashlyticsEvent(e);
            return false;
        }

        // The list is non-null here, because a listing failure has already returned.
        for(String filename : filenames) {

            try {

                if(Arrays.asList(overwriteFiles).contains(filename)) {
                    File file = new File(destinationPath, filename);
                    if (!file.exists()) {
                        // try-with-resources closes both streams even when the copy throws, before
                        // the catch below deletes the partial file.
                        try (InputStream in = mgr.open(filename); OutputStream out = new FileOutputStream(file)) {
                            copyFile(in, out);

                            out.flush();
                        }
                    }
                }

            } catch(IOException e) {
                Log.e(MainActivity.class.getName(), "Failed to copy asset file: " + filename, e);
                // A partly written file would otherwise count as installed on the next start.
                new File(destinationPath, filename).delete();
                LogCrashlyticsEvent(e);
            }
        }

        return true;
    }

    /**
     * Builds a system popup menu with help and feedback items, plus logout only when a node is
     * logged in. Menu ids are matched in the listener, and unknown ids return false so they count
     * as unhandled.
     */
    public void showMenu(View v) {
        PopupMenu popup = new PopupMenu(App.getAppContext(), v);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_help_center:
                        // Opens the help page in whatever app handles VIEW intents for the URL.
                        Intent helpCenterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/help/android.html"));
                        startActivity(helpCenterIntent);

                        return true;
                    case R.id.action_send_feedback:
                        Intent feedbackIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/contacts/?utm_source=androidapp&utm_medium=software&utm_campaign=softwaretracking"));
                        startActivity(feedbackIntent);

                        return true;
                    case R.id.action_logout:
                        Controller.instance().LogoutComputer();

                        return true;
                    case R.id.action_quit:
                        // The quit request goes out as a broadcast to the service-status receiver,
                        // which decides how to shut down.
                        MainActivity.this.sendBroadcast(new Intent(App.getAppContext(), FlexihubServiceStatusBroadcastReceiver.class)
                                        .setAction("QUIT_ACTION"));

                        return true;
                    default:
                        return false;
                }
            }
        });

        popup.getMenu().add(0, R.id.action_help_center, 0, getResources().getString(R.string.action_help_center));
        popup.getMenu().add(0, R.id.action_send_feedback, 0, getResources().getString(R.string.action_send_feedback));

        if (Model.instance().IsNodeLogged())
            popup.getMenu().add(0, R.id.action_logout, 0, getResources().getString(R.string.action_logout));

        popup.show();
    }

    /**
     * Builds the custom overflow popup from the menu layout. Start/stop daemon buttons are always
     * hidden, Quit is always shown, and Logout appears only on the Devices page. The signed-in
     * email scrolls as a marquee. The popup is two thirds of the screen width and is placed just
     * below the anchor.
     */
    public void popupDisplay(View anchor_view) {
        PopupWindow popupWindow = new PopupWindow(this);

        LayoutInflater layoutInflater
                = (LayoutInflater) App.getAppContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        // popupWindow is effectively final, so each click listener can dismiss the same popup
        // after acting.
        final View popupView = layoutInflater.inflate(R.layout.menu, null);
        View btnHelpCenter = popupView.findViewById(R.id.buttonHelpCenter);
        btnHelpCenter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent helpCenterIntent =
                        new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/help/android.html"));

                startActivity(helpCenterIntent);

                popupWindow.dismiss();
            }
        });

        View btnFeedback = popupView.findViewById(R.id.buttonSendFeedback);
        btnFeedback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent feedbackIntent =
                        new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/contacts/?utm_source=androidapp&utm_medium=software&utm_campaign=softwaretracking"));

                startActivity(feedbackIntent);

                popupWindow.dismiss();
            }
        });

        final View startDaemonButton = popupView.findViewById(R.id.buttonStartDaemon);
        final View stopDaemonButton = popupView.findViewById(R.id.buttonStopDaemon);

        startDaemonButton.setVisibility(View.GONE);
        stopDaemonButton.setVisibility(View.GONE);

        View btnQuit = popupView.findViewById(R.id.buttonQuit);
        btnQuit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainActivity.this.sendBroadcast(new Intent(App.getAppContext(), FlexihubServiceStatusBroadcastReceiver.class)
                        .setAction("QUIT_ACTION"));

                popupWindow.dismiss();
            }
        });

        btnQuit.setVisibility(View.VISIBLE);

        View btnLogout = popupView.findViewById(R.id.buttonLogout);
        if (GetCurrentPage() != Controller.Page.Devices.ordinal()) {
            btnLogout.setVisibility(View.GONE);
        } else {
            btnLogout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Controller.instance().LogoutComputer();

                    popupWindow.dismiss();
                }
            });
            btnLogout.setVisibility(View.VISIBLE);
        }

        TextView txtLoginInfo = popupView.findViewById(R.id.textLoginInfo);
        // Replaces {email} in the template with the model's current email.
        txtLoginInfo.setText(getResources().getString(R.string.action_login_info).replace("{email}", Model.instance().GetEmail()));
        txtLoginInfo.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        txtLoginInfo.setSingleLine(true);
        // A marquee only scrolls while its TextView is selected, so this call starts the
        // scrolling.
        txtLoginInfo.setSelected(true);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // For example, a display 1080 px wide gives a popup 720 px wide.
        popupWindow.setWidth(size.x * 2 / 3);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Set content view
        popupWindow.setContentView(popupView);

        // getLocationInWindow fills index 0 with x and index 1 with y.
        int location[] = new int[2];

        // Get the anchor view's location
        anchor_view.getLocationInWindow(location);

        // Using location, the PopupWindow will be displayed right under anchor_view
        popupWindow.showAtLocation(anchor_view, Gravity.TOP | Gravity.RIGHT,
                size.x - location[0], location[1] + anchor_view.getHeight());
    }

    /**
     * On the three login-form pages, Back returns to Login. Everywhere else it opens the home
     * screen instead of finishing, so the activity and its state survive.
     */
    @Override
    public void onBackPressed ()
    {
        if (GetCurrentPage() != Controller.Page.LoginEmail.ordinal() &&
            GetCurrentPage() != Controller.Page.LoginToken.ordinal() &&
            GetCurrentPage() != Controller.Page.Emvc.ordinal()) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        else {
            ShowPage(Controller.Page.Login);
        }
    }
}
