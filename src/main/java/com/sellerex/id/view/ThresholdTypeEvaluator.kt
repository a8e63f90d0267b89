/*
 * Returns the start value when the fraction is below 1/16 or above 11/16, and the end value in
 * between.
 */
package com.sellerex.id.view

import android.animation.TypeEvaluator

object ThresholdTypeEvaluator : TypeEvaluator<Any> {
    override fun evaluate(fraction: Float, startValue: Any?, endValue: Any?): Any? {
        return when {
            fraction < 1 / 16f -> startValue
            fraction > 11 / 16f -> startValue
            else -> endValue
        }
    }
}
