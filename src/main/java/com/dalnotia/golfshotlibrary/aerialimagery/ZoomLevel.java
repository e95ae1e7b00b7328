/*
 * Zoom levels 17 to 22, plus minimum, medium and maximum constants that reuse the values 17, 18
 * and 19. Those three are separate constants, so identity checks such as those in
 * HoleRequestParams treat them differently from ZoomLevel17 to ZoomLevel19, even though getValue()
 * returns the same numbers.
 */
package com.dalnotia.golfshotlibrary.aerialimagery;

public enum ZoomLevel {
    
    ZoomLevel17(17),
    ZoomLevel18(18),
    ZoomLevel19(19),
    ZoomLevel20(20),
    ZoomLevel21(21),
    ZoomLevel22(22),
    ZoomLevelMinimum(17),
    ZoomLevelMedium(18),
    ZoomLevelMaximum(19);
    
    private final int zoomLevel;
    
    ZoomLevel( int iVal ) {
        this.zoomLevel = iVal;
    }
    
    public int getValue() {
        return this.zoomLevel;
    }
}
