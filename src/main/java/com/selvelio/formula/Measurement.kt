/*
 * Unit system whose ordinal is passed to native code as an integer.
 */
package com.selvelio.formula

enum class Measurement { USA, METRIC }
