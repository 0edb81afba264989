/*
 * Maps each setting to its own key in one private SharedPreferences file and reads the file on
 * every access, so a value stored through one Prefs is seen by any other Prefs at once. A missing
 * key reads as the getter's default. Setters use apply(), which updates memory at once and writes
 * to disk in the background.
 */
package com.elsalor.pasa

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's stored settings. A first start has sound on, the dust effect and the score bar off,
 * dice set 1 with the starting pair that diceSet(1) stores, and no subscription.
 */
class Prefs(context: Context) {

    private val preferences: SharedPreferences =
        context.getSharedPreferences("com.elsalor.pasa.prefs", Context.MODE_PRIVATE)

    var soundPrefs: Boolean
        get() = preferences.getBoolean("sound", true)
        set(value) = preferences.edit().putBoolean("sound", value).apply()

    var effect: Boolean
        get() = preferences.getBoolean("effect", false)
        set(value) = preferences.edit().putBoolean("effect", value).apply()

    var prefSum: Boolean
        get() = preferences.getBoolean("sum", false)
        set(value) = preferences.edit().putBoolean("sum", value).apply()

    /**
     * No setter exists for voice or shake, so through Prefs alone they stay at their false
     * default.
     */
    val prefVoice: Boolean
        get() = preferences.getBoolean("voice", false)

    val prefShake: Boolean
        get() = preferences.getBoolean("shake", false)

    var setSides: Int
        get() = preferences.getInt("set_sides", 1)
        set(value) = preferences.edit().putInt("set_sides", value).apply()

    /**
     * The defaults 1 and 3 give a first start's pair, whose sum is 4.
     */
    var lastNumDicePr61: Int
        get() = preferences.getInt("last_dice_1", 1)
        set(value) = preferences.edit().putInt("last_dice_1", value).apply()

    var lastNumDicePr62: Int
        get() = preferences.getInt("last_dice_2", 3)
        set(value) = preferences.edit().putInt("last_dice_2", value).apply()

    var subscribeKeyPref: Boolean
        get() = preferences.getBoolean("subscribed", false)
        set(value) = preferences.edit().putBoolean("subscribed", value).apply()
}
