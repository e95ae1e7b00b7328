/*
 * Describes one map tile: integer grid position, zoom level, pixel rectangle, seed and center
 * coordinates, and meters per pixel. copy() builds new RectD and CoordD objects, so a clone's
 * geometry can be changed without altering the source tile.
 */
package com.dalnotia.golfshotlibrary.aerialimagery;

public class Tile {

    public int x;
    public int y;
    public ZoomLevel zoomLevel;
    public RectD rect;
    public CoordD seedCoord;
    public CoordD centerCoord;
    public double metersPerPixel;

    public Tile() {
        this.rect = new RectD(0, 0, 0, 0);
        this.seedCoord = new CoordD(0, 0);
        this.centerCoord = new CoordD(0, 0);
    }

    public Tile copy() {
        Tile clone = new Tile();
        clone.x = this.x;
        clone.y = this.y;
        clone.rect = new RectD(this.rect.x, this.rect.y, this.rect.width, this.rect.height);
        clone.zoomLevel = this.zoomLevel;
        clone.metersPerPixel = this.metersPerPixel;
        clone.seedCoord = new CoordD(this.seedCoord.latitude, this.seedCoord.longitude);
        clone.centerCoord = new CoordD(this.centerCoord.latitude, this.centerCoord.longitude);
        return clone;
    }

}
