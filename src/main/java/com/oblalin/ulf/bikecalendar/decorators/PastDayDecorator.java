package com.oblalin.ulf.bikecalendar.decorators;

import android.content.Context;
import android.text.style.ForegroundColorSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Greys out the days before today. The days stay selectable, so their reservations can still be
 * looked at. Today is the day the decorator was created.
 */
public class PastDayDecorator implements DayViewDecorator {

    private final CalendarDay m_today = CalendarDay.today();
    private final Context m_context;

    public PastDayDecorator(Context context) {
        m_context = context;
    }

    @Override
    public boolean shouldDecorate(CalendarDay calendarDay) {
        return calendarDay.isBefore(m_today);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new ForegroundColorSpan(
                m_context.getResources().getColor(android.R.color.darker_gray)));
    }
}
