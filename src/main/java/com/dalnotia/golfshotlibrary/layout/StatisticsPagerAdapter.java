/*
 * Supplies a pager with seven statistics pages: clubs, fairways, greens, recovery, putting, pars
 * and scoring. Each page is inflated from a layout and filled from one StatisticsData snapshot.
 * setStatsData copies the snapshot's aggregate map, per-round list, per-club list and per-category
 * club map into fields, drops every cached page view and notifies the pager. instantiateItem then
 * inflates a page slot on first use, runs that page's init method to set chart values and summary
 * text, and caches the view in mPages. Each page's ListView gets an ObjectListAdapter that calls
 * back into bindHolder, which picks a row binder from the row root's view id.
 */
package com.dalnotia.golfshotlibrary.layout;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.models.Club;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.models.StatisticsData;
import com.dalnotia.golfshotlibrary.models.StatisticsDataSet;
import com.dalnotia.golfshotlibrary.utility.CourseUtility;
import com.dalnotia.golfshotlibrary.views.ClubCellGraphView;
import com.dalnotia.golfshotlibrary.views.ClubsBarChartView;
import com.dalnotia.golfshotlibrary.views.FairwaysPieChartView;
import com.dalnotia.golfshotlibrary.views.GreensPieChartView;
import com.dalnotia.golfshotlibrary.views.ParsBarChartView;
import com.dalnotia.golfshotlibrary.views.PuttingBarChartView;
import com.dalnotia.golfshotlibrary.views.RecoveryPieChartView;
import com.dalnotia.golfshotlibrary.views.ScoringPieChartView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Serves both as the pager adapter and as the row connector for every page's ListView, so row
 * binding can read state set up here, such as mMaxClubDistance.
 */
public class StatisticsPagerAdapter extends PagerAdapter implements IObjectListAdapterConnector<StatisticsDataSet, StatisticsListItem> {

 /**
  * The array order fixes each page's index, and instantiateItem's switch depends on it: 0 clubs, 1
  * fairways, 2 greens, 3 recovery, 4 putting, 5 pars, 6 scoring. Reordering, adding or removing a
  * layout needs a matching change to that switch.
  */
 private int[] mPageLayouts = new int[] {
 R.layout.statistics_clubs,
 R.layout.statistics_fairways,
 R.layout.statistics_greens,
 R.layout.statistics_recovery,
 R.layout.statistics_putting,
 R.layout.statistics_pars,
 R.layout.statistics_scoring
 };

 /**
  * One cached view per real page, indexed like mPageLayouts. A null entry means the page is not
  * inflated yet or was discarded by setStatsData.
  */
 private View[] mPages = new View[mPageLayouts.length];

 /**
  * Per-club data sets shown on the clubs page. Each one is read for "club", "yardage" and the
  * three "direction…" fractions.
  */
 private List<StatisticsDataSet> mClubList;
 /**
  * One data set per round, used as the backing list for the fairways, greens, recovery, putting,
  * pars and scoring pages.
  */
 private List<StatisticsDataSet> mRoundList;
 /**
  * Keyed by club category ("Wood", "Long Iron", "Short Iron"). initClubsPage treats a missing key
  * as no data for that category.
  */
 private HashMap<String, StatisticsDataSet> mCombinedClubStats;
 /**
  * Aggregate values across rounds. Rates such as "gir" or "fairwayleft" are fractions that the
  * pages multiply by 100. "putts", "puttsgir" and the par averages are shown as they are.
  */
 private HashMap<String, Float> mStatsData;
 /**
  * Largest yardage in mClubList, given to every club row's graph so all bars share one scale. It
  * stays 0 when the club list is empty.
  */
 private float mMaxClubDistance;

 /**
  * statsData must be non-null because setStatsData reads all four collections from it straight
  * away.
  */
 public StatisticsPagerAdapter(StatisticsData statsData) {
  
  // Preinitialize all the pages to null.
  for (int i = 0; i < mPageLayouts.length; i++) {
   mPages[i] = null;
  }
  
  // Loads the data and notifies observers before any page has been instantiated, so the first
  // pages built already use this snapshot.
  setStatsData(statsData);
  
 }

 /**
  * Replaces all displayed data. Every cached page is discarded so that the next instantiateItem
  * rebuilds it from the new values. Because getItemPosition returns POSITION_NONE, the
  * notifyDataSetChanged call at the end makes the pager drop and re-create the pages it currently
  * shows.
  */
 public void setStatsData(StatisticsData statsData) {
  
  mStatsData = statsData.getStats();
  mRoundList = statsData.getRoundListStats();
  mCombinedClubStats = statsData.getCombinedClubStats();
  mClubList = statsData.getClubListStats();
  
  // find max club distance to enable proper ClubCellGraphView scaling
  mMaxClubDistance = 0;
  for (StatisticsDataSet statsSet : mClubList) {
   // Each club data set must hold a Float under "yardage", because unboxing a null would throw.
   // For example, yardages 150, 230 and 95 leave mMaxClubDistance at 230.
   float dist = (Float) statsSet.get("yardage");
   if (dist > mMaxClubDistance) {
    mMaxClubDistance = dist;
   }
  }
  
  // Detaching each stale page from its parent takes it out of the pager's container at once.
  // Nulling the slot then forces a fresh inflate with the new numbers, instead of re-adding a view
  // built from the old data.
  for (int i = 0; i < mPageLayouts.length; i++) {
   if (mPages[i] != null) {
    View page = mPages[i];
    ViewGroup parent = (ViewGroup) page.getParent();
    if (parent != null) {
     parent.removeView(page);
    }
   }
   mPages[i] = null;
  }
  
  notifyDataSetChanged();
  
 }

