/*
 * Shows seven statistics line graphs that the user swipes between, with a header strip of labels
 * that scrolls in step with the swipe. createIntent packs the statistics data, starting page and
 * filter text into an Intent, and onCreate reads them back. onCreate then attaches
 * GraphPagerAdapter to a ViewPager and blocks touches on the header, so the header only moves when
 * the page listener scrolls it. The listener turns the pager position and swipe offset into a
 * header scroll offset and a text alpha for each label. The adapter reports a near-endless count
 * and folds every position modulo seven onto a cached page view, which it builds once by
 * configuring the graph and legend for that page.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.models.StatisticsData;
import com.dalnotia.golfshotlibrary.utility.ThemeHelper;
import com.dalnotia.golfshotlibrary.views.InfiniteScrollView;
import com.dalnotia.golfshotlibrary.views.StatisticsLineGraphView;

public class StatisticsGraphActivity extends FragmentActivity
{
    /**
     * Extra keys shared by createIntent and onCreate; STATISTICS_DATA is read back with
     * getSerializableExtra, so the data travels as a Serializable.
     */
    public static final String STATISTICS_DATA = "com.dalnotia.golfshotlibrary.models.StatisticsData";
    public static final String CURRENT_PAGE = "currentPage";
    public static final String FILTER_TEXT = "filterText";

    private View mMenuItem;
    private InfiniteScrollView mHeaderScrollView;
    private LinearLayout mMenuItemsLayout;
    private GraphPagerAdapter mAdapter;
    /**
     * Display width in pixels, used by the page listener as the reference for centering the
     * current header label.
     */
    private float mWidth;
    private StatisticsData mStatsData;
    private String mFilterText;

    /**
     * Builds the only Intent shape onCreate understands: all three extras are read unconditionally
     * there, and currentPage is used directly as a pager position.
     */
    public static Intent createIntent(Context context, StatisticsData data, int currentPage, String filterText) {
        Intent intent = new Intent(context, StatisticsGraphActivity.class);
        intent.putExtra(STATISTICS_DATA, data);
        intent.putExtra(CURRENT_PAGE, currentPage);
        intent.putExtra(FILTER_TEXT, filterText);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout is inflated with it.
        ThemeHelper.setTheme(this, false);
        setContentView(R.layout.statistics_graph);

        mStatsData = (StatisticsData) getIntent().getSerializableExtra(STATISTICS_DATA);
        // getExtras() is dereferenced directly, so the Intent must carry extras; a missing
        // CURRENT_PAGE reads as 0.
        final int startPage = getIntent().getExtras().getInt(CURRENT_PAGE);
        mFilterText = getIntent().getExtras().getString(FILTER_TEXT);
        mMenuItem = findViewById(R.id.HeaderMenuItem);
        mHeaderScrollView = (InfiniteScrollView) findViewById(R.id.StatisticsHeaderScrollView);
        mMenuItemsLayout = (LinearLayout) findViewById(R.id.MenuItemsLayout);

        mWidth = getWindowManager().getDefaultDisplay().getWidth();
        ViewPager pager = (ViewPager) findViewById(R.id.StatisticsGraphViewPager);
        mAdapter = new GraphPagerAdapter();
        pager.setAdapter(mAdapter);
        // The listener is a field initialized when the activity is constructed, so it already
        // exists here even though it is declared further down.
        pager.setOnPageChangeListener(onPageChangeListener);
        // Because the adapter folds positions modulo seven, position startPage shows page
        // startPage % 7.
        pager.setCurrentItem(startPage);
        // Consuming every touch stops the user from dragging the header; its position comes only
        // from scrollTo in the page listener.
        mHeaderScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // disable scrolling
                return true;
            }
        });

        // The header is positioned once after a 100 ms delay, rather than immediately, because
        // before the first layout pass mMenuItem.getWidth() returns 0 and every offset computed
        // from it would collapse to a fixed scroll.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onPageChangeListener.onPageScrolled(startPage, 0.0f, 0);
            }
        }, 100);
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {
            float menuItemWidth = (float) mMenuItem.getWidth();
            // Folds the endless pager position to a page index and shifts it by one, because
            // header child 0 sits before the first page's label; for example, position 9 gives 9 %
            // 7 + 1 = 3.
            int currentPage = i % mAdapter.getRealCount() + 1;
            // keep the current header item centered on screen
            float halfwayPoint = (currentPage + v) * menuItemWidth;
            float halfScreen = mWidth / 2.0f;
            float halfItem = menuItemWidth / 2.0f;
            float currentPosition = halfScreen - halfItem;
            // Worked example with a 200 px label, a 1080 px screen, currentPage 3 and offset 0.5:
            // halfwayPoint = 3.5 × 200 = 700, currentPosition = 540 − 100 = 440, so the header
            // scrolls to 260 and the label sits mid-screen.
            float scrollPoint = halfwayPoint - currentPosition;
            mHeaderScrollView.scrollTo((int)scrollPoint, 0);

            // Every child of MenuItemsLayout is cast to TextView, so that layout must contain only
            // TextViews.
            for(int mi = 0; mi < mMenuItemsLayout.getChildCount(); mi++) {
                TextView menuItem = (TextView)mMenuItemsLayout.getChildAt(mi);
                // Cross-fades white text between the label being left and the next one, from alpha
                // 255 down to 153 and the reverse; 153 is 0x99, the same alpha as the resting
                // colour below. At offset 0.25 the current label gets (int)(0.75 × 102) + 153 =
                // 229 and the next gets (int)(0.25 × 102) + 153 = 178.
                if(mi == currentPage) {
                    float percent = 1.0f - v;
                    int newAlpha = (int) (percent * 102.0f) + 153;
                    menuItem.setTextColor(Color.argb(newAlpha, 255, 255, 255));
                } else if(mi == currentPage + 1) {
                    int newAlpha = (int) (v * 102.0f) + 153;
                    menuItem.setTextColor(Color.argb(newAlpha, 255, 255, 255));
                } else {
                    menuItem.setTextColor(0x99ffffff);
                }
            }
        }

        // Selection and scroll-state callbacks are left empty; all header tracking happens in
        // onPageScrolled, which also runs during programmatic moves.
        @Override
        public void onPageSelected(int i) {
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /**
     * Builds one legend row: it inflates the row layout, sets the title, and tints the circle's
     * background, which must be a GradientDrawable for the cast to succeed. mutate() gives this
     * view its own drawable state, so the colour change does not spread to other rows inflated
     * from the same resource.
     */
    private View generateGraphItem(String title, int color) {
        LayoutInflater vi = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = vi.inflate(R.layout.graph_legend_item, null);
        TextView timeRangeTextView = (TextView) view.findViewById(R.id.GraphItemTitle);
        timeRangeTextView.setText(title);

        View graphItemCircle = view.findViewById(R.id.GraphItemCircle);
        GradientDrawable shape = (GradientDrawable)graphItemCircle.getBackground().mutate();
        shape.setColor(color);
        return view;
    }

    /**
     * Serves seven fixed graph pages through an endless position range; each page view is built at
     * most once and kept in mPages for the life of the adapter.
     */
    private class GraphPagerAdapter extends PagerAdapter {
        private View[] mPages;

        public GraphPagerAdapter() {
            super();
            // One slot per page; the array length is the modulus every position is folded by, and
            // it must match the seven cases of the switch in instantiateItem.
            mPages = new View[7];
            // clean init
            for(int i = 0; i < mPages.length; i++) {
                mPages[i] = null;
            }
        }

        /**
         * The huge count lets the pager keep advancing; instantiateItem, destroyItem and the page
         * listener all reduce positions with getRealCount, so many positions share one view.
         */
        @Override
        public int getCount() {
            // For infinite scroll
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The identity test works because instantiateItem returns the page view itself as the
            // key object.
            return view == object;
        }

        public int getRealCount() {
            return mPages.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is only detached from the container; its slot in mPages is kept, so
            // scrolling back reuses it without rebuilding the graph.
            position = position % getRealCount();
            container.removeView(mPages[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object returnView = null;
            position = position % getRealCount();
            // Reuse depends on destroyItem having detached this view first, since a View can have
            // only one parent at a time.
            if(mPages[position] != null) {
                container.addView(mPages[position], 0);
                returnView = mPages[position];
            } else {
                LayoutInflater mInflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = mInflater.inflate(R.layout.statistics_graph_content, null);
                // This switch fixes the page order (clubs, fairways, greens, recovery, putting,
                // pars, scoring), which the header labels must follow with their one-slot offset.
                switch (position) {
                    case 0:
                        initClubsPage(view);
                        break;
                    case 1:
                        initFairwaysPage(view);
                        break;
                    case 2:
                        initGreensPage(view);
                        break;
                    case 3:
                        initRecoveryPage(view);
                        break;
                    case 4:
                        initPuttingPage(view);
                        break;
                    case 5:
                        initParsPage(view);
                        break;
                    case 6:
                        initScoringPage(view);
                        break;
                }
                container.addView(view, 0);
                mPages[position] = view;
                returnView = view;
            }
            return returnView;
        }

        @Override
        public void finishUpdate(ViewGroup viewGroup) {
            super.finishUpdate(viewGroup);
        }

        /**
         * Returns the base result, which for PagerAdapter is POSITION_UNCHANGED, so
         * notifyDataSetChanged would not rebuild existing pages.
         */
        @Override
        public int getItemPosition(Object object) {
            int result = super.getItemPosition(object);
            return result;
        }

        @Override
        public void startUpdate(ViewGroup viewGroup) {
            super.startUpdate(viewGroup);
        }

        /**
         * Each page configures the graph the same way: the data keys, line colours and legend rows
         * are matched by array index, so adding a series means extending all three in the same
         * order.
         */
        private void initFairwaysPage(View view) {
            StatisticsLineGraphView graphView = (StatisticsLineGraphView) view.findViewById(R.id.LineGraphView);
            LinearLayout graphLegendLayout = (LinearLayout) view.findViewById(R.id.GraphLegendLayout);
            TextView timeRangeTextView = (TextView) view.findViewById(R.id.TimeRangeTextView);
            timeRangeTextView.setText(mFilterText);
            int[] graphColors = {0xFFB6291B, 0xFFC1C1C1, 0xFF808080};
            String[] dataKeys = {"fairwayhit", "fairwayleft", "fairwayright"};
            // Fairway results are plotted as percentages on a 0–100 scale with five grid lines.
            graphView.setStartValue(0);
            graphView.setEndValue(100);
            graphView.setNumberOfLines(5);
            graphView.showsPercents(true);
            graphView.setData(mStatsData.getRoundListStats());
            graphView.setDataKeys(dataKeys);
            graphView.setLineColors(graphColors);
            graphLegendLayout.addView(generateGraphItem(Core.string(R.string.FairwayHit), graphColors[0]));
            graphLegendLayout.addView(generateGraphItem(Core.string(R.string.MissedLeft), graphColors[1]));
            graphLegendLayout.addView(generateGraphItem(Core.string(R.string.MissedRight), graphColors[2]));
        }

        /**
         * Five scoring series, so five colours and five legend rows, again on a 0–100 percentage
         * scale.
         */
        private void initScoringPage(View view) {
            StatisticsLineGraphView graphView = (StatisticsLineGraphView)view.findViewById(R.id.LineGraphView);
            LinearLayout graphLegendLayout = (LinearLayout)view.findViewById(R.id.GraphLegendLayout);
            TextView timeRangeTextView = (TextView)view.findViewById(R.id.TimeRangeTextView);
            timeRangeTextView.setText(mFilterText);
            int[] graphColors = { 0xFFFF9000, 0xFFDE3513, 0xFF035A84, 0xFF439948, 0xFF292929 };
            String[] dataKeys = {"eagles", "birdies", "pars", "bogies", "doublebogies"};
            graphView.setStartValue(0);
            graphView.setEndValue(100);
            graphView.setNumberOfLines(5);
            graphView.showsPercents(true);
            graphView.setData(mStatsData.getRoundListStats());
            graphView.setDataKeys(dataKeys);
            graphView.setLineColors(graphColors);
            graphLegendLayout.addView(generateGraphItem(Core.string(R.string.Eagles), graphColors[0]));
            graphLegendLayout.addView(generateGraphItem(Core.string(R.string.Birdies), graphColors[1]));
            graphLegendLayout.addView(generateGraphItem(Core.string(R.string.Pars), graphColors[2]));
            graphLegendLayout.addView(generateGraphItem(Core.string(R.string.Bogies), graphColors[3]));
            graphLegendLayout.addView(generateGraphItem(Core.string(R.string.DoubleBogies), graphColors[4]));
        }

        /**
         * Two recovery series (scrambles and sand saves) on the percentage scale.
         */
        private void initRecoveryPage(View view) {
            StatisticsLineGraphView graphView = (StatisticsLineGraphView)view.findViewById(R.id.LineGraphView);
            LinearLayout graphLegendLayout = (LinearLayout)view.findViewById(R.id.GraphLegendLayout);
            TextView timeRangeTextView = (TextView)view.findViewById(R.id.TimeRangeTextView);
            timeRangeTextView.setText(mFilterText);
            int[] graphColors = { 0xFF5347C1, 0xFFDDD21E };
            String[] dataKeys = {"scrambles", "sandsaves"};
            graphView.setStartValue(0);
            graphView.setEndValue(100);
            graphView.setNumberOfLines(5);
            graphView.showsPercents(true);
            graphView.setData(mStatsData.getRoundListStats());
            graphView.setDataKeys(dataKeys);
            graphView.setLineColors(graphColors);
            graphLegendLayout.addView(generateGraphItem(Core.string(R.string.Scrambling), graphColors[0]));
            graphLegendLayout.addView(generateGraphItem(Core.string(R.string.SandSaves), graphColors[1]));
        }

        /**
         * A single series; the colours and keys are still arrays because the graph view takes
         * arrays.
         */
        private void initGreensPage(View view) {
            StatisticsLineGraphView graphView = (StatisticsLineGraphView)view.findViewById(R.id.LineGraphView);
            LinearLayout graphLegendLayout = (LinearLayout)view.findViewById(R.id.GraphLegendLayout);
            TextView timeRangeTextView = (TextView)view.findViewById(R.id.TimeRangeTextView);
            timeRangeTextView.setText(mFilterText);
            int[] graphColors = { 0xFF439948 };
            String[] dataKeys = {"gir"};
            graphView.setStartValue(0);
            graphView.setEndValue(100);
            graphView.setNumberOfLines(5);
            graphView.showsPercents(true);
            graphView.setData(mStatsData.getRoundListStats());
            graphView.setDataKeys(dataKeys);
            graphView.setLineColors(graphColors);
            graphLegendLayout.addView(generateGraphItem(Core.string(R.string.GIRHit), graphColors[0]));
        }

        private void initPuttingPage(View view) {
            StatisticsLineGraphView graphView = (StatisticsLineGraphView) view.findViewById(R.id.LineGraphView);
            LinearLayout graphLegendLayout = (LinearLayout) view.findViewById(R.id.GraphLegendLayout);
            TextView timeRangeTextView = (TextView) view.findViewById(R.id.TimeRangeTextView);
            timeRangeTextView.setText(mFilterText);
            int[] graphColors = {0xFFFF9000, 0xFF00557E};
            String[] dataKeys = {"putts", "puttsgir"};
            // Putting uses raw values from 1 to 3 instead of percentages; with five lines and
            // every other one labelled there are three labelled lines, matching the three custom
            // labels.
            graphView.setStartValue(1);
            graphView.setEndValue(3);
            graphView.setNumberOfLines(5);
            graphView.showsPercents(false);
            graphView.setData(mStatsData.getRoundListStats());
            graphView.setDataKeys(dataKeys);
            graphView.setLineColors(graphColors);
            graphView.labelEveryOtherLine(true);
            graphView.setCustomLabels(new String[]{"3+", "2", "1"});
            graphLegendLayout.addView(generateGraphItem(Core.string(R.string.PerHole), graphColors[0]));
            graphLegendLayout.addView(generateGraphItem(Core.string(R.string.PerGIR), graphColors[1]));
        }

        private void initParsPage(View view) {
            StatisticsLineGraphView graphView = (StatisticsLineGraphView) view.findViewById(R.id.LineGraphView);
            LinearLayout graphLegendLayout = (LinearLayout) view.findViewById(R.id.GraphLegendLayout);
            TextView timeRangeTextView = (TextView) view.findViewById(R.id.TimeRangeTextView);
            timeRangeTextView.setText(mFilterText);
            int[] graphColors = { 0xFF00557E, 0xFFDDD21E, 0xFFDE3513 };
            String[] dataKeys = {"par3", "par4", "par5"};
            // Par results span −1 to 2 over seven lines; labelling every other line gives four
            // labelled lines, matching the four custom labels, the last of which is blank.
            graphView.setStartValue(-1);
            graphView.setEndValue(2);
            graphView.setNumberOfLines(7);
            graphView.showsPercents(false);
            graphView.setData(mStatsData.getRoundListStats());
            graphView.setDataKeys(dataKeys);
            graphView.setLineColors(graphColors);
            graphView.labelEveryOtherLine(true);
            // Only this page calls hidesNull(false); the other pages keep the graph's default.
            graphView.hidesNull(false);
            graphView.setCustomLabels(new String[]{"+2", "+1", "E", ""});
            graphLegendLayout.addView(generateGraphItem(Core.string(R.string.Par3s), graphColors[0]));
            graphLegendLayout.addView(generateGraphItem(Core.string(R.string.Par4s), graphColors[1]));
            graphLegendLayout.addView(generateGraphItem(Core.string(R.string.Par5s), graphColors[2]));
        }

        /**
         * The clubs page is the only one fed getRoundListSwingStats instead of getRoundListStats,
         * so its data keys must name entries in the swing data.
         */
        private void initClubsPage(View view) {
            StatisticsLineGraphView graphView = (StatisticsLineGraphView)view.findViewById(R.id.LineGraphView);
            LinearLayout graphLegendLayout = (LinearLayout)view.findViewById(R.id.GraphLegendLayout);
            TextView timeRangeTextView = (TextView)view.findViewById(R.id.TimeRangeTextView);
            timeRangeTextView.setText(mFilterText);
            int[] graphColors = { 0xFF00557E, 0xFFDDD21E, 0xFFDE3513 };
            String[] dataKeys = {"Wood hit", "Long Iron hit", "Short Iron hit"};
            graphView.setStartValue(0);
            graphView.setEndValue(100);
            graphView.setNumberOfLines(5);
            graphView.showsPercents(true);
            graphView.setData(mStatsData.getRoundListSwingStats());
            graphView.setDataKeys(dataKeys);
            graphView.setLineColors(graphColors);
            graphLegendLayout.addView(generateGraphItem(Core.string(R.string.Woods), graphColors[0]));
            graphLegendLayout.addView(generateGraphItem(Core.string(R.string.LongIrons), graphColors[1]));
            graphLegendLayout.addView(generateGraphItem(Core.string(R.string.ShortIrons), graphColors[2]));
        }

    };

}
