// Stand-in for Google Mobile Ads (not served here): no ad is fetched; the banner is a plain
// placeholder view that shows the text and colour its layout gives it.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

object MobileAds {
    fun initialize(context: Context, onInitializationComplete: () -> Unit) = onInitializationComplete()
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    /**
     * Does nothing here, whereas the real AdView requests an ad and shows it.
     */
    fun loadAd(request: AdRequest) {}
}