 // Effectively endless paging; positions wrap around the real page count
 @Override
 public int getCount() {
  return Integer.MAX_VALUE;
 }

 /**
  * Number of distinct pages, which is 7 with the current layout array. Every adapter position is
  * reduced modulo this value.
  */
 public int getRealCount()
 {
  return mPageLayouts.length;
 }

 @Override
 public boolean isViewFromObject(View view, Object object) {
  // instantiateItem returns the page view itself as the key object, so identity comparison is
  // enough.
  return view == object;
 }

 @Override
 public void destroyItem(ViewGroup container, int position, Object object) {
  // Maps the virtual position to a real page, so position 15 is 15 % 7 = 1, the fairways page. The
  // view is only removed from the container and stays in mPages, so instantiateItem can re-add it
  // later without inflating it again.
  final int page = position % getRealCount();
  container.removeView(mPages[page]);
 }

 @Override
 public Object instantiateItem(ViewGroup container, int position) {
  // Same modulo mapping as destroyItem. A cached page is re-added as it is, so its charts and
  // lists keep the values set when it was first built.
  final int page = position % getRealCount();
  View returnView;
  if (mPages[page] != null) {
   container.addView(mPages[page], 0);
   returnView = mPages[page];
  }
  else {
   LayoutInflater inflater = (LayoutInflater)container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   // Inflated without a parent and attached below with addView. The view is stored in mPages only
   // after its init method has filled it.
   returnView = inflater.inflate(mPageLayouts[page], null);

   // This is where you perform your custom set up of each views.
   switch (page) {
    case 0:
     initClubsPage(returnView);
     break;
    case 1:
     initFairwaysPage(returnView);
     break;
    case 2:
     initGreensPage(returnView);
     break;
    case 3:
     initRecoveryPage(returnView);
     break;
    case 4:
     initPuttingPage(returnView);
     break;
    case 5:
     initParsPage(returnView);
     break;
    case 6:
     initScoringPage(returnView);
     break;
    default:
     break;
   }

   container.addView(returnView, 0);
   mPages[page] = returnView;
  }
  return returnView;
 }

 @Override
 public void finishUpdate(ViewGroup container) {
  super.finishUpdate(container);
 }

 @Override
 public int getItemPosition(Object object) {
  // Reporting every item as gone makes each notifyDataSetChanged destroy and re-instantiate the
  // visible pages. Together with setStatsData clearing mPages, this is what refreshes the charts.
  return POSITION_NONE;
 }

 @Override
 public void startUpdate(ViewGroup container) {
  super.startUpdate(container);
 }

 /**
  * Left and right misses are stored as fractions, and the hit share is derived as the remainder.
  * For example, left 0.20 and right 0.15 give 20 and 15, and the hit text is round(100 − 35) = 65.
  * Both keys must be present in mStatsData, since unboxing a null Float throws.
  */
 private void initFairwaysPage(View container) {
  
  float left = mStatsData.get("fairwayleft") * 100;
  float right = mStatsData.get("fairwayright") * 100;
  
  // CHART VIEWS
  FairwaysPieChartView pieChart = (FairwaysPieChartView) container.findViewById(R.id.PieChart);
  TextView hitTextView = (TextView) container.findViewById(R.id.HitPercentageTextView);
  TextView leftTextView = (TextView) container.findViewById(R.id.LeftPercentageTextView);
  TextView rightTextView = (TextView) container.findViewById(R.id.RightPercentageTextView);
  
  pieChart.setLeftPercentage(left);
  pieChart.setRightPercentage(right);
  hitTextView.setText("" + Math.round(100 - (left + right)));
  leftTextView.setText("" + Math.round(left));
  rightTextView.setText("" + Math.round(right));
  
  // LIST VIEW
  ListView fairwaysListView = (ListView) container.findViewById(R.id.StatisticsFairwaysListView);
  // Rows come from mRoundList. The row layout's root id later routes each row to
  // bindFairwaysListItem through bindHolder.
  ObjectListAdapter<StatisticsDataSet, StatisticsListItem> adapter = new ObjectListAdapter<StatisticsDataSet, StatisticsListItem>(
    container.getContext(), 
    mRoundList, 
    R.layout.statistics_fairways_list_item,
    this); 
  fairwaysListView.setAdapter(adapter);
  
 }

