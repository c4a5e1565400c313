/*
 * Builds one error page of the app's pager, picking the icon, texts and buttons from the page
 * ordinal that newInstance stores in the arguments. onCreateView fills the fixed kinds: no daemon,
 * no master, no internet, outdated, and a blank fallback. The custom kind is filled in onStart
 * from the public fields, which a caller assigns before the fragment starts. Two Handlers run
 * one-second delayed tasks on the main thread: a retry spinner and a single check for open
 * connections. onHiddenChanged and onStop cancel both and set them to null, so the guards in
 * onCreateView and the click listeners can post again.
 */
package us.velvivan.flexihub;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class ErrorFragment extends Fragment
{
    /**
     * Set from the moment the connection check is posted until onStop or hiding clears it. Its
     * task does not null it, so the check runs at most once per showing, even if onCreateView runs
     * again in between.
     */
    private Handler mOfflineTimer = null;
    /**
     * Non-null only while a retry spinner is showing; the posted task, onStop or hiding sets it
     * back to null. Each retry path tests it, so a second task is never posted over a pending one.
     */
    private Handler mRetryTimer = null;

    /**
     * Content for the custom page, read in onStart only when the page is CustomError. A null field
     * leaves that view's text as it was, and mUrl decides whether a link button appears.
     */
    public String mTitle;
    public String mText;
    public String mUrl;
    public String mBtnUrl;
    public String mBtnClose;
    public int    mSeverity;

    public ErrorFragment()
    {

    }

    /**
     * Stores the page's ordinal under the key "page", which onCreateView and onStart read back to
     * choose what to show.
     */
    public static ErrorFragment newInstance(Controller.Page page)
    {
        ErrorFragment fragment = new ErrorFragment();
        Bundle args = new Bundle();
        args.putInt("page", page.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View layout = inflater.inflate(R.layout.error, container, false);

        final ImageView errorIcon              = layout.findViewById(R.id.errorIcon);
        final TextView  errorTitle             = layout.findViewById(R.id.errorTitle);
        final TextView  errorDescription       = layout.findViewById(R.id.errorDescription);
        final Button    buttonErrorPrimary     = layout.findViewById(R.id.buttonErrorPrimary);
        final Button    buttonErrorSecondary   = layout.findViewById(R.id.buttonErrorSecondary);
        final ImageView progressErrorPrimary   = layout.findViewById(R.id.progressErrorPrimary);

        Bundle    bundle  = getArguments();
        // A missing key yields the Max ordinal, which matches none of the branches below, so the
        // page comes out blank.
        final int index   = bundle.getInt("page", Controller.Page.Max.ordinal());

        // No daemon: the primary button starts the background service again, and the secondary
        // button is not used.
        if (index == Controller.Page.NoDaemon.ordinal())
        {
            errorIcon.setImageResource(R.drawable.error_icon_1);
            errorTitle.setText(App.getAppContext().getResources().getString(R.string.error_title_1));
            errorDescription.setText(App.getAppContext().getResources().getString(R.string.error_description_1));
            buttonErrorPrimary.setText(App.getAppContext().getResources().getString(R.string.error_button_primary_1));
            buttonErrorSecondary.setText(App.getAppContext().getResources().getString(R.string.error_button_secondary_1));

            buttonErrorSecondary.setVisibility(View.GONE);

            // The button is put back over the spinner only when no retry is pending; otherwise
            // both views keep the visibility the layout inflates them with.
            if (mRetryTimer == null)
            {
                progressErrorPrimary.setVisibility(View.GONE);
                buttonErrorPrimary.setVisibility(View.VISIBLE);
            }

            buttonErrorPrimary.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The spinner replaces the button for 1000 ms: a click at t=0 hides the
                    // button, and at t=1000 the task clears the timer and shows the button again.
                    // The service start after this block runs on every click, whether or not a
                    // timer was posted.
                    if (mRetryTimer == null)
                    {
                        buttonErrorPrimary.setVisibility(View.GONE);
                        progressErrorPrimary.setVisibility(View.VISIBLE);

                        Animation animation = AnimationUtils.loadAnimation(App.getAppContext(), R.anim.progress_white);
                        progressErrorPrimary.startAnimation(animation);

                        // Created inside the click handler, so it binds to the main thread's
                        // looper and its task may change these views.
                        mRetryTimer = new Handler();
                        final Runnable runnable = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                mRetryTimer = null;
                                progressErrorPrimary.clearAnimation();
                                progressErrorPrimary.setVisibility(View.GONE);
                                buttonErrorPrimary.setVisibility(View.VISIBLE);
                            }
                        };
                        mRetryTimer.postDelayed(runnable, 1000);
                    }

                    FlexihubService.Start(App.getAppContext());
                }
            });

        }
        else if (index == Controller.Page.NoMaster.ordinal() || index == Controller.Page.NoInternet.ordinal())
        {
            // No master and no internet share this branch. Each resource pick tests only for
            // NoMaster, so any other page reaching here gets the third set of resources.
            errorIcon.setImageResource(index == Controller.Page.NoMaster.ordinal() ? R.drawable.error_icon_2 : R.drawable.error_icon_3);
            errorTitle.setText(App.getAppContext().getResources().getString(index == Controller.Page.NoMaster.ordinal() ? R.string.error_title_2 : R.string.error_title_3));
            errorDescription.setText(App.getAppContext().getResources().getString(index == Controller.Page.NoMaster.ordinal() ? R.string.error_description_2 : R.string.error_description_3));
            buttonErrorPrimary.setText(App.getAppContext().getResources().getString(index == Controller.Page.NoMaster.ordinal() ? R.string.error_button_primary_2 : R.string.error_button_primary_3));
            buttonErrorSecondary.setText(App.getAppContext().getResources().getString(index == Controller.Page.NoMaster.ordinal() ? R.string.error_button_secondary_2 : R.string.error_button_secondary_3));

            if (mRetryTimer == null)
            {
                progressErrorPrimary.setVisibility(View.GONE);
                buttonErrorPrimary.setVisibility(View.VISIBLE);
            }

            buttonErrorPrimary.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (mRetryTimer == null)
                    {
                        buttonErrorPrimary.setVisibility(View.GONE);
                        progressErrorPrimary.setVisibility(View.VISIBLE);

                        Animation animation = AnimationUtils.loadAnimation(App.getAppContext(), R.anim.progress_white);
                        progressErrorPrimary.startAnimation(animation);

                        mRetryTimer = new Handler();
                        final Runnable runnable = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                mRetryTimer = null;
                                progressErrorPrimary.clearAnimation();
                                progressErrorPrimary.setVisibility(View.GONE);
                                buttonErrorPrimary.setVisibility(View.VISIBLE);
                            }
                        };
                        mRetryTimer.postDelayed(runnable, 1000);
                    }

                    // On this page, retry hands page selection back to the controller instead of
                    // starting the service.
                    Controller.instance().SelectPageAfterSplash();
                }
            });

            // One second after the view is made, the task checks once for open connections. If
            // there are any, it shows the secondary button, which disconnects all and then hides
            // itself. If there are none, the button stays hidden, and the check is not repeated
            // while mOfflineTimer stays set.
            if (mOfflineTimer == null)
            {
                buttonErrorSecondary.setVisibility(View.GONE);

                mOfflineTimer = new Handler();
                final Runnable runnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (Model.instance().HasConnections())
                        {
                            buttonErrorSecondary.setVisibility(View.VISIBLE);
                            buttonErrorSecondary.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    Controller.instance().DisconnectAll();
                                    buttonErrorSecondary.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                };
                mOfflineTimer.postDelayed(runnable, 1000);
            }

        }
        else if (index == Controller.Page.Outdated.ordinal())
        {
            // Outdated: the primary button opens the app's store listing, which is built from the
            // package name.
            errorIcon.setImageResource(R.drawable.error_icon_4);
            errorTitle.setText(App.getAppContext().getResources().getString(R.string.error_title_4));
            errorDescription.setText(App.getAppContext().getResources().getString(R.string.error_description_4));
            buttonErrorPrimary.setText(App.getAppContext().getResources().getString(R.string.error_button_primary_4));
            buttonErrorSecondary.setText(App.getAppContext().getResources().getString(R.string.error_button_secondary_4));

            buttonErrorSecondary.setVisibility(View.GONE);

            buttonErrorPrimary.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // The store-app scheme is tried first. If no activity handles it, the same
                        // listing is opened as a web page by whatever handles the https link.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + App.getAppContext().getPackageName())));
                    }
                    catch (ActivityNotFoundException anfe)
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + App.getAppContext().getPackageName())));
                    }
                }
            });

        }
        else
        {
            // Reached by any other ordinal, including CustomError, whose texts and buttons onStart
            // fills in afterwards. The page shows the icon only, with empty texts and both buttons
            // hidden.
            errorIcon.setImageResource(R.drawable.flexihub_icon_large);
            errorTitle.setText("");
            errorDescription.setText("");
            buttonErrorPrimary.setText("");
            buttonErrorSecondary.setText("");

            buttonErrorPrimary.setVisibility(View.GONE);
            buttonErrorSecondary.setVisibility(View.GONE);
        }

        return layout;
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);

        // Cancel pending tasks while hidden so they don't change views on a page no longer shown.
        // Nulling the handlers lets the next onCreateView post again. A cancelled retry puts the
        // button back in place of the spinner at once, as its task would have.
        if (hidden)
        {
            if (mOfflineTimer != null)
            {
                mOfflineTimer.removeCallbacksAndMessages(null);
                mOfflineTimer = null;
            }
        }

        if (hidden)
        {
            if (mRetryTimer != null)
            {
                mRetryTimer.removeCallbacksAndMessages(null);
                mRetryTimer = null;
                ShowPrimaryButton();
            }
        }
    }

    @Override
    public void onStart()
    {
        Bundle bundle = getArguments();
        int index = bundle.getInt("page", Controller.Page.Max.ordinal());
        // Runs on every start, after onCreateView has built the blank page, so field values
        // changed between starts are shown. getView() is non-null here because onStart follows
        // onCreateView.
        if (index == Controller.Page.CustomError.ordinal())
        {
            final ImageView errorIcon            = getView().findViewById(R.id.errorIcon);
            final TextView errorTitle            = getView().findViewById(R.id.errorTitle);
            final TextView errorDescription      = getView().findViewById(R.id.errorDescription);
            final Button buttonErrorPrimary      = getView().findViewById(R.id.buttonErrorPrimary);
            final Button buttonErrorSecondary    = getView().findViewById(R.id.buttonErrorSecondary);
            final ImageView progressErrorPrimary = getView().findViewById(R.id.progressErrorPrimary);

            if (mSeverity == Controller.Severity.Error.ordinal())
            {
                errorIcon.setImageResource(R.drawable.flexihub_icon_large);
            }
            else if (mSeverity == Controller.Severity.Warning.ordinal())
            {
                errorIcon.setImageResource(R.drawable.flexihub_icon_large);
            }
            else
            {
                errorIcon.setImageResource(R.drawable.flexihub_icon_large);
            }

            if (mTitle != null)
            {
                errorTitle.setText(mTitle);
            }

            if (mText != null)
            {
                errorDescription.setText(mText);
            }

            // With a non-empty URL, the primary button opens the URL and the secondary button
            // closes the page. Without one, the primary button closes the page and the secondary
            // is hidden. A button label changes only when its field is non-null.
            if (mUrl != null && !mUrl.isEmpty())
            {
                if (mBtnUrl != null)
                {
                    buttonErrorPrimary.setText(mBtnUrl);
                }
                buttonErrorPrimary.setVisibility(View.VISIBLE);
                buttonErrorPrimary.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // mUrl is read at click time, so changing the field later changes where
                        // the button leads.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl)));
                    }
                });

                if (mBtnClose != null)
                {
                    buttonErrorSecondary.setText(mBtnClose);
                }
                buttonErrorSecondary.setVisibility(View.VISIBLE);
                buttonErrorSecondary.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Controller.instance().SelectPageAfterSplash();
                    }
                });
            }
            else
            {
                if (mBtnClose != null)
                {
                    buttonErrorPrimary.setText(mBtnClose);
                }
                buttonErrorPrimary.setVisibility(View.VISIBLE);
                buttonErrorPrimary.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Controller.instance().SelectPageAfterSplash();
                    }
                });
                buttonErrorSecondary.setVisibility(View.GONE);
            }

        }

        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Cancel both delayed tasks so no runnable touches views after the fragment stops. A
        // cancelled retry puts the button back in place of the spinner at once.
        if (mOfflineTimer != null)
        {
            mOfflineTimer.removeCallbacksAndMessages(null);
            mOfflineTimer = null;
        }

        if (mRetryTimer != null)
        {
            mRetryTimer.removeCallbacksAndMessages(null);
            mRetryTimer = null;
            ShowPrimaryButton();
        }
    }

    /**
     * Puts the primary button back in place of the spinner, as a retry's task does when it ends.
     */
    private void ShowPrimaryButton()
    {
        // Looks the views up through getView(), so the fragment's view must exist when this is
        // called.
        ImageView progressErrorPrimary = getView().findViewById(R.id.progressErrorPrimary);
        progressErrorPrimary.clearAnimation();
        progressErrorPrimary.setVisibility(View.GONE);
        getView().findViewById(R.id.buttonErrorPrimary).setVisibility(View.VISIBLE);
    }
}
