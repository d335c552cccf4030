/*
 * setViewPager builds one title view per adapter page and calls select whenever the pager changes
 * page. select stores the index, recolours the titles, scrolls the row to centre that tab and
 * redraws. onDraw paints a divider between tabs and the indicator bar under the selected tab. The
 * colour setters redraw, and the text setters restyle the existing tabs.
 */
package st.com.st25androiddemoapp.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * A horizontally scrolling row of the pager's page titles. The selected title gets the selected
 * text colour and the indicator line under it; a tap on a title shows its page.
 */
public class TabPageIndicator extends HorizontalScrollView {

    /** Tabs as wide as their titles, the row not stretched, the line as wide as its tab. */
    public enum IndicatorMode {
        MODE_NOWEIGHT_NOEXPAND_SAME
    }

    private final LinearLayout tabs;
    private final Paint paint = new Paint();
    private ViewPager viewPager;
    private IndicatorMode mode = IndicatorMode.MODE_NOWEIGHT_NOEXPAND_SAME;
    private int selected = 0;
    private int dividerColor = Color.LTGRAY, dividerPadding = 0, indicatorColor = Color.DKGRAY;
    private int textColor = Color.GRAY, textColorSelected = Color.BLACK;
    private int textSizePx = 0;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // A ViewGroup skips onDraw by default; without this call no dividers or indicator would be
        // drawn.
        setWillNotDraw(false);
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        tabs.removeAllViews();
        int padding = CommonUtils.dip2px(getContext(), 12);
        // The pager must already have an adapter, or getAdapter returns null and this line throws.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Highlights the pager's current page at once, not only after the next page change.
        select(pager.getCurrentItem());
    }

    public void setIndicatorMode(IndicatorMode indicatorMode) {
        mode = indicatorMode;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    public void setDividerPadding(int px) {
        dividerPadding = px;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setTextColorSelected(int color) {
        textColorSelected = color;
        updateTabs();
    }

    public void setTextColor(int color) {
        textColor = color;
        updateTabs();
    }

    public void setTextSize(int px) {
        textSizePx = px;
        updateTabs();
    }

    private void select(int position) {
        selected = position;
        updateTabs();
        // getChildAt returns null for a position with no tab, so scrolling is then skipped.
        View tab = tabs.getChildAt(position);
        if (tab != null) {
            // Centres the tab. A tab at left 400 with width 100, in a view 300 wide, scrolls to
            // 300, so the tab shows from 100 to 200.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    private void updateTabs() {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            tab.setTextColor(i == selected ? textColorSelected : textColor);
            // A size of 0 keeps the TextView's own text size.
            if (textSizePx > 0) {
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        paint.setColor(dividerColor);
        // Starts at 1, so the lines fall between tabs and not before the first one.
        for (int i = 1; i < tabs.getChildCount(); i++) {
            // Drawing is in content coordinates, so the lines move with the scrolled row.
            int x = tabs.getChildAt(i).getLeft();
            canvas.drawLine(x, dividerPadding, x, height - dividerPadding, paint);
        }
        View tab = tabs.getChildAt(selected);
        if (tab != null) {
            paint.setColor(indicatorColor);
            // The bar is 3 dp tall, at the bottom, and spans the selected tab's width.
            canvas.drawRect(tab.getLeft(), height - CommonUtils.dip2px(getContext(), 3), tab.getRight(), height, paint);
        }
    }
}