 /**
  * Fills the directional bar chart for the three club categories and lists the per-club rows.
  */
 private void initClubsPage(View container) {

  ClubsBarChartView chart = (ClubsBarChartView) container.findViewById(R.id.PieChart);
  
  TextView woodsTextView = (TextView) container.findViewById(R.id.WoodsTextView);
  TextView longIronsTextView = (TextView) container.findViewById(R.id.LongIronsTextView);
  TextView shortIronsTextView = (TextView) container.findViewById(R.id.ShortIronsTextView);

  float woodshit, woodsleft, woodsright;
  // The chart setters for a category run only when that category has data. Otherwise the chart
  // keeps whatever values it already had, and the text shows "0". For example, a "Wood" entry with
  // directionhit 0.62 sets the woods text to 62.
  if (mCombinedClubStats.get("Wood") != null) {
   woodshit = (Float) mCombinedClubStats.get("Wood").get("directionhit") * 100;
   woodsleft = (Float) mCombinedClubStats.get("Wood").get("directionleft") * 100;
   woodsright = (Float) mCombinedClubStats.get("Wood").get("directionright") * 100;
   chart.setWoodsHit(woodshit);
   chart.setWoodsLeft(woodsleft);
   chart.setWoodsRight(woodsright);
   woodsTextView.setText("" + Math.round(woodshit));
  }
  else {
   woodsTextView.setText("0");
  }
   
  
  float longhit, longleft, longright;
  if (mCombinedClubStats.get("Long Iron") != null) {
   longhit = (Float) mCombinedClubStats.get("Long Iron").get("directionhit") * 100;
   longleft = (Float) mCombinedClubStats.get("Long Iron").get("directionleft") * 100;
   longright = (Float) mCombinedClubStats.get("Long Iron").get("directionright") * 100;
   chart.setLongIronsHit(longhit);
   chart.setLongIronsLeft(longleft);
   chart.setLongIronsRight(longright);
   longIronsTextView.setText("" + Math.round(longhit));
  }
  else {
   longIronsTextView.setText("0");
  }
  
  float shorthit, shortleft, shortright;
  if (mCombinedClubStats.get("Short Iron") != null) {
   shorthit = (Float) mCombinedClubStats.get("Short Iron").get("directionhit") * 100;
   shortleft = (Float) mCombinedClubStats.get("Short Iron").get("directionleft") * 100;
   shortright = (Float) mCombinedClubStats.get("Short Iron").get("directionright") * 100;
   chart.setShortIronsHit(shorthit);
   chart.setShortIronsLeft(shortleft);
   chart.setShortIronsRight(shortright);
   shortIronsTextView.setText("" + Math.round(shorthit));
  }
  else {
   shortIronsTextView.setText("0");
  }
  
  ListView clubsListView = (ListView) container.findViewById(R.id.StatisticsClubsListView);
  // Club rows use mClubList rather than the round list. Their binder scales each graph against
  // mMaxClubDistance.
  ObjectListAdapter<StatisticsDataSet, StatisticsListItem> adapter = new ObjectListAdapter<StatisticsDataSet, StatisticsListItem>(
    container.getContext(), 
    mClubList, 
    R.layout.statistics_clubs_list_item,
    this); 
  clubsListView.setAdapter(adapter);
  
 }
 
 /**
  * Only the hit percentage goes to the pie chart. The missed percentage appears only in its text
  * view, e.g. gir 0.45 and girmissed 0.55 show 45 and 55.
  */
 private void initGreensPage(View container) {
  
  float girhit = mStatsData.get("gir") * 100;
  float girmissed = mStatsData.get("girmissed") * 100;
  
  GreensPieChartView pieChart = (GreensPieChartView) container.findViewById(R.id.PieChart);
  TextView hitTextView = (TextView) container.findViewById(R.id.HitPercentageTextView);
  TextView missedTextView = (TextView) container.findViewById(R.id.MissedPercentageTextView);
  
  pieChart.setHitPercentage(girhit);
  hitTextView.setText("" + Math.round(girhit));
  missedTextView.setText("" + Math.round(girmissed));
  
  ListView greensListView = (ListView) container.findViewById(R.id.StatisticsGreensListView);
  ObjectListAdapter<StatisticsDataSet, StatisticsListItem> adapter = new ObjectListAdapter<StatisticsDataSet, StatisticsListItem>(
    container.getContext(), 
    mRoundList, 
    R.layout.statistics_greens_list_item,
    this); 
  greensListView.setAdapter(adapter);
  
 }
 
 private void initRecoveryPage(View container) {
  
  // Scrambling and sand-save rates are fractions scaled to percent, e.g. 0.333 shows as 33.
  float scrambling = mStatsData.get("scrambles") * 100;
  float sandsaves = mStatsData.get("sandsaves") * 100;

  RecoveryPieChartView pieChart = (RecoveryPieChartView) container.findViewById(R.id.PieChart);
  TextView scrambleTextView = (TextView) container.findViewById(R.id.ScramblingPercentageTextView);
  TextView sandSavesTextView = (TextView) container.findViewById(R.id.SandSavesPercentageTextView);

  pieChart.setScramblingPercentage(scrambling);
  pieChart.setSandSavesPercentage(sandsaves);
  scrambleTextView.setText("" + Math.round(scrambling));
  sandSavesTextView.setText("" + Math.round(sandsaves));
  
  ListView recoveryListView = (ListView) container.findViewById(R.id.StatisticsRecoveryListView);
  ObjectListAdapter<StatisticsDataSet, StatisticsListItem> adapter = new ObjectListAdapter<StatisticsDataSet, StatisticsListItem>(
    container.getContext(), 
    mRoundList, 
    R.layout.statistics_recovery_list_item,
    this); 
  recoveryListView.setAdapter(adapter);

 }
 
