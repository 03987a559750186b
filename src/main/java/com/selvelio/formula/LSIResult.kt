/*
 * Holds current and desired values returned by the native LSI calculation.
 */
package com.selvelio.formula

data class LSIResult(
    val current: Double,
    val desired: Double,
    val phCellingCurrent: Double,
    val phCellingDesired: Double,
    val carbonateAlkalinityCurrent: Double,
    val carbonateAlkalinityDesired: Double
)
