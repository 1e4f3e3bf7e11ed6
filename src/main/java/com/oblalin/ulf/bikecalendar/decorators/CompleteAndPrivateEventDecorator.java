/*
 * Marks the dates passed to the constructor with a solid orange dot under the day number.
 * EventDecorator supplies the date check and the radius, which is 6 density-independent pixels
 * scaled to the screen; decorate only picks the color.
 */
package com.oblalin.ulf.bikecalendar.decorators;

import android.content.Context;

import com.oblalin.ulf.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.Collection;

public class CompleteAndPrivateEventDecorator extends EventDecorator {
    
    public CompleteAndPrivateEventDecorator(Context context, Collection<CalendarDay> dates) {
        super(context, dates);
    }
    
    @Override
    public void decorate(DayViewFacade view) {
        float radius = getRadius();
        view.addSpan(new DotSpan(radius, getContext().getResources().getColor(R.color.orange)));
    }
}
