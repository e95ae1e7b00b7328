/*
 * Holds float statistics keyed by string id in a HashMap; get returns null for unknown keys.
 */
package com.dalnotia.golfshotlibrary.models;

import java.util.HashMap;

public class ClubStatistics
{
	private HashMap<String, Float> data = new HashMap<String, Float>();

	public void put(String id, Float value)
	{
		this.data.put(id, value);
	}

	public Float get(String key)
	{
		return data.get(key);
	}
}
