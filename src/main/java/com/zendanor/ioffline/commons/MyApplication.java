/*
 * Performs process-wide setup before any component runs. Multidex and foreground tracking are set
 * up while the base context attaches. onCreate then creates the download notification channel, the
 * default Realm database, Crashlytics reporting and a connectivity receiver.
 */
package com.zendanor.ioffline.commons;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.zendanor.ioffline.sdk.Foreground;
import com.zendanor.ioffline.sdk.receiver.ConeectionReciever;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * <p>
 * Application class where the global initializations are performed
 * </p>
 */
public class MyApplication extends MultiDexApplication
{

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        // Runs here, before onCreate.
        Foreground.init(this);
    }
    /**
     * Id of the channel created in createnotificationchannel; on API 26 and later, notifications
     * posted with it need that channel to exist first.
     */
    public static String CHANNEL_ID = "BookDownloadService";
    @Override
    public void onCreate()
    {
        super.onCreate();
        createnotificationchannel();
        Realm.init(this);
        // On a schema change the stored Realm file is deleted and recreated instead of migrated,
        // so local Realm data is lost.
        RealmConfiguration config = new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build();
        Realm.setDefaultConfiguration(config);
        Fabric.with(this, new Crashlytics());
        // Connectivity changes are delivered only to a receiver registered at run time (API 24 on).
        registerReceiver(new ConeectionReciever(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void createnotificationchannel()
    {
        // Notification channels exist only from API 26 (Android O); older versions need none.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.O)
        {
            NotificationChannel serviceChannel = new NotificationChannel(CHANNEL_ID,"Book Download Service",NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager manager = getSystemService(NotificationManager.class);
            // Creating a channel with an existing id does not duplicate it, so running this on
            // every start is harmless.
            manager.createNotificationChannel(serviceChannel);


        }
    }


}
