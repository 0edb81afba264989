/*
 * Drives MainActivity under Robolectric through its buttons, menu and dialogs, and checks what it
 * shows, what it stores and which intents it starts. Each test builds a fresh activity with
 * launch(), and prefs reads the same file the activity writes, so state can be set before a launch
 * or checked after a click. The main looper is paused, so delayed work such as the end of a roll
 * or a closing dialog runs only when idle() advances the clock.
 */
package com.elsalor.pasa

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.ads.AdView
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.dto.QPermission
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Built on first use inside a test, against the application Robolectric creates for that test,
     * so stored values do not carry over between tests.
     */
    private val prefs by lazy { Prefs(RuntimeEnvironment.getApplication()) }

    @After
    fun unpaid() {
        // Qonversion.permissions is static and outlives a test, so a grant set in one test would
        // otherwise make every later purchase check succeed.
        Qonversion.permissions = emptyMap()
    }

    /** The last roll sound that MediaPlayer.create made, once a test lets it make one. */
    private var player: ShadowMediaPlayer? = null

    private fun withSoundPlayer() {
        // Gives every data source default media info, so MediaPlayer.create can build a player,
        // and keeps the latest shadow; without this call player stays null and player!! throws.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        ShadowMediaPlayer.setCreateListener { _, shadow -> player = shadow }
    }

    private fun launch(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup()

    /**
     * Runs the main looper tasks that fall due within the next millis; idle(0) runs only those
     * already due.
     */
    private fun idle(millis: Long) = ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS)

    private fun imageOf(view: ImageView) = shadowOf(view.drawable).createdFromResId

    private fun MainActivity.image(id: Int) = imageOf(findViewById(id))

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun MainActivity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Taps the roll button and waits 1400 ms, which is long enough in these tests for the new pair
     * and its sum to appear.
     */
    private fun MainActivity.roll() {
        click(R.id.click_me_btn_id)
        idle(1400)
    }

    /** The shown pair: both faces, both labels and the sum. */
    private fun MainActivity.shown() = listOf(
        image(R.id.dice1_id), image(R.id.dice2_id),
        text(R.id.tv_digit1), text(R.id.tv_digit2), text(R.id.tv_digit3)
    )

    /**
     * With nothing stored, the screen must show set 1 with faces 1 and 3 and sum 4, sound on,
     * effect and score bar off, and the ad visible while unsubscribed.
     */
    @Test
    fun firstStartShowsSetOnesStartingPair() {
        val activity = launch().get()
        assertEquals("Pasa", activity.findViewById<Toolbar>(R.id.app_bar_id).title)
        assertEquals("Dice set 1", activity.text(R.id.tv_set))
        assertEquals(listOf(R.drawable.dice_set1_1, R.drawable.dice_set1_3, "1", "3", "4"), activity.shown())
        assertEquals(R.drawable.ic_action_onsound, activity.image(R.id.sound_id))
        assertEquals(R.drawable.ic_blur_off, activity.image(R.id.effect_btn_id))
        assertEquals(R.drawable.ic_outline_closed_caption_disabled_24, activity.image(R.id.iv_caption))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.cl_top_score).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ad_view).visibility)
    }

    /**
     * Set 3 rolls only faces 1 to 4, so a stored 6 has no face of its own: it is drawn with
     * dice_set3_4, while its label keeps 6 and the sum is 6 + 1 = 7.
     */
    @Test
    fun storedNumberOutsideTheSetShowsTheSetsFallbackFace() {
        prefs.setSides = 3
        prefs.lastNumDicePr61 = 6
        prefs.lastNumDicePr62 = 1
        val activity = launch().get()
        assertEquals("Dice set 3", activity.text(R.id.tv_set))
        assertEquals(listOf(R.drawable.dice_set3_4, R.drawable.dice_set3_1, "6", "1", "7"), activity.shown())
    }

    @Test
    fun rollShowsAndStoresTwoFacesOfTheSetWithTheirSum() {
        withSoundPlayer()
        val activity = launch().get()
        activity.click(R.id.click_me_btn_id)
        // Right after the tap the sum is hidden and the sound has started; the result lands only
        // after idle.
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.tv_digit3).visibility)
        assertEquals(ShadowMediaPlayer.State.STARTED, player!!.state)
        idle(1400)

        val first = prefs.lastNumDicePr61
        val second = prefs.lastNumDicePr62
        // Set 1 has faces 1, 3, 4 and 6, so this map covers every legal roll; any other stored
        // number maps to null and fails the comparison.
        val faces = mapOf(1 to R.drawable.dice_set1_1, 3 to R.drawable.dice_set1_3,
            4 to R.drawable.dice_set1_4, 6 to R.drawable.dice_set1_6)
        assertEquals(listOf(faces[first], faces[second], "$first", "$second", "${first + second}"), activity.shown())
        assertEquals(ShadowMediaPlayer.State.END, player!!.state)
    }

    @Test
    fun eachSetRollsOnlyItsOwnFaces() {
        val sets = mapOf(
            R.id.dice_set_1 to setOf(1, 3, 4, 6), R.id.dice_set_2 to setOf(1, 2, 5, 6),
            R.id.dice_set_3 to setOf(1, 2, 3, 4), R.id.dice_set_4 to setOf(1, 2, 3, 4, 5, 6)
        )
        val activity = launch().get()
        for ((item, faces) in sets) {
            // Switches the set on the running activity; the rolls that follow use the new set
            // without a relaunch.
            shadowOf(activity).clickMenuItem(item)
            // Forty rolls give 80 faces, and every face must be seen: if six faces are equally
            // likely, one is missed by all 80 with chance (5/6)^80, about 5 in ten million.
            val rolled = (1..40).flatMap {
                activity.roll()
                listOf(prefs.lastNumDicePr61, prefs.lastNumDicePr62)
            }.toSet()
            assertEquals(faces, rolled)
        }
    }

    @Test
    fun soundButtonFlipsIconAndStoredStateForTheNextStart() {
        withSoundPlayer()
        val activity = launch().get()
        activity.click(R.id.sound_id)
        assertEquals(R.drawable.ic_action_offsound, activity.image(R.id.sound_id))
        assertFalse(prefs.soundPrefs)
        // With sound off a roll must not start a player, so the latest player stays in END, not
        // STARTED.
        activity.click(R.id.click_me_btn_id)
        assertEquals(ShadowMediaPlayer.State.END, player!!.state)
        assertEquals(R.drawable.ic_action_offsound, launch().get().image(R.id.sound_id))
        activity.click(R.id.sound_id)
        assertEquals(R.drawable.ic_action_onsound, activity.image(R.id.sound_id))
        assertTrue(prefs.soundPrefs)
    }

    @Test
    fun effectOnEmitsDustParticlesThatAreGoneAfterTheirLife() {
        val activity = launch().get()
        val decor = activity.window.decorView as ViewGroup
        val before = decor.childCount
        activity.click(R.id.effect_btn_id)
        assertEquals(R.drawable.ic_blur_on, activity.image(R.id.effect_btn_id))
        assertTrue(prefs.effect)
        assertEquals(R.drawable.ic_blur_on, launch().get().image(R.id.effect_btn_id))

        activity.click(R.id.click_me_btn_id)
        // Each particle is its own child of the decor view here, so one roll with the effect on
        // must add 14 in all, and the first of them must show one of these dust images.
        assertEquals(before + 14, decor.childCount)
        val dust = listOf(R.drawable.dust_400, R.drawable.dust_red, R.drawable.dust_firework_yellow2,
            R.drawable.dust_firework_blue, R.drawable.dust_firework_yellow, R.drawable.explosion2,
            R.drawable.dust_firework_green, R.drawable.dust_firework_new3, R.drawable.dust_firework_new4,
            R.drawable.dust_firework_new5, R.drawable.dust_explosion)
        assertTrue(imageOf(decor.getChildAt(before) as ImageView) in dust)
        // By 2000 ms every particle's life must have ended, and all of them must have been
        // removed.
        idle(2000)
        assertEquals(before, decor.childCount)

        activity.click(R.id.effect_btn_id)
        assertFalse(prefs.effect)
        activity.click(R.id.click_me_btn_id)
        assertEquals(before, decor.childCount)
    }

    @Test
    fun captionButtonTogglesTheScoreBarAndKeepsIt() {
        val activity = launch().get()
        activity.click(R.id.iv_caption)
        assertTrue(prefs.prefSum)
        assertEquals(R.drawable.ic_outline_closed_caption_24, activity.image(R.id.iv_caption))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.cl_top_score).visibility)
        // A fresh launch reads prefSum, so the bar stays visible across restarts.
        assertEquals(View.VISIBLE, launch().get().findViewById<View>(R.id.cl_top_score).visibility)
        activity.click(R.id.iv_caption)
        assertFalse(prefs.prefSum)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.cl_top_score).visibility)
    }

    @Test
    fun diceSetMenuStoresTheSetAndItsStartingPair() {
        val activity = launch().get()
        shadowOf(activity).clickMenuItem(R.id.dice_set_4)
        assertEquals(4, prefs.setSides)
        // Choosing a set stores its starting pair, 3 and 6 for set 4, and shows those faces with
        // the labels hidden until the next roll.
        assertEquals(listOf(3, 6), listOf(prefs.lastNumDicePr61, prefs.lastNumDicePr62))
        assertEquals(R.drawable.dice_set4_3, activity.image(R.id.dice1_id))
        assertEquals(R.drawable.dice_set4_6, activity.image(R.id.dice2_id))
        assertEquals("Dice set 4", activity.text(R.id.tv_set))
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.tv_digit1).visibility)
    }

    @Test
    fun lowStarsAskForACommentAndThankBeforeClosing() {
        val activity = launch().get()
        shadowOf(activity).clickMenuItem(R.id.rate_me_id)
        val dialog = ShadowDialog.getLatestDialog()
        val star = { id: Int -> imageOf(dialog.findViewById(id)) }
        // Tapping the second star lights stars one and two, leaves the third plain and, because
        // the rating is low, shows the comment box.
        dialog.findViewById<View>(R.id.imageView2).performClick()
        assertEquals(
            listOf(R.drawable.ic_star_rate_24px_gold, R.drawable.ic_star_rate_24px_gold, R.drawable.ic_star_rate_24px),
            listOf(star(R.id.imageView), star(R.id.imageView2), star(R.id.imageView3))
        )
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.et_comment).visibility)
        dialog.findViewById<View>(R.id.btn_submit).performClick()
        // Submitting swaps in the thanks text and hides the stars; the dialog stays open until it
        // closes itself within 1000 ms.
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.tv_thankyou).visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.imageView5).visibility)
        assertTrue(dialog.isShowing)
        idle(1000)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun highStarsOpenTheStoreOrItsWebPageWithoutAStoreApp() {
        val activity = launch().get()
        shadowOf(activity).clickMenuItem(R.id.rate_me_id)
        var dialog = ShadowDialog.getLatestDialog()
        // The fifth star counts as high: it starts a market: intent for this package and closes
        // the dialog.
        dialog.findViewById<View>(R.id.imageView5).performClick()
        assertEquals("market://details?id=com.elsalor.pasa", shadowOf(activity).nextStartedActivity.dataString)
        assertFalse(dialog.isShowing)

        val web = "http://play.google.com/store/apps/details?id=com.elsalor.pasa"
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser)
        // With checkActivities(true), startActivity throws ActivityNotFoundException for any
        // intent no activity resolves; only the web URL resolves, to the registered browser, so
        // the fourth star must fall back to the web page.
        shadowOf(activity.application).checkActivities(true)
        shadowOf(activity).clickMenuItem(R.id.rate_me_id)
        dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.imageView4).performClick()
        assertEquals(web, shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun otherAppsOpensTheDeveloperPage() {
        val activity = launch().get()
        shadowOf(activity).clickMenuItem(R.id.other_apps_id)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("http://play.google.com/store/apps/dev?id=0000000000000000000", intent.dataString)
    }

    @Test
    fun shareOpensAChooserForThePlainTextLink() {
        val activity = launch().get()
        shadowOf(activity).clickMenuItem(R.id.share_id)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("text/plain", share.type)
        val text = share.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.startsWith("Pasa "))
        assertTrue(text.contains("http://play.google.com/store/apps/details?id=com.elsalor.pasa"))
    }

    @Test
    fun unpaidPurchaseKeepsTheAdsAndRestoreOverwritesAStaleFlag() {
        // A stored true with no active permission is stale, so the check at launch must reset it
        // to false.
        prefs.subscribeKeyPref = true
        val controller = launch()
        val activity = controller.get()
        assertFalse(prefs.subscribeKeyPref)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ads_btn).visibility)
        shadowOf(activity).clickMenuItem(R.id.remove_ads_id)
        assertFalse(prefs.subscribeKeyPref)
        // The controller still holds the same activity, so the failed purchase did not recreate
        // it.
        assertSame(activity, controller.get())
        assertEquals(View.VISIBLE, activity.findViewById<AdView>(R.id.ad_view).visibility)
    }

    @Test
    fun grantedPurchaseStoresTheFlagAndRecreatesWithoutAds() {
        val controller = launch()
        Qonversion.permissions = mapOf("add_free" to QPermission(true))
        controller.get().click(R.id.ads_btn)
        assertTrue(prefs.subscribeKeyPref)
        // idle(0) lets the pending recreation run; controller.get() then returns the new activity,
        // built with the flag set.
        idle(0)
        val recreated = controller.get()
        assertEquals(View.GONE, recreated.findViewById<View>(R.id.ad_view).visibility)
        assertEquals(View.INVISIBLE, recreated.findViewById<View>(R.id.ads_btn).visibility)
    }

    @Test
    fun recreationKeepsTheRolledPair() {
        val controller = launch()
        controller.get().roll()
        val rolled = controller.get().shown()
        // recreate() destroys the activity and builds a new one through the same controller, so
        // the pair must be restored, not rolled again.
        controller.recreate()
        assertEquals(rolled, controller.get().shown())
    }
}
