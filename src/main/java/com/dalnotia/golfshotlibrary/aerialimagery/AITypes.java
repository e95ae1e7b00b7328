/*
 * An empty class with no fields, methods or nested types.
 */
package com.dalnotia.golfshotlibrary.aerialimagery;

public class AITypes {
}
