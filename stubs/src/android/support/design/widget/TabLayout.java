/*
 * Stand-in for the support design library's TabLayout, which no registry reached here serves:
 * a strip of text tabs with only the members that the app calls. The first child is the strip,
 * a horizontal LinearLayout holding one view per tab.
 */
package android.support.design.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class TabLayout extends FrameLayout {
    public static final int GRAVITY_FILL = 0;

    private final LinearLayout strip;
    private final ArrayList<Tab> tabs = new ArrayList<>();
    private final ArrayList<OnTabSelectedListener> listeners = new ArrayList<>();
    private final Paint indicatorPaint = new Paint();
    private Tab selectedTab;
    private int tabGravity = GRAVITY_FILL;
    private int indicatorHeight;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
        indicatorPaint.setColor(0xFF3F51B5);
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public class Tab {
        private final Button view;
        private Object tag;

        private Tab() {
            view = new Button(getContext(), null, android.R.attr.buttonBarButtonStyle);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select();
                }
            });
        }

        public Tab setText(CharSequence text) {
            view.setText(text);
            return this;
        }

        public Tab setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Object getTag() {
            return tag;
        }

        private void select() {
            Tab previous = selectedTab;
            selectedTab = this;
            invalidate();
            for (OnTabSelectedListener listener : new ArrayList<>(listeners)) {
                if (previous == this) {
                    listener.onTabReselected(this);
                } else {
                    if (previous != null) {
                        listener.onTabUnselected(previous);
                    }
                    listener.onTabSelected(this);
                }
            }
        }
    }

    public Tab newTab() {
        return new Tab();
    }

    public void addTab(Tab tab) {
        // Unlike the library, which selects the first tab added to an empty layout and tells the
        // listeners, this stub leaves every tab unselected until one is tapped.
        tabs.add(tab);
        strip.addView(tab.view, tabParams());
    }

    public void removeTab(Tab tab) {
        tabs.remove(tab);
        strip.removeView(tab.view);
        // Removing the selected tab leaves none selected here and calls no listener, whereas the
        // library selects the tab before it, or the new first tab.
        if (selectedTab == tab) {
            selectedTab = null;
        }
        invalidate();
    }

    public Tab getTabAt(int index) {
        // A negative index throws here, where the library returns null.
        return index < tabs.size() ? tabs.get(index) : null;
    }

    public int getTabCount() {
        return tabs.size();
    }

    public void setSelectedTabIndicatorHeight(int height) {
        indicatorHeight = height;
        invalidate();
    }

    //GRAVITY_FILL shares the width among the tabs; any other gravity gives each tab its own width
    public void setTabGravity(int gravity) {
        tabGravity = gravity;
        for (Tab tab : tabs) {
            tab.view.setLayoutParams(tabParams());
        }
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.add(listener);
    }

    private LinearLayout.LayoutParams tabParams() {
        return tabGravity == GRAVITY_FILL
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    //the indicator is a line under the selected tab
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (selectedTab != null && indicatorHeight > 0) {
            View view = selectedTab.view;
            canvas.drawRect(view.getLeft(), getHeight() - indicatorHeight, view.getRight(), getHeight(), indicatorPaint);
        }
    }
}
