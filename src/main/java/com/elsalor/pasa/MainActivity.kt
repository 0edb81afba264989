/*
 * Runs a two-dice roller screen. The roll button hides the previous result, may play a sound and a
 * particle burst, and starts slide, spin, fade and frame animations; after durationGeneral it
 * picks two faces and shows them with their sum. Face values come from one of four dice sets
 * chosen in the options menu, and getRandomDiceNumber, getRandomDiceNumber2 and diceImage all
 * switch on prefs.setSides, so a drawn number always has a matching drawable. Sound, particle
 * effect, score bar, dice set, the last two faces and the ad-free flag are kept in prefs, and
 * onCreate reads them back to rebuild the screen. Banner ads and the remove-ads button show only
 * while the stored subscription flag is false; the Qonversion callbacks rewrite that flag, and a
 * successful purchase recreates the activity so onCreate reads it again.
 */
package com.elsalor.pasa

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.plattysoft.leonids.ParticleSystem
import com.plattysoft.leonids.modifiers.AlphaModifier
import com.plattysoft.leonids.modifiers.ScaleModifier
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.elsalor.pasa.databinding.ActivityMainBinding

import java.util.Random
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

class MainActivity : AppCompatActivity() {

    /**
     * binding, prefs and the two AnimationDrawables are lateinit; all are set inside onCreate
     * before any click listener can fire, so the handlers can rely on them.
     */
    private lateinit var binding: ActivityMainBinding
    private lateinit var prefs: Prefs
    /**
     * Copies of three stored flags read in onCreate; the score bar reads prefs.prefSum directly
     * through scoreBarStatus instead of this copy.
     */
    private var prefSum = false
    private var prefVoice = false
    private var prefShake = false

    /**
     * 1 when the particle burst is on and 0 when it is off; the roll handler checks it on each
     * tap.
     */
    private var effectFuse = 0

    /**
     * Last values drawn by getRandomDiceNumber and getRandomDiceNumber2.
     */
    private var randomInt = 0
    private var randomInt2 = 0

    /**
     * Current faces of the two dice; rollDice overwrites them, and a restored instance state sets
     * them before the stored faces are redrawn.
     */
    private var firstNumber = 1
    private var secondNumber = 2

    /**
     * Only the sound icon logic reads this value; playSound checks prefs.soundPrefs instead.
     */
    private var soundFuse = 1

    /**
     * Dice set read from prefs.setSides in onCreate, used only to pick the set label.
     */
    private var setNumber = 1

    /**
     * Scratch list that is overwritten on every draw with the faces of the current set; its
     * initial value matches set 1.
     */
    private var list: List<Int> = listOf(1, 3, 4, 6)

    //firebase
    private lateinit var analytics: FirebaseAnalytics

    //Google ads
    private lateinit var mAdView: AdView

    /**
     * Length in milliseconds of the spin, fade and dice slide, and also the delay before rollDice
     * shows the new faces, so the dice settle just as their faces appear.
     */
    private val durationGeneral = 1400L

    //Sum Animation Start X
    private val delayTxSum1 = 800L
    /**
     * The three digit slides start 800, 1000 and 1500 ms after the tap, and the sum background
     * starts fading in at 2300 ms.
     */
    private val delayTxSum2 = delayTxSum1 + 200L
    private val delayTxSum3 = delayTxSum2 + 500L
    private val delayFade3 = delayTxSum3 + 800L

    /**
     * Each digit slides for 800 ms, so the first ends at 1600 ms, the second at 1800 ms and the
     * sum at 2300 ms, exactly when the background fade begins.
     */
    private val txSumDuration = 800L

    /**
     * Store links are built by appending packageName to these prefixes; the market scheme needs a
     * store app, and the web prefix serves as the fallback and as the share link.
     */
    private val marketUrl = "market://details?id="
    private val webUrl = "http://play.google.com/store/apps/details?id="
    private val devPage = "http://play.google.com/store/apps/dev?id=0000000000000000000"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        installSplashScreen()

        binding = ActivityMainBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        setSupportActionBar(findViewById(R.id.app_bar_id))

        //firebase
        analytics = Firebase.analytics

        //Google ads
        MobileAds.initialize(this) {}

