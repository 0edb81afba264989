// Replacement for the Leonids particle library (not served here), written from MainActivity's
// calls: oneShot puts the particles as image views over the activity, at the emitter's centre,
// moves, turns, fades and scales them over their life, and removes them when it ends.
package com.plattysoft.leonids

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import com.plattysoft.leonids.modifiers.ParticleModifier
import java.util.Random
import kotlin.math.cos
import kotlin.math.sin

class ParticleSystem(
    private val activity: Activity,
    private val maxParticles: Int,
    private val drawableRes: Int,
    private val timeToLive: Long
) {
    private val random = Random()
    private val modifiers = mutableListOf<ParticleModifier>()

    // Speeds in px per ms, acceleration in px per ms², rotation in degrees.
    private var speedX = 0f to 0f
    private var speedY = 0f to 0f
    private var accelerationX = 0f
    private var accelerationY = 0f
    private var rotation = 0 to 0

    /**
     * Uses these speeds unscaled, as pixels per ms, whereas Leonids reads speeds and acceleration
     * in dips and converts them to pixels.
     */
    fun setSpeedByComponentsRange(minX: Float, maxX: Float, minY: Float, maxY: Float) = apply {
        speedX = minX to maxX
        speedY = minY to maxY
    }

    fun setAcceleration(acceleration: Float, angle: Float) = apply {
        val radians = Math.toRadians(angle.toDouble())
        accelerationX = (acceleration * cos(radians)).toFloat()
        accelerationY = (acceleration * sin(radians)).toFloat()
    }

    fun setInitialRotationRange(minAngle: Int, maxAngle: Int) = apply { rotation = minAngle to maxAngle }

    fun addModifier(modifier: ParticleModifier) = apply { modifiers.add(modifier) }

    /** Emits [numParticles] particles, at most [maxParticles], at once from the centre of [emitter]. */
    fun oneShot(emitter: View, numParticles: Int) {
        // Adds one ImageView per particle to the decor view, whereas Leonids draws all its
        // particles on a single view of its own.
        val parent = activity.window.decorView as ViewGroup
        val emitterAt = IntArray(2).also { emitter.getLocationInWindow(it) }
        val particles = List(minOf(numParticles, maxParticles)) { Particle(ImageView(activity)) }
        for (particle in particles) {
            parent.addView(particle.view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            particle.view.measure(0, 0)
            particle.startX = emitterAt[0] + (emitter.width - particle.view.measuredWidth) / 2f
            particle.startY = emitterAt[1] + (emitter.height - particle.view.measuredHeight) / 2f
            particle.update(0)
        }
        ValueAnimator.ofFloat(0f, timeToLive.toFloat()).apply {
            duration = timeToLive
            interpolator = LinearInterpolator()
            addUpdateListener { animator ->
                val millis = (animator.animatedValue as Float).toLong()
                particles.forEach { it.update(millis) }
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    particles.forEach { parent.removeView(it.view) }
                }
            })
            start()
        }
    }

    private fun between(range: Pair<Float, Float>) = range.first + random.nextFloat() * (range.second - range.first)

    private inner class Particle(val view: ImageView) {
        var startX = 0f
        var startY = 0f
        private val velocityX = between(speedX)
        private val velocityY = between(speedY)

        init {
            view.setImageResource(drawableRes)
            view.rotation = (rotation.first + random.nextInt(rotation.second - rotation.first + 1)).toFloat()
        }

        fun update(millis: Long) {
            val t = millis.toFloat()
            view.translationX = startX + velocityX * t + accelerationX * t * t / 2
            view.translationY = startY + velocityY * t + accelerationY * t * t / 2
            modifiers.forEach { it.apply(view, millis) }
        }
    }
}
