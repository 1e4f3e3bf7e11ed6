/*
 * Marks the dates passed to the constructor with a solid dot in the my_reservation_event_color
 * resource. EventDecorator holds the date set and the radius, 6dp scaled by screen density; this
 * subclass decides only the color of the dot it adds.
 */
package com.oblalin.ulf.bikecalendar.decorators;

import android.content.Context;

import com.oblalin.ulf.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.Collection;

public class MyReservationEventDecorator extends EventDecorator {
    
    public MyReservationEventDecorator(Context context, Collection<CalendarDay> dates) {
        super(context, dates);
    }
    
    @Override
    public void decorate(DayViewFacade view) {
        float radius = getRadius();
        view.addSpan(
            new DotSpan(radius, getContext().getResources().getColor(R.color.my_reservation_event_color)));
    }
    
}
