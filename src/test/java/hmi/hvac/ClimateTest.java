/*
 * Checks the climate tab against the car's climate feature, 16, and shade feature, 112. Each test
 * links from launch and opens rl_hvac. It then acts through taps, drags or a held button, and
 * waits until the car's value and the screen's text match. The temperature and power tests go back
 * from the panel to read tv_tmp on the overview.
 */
package hmi.hvac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import headunit.Climate;
import headunit.Shade;
import host.Phone;

/** The climate tab against the stand-in car, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ClimateTest {

    private final Phone phone = new Phone();

    @After
    public void close() {
        phone.close();
    }

    /**
     * Links the app and opens the climate tab, returning the Phone so calls can chain.
     */
    private Phone climateTab() throws Exception {
        return phone.connect().openTab("rl_hvac");
    }

    private String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    @Test
    public void knobTemperatureReachesTheCarAndTheOverview() throws Exception {
        Climate car = phone.car.feature(16);
        climateTab().tap("rl_real_temp").await("tempKnob", 5);
        // a drag on the ring ends at the right-hand side of the dial: 80 degrees
        phone.down("tempKnob", 0).move(0, -100).move(100, 100).up();
        // The car holds ten times the shown temperature: 800 here, which the overview must show as
        // 80.
        assertTrue(phone.runUntil(5, () -> car.getTemperature() == 800));
        phone.back().await("tv_tmp", 5);
        assertTrue(phone.runUntil(5, () -> text("tv_tmp").equals("80")));
    }

    @Test
    public void fanSpeedThreeOnTheFanPageIsTheCarsFanSpeed() throws Exception {
        Climate car = phone.car.feature(16);
        // the panel opened a second time still has its pages
        climateTab().tap("rl_real_temp").await("tempKnob", 5);
        // back returns to the overview; the fan page and then its three button are each awaited
        // before being tapped, since they appear only after the previous tap.
        phone.back().tap(phone.await("rl_fan_speed", 5)).tap(phone.await("tvthree", 5));
        assertTrue(phone.runUntil(5, () -> car.getFanSpeed() == 3));
    }

    @Test
    public void powerOffShowsTheOffState() throws Exception {
        Climate car = phone.car.feature(16);
        // The on/off button is awaited on the panel and tapped; rl_off must then show and the car
        // must report off.
        climateTab().tap("rl_real_temp").tap(phone.await("btonoff", 5));
        phone.await("rl_off", 5);
        assertFalse(car.isOn());
        phone.back().await("tv_tmp", 5);
        assertTrue(phone.runUntil(5, () -> text("tv_tmp").equals("Off")));
    }

    @Test
    public void holdingShadeDownMovesTheCarsShade() throws Exception {
        Shade shade = phone.car.feature(112);
        // Holds the down-shade button for one second, releases it, then lets half a second pass
        // before the position is read.
        climateTab().tap("rl_sunshade").down(phone.await("downshade", 5), 0).run(1).up().run(0.5);
        int position = shade.getPosition();
        // A one-second hold must move the shade only partway, strictly between 0 and 100.
        assertTrue(position > 0 && position < 100);
        // The percent text is zero-padded to two digits: a position of 7 shows as 07%.
        assertEquals(String.format("%02d%%", position), text("percent"));
    }

    @Test
    public void restrictedClimateShowsTheAccessDeniedOverlay() throws Exception {
        climateTab();
        // Climate is disallowed after the tab is open, so opening the panel must show the overlay
        // with the bullymode_message text.
        phone.car.restrictions().setAllowed(16, false);
        phone.run(1).tap("rl_real_temp").await("lay_access_denied", 5);
        View message = phone.find("tv_msg");
        assertNotNull(message);
        assertEquals(phone.app.getString(com.acura.cv.cabincontrol.R.string.bullymode_message), ((TextView) message).getText().toString());
    }
}