 /**
  * Par values are average scores per hole type, not fractions, so they are not scaled. They are
  * formatted to one decimal, e.g. 4.36 becomes "4.4", using the default locale's decimal
  * separator.
  */
 private void initParsPage(View container) {
  
  float par3 = mStatsData.get("par3");
  float par4 = mStatsData.get("par4");
  float par5 = mStatsData.get("par5");

  ParsBarChartView pieChart = (ParsBarChartView) container.findViewById(R.id.PieChart);
  TextView par3TextView = (TextView) container.findViewById(R.id.Par3TextView);
  TextView par4TextView = (TextView) container.findViewById(R.id.Par4TextView);
  TextView par5TextView = (TextView) container.findViewById(R.id.Par5TextView);
  
  pieChart.setPar3Value(par3);
  pieChart.setPar4Value(par4);
  pieChart.setPar5Value(par5);
  par3TextView.setText(String.format("%.1f", par3));
  par4TextView.setText(String.format("%.1f", par4));
  par5TextView.setText(String.format("%.1f", par5));
  
  ListView parsListView = (ListView) container.findViewById(R.id.StatisticsParsListView);
  ObjectListAdapter<StatisticsDataSet, StatisticsListItem> adapter = new ObjectListAdapter<StatisticsDataSet, StatisticsListItem>(
    container.getContext(), 
    mRoundList, 
    R.layout.statistics_pars_list_item,
    this); 
  parsListView.setAdapter(adapter);

 }
 
 /**
  * Five scoring rates are each scaled from a fraction to a percent and shown rounded. The pie
  * chart receives the unrounded values.
  */
 private void initScoringPage(View container) {
  
  float eagles = mStatsData.get("eagles") * 100;
  float birdies = mStatsData.get("birdies") * 100;
  float pars = mStatsData.get("pars") * 100;
  float bogies = mStatsData.get("bogies") * 100;
  float doublebogies = mStatsData.get("doublebogies") * 100;

  ScoringPieChartView pieChart = (ScoringPieChartView) container.findViewById(R.id.PieChart);
  TextView eaglesTextView = (TextView) container.findViewById(R.id.EaglesPercentageTextView);
  TextView birdiesTextView = (TextView) container.findViewById(R.id.BirdiesPercentageTextView);
  TextView parsTextView = (TextView) container.findViewById(R.id.ParsPercentageTextView);
  TextView bogiesTextView = (TextView) container.findViewById(R.id.BogiesPercentageTextView);
  TextView doubleBogiesTextView = (TextView) container.findViewById(R.id.DoubleBogiesPercentageTextView);
  
  pieChart.setEaglesPercentage(eagles);
  pieChart.setBirdiesPercentage(birdies);
  pieChart.setParsPercentage(pars);
  pieChart.setBogiesPercentage(bogies);
  pieChart.setDoubleBogiesPercentage(doublebogies);
  eaglesTextView.setText("" + Math.round(eagles));
  birdiesTextView.setText("" + Math.round(birdies));
  parsTextView.setText("" + Math.round(pars));
  bogiesTextView.setText("" + Math.round(bogies));
  doubleBogiesTextView.setText("" + Math.round(doublebogies));

  ListView recoveryListView = (ListView) container.findViewById(R.id.StatisticsScoringListView);
  ObjectListAdapter<StatisticsDataSet, StatisticsListItem> adapter = new ObjectListAdapter<StatisticsDataSet, StatisticsListItem>(
    container.getContext(), 
    mRoundList, 
    R.layout.statistics_scoring_list_item,
    this); 
  recoveryListView.setAdapter(adapter);

 }
 
 /**
  * Putts per hole and putts per green in regulation are raw averages shown to two decimals, e.g.
  * 1.857 becomes "1.86".
  */
 private void initPuttingPage(View container) {
  
  float putts = mStatsData.get("putts");
  float puttsgir = mStatsData.get("puttsgir");

  PuttingBarChartView pieChart = (PuttingBarChartView) container.findViewById(R.id.PieChart);
  TextView puttsTextView = (TextView) container.findViewById(R.id.PerHoleTextView);
  TextView puttsGIRTextView = (TextView) container.findViewById(R.id.PerGIRTextView);
  
  pieChart.setPerHoleValue(putts);
  pieChart.setPerGIRValue(puttsgir);
  puttsTextView.setText(String.format("%.2f", putts));
  puttsGIRTextView.setText(String.format("%.2f", puttsgir));
  
  ListView recoveryListView = (ListView) container.findViewById(R.id.StatisticsPuttingListView);
  ObjectListAdapter<StatisticsDataSet, StatisticsListItem> adapter = new ObjectListAdapter<StatisticsDataSet, StatisticsListItem>(
    container.getContext(), 
    mRoundList, 
    R.layout.statistics_putting_list_item,
    this); 
  recoveryListView.setAdapter(adapter);

 }

 @Override
 public boolean matchesFilter(StatisticsDataSet item, CharSequence constraint) {
  // No item matches any constraint, so filtering any list here leaves it empty.
  return false;
 }

