package com.dalnotia.golfshotlibrary.utility;

/**
 * An error reported by TwitterAuthDialog when its page cannot be loaded.
 */
public class TwitterDialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public TwitterDialogError(String message) {
		super(message);
	}
}
