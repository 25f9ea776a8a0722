/*
 * Shows banners (croutons from the Crouton library) over the Activity that was set last. They
 * respond to device-connection, DTC-refresh and PID-request events from DBMainBus, and to direct
 * calls from other code. A banner with duration -1 stays until hidden, so each one is kept in
 * infiniteCroutonList. Most handlers hide everything in that list before showing their own banner,
 * so each new state's banner replaces the previous one. The single instance registers on the bus
 * when first built, so events arrive only after getInstance has been called once. The activity and
 * display density must be set for banners to appear and be sized correctly.
 */
package io.zaltelor.zaltelor.manager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import io.zaltelor.zaltelor.constant.DBConnectionStatus;
import io.zaltelor.zaltelor.constant.DBRequestState;
import io.zaltelor.zaltelor.event.DBZaltelorDeviceConnectionChanged;
import io.zaltelor.zaltelor.event.DBRefreshDTCStateChanged;
import io.zaltelor.zaltelor.event.DBRequestPidsStateChanged;

import java.util.LinkedList;
import java.util.List;

public class DBCroutonManager {
    private static DBCroutonManager instance;

    private Context mContext;

    /**
     * The Activity that banners attach to; while it is null, makeAddShowCrouton shows nothing and
     * returns null.
     */
    Activity currentActivity;
    /**
     * Multiplier that turns the 80 dp banner height into pixels; it stays 1 until
     * setDisplayDensity is called.
     */
    float displayDensity = 1;
    /**
     * Holds only croutons shown with duration -1, so cancelAllInfiniteCroutonInList can hide them
     * later; timed croutons are never added.
     */
    List<Crouton> infiniteCroutonList;
    /**
     * Written with the status of every connection event, including statuses the switch ignores.
     */
    int oldZaltelorState;

    /**
     * Creates the instance lazily; creating it also subscribes it to DBMainBus, so the first call
     * here starts event delivery.
     */
    public static DBCroutonManager getInstance(){
        if(instance == null)
            instance = new DBCroutonManager();

        return instance;
    }

    private DBCroutonManager(){
        mContext = Contextor.getInstance().getContext();
        // After registration, Otto delivers matching bus events to the @Subscribe methods of this
        // instance.
        DBMainBus.getInstance().register(this);
        infiniteCroutonList = new LinkedList<>();
    }

    public float getDisplayDensity() {
        return displayDensity;
    }