 /**
  * Dispatches on the id of the inflated row's root view. Each row layout must give its root one of
  * the ids checked here, otherwise no holder is produced. The viewHolder argument is null for a
  * row being bound for the first time, and each binder then builds one.
  */
 @Override
 public StatisticsListItem bindHolder(View view,
   StatisticsDataSet data, StatisticsListItem viewHolder, int position) {
  
  // Fairways
  if (view.getId() == R.id.FairwaysListItemRootLayout) {
   return bindFairwaysListItem(view, data, viewHolder, position);
  }
  
  // Greens
  if (view.getId() == R.id.GreensListItemRootLayout) {
   return bindGreensListItem(view, data, viewHolder, position);
  }
  
  // Recovery
  if (view.getId() == R.id.RecoveryListItemRootLayout) {
   return bindRecoveryListItem(view, data, viewHolder, position);
  }

  // Putting
  if (view.getId() == R.id.PuttingListItemRootLayout) {
   return bindPuttingListItem(view, data, viewHolder, position);
  }

  // Scoring
  if (view.getId() == R.id.ScoringListItemRootLayout) {
   return bindScoringListItem(view, data, viewHolder, position);
  }

  // Clubs
  if (view.getId() == R.id.ClubsListItemRootLayout) {
   return bindClubListItem(view, data, viewHolder, position);
  }
  
  // Pars
  if (view.getId() == R.id.ParsListItemRootLayout) {
   return bindParsListItem(view, data, viewHolder, position);
  }
  
  return null;
  
 }

 /**
  * Looks up the row's views once into a new holder on first bind. It then fills date, course name
  * and percentages, or shows the no-data text when any of the three fairway values is missing.
  */
 public StatisticsListItem bindFairwaysListItem(View view,
   StatisticsDataSet data, StatisticsListItem viewHolder, int position) {

  if (viewHolder == null) {
   viewHolder = new StatisticsListItem();
   viewHolder.setCourseName((TextView) view.findViewById(R.id.CourseNameTextView));
   viewHolder.setDate((TextView) view.findViewById(R.id.DateTextView));
   viewHolder.setHitPercentage((TextView) view.findViewById(R.id.HitPercentageTextView));
   viewHolder.setLeftPercentage((TextView) view.findViewById(R.id.LeftPercentageTextView));
   viewHolder.setRightPercentage((TextView) view.findViewById(R.id.RightPercentageTextView));
   viewHolder.setCellContentLayout((LinearLayout) view.findViewById(R.id.CellContentLayout));
   viewHolder.setNoDataTextView((TextView) view.findViewById(R.id.NoDataTextView));
  }
  
  // Keep the row at a fixed 0.8 alpha
  AlphaAnimation alpha = new AlphaAnimation(0.8F, 0.8F);
  alpha.setDuration(0);
  alpha.setFillAfter(true);
  view.startAnimation(alpha);

  // Missing values are stored as null
  boolean containsNull = false;
  
  Object valueObj = data.get("fairwayhit");
  if (valueObj == null) {
   containsNull = true;
  }
  // The 0f default only gives the variable a value. A row with any null is hidden behind the
  // no-data text, so these defaults are never shown.
  float hit = (valueObj == null) ? 0f : (Float) valueObj * 100;
  
  valueObj = data.get("fairwayleft");
  if (valueObj == null) {
   containsNull = true;
  }
  float left = (valueObj == null) ? 0f : (Float) valueObj * 100;
  
  valueObj = data.get("fairwayright");
  if (valueObj == null) {
   containsNull = true;
  }
  float right = (valueObj == null) ? 0f : (Float) valueObj * 100;
  
  // "rounddate" is a Double count of seconds since the epoch, and multiplying by 1000 gives the
  // milliseconds that Date expects. For example, 1.5e9 seconds becomes 1.5e12 ms.
  double timestamp = (Double) data.get("rounddate") * 1000;
  Date rounddate = new Date((long) timestamp);
  
  // Formats the date as two-digit month, day and year separated by dots, in the device's default
  // time zone.
  viewHolder.getDate().setText(new SimpleDateFormat("MM.dd.yy").format(rounddate));
  viewHolder.getCourseName().setText(CourseUtility.fullCourseName((String) data.get("facility"), (String) data.get("course")));
  
  // check for contained nulls
  if (containsNull) {
   viewHolder.getCellContentLayout().setVisibility(View.GONE);
   viewHolder.getNoDataTextView().setVisibility(View.VISIBLE);
  } else {
   viewHolder.getCellContentLayout().setVisibility(View.VISIBLE);
   viewHolder.getNoDataTextView().setVisibility(View.GONE);
   viewHolder.getHitPercentage().setText(Math.round(hit) + "%");
   viewHolder.getLeftPercentage().setText(Math.round(left) + "%");
   viewHolder.getRightPercentage().setText(Math.round(right) + "%");
  }

  return viewHolder;

 }

