package com.oblenix.flight;

/** High-level flight regime, with its short HUD name. */
public enum FlightMode {
    /**
     * Which name shows when several modes apply is decided by the check order in
     * FlightState.mode().
     */
    NORMAL("NAV"),
    AFTERBURNER("A/B"),
    LANDING("LDG"),
    TAXI("TAXI");

    public final String hudName;

    FlightMode(String hudName) {
        this.hudName = hudName;
    }
}
