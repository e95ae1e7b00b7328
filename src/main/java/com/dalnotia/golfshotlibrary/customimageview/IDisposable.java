/*
 * Declares a single dispose method that each implementing type must provide.
 */
package com.dalnotia.golfshotlibrary.customimageview;

public interface IDisposable {
	public void dispose();
}
