package com.cynerix.songs.collageview

import android.os.Build
import android.view.MotionEvent
import android.view.View
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * One finger moves the view (translationX/Y); two fingers scale it (scaleX/Y, by the change of
 * their distance) and turn it (rotation, by the change of their angle). Works in screen
 * coordinates, so the view's own transform does not feed back into the gesture.
 */
class MultiTouchListener : View.OnTouchListener {
    private var lastX = 0f
    private var lastY = 0f
    private var startDistance = 0f
    private var startAngle = 0f
    private var startScale = 1f
    private var startRotation = 0f

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.rawX
                lastY = event.rawY
            }
            // Only the second finger sets the baseline. A third finger does not reset it.
            MotionEvent.ACTION_POINTER_DOWN -> if (event.pointerCount == 2) {
                startDistance = distance(view, event)
                startAngle = angle(view, event)
                startScale = view.scaleX
                startRotation = view.rotation
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // The finger left on the view carries on moving it from where it is now.
                val remaining = if (event.actionIndex == 0) 1 else 0
                val p = screenPoint(view, event, remaining)
                lastX = p[0]
                lastY = p[1]
            }
            MotionEvent.ACTION_MOVE -> if (event.pointerCount >= 2) {
                // Skips scaling when the starting distance is zero, to avoid dividing by it.
                if (startDistance > 0f) {
                    // Start scale 1 and a distance going from 100 to 200 px give 2. The result is
                    // clamped to the range 0.1 to 10.
                    val scale = (startScale * distance(view, event) / startDistance)
                        .coerceIn(MIN_SCALE, MAX_SCALE)
                    view.scaleX = scale
                    view.scaleY = scale
                }
                // The angle change in degrees is added to the start rotation. For example, 30°
                // becoming 75° turns the view 45° further.
                view.rotation = startRotation + angle(view, event) - startAngle
            } else {
                // Moves by the change since the previous event, then stores the new position as
                // the base.
                view.translationX += event.rawX - lastX
                view.translationY += event.rawY - lastY
                lastX = event.rawX
                lastY = event.rawY
            }
        }
        // Every event is consumed, so views underneath get no touches.
        return true
    }

    private fun distance(view: View, event: MotionEvent): Float {
        val a = screenPoint(view, event, 0)
        val b = screenPoint(view, event, 1)
        return hypot(b[0] - a[0], b[1] - a[1])
    }

    private fun angle(view: View, event: MotionEvent): Float {
        val a = screenPoint(view, event, 0)
        val b = screenPoint(view, event, 1)
        return Math.toDegrees(atan2((b[1] - a[1]).toDouble(), (b[0] - a[0]).toDouble())).toFloat()
    }

    /** Screen position of pointer [index]. */
    private fun screenPoint(view: View, event: MotionEvent, index: Int): FloatArray {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return floatArrayOf(event.getRawX(index), event.getRawY(index))
        }
        // Before API 29 only pointer 0 has a raw position: the others are placed from it through
        // the view's own scale and rotation.
        val offset = floatArrayOf(event.getX(index) - event.getX(0), event.getY(index) - event.getY(0))
        // mapVectors applies the view's scale and rotation but not its translation, as suits an
        // offset.
        view.matrix.mapVectors(offset)
        return floatArrayOf(event.rawX + offset[0], event.rawY + offset[1])
    }

    private companion object {
        const val MIN_SCALE = 0.1f
        const val MAX_SCALE = 10f
    }
}
