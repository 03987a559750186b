/*
 * Runs the calculator as a caller would: init must accept the token from the first argument before
 * any volume, LSI or dosage is computed, and the estimated gallons feed the dosage call.
 */
package com.selvelio.formula.example

import com.selvelio.formula.Measurement
import com.selvelio.formula.PoolShape
import com.selvelio.formula.PoolVolume
import com.selvelio.formula.SelvelioCalculator
import com.selvelio.formula.Temperature

/**
 * A caller of the library: checks the licence for the token given, then works a 16 x 32 ft pool.
 */
fun main(args: Array<String>) {
    // println returns Unit, so a missing argument prints the usage line and ends main.
    val token = args.firstOrNull() ?: return println("Usage: Example <licence token>")
    if (!SelvelioCalculator.init(token)) {
        println("Licence refused for token \"$token\": nothing is calculated.")
        return
    }
    val gallons = SelvelioCalculator.estimatePoolVolume(PoolShape.Rectangle(16.0, 32.0, 3.5, 8.0), Measurement.USA)
    // %.0f rounds only the printed figure; the unrounded value goes on to calculateDosages.
    println("Volume: %.0f gallons".format(gallons))
    val temperature = Temperature.Fahrenheit(82.0)
    println(SelvelioCalculator.calculateLSI(temperature, 7.8, 90.0, 250.0, 40.0, 3200.0, 0.0, temperature, 7.5, 100.0, 300.0, 40.0, 3200.0, 0.0))
    println(
        SelvelioCalculator.calculateDosages(
            PoolVolume.Gallons(gallons), Measurement.USA, 7.8, temperature, 90.0, 250.0, 40.0, 3200.0, 0.0, 1.0, 300.0,
            7.5, 100.0, 300.0, 40.0, 3200.0, 3.0, 100.0
        )
    )
}
