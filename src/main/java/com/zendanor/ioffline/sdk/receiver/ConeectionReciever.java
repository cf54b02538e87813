/*
 * Broadcast receiver that acts only while the IP held by AWSEvents still equals the literal "ip".
 * If any network reports CONNECTED, it starts TaskGetIP. A non-null result is stored in the
 * private "analytics" preferences and in AWSEvents.
 */
package com.zendanor.ioffline.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zendanor.ioffline.commons.AWSEvents;
import com.zendanor.ioffline.sdk.TaskGetIP;

public class ConeectionReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Once a different IP has been stored, later broadcasts do nothing at all; a null from
        // getIp would throw here.
        if(AWSEvents.getInstance(context).getIp().equals("ip")) {
            SharedPreferences analyticsPrefs=context.getSharedPreferences("analytics",Context.MODE_PRIVATE);

            boolean connected=false;
            ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] networkInfos = new NetworkInfo[0];
            if (connMgr != null) {
                networkInfos = connMgr.getAllNetworkInfo();
                if (networkInfos != null)
                    for (int i = 0; i < networkInfos.length; i++) {
                        // One connected network is enough, and later entries cannot set the flag
                        // back to false.
                        if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                            connected=true;
                        }
                    }
            }

            if (connected) {
                // The look-up runs in the background and its answer is stored when it arrives, so
                // the receiver does not hold the main thread; a failed look-up leaves the IP unchanged.
                new TaskGetIP() {
                    @Override
                    protected void onPostExecute(String ip) {
                        if (ip != null) {

                            // Both copies are updated, so the check at the top of onReceive stops
                            // matching on the next broadcast; commit writes the preference
                            // synchronously.
                            analyticsPrefs.edit().putString("ip",ip).commit();
                            AWSEvents.getInstance(context).setIp(ip);
                        }
                    }
                }.execute("http://reader-host.example/lookup/ip/");
            }
        }
    }
}
