/*
 * Holds process-wide static references for the Android application: the application context
 * captured in onCreate, the activity last registered as current, and the main activity, each
 * stored by callers through the static setters and read back elsewhere. showMessageBox builds a
 * non-cancelable alert dialog with one positive button. When no activity is passed, it falls back
 * to the registered current activity.
 */
package us.velvivan.flexihub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;

public class App extends Application {
    /**
     * Assigned only in onCreate, so getAppContext returns null until the application object has
     * been created.
     */
    private static Context context;
    private static Activity mCurrentActivity;
    static MainActivity mainActivity;

    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return App.context;
    }

    public static void setCurrentActivity(Activity activity)
    {
        mCurrentActivity = activity;
    }

    public static Activity getCurrentActivity()
    {
        return mCurrentActivity;
    }

    public static void setMainActivity(MainActivity activity)
    {
        mainActivity = activity;
    }

    public static MainActivity getMainActivity()
    {
        return mainActivity;
    }

    public static void showMessageBox(Activity activity, String caption, String messageText, String okButtonText)
    {
        showMessageBox(activity, caption, messageText, okButtonText, null);
    }

    public static void showMessageBox(Activity activity, String caption, String messageText, String okButtonText, final DialogInterface.OnClickListener okCallback)
    {
        // A null activity selects whatever setCurrentActivity last stored, so the dialog attaches
        // to the most recently registered screen.
        Activity ca = activity == null ? getCurrentActivity() : activity;

        AlertDialog.Builder builder = new AlertDialog.Builder(ca);

        builder.setTitle(caption)
                .setMessage(messageText)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(okButtonText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback is optional; the positive button still dismisses the dialog
                        // when no callback is given.
                        if (okCallback != null)
                            okCallback.onClick(dialog, which);
                    }
                });

        AlertDialog dialog = builder.create();
        // Back presses and outside touches cannot close the dialog, so the positive button is the
        // only way out.
        dialog.setCancelable(false);
        dialog.show();
    }
}
