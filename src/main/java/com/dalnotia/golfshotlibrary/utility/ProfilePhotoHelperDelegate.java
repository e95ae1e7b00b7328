/*
 * Callback through which ProfilePhotoHelper reports a finished photo download.
 */
package com.dalnotia.golfshotlibrary.utility;

public interface ProfilePhotoHelperDelegate {
    void profilePhotoCached(ProfilePhotoHelper sender);

    }
