/*
 * Groups a full size with four corner points; the constructor sets every field to a zero-valued
 * object, so none starts null.
 */
package com.dalnotia.golfshotlibrary.aerialimagery;

public class InnerPointType {
    public SizeD fullSize;
    public PointD topLeft;
    public PointD topRight;
    public PointD bottomRight;
    public PointD bottomLeft;

    public InnerPointType() {
        fullSize = new SizeD(0, 0);
        topLeft = new PointD(0, 0);
        topRight = new PointD(0, 0);
        bottomRight = new PointD(0, 0);
        bottomLeft = new PointD(0, 0);
    }

}
