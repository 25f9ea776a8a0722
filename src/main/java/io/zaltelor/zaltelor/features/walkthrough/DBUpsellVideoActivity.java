/*
 * Plays a video bundled as a raw resource with standard playback controls. Playback starts
 * whenever the activity resumes and is stopped on pause, and when the video finishes the activity
 * behaves as if back were pressed.
 */
package io.zaltelor.zaltelor.features.walkthrough;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import io.zaltelor.zaltelor.R;

public class DBUpsellVideoActivity extends Activity {

    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.upsell_video_activity);
        mVideoView = (VideoView) findViewById(R.id.upsell_video_view);
        // The android.resource scheme, built from the package name and the raw resource id, lets
        // VideoView open the packaged file directly.
        Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.zaltelor_upsell_video);
        mVideoView.setVideoURI(video);

        MediaController mediaController = new MediaController(this);
        mVideoView.setMediaController(mediaController);
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Treat the end of playback like a back press, which leaves this screen.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        if (mVideoView != null) {
            mVideoView.requestFocus();
            if (!mVideoView.isPlaying()) {
                mVideoView.start();
            }
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }

        super.onPause();
    }
}
