package com.elsario.rollsroyce.ui.widget;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

import timber.log.Timber;

/**
 * Plays a video into a TextureView, so it can sit behind other views like a background. The
 * player is prepared once the surface exists and is released when stopped or when the surface
 * goes.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public enum ScaleType {
        /** Fills the view, keeping the video's aspect ratio and cropping what sticks out. */
        CENTER_CROP
    }

    private MediaPlayer mMediaPlayer;
    private AssetFileDescriptor mDataSource;
    private Surface mSurface;
    private ScaleType mScaleType = ScaleType.CENTER_CROP;
    private boolean mLooping;
    private boolean mPlayRequested;
    private int mVideoWidth;
    private int mVideoHeight;

    public TextureVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /**
     * Stops what is playing; the new video starts with the next play().
     */
    public void setDataSource(AssetFileDescriptor afd) {
        stop();
        if (mDataSource != null && mDataSource != afd) {
            try {
                mDataSource.close();
            } catch (IOException e) {
                Timber.w(e, "Closing the previous video failed");
            }
        }
        mDataSource = afd;
    }

    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
        updateTransform();
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(looping);
        }
    }

    /**
     * Plays the data source, at once if the surface is there, else as soon as it is.
     */
    public void play() {
        if (mDataSource == null) {
            Timber.e("No data source to play");
            return;
        }
        mPlayRequested = true;
        if (mSurface != null && mMediaPlayer == null) {
            openPlayer();
        }
    }

    public void stop() {
        mPlayRequested = false;
        releasePlayer();
    }

    /**
     * True from play() until stop(), including while the player is still preparing, so a caller
     * that stops a "playing" view also stops one that is about to play.
     */
    public boolean isPlaying() {
        return mPlayRequested;
    }

    private void openPlayer() {
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(mDataSource.getFileDescriptor(), mDataSource.getStartOffset(),
                    mDataSource.getLength());
        } catch (IOException | RuntimeException e) {
            Timber.e(e, "Can't open the video");
            releasePlayer();
            return;
        }
        mMediaPlayer.setSurface(mSurface);
        mMediaPlayer.setLooping(mLooping);
        mMediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            mVideoWidth = width;
            mVideoHeight = height;
            updateTransform();
        });
        mMediaPlayer.setOnPreparedListener(mp -> {
            if (mPlayRequested) {
                mp.start();
            }
        });
        mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Timber.e("Video error %d, %d", what, extra);
            return false;
        });
        mMediaPlayer.prepareAsync();
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * The texture is stretched to the view by default; the matrix scales it back to the video's
     * aspect ratio, grown to cover the view, around the view's centre.
     */
    private void updateTransform() {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        if (mVideoWidth == 0 || mVideoHeight == 0 || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        Matrix matrix = new Matrix();
        if (mScaleType == ScaleType.CENTER_CROP) {
            float scale = Math.max(viewWidth / mVideoWidth, viewHeight / mVideoHeight);
            matrix.setScale(mVideoWidth * scale / viewWidth, mVideoHeight * scale / viewHeight,
                    viewWidth / 2f, viewHeight / 2f);
        }
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        if (mPlayRequested && mMediaPlayer == null) {
            openPlayer();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        updateTransform();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The play request stays, so a new surface starts the video again.
        releasePlayer();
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
