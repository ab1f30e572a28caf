/*
 * Plays four short sounds from raw resources through a single-stream SoundPool. The Context
 * constructor loads them and stores their pool ids in mSoundId, indexed by the SOUND_* constants.
 * The no-argument constructor loads nothing and leaves mSoundPool uninitialized, so playing
 * through such an instance throws.
 */
package com.obtavia.timeclock.hardware

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool

import com.obtavia.timeclock.R

class Sound {
    constructor()

    constructor(context: Context) {
        this.context = context
        initSound()
    }

    fun soundPlay(key: Int) {
        // Keys at or above COUNT_OF_SOUND are ignored. For example, key 2 plays the finger scan
        // sound once, at half volume on both channels.
        if (key < mSoundId.size) mSoundPool.play(mSoundId[key], SOUND_VOLUME_VALUE, SOUND_VOLUME_VALUE, 0, 0, 1f)
    }

    /**
     * The older version's form: plays the sound [key] and repeats it [loop] more times.
     */
    fun playSound(key: Int, loop: Int) {
        // SoundPool treats a loop of -1 as endless.
        if (key < mSoundId.size) mSoundPool.play(mSoundId[key], SOUND_VOLUME_VALUE, SOUND_VOLUME_VALUE, 0, loop, 1f)
    }

    private fun initSound(): Boolean {
        val mAudioAttributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            .build()

        // With one stream, only one sound plays at a time.
        mSoundPool = SoundPool.Builder().setAudioAttributes(mAudioAttributes).setMaxStreams(1).build()

        // load returns an id at once while decoding continues in the background, so a play right
        // after construction may be silent.
        mSoundId[SOUND_AUTH_SUCCESS] = mSoundPool.load(context, R.raw.auth_success, 0)
        mSoundId[SOUND_AUTH_FAIL] = mSoundPool.load(context, R.raw.auth_fail, 0)
        mSoundId[SOUND_SCAN_CARD] = mSoundPool.load(context, R.raw.card_read, 0)
        mSoundId[SOUND_SCAN_FINGER] = mSoundPool.load(context, R.raw.finger_scan, 0)

        return true
    }

    private lateinit var mSoundPool: SoundPool

    private lateinit var context: Context
    private val mSoundId = IntArray(COUNT_OF_SOUND)

    companion object {
        private const val SOUND_VOLUME_VALUE = 0.5f
        const val SOUND_AUTH_SUCCESS = 0
        const val SOUND_AUTH_FAIL = 1
        const val SOUND_SCAN_FINGER = 2
        const val SOUND_SCAN_CARD = 3
        private const val COUNT_OF_SOUND = 4
    }
}
