// Replacement for the Leonids particle library's modifiers (not served here), written from
// MainActivity's calls: each changes a particle view over a span of its life.
package com.plattysoft.leonids.modifiers

import android.view.View

/**
 * Receives the particle's View, whereas Leonids' modifiers receive its own Particle object.
 */
interface ParticleModifier {
    /** Applies this modifier to [particle] at [millis] after its emission. */
    fun apply(particle: View, millis: Long)
}

/** The fraction of the span from [start] to [end] ms that has passed at [millis], from 0 to 1. */
private fun progress(millis: Long, start: Long, end: Long) =
    ((millis - start).toFloat() / (end - start)).coerceIn(0f, 1f)

/** Alpha from [initialValue] to [finalValue] (0 to 255) between [startMillis] and [endMillis]. */
class AlphaModifier(
    private val initialValue: Int,
    private val finalValue: Int,
    private val startMillis: Long,
    private val endMillis: Long
) : ParticleModifier {
    override fun apply(particle: View, millis: Long) {
        val value = initialValue + (finalValue - initialValue) * progress(millis, startMillis, endMillis)
        particle.alpha = value / 255f
    }
}

/** Scale from [initialValue] to [finalValue] between [startMillis] and [endMillis]. */
class ScaleModifier(
    private val initialValue: Float,
    private val finalValue: Float,
    private val startMillis: Long,
    private val endMillis: Long
) : ParticleModifier {
    override fun apply(particle: View, millis: Long) {
        val value = initialValue + (finalValue - initialValue) * progress(millis, startMillis, endMillis)
        particle.scaleX = value
        particle.scaleY = value
    }
}