 /**
  * Same pattern as the fairways row, with hit and missed green-in-regulation fractions. Either one
  * being null hides the content.
  */
 public StatisticsListItem bindGreensListItem(View view, 
   StatisticsDataSet data, StatisticsListItem viewHolder, int position) {
  
  if (viewHolder == null) {
   viewHolder = new StatisticsListItem();
   viewHolder.setCourseName((TextView) view.findViewById(R.id.CourseNameTextView));
   viewHolder.setDate((TextView) view.findViewById(R.id.DateTextView));
   viewHolder.setHitPercentage((TextView) view.findViewById(R.id.HitPercentageTextView));
   viewHolder.setMissedPercentage((TextView) view.findViewById(R.id.MissedPercentageTextView));
   viewHolder.setCellContentLayout((LinearLayout) view.findViewById(R.id.CellContentLayout));
   viewHolder.setNoDataTextView((TextView) view.findViewById(R.id.NoDataTextView));
  }
  
  // Keep the row at a fixed 0.8 alpha
  AlphaAnimation alpha = new AlphaAnimation(0.8F, 0.8F);
  alpha.setDuration(0);
  alpha.setFillAfter(true);
  view.startAnimation(alpha);

  // Missing values are stored as null
  boolean containsNull = false;
  
  Object valueObj = data.get("gir");
  if (valueObj == null) {
   containsNull = true;
  }
  float girhit = (valueObj == null) ? 0f : (Float) valueObj * 100;
  
  valueObj = data.get("girmissed");
  if (valueObj == null) {
   containsNull = true;
  }
  float girmissed = (valueObj == null) ? 0f : (Float) valueObj * 100;
  
  double timestamp = (Double) data.get("rounddate") * 1000;
  Date rounddate = new Date((long) timestamp);
  
  viewHolder.getDate().setText(new SimpleDateFormat("MM.dd.yy").format(rounddate));
  viewHolder.getCourseName().setText(CourseUtility.fullCourseName((String) data.get("facility"), (String) data.get("course")));
  
  // check for contained nulls
  if (containsNull) {
   viewHolder.getCellContentLayout().setVisibility(View.GONE);
   viewHolder.getNoDataTextView().setVisibility(View.VISIBLE);
  } else {
   viewHolder.getCellContentLayout().setVisibility(View.VISIBLE);
   viewHolder.getNoDataTextView().setVisibility(View.GONE);
   viewHolder.getHitPercentage().setText(Math.round(girhit) + "%");
   viewHolder.getMissedPercentage().setText(Math.round(girmissed) + "%");
  }
  
  return viewHolder;

 }
 
 /**
  * Same pattern with the scrambling and sand-save fractions. Either one being null switches the
  * row to the no-data text.
  */
 public StatisticsListItem bindRecoveryListItem(View view, 
   StatisticsDataSet data, StatisticsListItem viewHolder, int position) {
  
  if (viewHolder == null) {
   viewHolder = new StatisticsListItem();
   viewHolder.setCourseName((TextView) view.findViewById(R.id.CourseNameTextView));
   viewHolder.setDate((TextView) view.findViewById(R.id.DateTextView));
   viewHolder.setScramblingPercentage((TextView) view.findViewById(R.id.ScramblingPercentageTextView));
   viewHolder.setSandSavesPercentage((TextView) view.findViewById(R.id.SandSavesPercentageTextView));
   viewHolder.setCellContentLayout((LinearLayout) view.findViewById(R.id.CellContentLayout));
   viewHolder.setNoDataTextView((TextView) view.findViewById(R.id.NoDataTextView));
  }
  
  // Keep the row at a fixed 0.8 alpha
  AlphaAnimation alpha = new AlphaAnimation(0.8F, 0.8F);
  alpha.setDuration(0);
  alpha.setFillAfter(true);
  view.startAnimation(alpha);

  // Missing values are stored as null
  boolean containsNull = false;
  
  Object valueObj = data.get("scrambles");
  if (valueObj == null) {
   containsNull = true;
  }
  float scrambling = (valueObj == null) ? 0f : (Float) valueObj * 100;
  
  valueObj = data.get("sandsaves");
  if (valueObj == null) {
   containsNull = true;
  }
  float sandsaves = (valueObj == null) ? 0f : (Float) valueObj * 100;
  
  double timestamp = (Double) data.get("rounddate") * 1000;
  Date rounddate = new Date((long) timestamp);
  
  viewHolder.getDate().setText(new SimpleDateFormat("MM.dd.yy").format(rounddate));
  viewHolder.getCourseName().setText(CourseUtility.fullCourseName((String) data.get("facility"), (String) data.get("course")));
  
  // check for contained nulls
  if (containsNull) {
   viewHolder.getCellContentLayout().setVisibility(View.GONE);
   viewHolder.getNoDataTextView().setVisibility(View.VISIBLE);
  } else {
   viewHolder.getCellContentLayout().setVisibility(View.VISIBLE);
   viewHolder.getNoDataTextView().setVisibility(View.GONE);
   viewHolder.getScramblingPercentage().setText(Math.round(scrambling) + "%");
   viewHolder.getSandSavesPercentage().setText(Math.round(sandsaves) + "%");
  }
  
  return viewHolder;

 }
 
