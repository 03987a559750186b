/*
 * Checks SelvelioCalculator against fixed expected numbers after initialising it once for the
 * whole class with "test-token". The tests cover a refused init and a failed post, the volume for
 * each pool shape, LSI results, and dosage lists returned as JSON array strings.
 */
package com.selvelio.formula

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import java.net.ServerSocket

class SelvelioCalculatorTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun initLibrary() {
            SelvelioCalculator.init("test-token")
        }
    }

    @Test
    fun initIsRefusedAndFailedPostGivesByte101() {
        assertFalse(SelvelioCalculator.init("some-token"))
        // Port 0 gets a free port from the system, and use closes the socket straight after
        // reading it, so the post most likely finds no listener and fails to connect.
        val closedPort = ServerSocket(0).use { it.localPort }
        assertArrayEquals(byteArrayOf(101), JNIHelper.executePostRequest("http://localhost:$closedPort/", "token=x"))
    }

    @Test
    fun estimatePoolVolumeForEachShape() {
        // 11750.4 is π × 10² × 5 = 1570.8 ft³ times 7.48052 gallons per cubic foot, the same
        // factor that turns 864 ft³ into 6463.17 gallons below.
        assertEquals(11750.4, SelvelioCalculator.estimatePoolVolume(PoolShape.Circle(10.0, 5.0), Measurement.USA), 0.1)
        // Metric: 4 × 8 × (1 + 2) / 2 = 48 m³, which is 48000 L.
        assertEquals(48000.0, SelvelioCalculator.estimatePoolVolume(PoolShape.Rectangle(4.0, 8.0, 1.0, 2.0), Measurement.METRIC), 1e-6)
        // 0.45 x (10 + 14) x 20 x (3 + 5) / 2 = 864 ft³
        assertEquals(6463.17, SelvelioCalculator.estimatePoolVolume(PoolShape.Oblong(20.0, 10.0, 14.0, 3.0, 5.0), Measurement.USA), 0.01)
    }

    @Test
    fun calculateLSIForCurrentAndDesiredWater() {
        // The current temperature is in Celsius and the desired one in Fahrenheit (86 °F is 30
        // °C), so both temperature cases are run.
        val result = SelvelioCalculator.calculateLSI(
            Temperature.Celsius(25.0), 7.5, 100.0, 300.0, 30.0, 3200.0, 0.0,
            Temperature.Fahrenheit(86.0), 7.6, 80.0, 250.0, 50.0, 0.0, 50.0
        )
        assertEquals(-0.107, result.current, 0.001)
        assertEquals(-0.089, result.desired, 0.001)
        assertEquals(8.477, result.phCellingCurrent, 0.001)
        assertEquals(8.287, result.phCellingDesired, 0.001)
        assertEquals(90.62, result.carbonateAlkalinityCurrent, 0.01)
        assertEquals(58.53, result.carbonateAlkalinityDesired, 0.01)
    }

    // 25 °C, TA 100, calcium 200, CYA 30, salt 3200, borates 0, chlorine 3, phosphate 100 ppb
    private fun dosages(volume: PoolVolume, measurement: Measurement, pH: Double, pHDesired: Double, calciumDesired: Double = 200.0, cyaDesired: Double = 30.0) =
        SelvelioCalculator.calculateDosages(
            volume, measurement, pH, Temperature.Celsius(25.0), 100.0, 200.0, 30.0, 3200.0, 0.0, 3.0, 100.0,
            pHDesired, 100.0, calciumDesired, cyaDesired, 3200.0, 3.0, 100.0
        )

    @Test
    fun calculateDosagesLowersPHRaisesCalciumAndReplacesWaterForCya() {
        // Lowering CYA from 30 to 20 is met by replacing (30 − 20) / 30 = 33.33 % of the water;
        // entries come in the order pH, calcium, cya, and amounts carry two decimals.
        assertEquals(
            """[{"parameter":"pH","chemical":"muriatic acid","amount":327.03,"unit":"mL"},""" +
                """{"parameter":"calcium","chemical":"calcium chloride","amount":4436.00,"unit":"g"},""" +
                """{"parameter":"cya","chemical":"replace water","amount":33.33,"unit":"%"}]""",
            dosages(PoolVolume.Liters(40000.0), Measurement.METRIC, 7.8, 7.5, calciumDesired = 300.0, cyaDesired = 20.0)
        )
    }

    @Test
    fun calculateDosagesInUsUnitsForBothPHDirections() {
        val gallons = PoolVolume.Gallons(10000.0)
        assertEquals("""[{"parameter":"pH","chemical":"muriatic acid","amount":10.47,"unit":"fl oz"}]""", dosages(gallons, Measurement.USA, 7.8, 7.5))
        assertEquals("""[{"parameter":"pH","chemical":"soda ash","amount":20.36,"unit":"oz"}]""", dosages(gallons, Measurement.USA, 7.2, 7.5))
        // Desired pH equals current, and every other desired reading equals the helper's current
        // one, so no entry is made and the array is empty.
        assertEquals("[]", dosages(gallons, Measurement.USA, 7.5, 7.5))
    }
}
