package com.selvelio.formula

/**
 * 1 liter is 0.2641722 gallons, so 1000 L gives 264.1722 gal.
 */
internal fun PoolVolume.toGallons(): Double =
    when (this) {
        is PoolVolume.Gallons -> value
        is PoolVolume.Liters -> value * 0.2641722  // Liters to gallons conversion
    }

/**
 * Example: 25 °C gives 25 * 1.8 + 32 = 77 °F.
 */
internal fun Temperature.toFahrenheit(): Double =
    when (this) {
        is Temperature.Celsius -> value * 1.8 + 32 // Celsius to F conversion
        is Temperature.Fahrenheit -> value
    }
