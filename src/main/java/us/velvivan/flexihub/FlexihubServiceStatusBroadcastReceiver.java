/*
 * Maps broadcast actions to service commands. START_ACTION and STOP_ACTION call
 * FlexihubService.Start and Stop. QUIT_ACTION stops both services and, if the main activity
 * exists, finishes it. A null or unknown action does nothing.
 */
package us.velvivan.flexihub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class FlexihubServiceStatusBroadcastReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (action != null && action.equals("START_ACTION"))
        {
            FlexihubService.Start(context);
        }
        else if (action != null && action.equals("STOP_ACTION"))
        {
            FlexihubService.Stop(context);
        }
        else if (action != null && action.equals("QUIT_ACTION"))
        {
            FlexihubService.Quit(context);
            MainActivity activity = App.getMainActivity();
            if (activity != null)
            {
                // finishAndRemoveTask needs Android 5.0. Older versions use finishAffinity, which
                // finishes this activity and those below it with the same affinity.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                {
                    activity.finishAffinity();
                }
                else
                {
                    activity.finishAndRemoveTask();
                }
            }
        }
    }

}
