package com.torvizo.squaredance.bus;

import com.e.b.b;

public final class BusProvider {

    /**
     * One instance shared by every fragment that calls getBus.
     */
    private static final b BUS = new b();

    /**
     * Every caller gets this same instance, created once when the class loads.
     */
    public static b getBus() {
        return BUS;
    }

    private BusProvider() {
    }
}
