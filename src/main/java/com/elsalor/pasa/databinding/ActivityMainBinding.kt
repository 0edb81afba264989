/*
 * Looks up every view of the main screen once, when the binding is built, and keeps each in a
 * field; AppBarBinding gathers the toolbar's own buttons from the included app bar. The private
 * constructor leaves inflate as the only way to build one. It inflates with no parent, so the
 * caller must attach root itself, for example as the content view.
 */
package com.elsalor.pasa.databinding

import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.elsalor.pasa.R
import com.google.android.gms.ads.AdView

/**
 * The binding of layout activity_main, written by hand in the shape that view binding generates:
 * one field a view id.
 */
class ActivityMainBinding private constructor(val root: LinearLayout) {
    /**
     * Each field is non-null, so a missing id makes construction throw a NullPointerException at
     * once rather than later.
     */
    val appBarId = AppBarBinding(root.findViewById(R.id.app_bar_id))
    val adView: AdView = root.findViewById(R.id.ad_view)
    val dice1Id: ImageView = root.findViewById(R.id.dice1_id)
    val dice2Id: ImageView = root.findViewById(R.id.dice2_id)
    val clickMeBtnId: Button = root.findViewById(R.id.click_me_btn_id)
    val clTopScore: LinearLayout = root.findViewById(R.id.cl_top_score)
    val tvSet: TextView = root.findViewById(R.id.tv_set)
    val tvDigit1: TextView = root.findViewById(R.id.tv_digit1)
    val tvDigit2: TextView = root.findViewById(R.id.tv_digit2)
    val tvDigit3: TextView = root.findViewById(R.id.tv_digit3)
    val ivCircleBg: ImageView = root.findViewById(R.id.iv_circle_bg)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false) as LinearLayout)
    }
}

/** The binding of layout app_bar, included in activity_main as app_bar_id. */
class AppBarBinding(root: Toolbar) {
    val adsBtn: Button = root.findViewById(R.id.ads_btn)
    val effectBtnId: ImageView = root.findViewById(R.id.effect_btn_id)
    val ivCaption: ImageView = root.findViewById(R.id.iv_caption)
}
