/*
 * Plays a looping background video behind an upsell page and routes its buttons to a full video,
 * an offer web page or the walkthrough. The player is built in onResume and torn down in onPause,
 * so it runs only while the page is in the foreground. A fresh launch also resets both walkthrough
 * beep timers.
 */
package io.zaltelor.zaltelor.features.walkthrough;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.utils.DBWalkthroughBeepTimer;
import io.zaltelor.zaltelor.utils.TextureVideoView;


public class DBUpsellActivity extends Activity {

    private TextureVideoView myVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.upsell_activity);

        // Skipped on recreation, so rotating the screen does not reset the beep timers.
        if (savedInstanceState == null) {
            DBWalkthroughBeepTimer.getInstance().resetFirstTimer();
            DBWalkthroughBeepTimer.getInstance().resetSecondTimer();
        }

        myVideoView = (TextureVideoView)findViewById(R.id.upsell_bg_video_view);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set up again on each resume because onPause destroys the player.
        myVideoView.initPlayer();
        try{
            // Refers to the bundled raw video by its resource id. A failure here is only printed,
            // and the rest of the setup still runs.
            myVideoView.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.upsell_v1));
        }catch (Exception e){
            e.printStackTrace();
        }
        myVideoView.setLooping(true);
        myVideoView.setScaleType(TextureVideoView.ScaleType.CENTER_CROP);
        myVideoView.setListener(new TextureVideoView.MediaPlayerListener() {

            @Override
            public void onVideoPrepared() {
                // Playback starts only after the player reports that it is prepared.
                myVideoView.play();
            }

            @Override
            public void onVideoEnd() {

            }
        });

    }

    @Override
    protected void onPause() {
        myVideoView.destroy();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        myVideoView.destroy();
        super.onDestroy();
    }


    // Button Click Handlers
    public void playClicked(View v) {
        Intent i = new Intent(this, DBUpsellVideoActivity.class);
        startActivity(i);
    }

    public void checkOfferClicked(View v) {
        openOfferWebSite();
    }

    public void skipClicked(View v) {
        Intent i = new Intent(this, DBWalkthroughActivity.class);
        i.putExtra("access_page", DBWalkthroughActivity.DBWalkthroughPageName.START_ENGINE);
        // This page is not finished, so Back from the walkthrough returns here.
        startActivity(i);
    }

    private void openOfferWebSite() {
        String url = "http://offer.example/";
        // ACTION_VIEW with a web address lets the system open a browser.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

}
