/*
 * Starts FlexihubService whenever any broadcast arrives, without checking its action. On Android 8
 * and later it uses startForegroundService, which obliges the service to call startForeground soon
 * after, as the service's onCreate does.
 */
package us.velvivan.flexihub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class FlexihubRestarterBroadcastReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Intent restartServiceIntent = new Intent(context, FlexihubService.class);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            context.startService(restartServiceIntent);
        }
        else
        {
            context.startForegroundService(restartServiceIntent);
        }
    }

}
