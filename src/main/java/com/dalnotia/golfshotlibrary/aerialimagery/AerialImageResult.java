package com.dalnotia.golfshotlibrary.aerialimagery;

/**
 * Outcome of a request; errorMessage holds one of the AerialImageRequest error constants.
 */
public class AerialImageResult {

	public String errorMessage; // one of the AerialImageRequest error constants.

	public CoordPointTranslator translator;
	
	public HoleRequestParams usedHoleParams; // all arguments used in calling the controller method that made this request.
}
