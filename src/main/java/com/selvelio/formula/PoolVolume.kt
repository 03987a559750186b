/*
 * Pool size in either unit, which toGallons normalizes before native calls.
 */
package com.selvelio.formula

sealed class PoolVolume {
    data class Gallons(val value: Double) : PoolVolume()
    data class Liters(val value: Double) : PoolVolume()
}
