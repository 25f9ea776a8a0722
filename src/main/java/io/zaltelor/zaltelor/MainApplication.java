/*
 * Sets up the application at start: after SugarApp's own setup, it initialises the Contextor with
 * this application. It then reads the manifest meta-data and passes the Parse application id,
 * client key and server to Parse. If the manifest has no meta-data or the lookup fails, an empty
 * Bundle is used and all three values are null.
 */
package io.zaltelor.zaltelor;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.orm.Database;
import com.orm.SugarApp;
import com.parse.Parse;

import io.zaltelor.zaltelor.manager.Contextor;

/**
 * The application: Sugar's database, the Contextor, and Parse with the manifest's settings.
 */
public class MainApplication extends SugarApp {

    @Override
    public void onCreate() {
        super.onCreate();
        Contextor.getInstance().init(this);
        Bundle metaData = new Bundle();
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                metaData = info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // our own package is always there
        }
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(metaData.getString("com.parse.APPLICATION_ID"))
                .clientKey(metaData.getString("com.parse.CLIENT_KEY"))
                .server(metaData.getString("com.parse.SERVER_URL"))
                .build());
    }

    /**
     * Gives public access to the database that SugarApp's getDatabase returns.
     */
    public Database getSugarDatabase() {
        return getDatabase();
    }
}
