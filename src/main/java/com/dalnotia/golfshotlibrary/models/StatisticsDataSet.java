package com.dalnotia.golfshotlibrary.models;

import java.util.HashMap;

/**
 * One set of statistics values by name (Strings, Floats and Doubles).
 */
public class StatisticsDataSet extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;
}
