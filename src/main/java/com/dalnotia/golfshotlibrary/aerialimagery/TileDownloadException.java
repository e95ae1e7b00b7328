/*
 * Checked exception with no extra state; the fixed serialVersionUID keeps its serialized form
 * stable.
 */
package com.dalnotia.golfshotlibrary.aerialimagery;

public class TileDownloadException extends Exception {

    private static final long serialVersionUID = 3661543968801937764L;

}
