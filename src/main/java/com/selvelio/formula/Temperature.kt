/*
 * Temperature in either scale, which toFahrenheit converts before native calls.
 */
package com.selvelio.formula

sealed class Temperature {
    data class Celsius(val value: Double) : Temperature()
    data class Fahrenheit(val value: Double) : Temperature()
}
