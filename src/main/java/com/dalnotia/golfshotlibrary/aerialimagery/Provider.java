/*
 * Aerial imagery sources, each carrying a fixed integer from getValue() that is not the ordinal:
 * NoAerial returns 4 though it is declared fourth.
 */
package com.dalnotia.golfshotlibrary.aerialimagery;

public enum Provider {

    Google(0),
    Bing(1),
    Ovi(2),
    NoAerial(4);

    private final int provider;

    Provider( int value ) {
        this.provider = value;
    }

    public int getValue() {
        return this.provider;
    }

}