 /**
  * Putting values are averages, so they are not scaled by 100.
  */
 public StatisticsListItem bindPuttingListItem(View view, 
   StatisticsDataSet data, StatisticsListItem viewHolder, int position) {
  
  if (viewHolder == null) {
   viewHolder = new StatisticsListItem();
   viewHolder.setCourseName((TextView) view.findViewById(R.id.CourseNameTextView));
   viewHolder.setDate((TextView) view.findViewById(R.id.DateTextView));
   viewHolder.setPuttsPerHole((TextView) view.findViewById(R.id.PerHoleTextView));
   viewHolder.setPuttsPerGIR((TextView) view.findViewById(R.id.PerGIRTextView));
   viewHolder.setCellContentLayout((LinearLayout) view.findViewById(R.id.CellContentLayout));
   viewHolder.setNoDataTextView((TextView) view.findViewById(R.id.NoDataTextView));
  }
  
  // Keep the row at a fixed 0.8 alpha
  AlphaAnimation alpha = new AlphaAnimation(0.8F, 0.8F);
  alpha.setDuration(0);
  alpha.setFillAfter(true);
  view.startAnimation(alpha);

  // Missing values are stored as null
  boolean containsNull = false;
  
  // Only a missing "putts" value switches the row to the no-data text.
  Object valueObj = data.get("putts");
  if (valueObj == null) {
   containsNull = true;
  }
  float putts = (valueObj == null) ? 0f : (Float) valueObj;
  
  valueObj = data.get("puttsgir");
  // A missing "puttsgir" on its own leaves the row visible and is shown as 0.00.
  float puttsgir = (valueObj == null) ? 0f : (Float) valueObj;
  
  double timestamp = (Double) data.get("rounddate") * 1000;
  Date rounddate = new Date((long) timestamp);
  
  viewHolder.getDate().setText(new SimpleDateFormat("MM.dd.yy").format(rounddate));
  viewHolder.getCourseName().setText(CourseUtility.fullCourseName((String) data.get("facility"), (String) data.get("course")));
  
  // check for contained nulls
  if (containsNull) {
   viewHolder.getCellContentLayout().setVisibility(View.GONE);
   viewHolder.getNoDataTextView().setVisibility(View.VISIBLE);
  } else {
   viewHolder.getCellContentLayout().setVisibility(View.VISIBLE);
   viewHolder.getNoDataTextView().setVisibility(View.GONE);
   viewHolder.getPuttsPerHole().setText(String.format("%.2f", putts));
   viewHolder.getPuttsPerGIR().setText(String.format("%.2f", puttsgir));
  }
  
  return viewHolder;

 }

 /**
  * The scoring row has no no-data state. Every scoring key and "rounddate" must be present,
  * because each cast value is unboxed directly.
  */
 public StatisticsListItem bindScoringListItem(View view, 
   StatisticsDataSet data, StatisticsListItem viewHolder, int position) {
  
  if (viewHolder == null) {
   viewHolder = new StatisticsListItem();
   viewHolder.setCourseName((TextView) view.findViewById(R.id.CourseNameTextView));
   viewHolder.setDate((TextView) view.findViewById(R.id.DateTextView));
   viewHolder.setEagles((TextView) view.findViewById(R.id.EaglesTextView));
   viewHolder.setBirdies((TextView) view.findViewById(R.id.BirdiesTextView));
   viewHolder.setPars((TextView) view.findViewById(R.id.ParsTextView));
   viewHolder.setBogies((TextView) view.findViewById(R.id.BogiesTextView));
   viewHolder.setDoubleBogies((TextView) view.findViewById(R.id.DoubleBogiesTextView));
  }
  
  // Keep the row at a fixed 0.8 alpha
  AlphaAnimation alpha = new AlphaAnimation(0.8F, 0.8F);
  alpha.setDuration(0);
  alpha.setFillAfter(true);
  view.startAnimation(alpha);

  float eagles = (Float) data.get("eagles") * 100;
  float birdies = (Float) data.get("birdies") * 100;
  float pars = (Float) data.get("pars") * 100;
  float bogies = (Float) data.get("bogies") * 100;
  float doublebogies = (Float) data.get("doublebogies") * 100;
  
  double timestamp = (Double) data.get("rounddate") * 1000;
  Date rounddate = new Date((long) timestamp);
  
  viewHolder.getDate().setText(new SimpleDateFormat("MM.dd.yy").format(rounddate));
  viewHolder.getCourseName().setText(CourseUtility.fullCourseName((String) data.get("facility"), (String) data.get("course")));
  
  viewHolder.getEagles().setText(Math.round(eagles) + "%");
  viewHolder.getBirdies().setText(Math.round(birdies) + "%");
  viewHolder.getPars().setText(Math.round(pars) + "%");
  viewHolder.getBogies().setText(Math.round(bogies) + "%");
  viewHolder.getDoubleBogies().setText(Math.round(doublebogies) + "%");
  
  return viewHolder;

 }

