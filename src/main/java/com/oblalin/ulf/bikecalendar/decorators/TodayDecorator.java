package com.oblalin.ulf.bikecalendar.decorators;

import android.graphics.Typeface;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Marks today with a bold, larger day number. Today is the day the decorator was created.
 */
public class TodayDecorator implements DayViewDecorator {

    private final CalendarDay m_today = CalendarDay.today();

    @Override
    public boolean shouldDecorate(CalendarDay calendarDay) {
        return m_today.equals(calendarDay);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new StyleSpan(Typeface.BOLD));
        view.addSpan(new RelativeSizeSpan(1.4f));
    }
}