    public void setDisplayDensity(float displayDensity) {
        this.displayDensity = displayDensity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    private Style makeStyle(int bgColor, int duration){

        // Duration is in milliseconds, and -1 means the banner stays until it is hidden; fade in
        // and fade out use the platform animations.
        Configuration cf = new Configuration.Builder()
                .setDuration(duration)
                .setInAnimation(android.R.anim.fade_in)
                .setOutAnimation(android.R.anim.fade_out)
                .build();

        int height_dp = 80;
        // Converts dp to pixels: with displayDensity 2.0 the banner is 160 px tall, and with the
        // default 1 it is 80 px.
        int height_px = Math.round(height_dp * displayDensity);
        Log.i("CroutonManager", "height_px : " + height_px);

        Style.Builder builder = new Style.Builder()
                .setBackgroundColorValue(bgColor)
                .setHeight(height_px)
                .setConfiguration(cf);

        Style croutonStyle = builder.build();
        return croutonStyle;
    }

    //Cancel all infinite croutons kept in the list
    private void cancelAllInfiniteCroutonInList(){
        // Hides each crouton through both the static and the instance hide call. The list is
        // emptied only after the loop, so it is not changed while being iterated.
        if(infiniteCroutonList.size() > 0){
            for(final Crouton crouton : infiniteCroutonList) {
                Crouton.hide(crouton);
                crouton.hide();
                Log.i("Crouton Remove", "1");
            }
        }

        infiniteCroutonList.clear();
    }

    public Crouton makeAddShowCrouton(String strCrouton, int bgColor, int duration){
        // With no activity there is no banner: nothing is added to infiniteCroutonList and the
        // caller gets null.
        if(currentActivity == null)
            return null;

        final Style croutonStyle = makeStyle(bgColor, duration);

        final Crouton crouton = Crouton.makeText(currentActivity, strCrouton, croutonStyle);
        // A tap hides the banner, but an infinite banner stays in infiniteCroutonList until the
        // next cancel.
        crouton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                crouton.hide();
            }
        });

        // -1 is an infinite duration
        if(duration == -1)
            infiniteCroutonList.add(crouton);

        crouton.show();

        return crouton;
    }

    @Subscribe
    public void onZaltelorDeviceConnectionChanged(final DBZaltelorDeviceConnectionChanged event) {
        // Only four statuses show a banner; any other status changes nothing on screen but still
        // updates oldZaltelorState.
        switch (event.getConnectionStatus()) {
            case DBConnectionStatus.HANDSHAKING:
                zaltelorIsHandshaking();
                break;

            case DBConnectionStatus.RESETTING:
                zaltelorIsReseting();
                break;

            case DBConnectionStatus.SYNCING:
                zaltelorIsSyncing();
                break;

            case DBConnectionStatus.RECEIVING_REALTIME_DATA:
                zaltelorIsReceivingRealtimeData();
                break;

            default:
                break;
        }

        oldZaltelorState = event.getConnectionStatus();
    }

    private void zaltelorIsHandshaking(){
        // Hides the previous state's infinite banner before adding this state's own infinite one;
        // the resetting handler follows the same order.
        cancelAllInfiniteCroutonInList();
        Log.e("Crouton", "handshaking");

        String croutonText = "Connecting to Zaltelor...\nPretty exciting, right?";
        int bgColor = Style.holoBlueLight;

        makeAddShowCrouton(croutonText, bgColor, -1);

    }

    private void zaltelorIsReseting(){
        cancelAllInfiniteCroutonInList();
        Log.e("Crouton", "Initializing the device...");
        String croutonText = "Initializing zaltelor";
        int bgColor = Style.holoBlueLight;

        makeAddShowCrouton(croutonText, bgColor, -1);
    }

    private void zaltelorIsSyncing(){
        cancelAllInfiniteCroutonInList();

        Log.i("Crouton", "List: "+infiniteCroutonList.size());
        Log.e("Crouton", "syncing");
        String croutonText = "Zaltelor is successfully connected with your car.";
        int bgColor = Style.holoGreenLight;

        // Queues two banners: a 3-second success message, then an infinite syncing message that
        // the next status handler replaces.
        makeAddShowCrouton(croutonText, bgColor, 3000);

        croutonText = "Syncing data between the app and Zaltelor...";
        bgColor = Style.holoBlueLight;

        makeAddShowCrouton(croutonText, bgColor, -1);
    }

    private void zaltelorIsReceivingRealtimeData(){
        cancelAllInfiniteCroutonInList();
        // Besides the listed infinite banners, this also clears every crouton queued for the
        // activity, including a timed one such as the success message from syncing.
        Crouton.clearCroutonsForActivity(currentActivity);
        Log.e("Crouton", "realtime");
        String croutonText = "Woohoo! Data sync complete.\nEnjoy your drive!";
        int bgColor = Style.holoGreenLight;

        makeAddShowCrouton(croutonText, bgColor, 3000);
    }

    @Subscribe
    public void refreshDtcStateChanged(DBRefreshDTCStateChanged event) {
        switch (event.getState()) {
            // State 6 is the only DTC-refresh state that shows a banner here.
            case 6:
                requestDtcTimeout();
                break;
            default:
                break;
        }
    }

    private void requestDtcStartedAndWaiting(){

        String croutonText = "Checking your car\u2019s health...\nDon\u2019t worry, it won\u2019t take long.";
        int bgColor = Style.holoBlueLight;

        // Unlike the other DTC steps, this one does not hide earlier infinite banners first, so it
        // is added on top of any that are still listed.
        makeAddShowCrouton(croutonText, bgColor, -1);
    }

    private void requestDtcStartedReceivingResponses(){
        cancelAllInfiniteCroutonInList();
        String croutonText = "Receiving data from your car.";
        int bgColor = Style.holoBlueLight;

        makeAddShowCrouton(croutonText, bgColor, -1);
    }

    private void requestDtcReceivedAllResponses(){
        cancelAllInfiniteCroutonInList();
        String croutonText = "Your car's health is updated.";
        int bgColor = Style.holoGreenLight;

        makeAddShowCrouton(croutonText, bgColor, 3000);
    }

    private void requestDtcTimeout(){
        cancelAllInfiniteCroutonInList();
        String croutonText = "Cannot retrieve data from your car. Timeout.";
        int bgColor = Style.holoRedLight;

        makeAddShowCrouton(croutonText, bgColor, 3000);
    }

    @Subscribe
    public void requestPidStateDidChanged(DBRequestPidsStateChanged event) {
        switch (event.getState()) {
            case DBRequestState.WAITING:
                requestPidStartedAndWaiting();
                break;
            case DBRequestState.RECEIVING:
                requestPidStartedReceivingResponses();
                break;
            case DBRequestState.ENDED:
                requestPidReceivedAllResponses();
                break;
            default:
                break;
        }
    }

    private void requestPidStartedAndWaiting(){
        String croutonText = "Checking\u2026 Please leave your car in Neutral while using Engine Snapshot.";
        int bgColor = Style.holoBlueLight;

        // It also adds to the list without cancelling, and stays until
        // requestPidReceivedAllResponses or another cancelling handler hides it.
        makeAddShowCrouton(croutonText, bgColor, -1);
    }

    private void requestPidStartedReceivingResponses(){
    }

    private void requestPidReceivedAllResponses(){
        cancelAllInfiniteCroutonInList();
        Crouton.clearCroutonsForActivity(currentActivity);
        String croutonText = "Tadaa!\nEngine Snapshot updated!";
        int bgColor = Style.holoGreenLight;

        makeAddShowCrouton(croutonText, bgColor, 3000);
    }

    public void showPidDelayNotMetNotification() {
        // The public show methods follow one pattern: hide the listed infinite banners, clear the
        // activity's queue, then show a timed red banner lasting 3 or 5 seconds.
        cancelAllInfiniteCroutonInList();
        Crouton.clearCroutonsForActivity(currentActivity);
        String croutonText = "Please wait 5 minutes after starting your engine before using Engine Snapshot.";
        int bgColor = Style.holoRedLight;

        makeAddShowCrouton(croutonText, bgColor, 3000);
    }

    public void showDeviceDisconnected() {
        cancelAllInfiniteCroutonInList();
        Crouton.clearCroutonsForActivity(currentActivity);
        String croutonText = "Zaltelor is disconnected.";
        int bgColor = Style.holoRedLight;

        makeAddShowCrouton(croutonText, bgColor, 3000);
    }

    public void showDeviceConnectionFailed() {
        cancelAllInfiniteCroutonInList();
        Crouton.clearCroutonsForActivity(currentActivity);
        String croutonText = "Failed to connect with Zaltelor.\nMake sure that there are no any other devices connected.";
        int bgColor = Style.holoRedLight;

        makeAddShowCrouton(croutonText, bgColor, 5000);
    }

    public void showBluetoothIsDisableError() {
        cancelAllInfiniteCroutonInList();
        Crouton.clearCroutonsForActivity(currentActivity);
        String croutonText = "Bluetooth is currently disabled. \nPlease go to Settings and turn it on.";
        int bgColor = Style.holoRedLight;

        makeAddShowCrouton(croutonText, bgColor, 5000);
    }

    public void showErrorCannotCreateDeviceProfileNoBTConnected(){
        cancelAllInfiniteCroutonInList();
        Crouton.clearCroutonsForActivity(currentActivity);
        String croutonText = "Connection lost. Please reconnect with zaltelor.";
        int bgColor = Style.holoRedLight;

        makeAddShowCrouton(croutonText, bgColor, 5000);
    }

    public void debug(String strDebug){
    }

    public void showErrorCannotRefreshDtc(){
        cancelAllInfiniteCroutonInList();
        Crouton.clearCroutonsForActivity(currentActivity);
        String croutonText = "Connection lost. Failed to update the car status.";
        int bgColor = Style.holoRedLight;

        makeAddShowCrouton(croutonText, bgColor, 3000);
    }

    public void showErrorCannotRefreshPIDs(){
        cancelAllInfiniteCroutonInList();
        Crouton.clearCroutonsForActivity(currentActivity);
        String croutonText = "Connection lost. Failed to update Engine Snapshot.";
        int bgColor = Style.holoRedLight;

        makeAddShowCrouton(croutonText, bgColor, 3000);
    }

    public void showErrorHandshake(){
        cancelAllInfiniteCroutonInList();
        Crouton.clearCroutonsForActivity(currentActivity);
        String croutonText = "Somethings went wrong. Failed to connect with Zaltelor.";
        int bgColor = Style.holoRedLight;

        makeAddShowCrouton(croutonText, bgColor, 3000);
    }


}
