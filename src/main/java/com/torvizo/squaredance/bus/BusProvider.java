/*
 * Holds one Otto Bus that every caller shares through getBus.
 */
package com.torvizo.squaredance.bus;

import com.squareup.otto.Bus;

public final class BusProvider {

    private static final Bus BUS = new Bus();

    public static Bus getBus() {
        return BUS;
    }

    private BusProvider() {
    }
}
