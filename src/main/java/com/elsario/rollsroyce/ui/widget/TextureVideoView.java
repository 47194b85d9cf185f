/*
 * Plays one asset video on a TextureView, starting a MediaPlayer only when play has been called,
 * the surface texture exists and no player is open. Because openPlayer is tried both from play and
 * from onSurfaceTextureAvailable, either order of events works, and a destroyed surface releases
 * the player while keeping the request so a new surface restarts playback. Video size reports feed
 * updateTransform, which scales the texture for a center crop.
 */
package com.elsario.rollsroyce.ui.widget;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import timber.log.Timber;

/** A TextureView playing a video. */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public enum ScaleType { CENTER_CROP }

    private MediaPlayer mPlayer;
    private AssetFileDescriptor mDataSource;
    private Surface mSurface;
    private boolean mLooping, mPlayRequested;
    private int mVideoWidth, mVideoHeight;

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setDataSource(AssetFileDescriptor afd) {
        // Stops first, so no live player is still reading the old descriptor when it is closed.
        stop();
        try {
            if (mDataSource != null) {
                mDataSource.close();
            }
        } catch (Exception e) {
            Timber.w(e, "Close failed");
        }
        mDataSource = afd;
    }

    public void setScaleType(ScaleType scaleType) {
        // The type is not stored; center crop is the only one, so this just reapplies the
        // transform.
        updateTransform();
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    public void play() {
        mPlayRequested = true;
        openPlayer();
    }

    public void stop() {
        mPlayRequested = false;
        releasePlayer();
    }

    /** From play() until stop(). */
    public boolean isPlaying() {
        return mPlayRequested;
    }

    private void openPlayer() {
        // A second play while a player exists does nothing, and a play before the surface exists
        // waits for onSurfaceTextureAvailable.
        if (!mPlayRequested || !isAvailable() || mPlayer != null) {
            return;
        }
        mPlayer = new MediaPlayer();
        mPlayer.setSurface(mSurface);
        mPlayer.setLooping(mLooping);
        mPlayer.setOnVideoSizeChangedListener((mp, w, h) -> {
            mVideoWidth = w;
            mVideoHeight = h;
            updateTransform();
        });
        // Playback starts only once asynchronous preparation finishes.
        mPlayer.setOnPreparedListener(MediaPlayer::start);
        try {
            mPlayer.setDataSource(mDataSource.getFileDescriptor(), mDataSource.getStartOffset(),
                    mDataSource.getLength());
            mPlayer.prepareAsync();
        } catch (Exception e) {
            Timber.e(e, "Can't open the video");
            // The play request stays set, so the next surface creation tries to open the player
            // again.
            releasePlayer();
        }
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /** Center crop: ratio = video aspect / view aspect. */
    private void updateTransform() {
        // For a 1920×1080 video in a 1080×1920 view, ratio = 1920·1920/1080/1080 ≈ 3.16, so x is
        // scaled 3.16 and y stays 1. A zero video height gives infinity or NaN, and both are
        // skipped.
        float ratio = (float) mVideoWidth * getHeight() / mVideoHeight / getWidth();
        if (ratio > 0 && !Float.isInfinite(ratio)) {
            Matrix matrix = new Matrix();
            matrix.setScale(Math.max(1, ratio), Math.max(1, 1 / ratio), getWidth() / 2f, getHeight() / 2f);
            setTransform(matrix);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int w, int h) {
        mSurface = new Surface(surface);
        openPlayer();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int w, int h) {
        updateTransform();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releasePlayer(); // keeps the play request
        // Returning true tells the TextureView that it may release the SurfaceTexture itself.
        mSurface.release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
