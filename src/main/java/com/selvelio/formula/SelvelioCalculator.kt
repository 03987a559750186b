/*
 * Kotlin front end to a native pool-chemistry library. Its public methods turn typed inputs into
 * plain numbers (Fahrenheit, gallons and enum ordinals) and forward them to private external
 * functions that do the work. init must run first, because it loads the SelvelioFormula library
 * behind every external declaration and passes the token to the native setup. Calling any
 * calculation before that throws UnsatisfiedLinkError. The Kotlin side holds no state.
 */
package com.selvelio.formula

object SelvelioCalculator {

    /**
     * Native LSI computation, which receives both temperatures already in Fahrenheit and returns
     * an LSIResult.
     */
    @JvmStatic
    private external fun calculateLSI(
        waterTemperatureCurrentF: Double,
        pHCurrent: Double,
        totalAlkalinityCurrent: Double,
        calciumCurrent: Double,
        cyaCurrent: Double,
        saltCurrent: Double,
        boratesCurrent: Double,
        waterTemperatureDesiredF: Double,
        pHDesired: Double,
        totalAlkalinityDesired: Double,
        calciumDesired: Double,
        cyaDesired: Double,
        saltDesired: Double,
        boratesDesired: Double
    ): LSIResult

    /**
     * measurement is Measurement.ordinal, so USA arrives as 0 and METRIC as 1, and reordering the
     * enum changes what native code receives.
     */
    @JvmStatic
    private external fun estimatePoolVolumeForCircle(
        radius: Double,
        depth: Double,
        measurement: Int,
    ): Double

    @JvmStatic
    private external fun estimatePoolVolumeForOblong(
        length: Double,
        smallDiameter: Double,
        largeDiameter: Double,
        shallowDepth: Double,
        deepDepth: Double,
        measurement: Int,
    ): Double

    @JvmStatic
    private external fun estimatePoolVolumeForRectangle(
        length: Double,
        width: Double,
        shallowDepth: Double,
        deepDepth: Double,
        measurement: Int,
    ): Double

    /**
     * Takes the volume in gallons and returns a String whose content and format are decided on the
     * native side.
     */
    @JvmStatic
    private external fun calculateDosages(
        gallons: Double,
        measurement: Int,
        pHCurrent: Double,
        currentTemperatureF: Double,
        totalAlkalinityCurrent: Double,
        calciumCurrent: Double,
        cyaCurrent: Double,
        saltCurrent: Double,
        boratesCurrent: Double,
        chlorineCurrent: Double,
        phosphateCurrent: Double,
        pHDesired: Double,
        totalAlkalinityDesired: Double,
        calciumDesired: Double,
        cyaDesired: Double,
        saltDesired: Double,
        chlorineDesired: Double,
        phosphateDesired: Double
    ): String

    /**
     * Overloads the private external by parameter types and converts both Temperature values, for
     * example Celsius(25.0) becomes 25 * 1.8 + 32 = 77.0 °F. Every other value passes through
     * unchanged.
     */
    @JvmStatic
    fun calculateLSI(
        waterTemperatureCurrent: Temperature,
        pHCurrent: Double,
        totalAlkalinityCurrent: Double,
        calciumCurrent: Double,
        cyaCurrent: Double,
        saltCurrent: Double,
        boratesCurrent: Double,
        waterTemperatureDesired: Temperature,
        pHDesired: Double,
        totalAlkalinityDesired: Double,
        calciumDesired: Double,
        cyaDesired: Double,
        saltDesired: Double,
        boratesDesired: Double
    ): LSIResult =
        calculateLSI(
            waterTemperatureCurrent.toFahrenheit(),
            pHCurrent,
            totalAlkalinityCurrent,
            calciumCurrent,
            cyaCurrent,
            saltCurrent,
            boratesCurrent,
            waterTemperatureDesired.toFahrenheit(),
            pHDesired,
            totalAlkalinityDesired,
            calciumDesired,
            cyaDesired,
            saltDesired,
            boratesDesired
        )

    /**
     * Dispatches on the sealed shape, and because the when is exhaustive, adding a PoolShape
     * subtype forces a new branch here. The Rectangle branch passes length before width, which
     * matches the external signature rather than the data class field order.
     */
    fun estimatePoolVolume(
        poolShape: PoolShape,
        measurement: Measurement
    ): Double = when (poolShape) {
        is PoolShape.Circle ->
            estimatePoolVolumeForCircle(
                poolShape.radius,
                poolShape.depth,
                measurement.ordinal
            )
        is PoolShape.Oblong ->
            estimatePoolVolumeForOblong(
                poolShape.length,
                poolShape.smallDiameter,
                poolShape.largeDiameter,
                poolShape.shallowDepth,
                poolShape.deepDepth,
                measurement.ordinal
            )
        is PoolShape.Rectangle ->
            estimatePoolVolumeForRectangle(
                poolShape.length,
                poolShape.width,
                poolShape.shallowDepth,
                poolShape.deepDepth,
                measurement.ordinal
            )
    }

    /**
     * Normalizes the volume to gallons while still sending the measurement ordinal, for example
     * Liters(10000.0) becomes about 2641.72 gallons. The temperature goes through toFahrenheit in
     * the same way.
     */
    fun calculateDosages(
        poolVolume: PoolVolume,
        measurement: Measurement,
        pHCurrent: Double,
        currentTemperature: Temperature,
        totalAlkalinityCurrent: Double,
        calciumCurrent: Double,
        cyaCurrent: Double,
        saltCurrent: Double,
        boratesCurrent: Double,
        chlorineCurrent: Double,
        phosphateCurrent: Double,
        pHDesired: Double,
        totalAlkalinityDesired: Double,
        calciumDesired: Double,
        cyaDesired: Double,
        saltDesired: Double,
        chlorineDesired: Double,
        phosphateDesired: Double
    ): String =
        calculateDosages(
            poolVolume.toGallons(),
            measurement.ordinal,
            pHCurrent,
            currentTemperature.toFahrenheit(),
            totalAlkalinityCurrent,
            calciumCurrent,
            cyaCurrent,
            saltCurrent,
            boratesCurrent,
            chlorineCurrent,
            phosphateCurrent,
            pHDesired,
            totalAlkalinityDesired,
            calciumDesired,
            cyaDesired,
            saltDesired,
            chlorineDesired,
            phosphateDesired
        )

    /**
     * Native setup that receives the token, and init returns its Boolean result unchanged.
     */
    @JvmStatic
    private external fun nativeInit(token: String): Boolean

    /**
     * Loads the native library and then initialises it. This order is required because nativeInit
     * is itself an external function that only resolves after loadLibrary.
     */
    @JvmStatic
    fun init(token: String): Boolean {
        // Touch the helper so its class is loaded before the native library uses it
        JNIHelper
        System.loadLibrary("SelvelioFormula")
        return nativeInit(token)
    }
}
