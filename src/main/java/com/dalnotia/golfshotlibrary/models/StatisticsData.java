/*
 * Fetches golf statistics from native code and turns them into Java maps and lists. Callers first
 * pick filters with setCourse, setNumberOfRounds and setDateRange, which only forward values to
 * native setters. They then call prepareAllStats or prepareClubStats, each of which runs
 * nativeBuildStats and only afterwards reads XML strings back from the native getters. Each string
 * goes through its own private SAX handler, and the parsed result is cached in an instance field
 * that a getter returns. A getter returns null until its prepare call has run, or when its XML
 * failed to parse.
 */
package com.dalnotia.golfshotlibrary.models;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.utility.L;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class StatisticsData implements Serializable {
	
	/**
	 * Turns clubs-only mode off, then builds once and reads all five XML results after that build,
	 * so every cached field reflects the same filters.
	 */
	public void prepareAllStats() {
		nativeSetClubsOnly(false);
		nativeBuildStats();
		
		mStats = parseStats(nativeGetStats());
		mRoundList = parseRoundList(nativeGetRoundListStats());
		mCombinedClubStats = parseCombinedClubStats(nativeGetCombinedSwingTrackingStats());
		mClubListStats = parseClubListStats(nativeGetClubListStats());
		mRoundListSwingStats = parseRoundListSwingTrackingStats(nativeGetRoundListSwingTrackingStats());
		
		// Its return value is discarded; the call is made only for whatever it does itself.
		Round.getPlayedCourses();
	}

	/**
	 * Refreshes only mClubListStats, so the other cached fields keep whatever an earlier
	 * prepareAllStats left. All-rounds mode is switched on before the build, whatever count
	 * setNumberOfRounds chose earlier.
	 */
	public void prepareClubStats() {
		nativeSetClubsOnly(true);
		nativeSetStatsDataTypeAllRounds(true);
		nativeBuildStats();
		
		mClubListStats = parseClubListStats(nativeGetClubListStats());
	}

	public HashMap<String, Float> getStats() {
		return mStats;
	}

	public List<StatisticsDataSet> getRoundListStats() {
		return mRoundList;
	}

	public HashMap<String, StatisticsDataSet> getCombinedClubStats() {
		return mCombinedClubStats;
	}

	public List<StatisticsDataSet> getClubListStats() {
		return mClubListStats;
	}

	public List<StatisticsDataSet> getRoundListSwingStats() {
		return mRoundListSwingStats;
	}

	/**
	 * If either argument matches the localized all-courses label, all courses are selected and
	 * neither name reaches native code; otherwise both names are sent. Both arguments must be
	 * non-null, since equals is called on each.
	 */
	public void setCourse(String course, String facility) {
		if(course.equals(Core.string(R.string.AllCourses)) || 
			facility.equals(Core.string(R.string.AllCourses))) {
			nativeSetStatsAllCourses(true);
		} else {
			nativeSetStatsAllCourses(false);
			nativeSetStatsCourse(course);
			nativeSetStatsFacility(facility);
		}
	}

	/**
	 * The two localized labels are checked first. Any other text has every non-digit removed
	 * before parsing, so "Last 10 Rounds" becomes "10" and selects 10 rounds, while a parsed 0
	 * falls back to all rounds. Text with no digits leaves an empty string, which Integer.parseInt
	 * rejects with NumberFormatException.
	 */
	public void setNumberOfRounds(String numStr) {
		if(numStr.equals(Core.string(R.string.AllRounds))) {
			nativeSetStatsDataTypeAllRounds(true);
		} else if(numStr.equals(Core.string(R.string.LastRound))) {
			nativeSetStatsNumberOfRounds(1);
		} else {
			int lastNumberOfRounds = Integer.parseInt(numStr.replaceAll("[^\\d]", ""));
			if(lastNumberOfRounds <= 0) {
				nativeSetStatsDataTypeAllRounds(true);
			} else {
				nativeSetStatsNumberOfRounds(lastNumberOfRounds);
			}
		}
	}

	
	public void setDateRange(double startDate, double endDate) {
		nativeSetStatsDateRange(startDate, endDate);
	}
	
	

	
	/**
	 * All five parse methods follow this pattern: a fresh handler per call, the XML wrapped in a
	 * StringReader, and the handler's result returned. Any exception, such as a
	 * NumberFormatException from one bad value, is only logged, so the whole result becomes null
	 * rather than a partial one.
	 */
	private static HashMap<String, Float> parseStats(String xml) {
		HashMap<String, Float> result = null;
		try {
			StatsXmlHandler xmlHandler = new StatsXmlHandler();
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(xmlHandler);
			xr.parse(new InputSource(new StringReader(xml)));
			result = xmlHandler.getResult();
		} catch (Exception e) {
		    L.i(e.getMessage());
		}
        return result;
	}
	
	private static native String nativeGetStats();
	
	private static List<StatisticsDataSet> parseRoundList(String xml) {
		List<StatisticsDataSet> result = null;
		try {
			RoundListXmlHandler xmlHandler = new RoundListXmlHandler();
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(xmlHandler);
			xr.parse(new InputSource(new StringReader(xml)));
			result = xmlHandler.getResult();
		} catch (Exception e) {
		    L.i(e.getMessage());
		}
        return result;
	}

	private static native String nativeGetRoundListStats();

	
	/**
	 * Logs the exception class as well as its message before returning null.
	 */
	private static HashMap<String, StatisticsDataSet> parseCombinedClubStats(String xml) {
		HashMap<String, StatisticsDataSet> result = null;
		try {
			CombinedClubXmlHandler xmlHandler = new CombinedClubXmlHandler();
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(xmlHandler);
			xr.parse(new InputSource(new StringReader(xml)));
			result = xmlHandler.getResult();
		} catch (Exception e) {
			L.i(e.getClass().toString());
		    L.i(e.getMessage());
		}
        return result;
	}

	private static native String nativeGetCombinedSwingTrackingStats();

	
	private static List<StatisticsDataSet> parseClubListStats(String xml) {
		List<StatisticsDataSet> result = null;
		try {
			ClubListXmlHandler xmlHandler = new ClubListXmlHandler();
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(xmlHandler);
			xr.parse(new InputSource(new StringReader(xml)));
			result = xmlHandler.getResult();
		} catch (Exception e) {
			L.i(e.getClass().toString());
		    L.i(e.getMessage());
		}
        return result;
	}

	private static native String nativeGetClubListStats();
	
	
	private static List<StatisticsDataSet> parseRoundListSwingTrackingStats(String xml) {
		List<StatisticsDataSet> result = null;
		try {
			RoundListSwingXmlHandler xmlHandler = new RoundListSwingXmlHandler();
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(xmlHandler);
			xr.parse(new InputSource(new StringReader(xml)));
			result = xmlHandler.getResult();
		} catch (Exception e) {
			L.i(e.getClass().toString());
		    L.i(e.getMessage());
		}
        return result;
	}
	
	private static native String nativeGetRoundListSwingTrackingStats();
	
	
	private static native void nativeSetStatsAllCourses(boolean allcourses);
	
	private static native void nativeSetStatsCourse(String course);
	
	private static native void nativeSetStatsFacility(String facility);
	
	private static native void nativeSetStatsNumberOfRounds(int numberofrounds);
	
	private static native void nativeSetStatsDataTypeAllRounds(boolean allRounds);
	
	private static native void nativeSetStatsDateRange(double start, double end);
	
	private static native void nativeSetClubsOnly(boolean enabled);
	
	private static native void nativeBuildStats();
	
	/**
	 * Caches filled by the prepare methods; they are null before the first call.
	 */
	private HashMap<String, Float> mStats = null;
	private List<StatisticsDataSet> mRoundList = null;
	private HashMap<String, StatisticsDataSet> mCombinedClubStats = null;
	private List<StatisticsDataSet> mClubListStats = null;
	private List<StatisticsDataSet> mRoundListSwingStats;
	
	/**
	 * Collects one float per leaf element under the "stats" root, keyed by local name, so
	 * <stats><score>72</score></stats> gives {"score": 72.0}. A repeated element name overwrites
	 * the earlier value.
	 */
	private static class StatsXmlHandler extends DefaultHandler {
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if(localName.equals("stats")) {
				mResult = new HashMap<String, Float>();
			} else {
				mNode = localName;
			}
			// Resetting at every start tag keeps one element's text from running into the next
			// element's value.
			mCharacters = null;
		}
		
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			if(mCharacters!=null) {
				if(!mNode.equals("stats")) {
					mResult.put(mNode, Float.parseFloat(mCharacters));
				}
			}
			mNode = "";
		}
		
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			if(mNode != null) {
				// SAX may split one text node across several characters calls, so chunks are
				// appended. Text that arrives before the first child element is dropped, because
				// mNode is still null then.
				mCharacters = ((mCharacters == null) ? "" : mCharacters) + new String(ch, start, length);
			}
		}
		
		public HashMap<String, Float> getResult() {
			return mResult;
		}
		
		private HashMap<String, Float> mResult;
		private String mCharacters;
		private String mNode;
	}
	
	/**
	 * Builds one set per <round>, adding it to the list when the round starts so that later leaves
	 * fill that same set. "facility" and "course" stay strings, "rounddate" becomes a double, and
	 * every other leaf becomes a float.
	 */
	private static class RoundListXmlHandler extends DefaultHandler {
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if(localName.equals("stats")) {
				mResult = new ArrayList<StatisticsDataSet>();
			} else if(localName.equals("round")) {
				mCurrent = new StatisticsDataSet();
				mResult.add(mCurrent);
			} else {
				mNode = localName;
			}
			mCharacters = null;
		}
		
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			if(mCharacters!=null) {
				if(mNode.equals("facility") || 
						mNode.equals("course")) {
					mCurrent.put(mNode, mCharacters);
				} else if(mNode.equals("rounddate")) {
					// Kept as a double, the type setDateRange takes; a float would hold only about
					// seven significant digits.
					mCurrent.put(mNode, Double.parseDouble(mCharacters));
				} else if(!mNode.equals("stats") && !mNode.equals("round")) {
					mCurrent.put(mNode, Float.parseFloat(mCharacters));
				}
			}
			mNode = "";
		}
		
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			if(mNode != null) {
				mCharacters = ((mCharacters == null) ? "" : mCharacters) + new String(ch, start, length);
			}
		}
		
		public List<StatisticsDataSet> getResult() {
			return mResult;
		}
		
		private StatisticsDataSet mCurrent;
		private ArrayList<StatisticsDataSet> mResult;
		private String mCharacters;
		private String mNode;
	}
	
	/**
	 * Maps category text to the stats of one <clubcategory>. The set is created at the start tag
	 * but is stored only when a "category" leaf ends, keyed by its text. Leaves after the category
	 * still land in the set through the shared reference. A clubcategory without a category leaf
	 * is dropped, and a duplicate category keeps only the later set.
	 */
	private static class CombinedClubXmlHandler extends DefaultHandler {

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if(localName.equals("clubs")) {
				mResult = new HashMap<String, StatisticsDataSet>();
			} else if(localName.equals("clubcategory")) {
				mCurrent = new StatisticsDataSet();
			} else {
				mNode = localName;
			}
			mCharacters = null;
		}
		
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			if(mCharacters!=null) {
				if(mNode.equals("category")) {
					mResult.put(mCharacters, mCurrent);
				} else {
					if(!mNode.equals("clubs") && !mNode.equals("clubcategory"))
					{
						mCurrent.put(mNode, Float.parseFloat(mCharacters));
					}
				}
			}
			mNode = "";
		}
		
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			if(mNode != null) {
				mCharacters = ((mCharacters == null) ? "" : mCharacters) + new String(ch, start, length);
			}
		}
		
		public HashMap<String, StatisticsDataSet> getResult() {
			return mResult;
		}
		
		private StatisticsDataSet mCurrent;
		private HashMap<String, StatisticsDataSet> mResult;
		private String mCharacters;
		private String mNode;
	}

	
	/**
	 * Same shape as RoundListXmlHandler, but for <clubobj> entries under a "clubs" root, and every
	 * leaf is stored as a float.
	 */
	private static class ClubListXmlHandler extends DefaultHandler {
		
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if(localName.equals("clubs")) {
				mResult = new ArrayList<StatisticsDataSet>();
			} else if(localName.equals("clubobj")) {
				mCurrent = new StatisticsDataSet();
				mResult.add(mCurrent);
			} else {
				mNode = localName;
			}
			mCharacters = null;
		}
		
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			if(mCharacters!=null) {
				if(!mNode.equals("clubs") && !mNode.equals("clubobj")) {
					mCurrent.put(mNode, Float.parseFloat(mCharacters));
				}
			}
			mNode = "";
		}
		
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			if(mNode != null) {
				mCharacters = ((mCharacters == null) ? "" : mCharacters) + new String(ch, start, length);
			}
		}
		
		public List<StatisticsDataSet> getResult() {
			return mResult;
		}
		
		private StatisticsDataSet mCurrent;
		private ArrayList<StatisticsDataSet> mResult;
		private String mCharacters;
		private String mNode;
	}
	
	
	/**
	 * Each <round> holds one category's direction counts. Sets are grouped by their "rounduid"
	 * text in mTempResult, and getResult merges each group into one set per round. A round with no
	 * rounduid leaf never reaches the result.
	 */
	private static class RoundListSwingXmlHandler extends DefaultHandler {
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if(localName.equals("stats")) {
				mTempResult = new HashMap<String, List<StatisticsDataSet>>();
			} else if(localName.equals("round")) {
				mCurrent = new StatisticsDataSet();
			} else {
				mNode = localName;
			}
			mCharacters = null;
		}
		
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			if(mCharacters!=null) {
				// The set joins its group at the rounduid leaf, not at the round start; later
				// leaves still update it through the shared reference.
				if(mNode.equals("rounduid")) {
					if(mTempResult.get(mCharacters) == null) {
						mTempResult.put(mCharacters, new ArrayList<StatisticsDataSet>());
					}
					mTempResult.get(mCharacters).add(mCurrent);
				} else if(mNode.equals("category")) {
					mCurrent.put(mNode, mCharacters);
				} else if(!mNode.equals("stats") && !mNode.equals("round")) {
					mCurrent.put(mNode, Float.parseFloat(mCharacters));
				}
			}
			mNode = "";
		}
		
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			if(mNode != null) {
				mCharacters = ((mCharacters == null) ? "" : mCharacters) + new String(ch, start, length);
			}
		}
		
		/**
		 * Builds keys from the category text: a round with categories "Iron" and "Wood" yields
		 * "Iron hit", "Iron left", "Iron right", "Wood hit" and so on, taken from directionhit,
		 * directionleft and directionright. The order follows HashMap iteration over round ids,
		 * not document order. A category repeated within a round keeps its last values, and each
		 * call builds a new list.
		 */
		public List<StatisticsDataSet> getResult() {
			mResult = new ArrayList<StatisticsDataSet>();
			for(String rounduid : mTempResult.keySet()) {
				StatisticsDataSet combinedData = new StatisticsDataSet();
				for(StatisticsDataSet data : mTempResult.get(rounduid)) {
					String category = (String)data.get("category");
					combinedData.put(category + " hit", data.get("directionhit"));
					combinedData.put(category + " left", data.get("directionleft"));
					combinedData.put(category + " right", data.get("directionright"));
				}
				mResult.add(combinedData);
			}
			return  mResult;
		}
		
		private StatisticsDataSet mCurrent;
		
		private ArrayList<StatisticsDataSet> mResult;
		private HashMap<String, List<StatisticsDataSet>> mTempResult;
		
		private String mCharacters;
		private String mNode;
	}
	
}