 /**
  * Binds one club's distance, direction split and graph. The holder caches the club name,
  * distance, percentages, graph and unit views.
  */
 public StatisticsListItem bindClubListItem(View view, 
   StatisticsDataSet data, StatisticsListItem viewHolder, int position) {
  
  if (viewHolder == null) {
   viewHolder = new StatisticsListItem();
   viewHolder.setClubName((TextView) view.findViewById(R.id.ClubNameTextView));
   viewHolder.setDistance((TextView) view.findViewById(R.id.ClubDistanceTextView));
   viewHolder.setHitPercentage((TextView) view.findViewById(R.id.HitPercentageTextView));
   viewHolder.setLeftPercentage((TextView) view.findViewById(R.id.LeftPercentageTextView));
   viewHolder.setRightPercentage((TextView) view.findViewById(R.id.RightPercentageTextView));
   viewHolder.setClubGraphView((ClubCellGraphView) view.findViewById(R.id.ClubCellGraphView));
   viewHolder.setUnitOfDistanceTextView((TextView) view.findViewById(R.id.UnitOfDistanceTextView));
  }
  
  // Keep the inner content at a fixed 0.8 alpha
  View innerContent = view.findViewById(R.id.ClubCellContentLayout);
  AlphaAnimation alpha = new AlphaAnimation(0.8F, 0.8F);
  alpha.setDuration(0);
  alpha.setFillAfter(true);
  innerContent.startAnimation(alpha);

  // The club id is stored as a Float. A negative value means no specific club, so the name falls
  // back to the NA string and the category to "Wood". For example, 3.0f is truncated to club id 3
  // for the lookup.
  float clubindex = (Float) data.get("club");
  float yardage = (Float) data.get("yardage");
  float hit = (Float) data.get("directionhit") * 100;
  float left = (Float) data.get("directionleft") * 100;
  float right = (Float) data.get("directionright") * 100;
  
  String clubname = Core.string(R.string.NA);
  String clubcategory = "Wood";
  if (clubindex >= 0) {
   Club club = Club.findById((int) clubindex);
   clubname = club.getShortName();
   clubcategory = club.getCategory();
  }
  
  // Distance type 1 is metric
  boolean metricSystem = (Settings.find().getDistanceType() == 1) ? true : false;
  // In metric mode the unit label is the first letter of the Meters string, upper-cased. Otherwise
  // the Yds string is used as it is.
  String s = (metricSystem) ? Core.string(R.string.Meters).substring(0, 1).toUpperCase() : Core.string(R.string.Yds);

  viewHolder.getClubGraphView().setClubCategory(clubcategory);
  // Every club graph gets the same maximum, so bar lengths compare across rows. A 115 yardage
  // against a 230 maximum is half the full length.
  viewHolder.getClubGraphView().setMaxValue(mMaxClubDistance);
  viewHolder.getClubGraphView().setYardage(yardage);
  viewHolder.getClubGraphView().setHitPercentage(hit);
  viewHolder.getClubGraphView().setLeftPercentage(left);
  viewHolder.getClubGraphView().setRightPercentage(right);
  // Spaces are stripped from the short club name, and the distance is truncated rather than
  // rounded, e.g. 187.9 shows as "187".
  viewHolder.getClubName().setText(clubname.replace(" ", ""));
  viewHolder.getDistance().setText("" + (int) yardage);
  viewHolder.getHitPercentage().setText(Math.round(hit) + "%");
  viewHolder.getLeftPercentage().setText(Math.round(left) + "%");
  viewHolder.getRightPercentage().setText(Math.round(right) + "%");
  
  viewHolder.getUnitOfDistanceTextView().setText(s);
  
  return viewHolder;

 }
 
 /**
  * The par row has no no-data state. A missing par value is shown as 0.0 instead of hiding the
  * row.
  */
 public StatisticsListItem bindParsListItem(View view, 
   StatisticsDataSet data, StatisticsListItem viewHolder, int position) {
  
  if (viewHolder == null) {
   viewHolder = new StatisticsListItem();
   viewHolder.setCourseName((TextView) view.findViewById(R.id.CourseNameTextView));
   viewHolder.setDate((TextView) view.findViewById(R.id.DateTextView));
   viewHolder.setPar3TextView((TextView) view.findViewById(R.id.Par3TextView));
   viewHolder.setPar4TextView((TextView) view.findViewById(R.id.Par4TextView));
   viewHolder.setPar5TextView((TextView) view.findViewById(R.id.Par5TextView));
  }
  
  // Keep the row at a fixed 0.8 alpha
  AlphaAnimation alpha = new AlphaAnimation(0.8F, 0.8F);
  alpha.setDuration(0);
  alpha.setFillAfter(true);
  view.startAnimation(alpha);

  Object valueObj = data.get("par3");
  // The null check comes first because the value is unboxed only when present. A round with no
  // par-3 holes therefore shows "0.0".
  float par3 = (valueObj == null) ? 0f : (Float) data.get("par3");
  
  valueObj = data.get("par4");
  float par4 = (valueObj == null) ? 0f : (Float) valueObj;
  
  valueObj = data.get("par5");
  float par5 = (valueObj == null) ? 0f : (Float) valueObj;
  
  double timestamp = (Double) data.get("rounddate") * 1000;
  Date rounddate = new Date((long) timestamp);
  
  viewHolder.getDate().setText(new SimpleDateFormat("MM.dd.yy").format(rounddate));
  viewHolder.getCourseName().setText(CourseUtility.fullCourseName((String) data.get("facility"), (String) data.get("course")));
  
  viewHolder.getPar3TextView().setText(String.format("%.1f", par3));
  viewHolder.getPar4TextView().setText(String.format("%.1f", par4));
  viewHolder.getPar5TextView().setText(String.format("%.1f", par5));
  
  return viewHolder;

 }

}