        //shared preference
        prefs = Prefs(this)

        //qonversion
        checkSubscription()

        // The app-bar ads button starts the same purchase flow as the remove-ads menu item.
        binding.appBarId.adsBtn.setOnClickListener {
            subscribe()
        }



        // checkSubscription's callbacks only write the pref, so this branch uses whatever value
        // the pref holds now; a change they report shows the next time onCreate runs.
        when (subscribeStatus()) {
            true -> {
                binding.adView.visibility = View.GONE
                binding.appBarId.adsBtn.visibility = View.INVISIBLE
            }
            false -> {
                binding.adView.visibility = View.VISIBLE
                binding.appBarId.adsBtn.visibility = View.VISIBLE

                // mAdView is assigned and loaded only in this branch, so an ad request is made
                // only while the flag is false.
                mAdView = binding.adView
                val adRequest = AdRequest.Builder().build()
                mAdView.loadAd(adRequest)
            }
        }

        //shared preferences of sound and dust
        // The 1 and 0 values mirror the stored booleans, and both click handlers keep the fuse and
        // the pref in step.
        soundFuse = if (prefs.soundPrefs) 1 else 0
        effectFuse = if (prefs.effect) 1 else 0

        prefSum = prefs.prefSum
        prefVoice = prefs.prefVoice
        prefShake = prefs.prefShake

        val dice1Id = binding.dice1Id
        val dice2Id = binding.dice2Id
        val effectBtn = binding.appBarId.effectBtnId
        val btn = binding.clickMeBtnId


        // The saved ints come from onSaveInstanceState, which writes prefs.lastNumDicePr61 and
        // Pr62, so the redraw from prefs further down shows the same faces.
        if (savedInstanceState != null) {
            firstNumber = savedInstanceState.getInt("FIRST")
            dice1Id.setImageResource(diceImage(firstNumber))

            secondNumber = savedInstanceState.getInt("SECOND")
            dice2Id.setImageResource(diceImage(secondNumber))

            showCards(firstNumber, secondNumber)
        }

        //change the sound image
        val sound = findViewById<ImageView>(R.id.sound_id)

        if (soundFuse == 1) {
            sound.setImageResource(R.drawable.ic_action_onsound)
        } else {
            sound.setImageResource(R.drawable.ic_action_offsound)
        }

        //change the dust image
        if (effectFuse == 1) {
            effectBtn.setImageResource(R.drawable.ic_blur_on)
        } else {
            effectBtn.setImageResource(R.drawable.ic_blur_off)
        }

        //score bar image and visibility
        if (scoreBarStatus()) {
            binding.appBarId.ivCaption.setImageResource(R.drawable.ic_outline_closed_caption_24)
            binding.clTopScore.visibility = View.VISIBLE
        } else {
            binding.appBarId.ivCaption.setImageResource(R.drawable.ic_outline_closed_caption_disabled_24)
            binding.clTopScore.visibility = View.GONE
        }

        //score bar button
        binding.appBarId.ivCaption.setOnClickListener {

            // scoreBar flips the stored flag first, so the status read just after already sees the
            // new value.
            scoreBar()

            if (scoreBarStatus()) {
                binding.appBarId.ivCaption.setImageResource(R.drawable.ic_outline_closed_caption_24)
                binding.clTopScore.visibility = View.VISIBLE
            } else {
                binding.appBarId.ivCaption.setImageResource(R.drawable.ic_outline_closed_caption_disabled_24)
                binding.clTopScore.visibility = View.GONE
            }
        }

        //smoke effect button
        effectBtn.setOnClickListener {
            if (effectFuse == 1) {
                effectBtn.setImageResource(R.drawable.ic_blur_off)
                effectFuse = 0
                prefs.effect = false
            } else {
                effectBtn.setImageResource(R.drawable.ic_blur_on)
                effectFuse = 1
                prefs.effect = true
            }
        }

        //sound button
        sound.setOnClickListener {
            if (soundFuse == 1) {
                sound.setImageResource(R.drawable.ic_action_offsound)

                soundFuse = 0
                prefs.soundPrefs = false

            } else {
                sound.setImageResource(R.drawable.ic_action_onsound)

                soundFuse = 1
                prefs.soundPrefs = true
            }
        }

