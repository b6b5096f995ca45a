package com.pelralin.eatz.android;

import org.junit.Test;

/**
 * The start command (README): does the phone's part (backend stand-in, location permission, a GPS fix), launches
 * the launcher activity Splash, lets it hand over to HomeActivity and prints the screen reached.
 * Not part of the test suite (surefire runs *Test classes); run it with -Dtest=Launcher.
 */
public class Launcher extends AppTestCase {

    @Test
    public void start() throws InterruptedException {
        Splash splash = launch(Splash.class);
        HomeActivity home = follow(splash, HomeActivity.class);
        // A second of wall-clock time for the home screen's work, then one waitUntil pass before
        // anything is printed.
        Thread.sleep(1000);
        waitUntil("the home screen", () -> true);
        // Prints the class of the screen reached, then all its visible texts.
        System.out.println("Screen: " + home.getClass().getSimpleName());
        System.out.println(visibleTexts(home.getWindow().getDecorView()));
    }
}
