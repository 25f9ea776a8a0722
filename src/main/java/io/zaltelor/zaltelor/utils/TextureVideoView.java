package io.zaltelor.zaltelor.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays a video through a MediaPlayer onto a TextureView, so the video can sit behind other views.
 * Use: initPlayer, setDataSource (starts preparing), setLooping, setScaleType, setListener; play
 * once onVideoPrepared arrives; destroy releases the player and may be called again.
 * Preparing does not wait for the surface: the player gets the surface whenever it becomes
 * available.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String LOG_TAG = TextureVideoView.class.getSimpleName();

    public enum ScaleType {
        CENTER_CROP
    }

    public interface MediaPlayerListener {
        void onVideoPrepared();

        void onVideoEnd();
    }

    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    private MediaPlayerListener mListener;
    private ScaleType mScaleType;

    private boolean mIsPrepared = false;
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    public TextureVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(this);
    }

    /**
     * Creates a fresh player, releasing any previous one. Callable again after destroy.
     */
    public void initPlayer() {
        destroy();

        mMediaPlayer = new MediaPlayer();
        if (mSurface != null) {
            mMediaPlayer.setSurface(mSurface);
        }
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mIsPrepared = true;
                if (mListener != null) {
                    mListener.onVideoPrepared();
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (mListener != null) {
                    mListener.onVideoEnd();
                }
            }
        });
        mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
                mVideoWidth = width;
                mVideoHeight = height;
                updateTextureViewSize();
            }
        });
    }

    /**
     * Sets the video and starts preparing it in the background. onVideoPrepared follows.
     */
    public void setDataSource(Context context, Uri uri) throws IOException {
        mMediaPlayer.setDataSource(context, uri);
        mMediaPlayer.prepareAsync();
    }

    public void setLooping(boolean looping) {
        mMediaPlayer.setLooping(looping);
    }

    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
        updateTextureViewSize();
    }

    public void setListener(MediaPlayerListener listener) {
        mListener = listener;
    }

    /**
     * Starts playback of a prepared video.
     */
    public void play() {
        if (mMediaPlayer == null || !mIsPrepared) {
            Log.d(LOG_TAG, "play called before the video is prepared");
            return;
        }
        if (!mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
    }

    /**
     * Stops and releases the player. Does nothing when there is no player.
     */
    public void destroy() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mIsPrepared = false;
    }

    /**
     * CENTER_CROP fills the view and keeps the video's proportions, cutting off what overflows.
     * The TextureView itself stretches the video to the view, so the matrix undoes the stretch.
     */
    private void updateTextureViewSize() {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        if (mScaleType != ScaleType.CENTER_CROP || viewWidth == 0 || viewHeight == 0
                || mVideoWidth == 0 || mVideoHeight == 0) {
            return;
        }

        float scale = Math.max(viewWidth / mVideoWidth, viewHeight / mVideoHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(mVideoWidth * scale / viewWidth, mVideoHeight * scale / viewHeight,
                viewWidth / 2, viewHeight / 2);
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
        updateTextureViewSize();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        updateTextureViewSize();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(null);
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
