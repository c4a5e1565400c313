/*
 * A ViewPager that takes no user input for paging. Touch interception, touch handling, horizontal
 * scroll checks and key events all return false, so the page changes only when code sets the
 * current item.
 */
package us.velvivan.flexihub;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class FlexihubViewPager extends ViewPager
{
    private float initialXValue;

    public FlexihubViewPager(Context context)
    {
        super(context);
    }

    public FlexihubViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Returning false here and in onTouchEvent lets touches go to the child page rather than
     * turning into swipes.
     */
    public boolean onInterceptTouchEvent(MotionEvent e)
    {
        return false;
    }

    public boolean canScrollHorizontally(int direction)
    {
        return false;
    }

    /**
     * Returning false keeps arrow and tab keys from moving between pages.
     */
    public boolean executeKeyEvent(KeyEvent event)
    {
        return false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return false;
    }

    private boolean IsSwipeAllowed(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            initialXValue = event.getX();
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            try
            {
                float diffX = event.getX() - initialXValue;
                if (Math.abs(diffX) < 20)
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return true;
    }
}
