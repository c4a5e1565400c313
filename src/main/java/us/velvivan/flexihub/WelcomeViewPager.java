package us.velvivan.flexihub;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The welcome pages' pager on the Login page. Unlike FlexihubViewPager, it turns its pages when
 * swiped.
 */
public class WelcomeViewPager extends ViewPager
{
    public WelcomeViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
