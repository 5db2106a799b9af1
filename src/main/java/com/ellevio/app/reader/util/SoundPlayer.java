/*
 * Plays short success and fail sounds through a SoundPool, using one instance shared through
 * newInstance. create builds the pool, registers this object as the load listener and starts
 * loading both clips. onLoadComplete marks each clip ready as its load finishes, and each play
 * method does nothing until its clip is ready. close stops, unloads and releases everything and
 * resets the ready flags, after which create can run again.
 */
package com.ellevio.app.reader.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import com.ellevio.app.reader.R;
import com.ellevio.lib.util.diagnotics.ATLog;

public class SoundPlayer implements SoundPool.OnLoadCompleteListener
{
    private static final String TAG = SoundPlayer.class.getSimpleName();
    private static final int INFO = Log.DEBUG;
    /**
     * Caps the pool at two sounds playing at the same time.
     */
    private static final int MAX_ALARM = 2;

    private static SoundPlayer mSoundPlayer = null;

    public static synchronized SoundPlayer newInstance(Context context)
    {
        if(mSoundPlayer == null) {
            mSoundPlayer = new SoundPlayer(context);
        }
        return mSoundPlayer;
    }

    private Context mContext;
    private SoundPool mSoundPool;
    private int mSuccessId;
    private int mFailId;
    /**
     * Ready flags stay false until onLoadComplete reports the matching sample, so a play call made
     * right after create is silent.
     */
    private boolean mIsReadySuccess;
    private boolean mIsReadyFail;

    public SoundPlayer(Context context)
    {
        mContext = context;
        mSoundPool = null;
        mSuccessId = 0;
        mFailId = 0;

        mIsReadySuccess = false;
        mIsReadyFail = false;
    }

    public synchronized void create()
    {
        // AudioAttributes and SoundPool.Builder exist only from Lollipop onward. Older versions
        // use the constructor with the music stream.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            mSoundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setMaxStreams(MAX_ALARM).build();
        }
        else {
            mSoundPool = new SoundPool(MAX_ALARM, AudioManager.STREAM_MUSIC, 0);
        }

        // The listener is set before the load calls, so both completions are delivered to it.
        mSoundPool.setOnLoadCompleteListener(this);
        // Keeps the returned sample ids so onLoadComplete can tell the two clips apart.
        mSuccessId = mSoundPool.load(mContext, R.raw.success, 1);
        mFailId = mSoundPool.load(mContext, R.raw.fail, 1);

        ATLog.i(TAG, INFO, "INFO. create()");
    }

    public synchronized boolean close()
    {
        if(mSoundPool == null) {
            return false;
        }

        mSoundPool.stop(mSuccessId);
        mSoundPool.stop(mFailId);
        mSoundPool.unload(mSuccessId);
        mSoundPool.unload(mFailId);
        mSoundPool.release();
        mSoundPool = null;

        mSuccessId = 0;
        mFailId = 0;
        mIsReadySuccess = false;
        mIsReadyFail = false;
        ATLog.i(TAG, INFO, "INFO. close()");
        return true;
    }

    /**
     * Not synchronized; it copies mSoundPool into a local, so a concurrent close that nulls the
     * field cannot empty it between the null check and play. It plays at full volume on both
     * channels, priority 1, with no loop, at normal rate.
     */
    public void playSuccess()
    {
        if(mIsReadySuccess)
        {
            SoundPool soundPool = mSoundPool;
            if(soundPool != null)
            {
                soundPool.play(mSuccessId, 1.0f, 1.0f, 1, 0, 1.0f);
                ATLog.i(TAG, INFO, "INFO. playSuccess()");
            }
        }
    }

    public void playFail()
    {
        if(mIsReadyFail)
        {
            SoundPool soundPool = mSoundPool;
            if(soundPool != null)
            {
                soundPool.play(mFailId, 1.0f, 1.0f, 1, 0, 1.0f);
                ATLog.i(TAG, INFO, "INFO. palyFail()");
            }
        }
    }

    /**
     * Compares the finished sample with both stored ids; each id sets only its own ready flag.
     */
    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        if(mSuccessId == sampleId) {
            mIsReadySuccess = true;
        }

        if(mFailId == sampleId) {
            mIsReadyFail = true;
        }

        ATLog.i(TAG, INFO, "INFO. onLoadComplete(%d, %d)", sampleId, status);
    }
}
