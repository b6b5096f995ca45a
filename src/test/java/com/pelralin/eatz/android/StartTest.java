/*
 * Checks the plain start with nothing arranged beforehand: Splash registers one device at LATITUDE
 * and LONGITUDE, stored as strings, puts the same coordinates and a non-empty place name in the
 * session, and opens Home, which is left running.
 */
package com.pelralin.eatz.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.pelralin.eatz.backend.Store;

import org.junit.Test;

public class StartTest extends AppTestCase {

    @Test
    public void splashRegistersTheDeviceAndOpensHomeAtTheGpsLocation() {
        Splash splash = launch(Splash.class);
        HomeActivity home = follow(splash, HomeActivity.class);

        assertEquals(1, backend.devices().size());
        Store.Device device = backend.devices().get(0);
        assertEquals(String.valueOf(LATITUDE), device.latitude);
        assertEquals(String.valueOf(LONGITUDE), device.longitude);
        assertEquals(String.valueOf(LATITUDE), session().getStrVal("latitude"));
        assertEquals(String.valueOf(LONGITUDE), session().getStrVal("longitude"));
        assertFalse(session().getStrVal("locations").isEmpty());
        assertFalse(home.isFinishing());
    }
}
