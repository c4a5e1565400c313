/*
 * Makes a ListView measure every row instead of scrolling, so a scrolling parent can hold it at
 * full height.
 */
package us.velvivan.flexihub;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * ListView replacement that wraps as much content as possible instead of scrolling
 */
public class NonScrollListView extends ListView {
    public NonScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NonScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollListView(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits of the int, so the largest size that fits
        // is Integer.MAX_VALUE >> 2; AT_MOST with that size lets the list report the height of all
        // its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
        ViewGroup.LayoutParams params = getLayoutParams();
        // Writes the measured height into the layout params so the parent lays the list out at
        // that full height.
        params.height = getMeasuredHeight();
    }
}
