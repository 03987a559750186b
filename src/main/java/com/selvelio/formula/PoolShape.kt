/*
 * Pool dimensions for each shape, with each subtype unpacked into its own native volume estimator.
 */
package com.selvelio.formula

sealed class PoolShape {
    data class Circle(
        val radius: Double,
        val depth: Double
    ) : PoolShape()

    data class Rectangle(
        val width: Double,
        val length: Double,
        val shallowDepth: Double,
        val deepDepth: Double
    ) : PoolShape()

    /**
     * An oblong takes two diameters plus shallow and deep depths.
     */
    data class Oblong(
        val length: Double,
        val smallDiameter: Double,
        val largeDiameter: Double,
        val shallowDepth: Double,
        val deepDepth: Double
    ) : PoolShape()
}
