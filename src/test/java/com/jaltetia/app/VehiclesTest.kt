/*
 * Drives MainActivity under Robolectric as a signed-in subscriber and checks the texts its screens
 * show. setUp runs TestApp.setUp and signInSubscribed before building the activity, so each test
 * starts from that state on a fresh activity. Three tests run browse with a bottom tab, a brand,
 * its vehicles, a year with the one vehicle expected for it, and a query. Two more check a
 * vehicle's details with its feature dialog, and the charging station tab. Most checks wait
 * through waitUntil on texts(main) rather than asserting at once.
 */
package com.jaltetia.app

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.NumberPicker
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jaltetia.app.TestApp.click
import com.jaltetia.app.TestApp.leaveWhileLoading
import com.jaltetia.app.TestApp.texts
import com.jaltetia.app.TestApp.waitUntil
import com.jaltetia.app.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The brand tabs, their vehicle lists, year filter, search and details, and the EV tab. */
@RunWith(RobolectricTestRunner::class)
class VehiclesTest {
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        TestApp.setUp()
        TestApp.signInSubscribed()
        // setup() takes the activity through create, start and resume before any test step runs.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * The label is built once, before waiting, so it shows the texts on screen at the call, not
     * those at the end of the wait.
     */
    private fun shows(vararg texts: String) = waitUntil("${texts.toList()} in ${texts(main)}") { texts(main).containsAll(texts.toList()) }

    private fun noData() = main.getString(R.string.no_data_found)

    private fun filterYear(year: Int) {
        shadowOf(main).clickMenuItem(R.id.action_year_filter)
        // The dialog is read right after the menu click, so the click must show it at once; a
        // dialog shown later would be missed and an earlier one used.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<NumberPicker>(R.id.yearPicker).value = year
        dialog.findViewById<Button>(R.id.btnApply).performClick()
    }

    private fun search(text: String) {
        main.findViewById<EditText>(R.id.etSearch).setText(text)
    }

    private fun openSearch() {
        shadowOf(main).clickMenuItem(R.id.action_search)
        // Runs the tasks the menu click posted before search looks up R.id.etSearch.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A tab's brand grid, a brand's vehicles for every year and for one, and the search; each
     * screen is also left before its answer comes, and the search before its typing settles.
     */
    private fun browse(tab: Int, brand: String, vehicles: List<String>, year: Int, inYear: String, query: String) {
        val tabs = main.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        tabs.selectedItemId = tab
        leaveWhileLoading(main) { tabs.selectedItemId = R.id.chargingstation }
        tabs.selectedItemId = tab
        shows(brand)
        click(main.window.decorView, brand)
        leaveWhileLoading(main) { main.onBackPressed() }
        shows(brand)
        click(main.window.decorView, brand)
        shows(*vehicles.toTypedArray())
        filterYear(year)
        // For the car call, year 2023 must show Volta Ray while Volta Spark is gone, so a list
        // that only added the year's vehicle would not pass.
        waitUntil("$year") { texts(main).containsAll(listOf(inYear)) && (vehicles - inYear).none { it in texts(main) } }
        filterYear(1950)
        shows(noData())
        main.onBackPressed()
        shows(brand)
        openSearch()
        search(query)
        leaveWhileLoading(main) { main.onBackPressed() }
        openSearch()
        search(query)
        // idleFor runs the main-looper tasks due within the next 500 ms of its clock, so work
        // posted with a shorter delay after typing runs before this second search is left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        leaveWhileLoading(main) { main.onBackPressed() }
        openSearch()
        search(query)
        shows(*vehicles.toTypedArray())
        search("no such vehicle")
        // A query with no match must both show the no-data text and clear every vehicle the
        // earlier query listed.
        waitUntil("no data alone") { noData() in texts(main) && vehicles.none { it in texts(main) } }
    }

    @Test
    fun carBrandsListFilterBySearch() =
        browse(R.id.home, "Volta", listOf("Volta Spark", "Volta Ray"), 2023, "Volta Ray", "volta")

    @Test
    fun heavyVehicleBrandsListFilterBySearch() =
        browse(R.id.vehicle, "Hauler", listOf("Hauler Titan", "Hauler Atlas"), 2020, "Hauler Titan", "hauler")

    @Test
    fun scooterBrandsListFilterBySearch() =
        browse(R.id.scooter, "Zippy", listOf("Zippy Dash", "Zippy Flow"), 2024, "Zippy Flow", "zippy")

    @Test
    fun aVehicleShowsItsDetailsAndAFeatureTapShowsTheFeature() {
        shows("Volta")
        click(main.window.decorView, "Volta")
        shows("Volta Spark")
        click(main.window.decorView, "Volta Spark")
        shows("Volta Spark", "S1 2021", "Battery")
        assertEquals("Volta Spark", main.title)
        click(main.window.decorView, "Battery")
        // The dialog is taken right after the tap and only then awaited as showing, so the tap
        // must create it at once even if it shows later.
        val dialog = ShadowDialog.getLatestDialog()
        waitUntil("the feature dialog") { dialog.isShowing }
        assertTrue(texts(dialog.window!!.decorView).containsAll(listOf("Battery", "60 kWh lithium-ion pack")))
    }

    @Test
    fun chargingStationTabOpensTitled() {
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.chargingstation
        shows(main.getString(R.string.ev_charging_station))
        assertEquals(main.getString(R.string.charging_station), main.title)
        assertFalse(main.isFinishing)
    }
}