        // The rolling frames live in each die's background drawable. The cast assumes these
        // resources are animation lists, and the fields set here are what animationStart and
        // animationStop drive.
        dice1Id.setBackgroundResource(R.drawable.animation_roll)
        diceImageAnimation1 = dice1Id.background as AnimationDrawable

        dice2Id.setBackgroundResource(R.drawable.animation_roll_2)
        diceImageAnimation2 = dice2Id.background as AnimationDrawable

        // Values other than 1 to 4 show the set 1 label, matching the set 1 faces that the draw
        // and image methods fall back to.
        setNumber = prefs.setSides
        when (setNumber) {
            1 -> binding.tvSet.text = getString(R.string.dice_set_1)
            2 -> binding.tvSet.text = getString(R.string.dice_set_2)
            3 -> binding.tvSet.text = getString(R.string.dice_set_3)
            4 -> binding.tvSet.text = getString(R.string.dice_set_4)
            else -> binding.tvSet.text = getString(R.string.dice_set_1)
        }

        // The last faces survive restarts because rollDice and diceSet write them to prefs; before
        // any roll or set choice they hold whatever Prefs returns by default.
        dice1Id.setImageResource(diceImage(prefs.lastNumDicePr61))
        dice2Id.setImageResource(diceImage(prefs.lastNumDicePr62))
        binding.tvDigit1.text = prefs.lastNumDicePr61.toString()
        binding.tvDigit2.text = prefs.lastNumDicePr62.toString()
        showCards(prefs.lastNumDicePr61, prefs.lastNumDicePr62)

