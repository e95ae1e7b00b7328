/*
 * Maps a Provider to the numbers used to request and lay out its tiles, and holds request URL
 * templates whose {lat}, {lon}, {z}, {w}, {h} and {token} placeholders are filled elsewhere. Ovi
 * and NoAerial share the default values in each getter.
 */
package com.dalnotia.golfshotlibrary.aerialimagery;

/**
 * Provides tile size and scale information about a given provider.
 * 
 */
public class TileProviderContext {

    /*********************************************************************************************************************
     * FIELDS
     * ****************************************************************************************************************
     */

    public static final String OviFormat = "http://m.ovi.me/?c={lat},{lon}&t=1&z={z}&nord&w={w}&h={h}&f=1&nodot=1";
    public static final String BingFormat = "https://dev.virtualearth.net/REST/v1/Imagery/Map/Aerial/{lat},{lon}/{z}?mapSize={w},{h}&key={token}";
    public static final String LegacyGoogleFormat = "https://maps.google.com/maps/api/staticmap?format=jpg&maptype=satellite&size={w}x{h}&sensor=false&center={lat},{lon}&zoom={z}";
    /**
     * The legacy Google template has no {token} placeholder, while this one requires the provider
     * token.
     */
    public static final String GoogleFormat = "https://maps.googleapis.com/maps/api/staticmap?format=jpg&maptype=satellite&size={w}x{h}&sensor=false&center={lat},{lon}&zoom={z}&key={token}";

    // Scale of the Google images we will fetch.
    public static final double GoogleScale = 2.0;

    public boolean usingGoogleLegacy;
    public Provider provider;
    public String providerToken;
    public ZoomLevel zoomLevel;

    /**
     * Construct the tile provider context with a given provider, token and zoom level.
     * @param provider
     * @param providerToken
     * @param zoomLevel
     */
    public TileProviderContext(Provider provider, String providerToken, ZoomLevel zoomLevel) {
        this.provider = provider;
        this.providerToken = providerToken;
        this.zoomLevel = zoomLevel;
        // Every new context starts with usingGoogleLegacy set to true.
        this.usingGoogleLegacy = true;

    }

    /**
     * Google tiles use scale 2 and every other provider uses 1. provider must be non-null, since
     * switching on a null enum throws NullPointerException.
     */
    public double getTileScale() {
        switch (this.provider) {
        case Google:
            return GoogleScale;

        case NoAerial:
        case Bing:
        case Ovi:
        default:
            return 1.0;
        }
    }

    public double getTileCopyrightPadding() {
        return this.provider == Provider.Google ? 60 : 30;
    }

    /**
     * Tile edge in pixels, which VerifyImageData requires to match exactly: 1280 for Google, 830
     * for Bing and 640 otherwise.
     */
    public double getTileSize() {
        switch (this.provider) {
            case Google:
                return 1280;
            case Bing:
                return 830;
            case Ovi:
            case NoAerial:
            default:
                return 640;
        }
    }
}
