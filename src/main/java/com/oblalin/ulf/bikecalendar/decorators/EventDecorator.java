package com.oblalin.ulf.bikecalendar.decorators;

import android.content.Context;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;

import java.util.Collection;
import java.util.HashSet;

/**
 * Base for the calendar decorators. Subclasses only choose the span colors, while the day set and
 * dot radius live here.
 */
public abstract class EventDecorator implements DayViewDecorator {
    
    private static final float DEFAULT_RADIUS = 6;
    
    private float              m_radius       = DEFAULT_RADIUS;
    private Context            m_context;
    private HashSet<CalendarDay> m_dates;
    
    /**
     * Decorate a calendar day with {@link DotSpan} using a specific color and size
     * set in one of the subclasses.
     * 
     * @param context
     * @param dates Days to decorate
     */
    public EventDecorator(Context context, Collection<CalendarDay> dates) {
        // Copying into a HashSet gives constant-time lookups in shouldDecorate and decouples this
        // set from later changes to the caller's collection. A null collection throws here.
        m_dates = new HashSet<CalendarDay>(dates);
        m_context = context;
        
        // getting display metrics to paint dots scaled correctly on device
        float dp = context.getResources().getDisplayMetrics().density;
        
        // will paint dots with radius equal to 6dp
        m_radius = DEFAULT_RADIUS * dp;
    }
    
    @Override
    public boolean shouldDecorate(CalendarDay calendarDay) {
        // This relies on CalendarDay equality and hashing, so any instance for the same day
        // matches.
        return m_dates.contains(calendarDay);
        
    }
    
    protected float getRadius() {
        return m_radius;
    }
    
    protected Context getContext() {
        return m_context;
    }
}