        // roll button
        btn.setOnClickListener {

            // The digits and the sum background are hidden before the animators run; each slide
            // and the fade make them visible again from their own update listeners once their
            // start delays end.
            binding.tvDigit1.visibility = View.INVISIBLE
            binding.tvDigit2.visibility = View.INVISIBLE
            binding.tvDigit3.visibility = View.INVISIBLE
            binding.ivCircleBg.visibility = View.INVISIBLE

            playSound()

            // getRandomDiceEffect picks which view the particles burst from.
            if (effectFuse == 1) {
                val effectView: View = findViewById(getRandomDiceEffect())
                dustRed(effectView)
            }

            // A second tap during a roll starts fresh animators and schedules another rollDice, so
            // the last scheduled draw decides the faces that stay on screen.
            animationStart()

            emptyImg()

            // The real faces are drawn only when this delayed block runs, 1400 ms after the tap.
            rollDiceDelay()
        }
    }

    /**
     * Toggles the stored score-bar flag; the caller then updates the icon and the row visibility.
     */
    private fun scoreBar() {
        prefs.prefSum = !(prefs.prefSum)
    }

    private fun scoreBarStatus(): Boolean {
        return prefs.prefSum
    }

    /**
     * A new MediaPlayer is made on each tap and released either when playback completes or at once
     * if sound is off. Any exception, including one from a failed create, is caught, so a sound
     * failure only skips the sound.
     */
    private fun playSound() {
        try {
            val player = MediaPlayer.create(this, R.raw.dice2)
            player.setOnCompletionListener { it.release() }
            if (prefs.soundPrefs) {
                player.start()
            } else {
                player.release()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * nextInt(6) yields 0 to 5. Values 1 to 4 each map to one view, and 0 and 5 fall to the else,
     * so dice2 is picked for 3 of the 6 values, half the time.
     */
    private fun getRandomDiceEffect(): Int {
        var diceEffect: Int
        when (Random().nextInt(6)) {
            1 -> diceEffect = R.id.dice1_id
            2 -> diceEffect = R.id.dice2_id
            3 -> diceEffect = R.id.click_me_btn_id
            4 -> diceEffect = R.id.app_bar_id
            else -> diceEffect = R.id.dice2_id
        }
        return diceEffect
    }

    //Particle Dust
    private fun getRandomDustImage(): Int {
        // nextInt(12) yields 0 to 11. Values 1 to 10 each give one drawable, and 0 and 11 both
        // give dust_explosion, so that image comes up 2 times in 12.
        var dustImage: Int
        when (Random().nextInt(12)) {
            1 -> dustImage = R.drawable.dust_400
            2 -> dustImage = R.drawable.dust_red
            3 -> dustImage = R.drawable.dust_firework_yellow2
            4 -> dustImage = R.drawable.dust_firework_blue
            5 -> dustImage = R.drawable.dust_firework_yellow
            6 -> dustImage = R.drawable.explosion2
            7 -> dustImage = R.drawable.dust_firework_green
            8 -> dustImage = R.drawable.dust_firework_new3
            9 -> dustImage = R.drawable.dust_firework_new4
            10 -> dustImage = R.drawable.dust_firework_new5
            else -> dustImage = R.drawable.dust_explosion
        }
        return dustImage
    }

    /**
     * Emits 14 particles at once from v, each living 2000 ms. They drift sideways within ±0.025,
     * rise with a y speed of -0.06 to -0.08 and start at a random rotation. They grow from 0.2 to
     * 10 times their size over the first second and fade from alpha 85 to 0 between 500 and 2000
     * ms.
     */
    private fun dustRed(v: View) {
        ParticleSystem(this, 14, getRandomDustImage(), 2000L)
            .setSpeedByComponentsRange(-0.025f, 0.025f, -0.06f, -0.08f)
            .setAcceleration(0.000001f, 120f)
            .setInitialRotationRange(0, 360)
            .addModifier(AlphaModifier(85, 0, 500, 2000))
            .addModifier(ScaleModifier(0.2f, 10f, 0, 1000))
            .oneShot(v, 14)
    }

    //dice
    private fun showDice() {
        binding.dice1Id.visibility = View.VISIBLE
        binding.dice2Id.visibility = View.VISIBLE
    }

    /**
     * Frame animations taken from the dice backgrounds in onCreate; animationStart starts them,
     * and animationStop stops them when called from rollDiceDelay.
     */
    private lateinit var diceImageAnimation1: AnimationDrawable
    private lateinit var diceImageAnimation2: AnimationDrawable


    /**
     * Replaces both face images with empty_dice for the roll; rollDice puts the real faces back
     * afterwards.
     */
    private fun emptyImg() {
        binding.dice1Id.setImageResource(R.drawable.empty_dice)
        binding.dice2Id.setImageResource(R.drawable.empty_dice)
    }

    /**
     * Every animator here starts at once, and the digit slides and the sum fade wait on their own
     * start delays, so one call sets up the whole sequence from 0 to 3300 ms.
     */
    private fun animationStart() {
        showDice()

        emptyImg()

        fade()
        rotate()
        valueAnimSum()
        valueAnim()

        fadeInSumBg()

        diceImageAnimation1.start()
        diceImageAnimation2.start()
    }

    private fun animationStop() {
        diceImageAnimation1.stop()
        diceImageAnimation2.stop()
    }

    /**
     * Draws one face uniformly from the current set's list. For example, set 2 gives 1, 2, 5 or 6
     * with a chance of one in four each, and set 4 gives each of 1 to 6 one time in six.
     */
    private fun getRandomDiceNumber(): Int {

        when (prefs.setSides) {

            1 -> {
                list = listOf(1, 3, 4, 6)
            }

            2 -> {
                list = listOf(1, 2, 5, 6)
            }

            3 -> {
                list = listOf(1, 2, 3, 4)
            }

            // Every list holds exactly the faces that diceImage maps for the same set.
            4 -> {
                list = listOf(1, 2, 3, 4, 5, 6)
            }

            else ->
                list = listOf(1, 3, 4, 6)
        }

        // Every branch above assigns a non-empty list, so random() always has a face to return.
        randomInt = list.random()
        return randomInt
    }

    /**
     * Same draw as getRandomDiceNumber but stored in randomInt2; the two dice are drawn
     * independently, so doubles can come up.
     */
    private fun getRandomDiceNumber2(): Int {

        when (prefs.setSides) {

            1 -> {
                list = listOf(1, 3, 4, 6)
            }

            2 -> {
                list = listOf(1, 2, 5, 6)
            }

            3 -> {
                list = listOf(1, 2, 3, 4)
            }

            4 -> {
                list = listOf(1, 2, 3, 4, 5, 6)
            }

            else ->
                list = listOf(1, 3, 4, 6)
        }


        randomInt2 = list.random()
        return randomInt2
    }

    //show Dices numbers
    private fun diceImage(num: Int): Int {
        // Maps a face number to the drawable of the current set. A number outside the set falls to
        // the set's highest-face image, so set 2 with 3 gives dice_set2_6, and a set outside 1 to
        // 4 uses set 1's images.
        var digit: Int
        when (prefs.setSides) {
            1 -> {
                digit = when (num) {
                    1 -> R.drawable.dice_set1_1
                    3 -> R.drawable.dice_set1_3
                    4 -> R.drawable.dice_set1_4
                    6 -> R.drawable.dice_set1_6
                    else -> R.drawable.dice_set1_6
                }
            }
            2 -> {
                digit = when (num) {
                    1 -> R.drawable.dice_set2_1
                    2 -> R.drawable.dice_set2_2
                    5 -> R.drawable.dice_set2_5
                    6 -> R.drawable.dice_set2_6
                    else -> R.drawable.dice_set2_6
                }
            }
            3 -> {
                digit = when (num) {
                    1 -> R.drawable.dice_set3_1
                    2 -> R.drawable.dice_set3_2
                    3 -> R.drawable.dice_set3_3
                    4 -> R.drawable.dice_set3_4
                    else -> R.drawable.dice_set3_4
                }
            }
            4 -> {
                digit = when (num) {
                    1 -> R.drawable.dice_set4_1
                    2 -> R.drawable.dice_set4_2
                    3 -> R.drawable.dice_set4_3
                    4 -> R.drawable.dice_set4_4
                    5 -> R.drawable.dice_set4_5
                    6 -> R.drawable.dice_set4_6
                    else -> R.drawable.dice_set4_6
                }
            }
            else -> {
                digit = when (num) {
                    1 -> R.drawable.dice_set1_1
                    3 -> R.drawable.dice_set1_3
                    4 -> R.drawable.dice_set1_4
                    else -> R.drawable.dice_set1_6
                }
            }

        }
        return digit
    }

    /**
     * Writes both faces and their sum, so 4 and 6 give "10"; in set 3 sums range from 2 to 8, and
     * in the other sets they go up to 12.
     */
    private fun showCards(num: Int, num2: Int) {
        binding.tvDigit1.text = num.toString()
        binding.tvDigit2.text = num2.toString()

        val sum = num + num2
        binding.tvDigit3.text = sum.toString()
    }

    /**
     * Each new face is written to prefs right away, and onCreate and onSaveInstanceState later
     * read those values back.
     */
    private fun rollDice() {
        firstNumber = getRandomDiceNumber()
        binding.dice1Id.setImageResource(diceImage(firstNumber))
        prefs.lastNumDicePr61 = firstNumber


        secondNumber = getRandomDiceNumber2()
        binding.dice2Id.setImageResource(diceImage(secondNumber))
        prefs.lastNumDicePr62 = secondNumber

        showCards(firstNumber, secondNumber)
    }

    /**
     * The posted block runs on the main thread after durationGeneral; it stops the frame
     * animations first so the faces set by rollDice are not covered by rolling frames.
     */
    private fun rollDiceDelay() {
        //delay dice numbers
        Handler(Looper.getMainLooper()).postDelayed({
            animationStop()
            rollDice()
        }, durationGeneral)
    }

    /**
     * Returns 800 to 1359 degrees, since nextInt(560) yields 0 to 559.
     */
    private fun getRandomRotate(): Int = Random().nextInt(560) + 800

    /**
     * Die one spins from a negative angle and die two from a positive one, so they turn in
     * opposite directions and both end upright at 0. AccelerateInterpolator makes them gather
     * speed toward the end.
     */
    private fun rotate() {

        ObjectAnimator.ofFloat(binding.dice1Id, View.ROTATION, -getRandomRotate().toFloat(), 0f)
            .apply {
                interpolator = AccelerateInterpolator()
                duration = durationGeneral
                start()
            }

        ObjectAnimator.ofFloat(binding.dice2Id, View.ROTATION, getRandomRotate().toFloat(), 0f)
            .apply {
                interpolator = AccelerateInterpolator()
                duration = durationGeneral
                start()
            }
    }

// shows images transparent -> visible

    private fun fade() {

        // Both fades run for durationGeneral, alongside the spin and the slide.
        ObjectAnimator.ofFloat(binding.dice1Id, View.ALPHA, 0f, 1f)
            .apply {
                duration = durationGeneral
                start()
            }

        ObjectAnimator.ofFloat(binding.dice2Id, View.ALPHA, 0f, 1f)
            .apply {
                duration = durationGeneral
                start()
            }
    }

    //sum dices background fade in
    private fun fadeInSumBg() {
        // The update listener makes the circle visible on the first frame after the 2300 ms delay,
        // since the roll handler hid it; the fade then runs for 1000 ms and ends at 3300 ms.
        ObjectAnimator.ofFloat(binding.ivCircleBg, View.ALPHA, 0f, 1f)
            .apply {
                duration = 1000
                addUpdateListener { binding.ivCircleBg.visibility = View.VISIBLE }
                startDelay = delayFade3
                start()
            }
    }

    //sum dice animation
    private fun valueAnimSum() {
        // Each digit slides in from -800 px to its place, and visibility is set on every update,
        // so a digit stays hidden until its own delay ends. rollDice sets the new texts at 1400
        // ms, while the first two digits are still sliding and before the sum starts.
        ValueAnimator.ofFloat(-800f, 0f)
            .apply {
                duration = txSumDuration
                startDelay = delayTxSum1
                addUpdateListener {
                    binding.tvDigit1.translationX = it.animatedValue as Float
                    binding.tvDigit1.visibility = View.VISIBLE
                }
                interpolator = AccelerateInterpolator()
                start()
            }

        ValueAnimator.ofFloat(-800f, 0f)
            .apply {
                duration = txSumDuration
                startDelay = delayTxSum2
                addUpdateListener {
                    binding.tvDigit2.translationX = it.animatedValue as Float
                    binding.tvDigit2.visibility = View.VISIBLE
                }
                interpolator = AccelerateInterpolator()
                start()
            }

        ValueAnimator.ofFloat(-800f, 0f)
            .apply {
                duration = txSumDuration
                startDelay = delayTxSum3
                addUpdateListener {
                    binding.tvDigit3.translationX = it.animatedValue as Float
                    binding.tvDigit3.visibility = View.VISIBLE
                }
                interpolator = AccelerateInterpolator()
                start()
            }
    }

    //dices animation
    private fun valueAnim() {
        // The dice come in from opposite sides over durationGeneral: die one from 600 px to the
        // left and die two from 600 px to the right.
        ValueAnimator.ofFloat(-600f, 0f)
            .apply {
                duration = durationGeneral
                addUpdateListener { binding.dice1Id.translationX = it.animatedValue as Float }
                interpolator = AccelerateInterpolator()
                start()
            }

        ValueAnimator.ofFloat(600f, 0f)
            .apply {
                duration = durationGeneral
                addUpdateListener { binding.dice2Id.translationX = it.animatedValue as Float }
                interpolator = AccelerateInterpolator()
                start()
            }
    }

    /**
     * Switches the stored set and resets the stored last faces to two faces in that set, such as 2
     * and 3 for set 3, so a later redraw from prefs finds a matching image. The result texts are
     * hidden until the next roll because they still hold the old numbers.
     */
    private fun diceSet(number: Int) {
        when (number) {

            1 -> {
                prefs.setSides = 1
                prefs.lastNumDicePr61 = 1
                prefs.lastNumDicePr62 = 3
                binding.dice1Id.setImageResource(R.drawable.dice_set1_1)
                binding.dice2Id.setImageResource(R.drawable.dice_set1_3)
                binding.tvSet.text = getString(R.string.dice_set_1)
            }

            2 -> {
                prefs.setSides = 2
                prefs.lastNumDicePr61 = 1
                prefs.lastNumDicePr62 = 2
                binding.dice1Id.setImageResource(R.drawable.dice_set2_1)
                binding.dice2Id.setImageResource(R.drawable.dice_set2_2)
                binding.tvSet.text = getString(R.string.dice_set_2)
            }

            3 -> {
                prefs.setSides = 3
                prefs.lastNumDicePr61 = 2
                prefs.lastNumDicePr62 = 3
                binding.dice1Id.setImageResource(R.drawable.dice_set3_2)
                binding.dice2Id.setImageResource(R.drawable.dice_set3_3)
                binding.tvSet.text = getString(R.string.dice_set_3)
            }

            4 -> {
                prefs.setSides = 4
                prefs.lastNumDicePr61 = 3
                prefs.lastNumDicePr62 = 6
                binding.dice1Id.setImageResource(R.drawable.dice_set4_3)
                binding.dice2Id.setImageResource(R.drawable.dice_set4_6)
                binding.tvSet.text = getString(R.string.dice_set_4)
            }

            else -> {
                prefs.setSides = 1
                prefs.lastNumDicePr61 = 1
                prefs.lastNumDicePr62 = 3
                binding.dice1Id.setImageResource(R.drawable.dice_set1_1)
                binding.dice2Id.setImageResource(R.drawable.dice_set1_3)
                binding.tvSet.text = getString(R.string.dice_set_1)
            }
        }

        binding.tvDigit1.visibility = View.INVISIBLE
        binding.tvDigit2.visibility = View.INVISIBLE
        binding.tvDigit3.visibility = View.INVISIBLE
        binding.ivCircleBg.visibility = View.INVISIBLE
    }

    //menu options
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Each handled item returns true, and unknown ids go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            R.id.dice_set_1 -> diceSet(1)

            R.id.dice_set_2 -> diceSet(2)

            R.id.dice_set_3 -> diceSet(3)

            R.id.dice_set_4 -> diceSet(4)

            R.id.rate_me_id -> {
                showRateMeDialog()
            }

            R.id.other_apps_id -> otherApps()

            R.id.remove_ads_id -> subscribe()

            R.id.share_id -> shareMe()

            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun shareMe() {
        // The shared text holds the app name and a store link built from webUrl and packageName.
        val link: Uri = Uri.parse(webUrl + packageName)
        val shareContent: String = "${getString(R.string.app_name)} " +
                "\n Android: ${link} \n Apple App Store: https://apps.apple.com/app/id0000000000"

        val shareIntent: Intent = Intent()
        shareIntent.action = Intent.ACTION_SEND

        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent)
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))

        // Wrapping the intent in a chooser lists the share targets every time instead of using a
        // remembered default.
        startActivity(Intent.createChooser(shareIntent, getString(R.string.app_name)))
    }

    /**
     * Any failure to open the developer page falls back to this app's own store web page.
     */
    private fun otherApps() {
        try {
            val link: Uri = Uri.parse(devPage)
            startActivity(Intent(Intent.ACTION_VIEW, link))
        } catch (e: Exception) {
            val link: Uri = Uri.parse(webUrl + packageName)
            startActivity(Intent(Intent.ACTION_VIEW, link))
        }
    }

    /**
     * The market scheme needs a store app; when no activity handles it, ActivityNotFoundException
     * sends the user to the web page instead.
     */
    private fun rateMe() {
        try {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(marketUrl + this.packageName)
            )
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            this.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(webUrl + this.packageName)
            )
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            this.startActivity(intent)
        }
    }

    /**
     * Saves the stored faces rather than firstNumber and secondNumber; rollDice and diceSet keep
     * the two in step.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("FIRST", prefs.lastNumDicePr61)
        outState.putInt("SECOND", prefs.lastNumDicePr62)
    }


    //rate Me dialog
    private fun showRateMeDialog() {

        // noAutoDismiss keeps the dialog open after taps, so every close goes through one of the
        // explicit dismiss calls below.
        val dialog = MaterialDialog(this)
            .noAutoDismiss()
            .customView(R.layout.rateme)


        val dialogStar1 = dialog.findViewById<ImageView>(R.id.imageView)
        val dialogStar2 = dialog.findViewById<ImageView>(R.id.imageView2)
        val dialogStar3 = dialog.findViewById<ImageView>(R.id.imageView3)
        val dialogStar4 = dialog.findViewById<ImageView>(R.id.imageView4)
        val dialogStar5 = dialog.findViewById<ImageView>(R.id.imageView5)

        val dialogComment = dialog.findViewById<EditText>(R.id.et_comment)
        val dialogSubmit = dialog.findViewById<Button>(R.id.btn_submit)
        val dialogThankYou = dialog.findViewById<TextView>(R.id.tv_thankyou)

        var star = 5

        // Stars one to three reveal the comment box and submit button and turn that many stars
        // gold; these handlers leave stars four and five as they are.
        dialogStar1.setOnClickListener {

            dialogComment.visibility = View.VISIBLE
            dialogSubmit.visibility = View.VISIBLE

            dialogStar1.setImageResource(R.drawable.ic_star_rate_24px_gold)
            dialogStar2.setImageResource(R.drawable.ic_star_rate_24px)
            dialogStar3.setImageResource(R.drawable.ic_star_rate_24px)

            star = 1
        }

        dialogStar2.setOnClickListener {

            dialogComment.visibility = View.VISIBLE
            dialogSubmit.visibility = View.VISIBLE

            dialogStar1.setImageResource(R.drawable.ic_star_rate_24px_gold)
            dialogStar2.setImageResource(R.drawable.ic_star_rate_24px_gold)
            dialogStar3.setImageResource(R.drawable.ic_star_rate_24px)

            star = 2
        }


        dialogStar3.setOnClickListener {
            dialogComment.visibility = View.VISIBLE
            dialogSubmit.visibility = View.VISIBLE

            dialogStar1.setImageResource(R.drawable.ic_star_rate_24px_gold)
            dialogStar2.setImageResource(R.drawable.ic_star_rate_24px_gold)
            dialogStar3.setImageResource(R.drawable.ic_star_rate_24px_gold)

            star = 3
        }

        // A four- or five-star tap goes straight to the store listing through rateMe and closes
        // the dialog.
        dialogStar4.setOnClickListener {
            rateMe()
            dialog.dismiss()
        }

        dialogStar5.setOnClickListener {
            rateMe()
            dialog.dismiss()
        }

        // Submit hides every input, shows the thank-you text for one second and then dismisses the
        // dialog.
        dialogSubmit.setOnClickListener {

            dialogThankYou.visibility = View.VISIBLE

            dialogComment.visibility = View.GONE
            dialogSubmit.visibility = View.GONE
            dialogStar1.visibility = View.GONE
            dialogStar2.visibility = View.GONE
            dialogStar3.visibility = View.GONE
            dialogStar4.visibility = View.GONE
            dialogStar5.visibility = View.GONE

            Handler(Looper.getMainLooper()).postDelayed({

                dialog.dismiss()

            }, 1000)
        }
        dialog.show()
    }

    //Qonversion
    //check if the user has subscribed
    private fun subscribeStatus() = prefs.subscribeKeyPref

    /**
     * Starts a purchase of the "monthly_subbscription" product. Only an active "add_free"
     * permission stores the flag, and recreate then reruns onCreate so the ads and the button hide
     * at once; errors and inactive results leave everything unchanged.
     */
    private fun subscribe() {
        Qonversion.purchase(
            this,
            "monthly_subbscription",
            object : QonversionPermissionsCallback {
                override fun onSuccess(permissions: Map<String, QPermission>) {
                    val premiumPermission = permissions["add_free"]
                    if (premiumPermission != null && premiumPermission.isActive) {
                        prefs.subscribeKeyPref = true

                        recreate()
                    }
                }

                override fun onError(error: QonversionError) {

                }
            })
    }

    /**
     * Both calls write the flag from the "add_free" permission, so whichever success callback runs
     * last sets the stored value, and an error leaves the previous value. The views are not
     * updated here; onCreate reads the flag.
     */
    private fun checkSubscription() {
        Qonversion.restore(object : QonversionPermissionsCallback {
            override fun onSuccess(permissions: Map<String, QPermission>) {

                val permissionCheck = permissions["add_free"]

                prefs.subscribeKeyPref = (permissionCheck != null && permissionCheck.isActive)

            }

            override fun onError(error: QonversionError) {

            }

        })

        Qonversion.checkPermissions(object : QonversionPermissionsCallback {
            override fun onSuccess(permissions: Map<String, QPermission>) {
                val permissionCheck = permissions["add_free"]

                prefs.subscribeKeyPref = (permissionCheck != null && permissionCheck.isActive)
            }

            override fun onError(error: QonversionError) {

            }

        })
    }
}
