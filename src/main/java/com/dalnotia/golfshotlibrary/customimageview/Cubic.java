/*
 * Cubic ease-out curve: returns begin at time 0 and begin+change at time equal to duration.
 */
package com.dalnotia.golfshotlibrary.customimageview;

public class Cubic  {


		public static float easeOut(float  time, float begin, float change, float duration) {
			return change * ((time = time / duration - 1) * time * time + 1) + begin;
		};
	
}
