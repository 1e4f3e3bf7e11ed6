/*
 * A ViewPager whose height follows the selected page's content instead of filling its parent.
 * onMeasure measures the current child with unbounded height and fixes the pager to exactly that
 * height. resizePager re-measures a given child at the pager's width and replaces the layout
 * params with RelativeLayout params of that size. Those params assume a RelativeLayout parent.
 */
package com.oblalin.ulf.info.appinfo;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class WrapContentViewPager extends ViewPager {


    public WrapContentViewPager(Context context) {
        super(context);
    }


    public WrapContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


    public void resizePager(int position){

        float auxY=getY();
        View v = getChildAt(position);
        if( v !=null){
            v.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int width = getMeasuredWidth();
            int height = v.getMeasuredHeight();
            RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(width,height);
            // New params would otherwise put the pager at the top of its parent, so the current Y
            // becomes the top margin to keep it in place.
            params.topMargin=(int)auxY;//set the same top margin to position pager correctly
            setLayoutParams(params);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height=0;
        int pos=getCurrentItem();//measure only the view currently selected
        View v = getChildAt(pos);
        // With no child at that index yet, the height stays 0 and the pager is measured 0 tall.
        if( v !=null){
            // UNSPECIFIED lets the child report its full content height, which then becomes the
            // pager's EXACTLY height below.
            v.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height=v.getMeasuredHeight();
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

    }
}
