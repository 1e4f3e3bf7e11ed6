/*
 * Marks the dates passed to the constructor with a solid grey dot from the cpb_grey color
 * resource. The date check and the radius, 6dp scaled by screen density, come from EventDecorator.
 */
package com.oblalin.ulf.bikecalendar.decorators;

import android.content.Context;

import com.oblalin.ulf.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.Collection;

public class PublicEventDecorator extends EventDecorator {
    
    public PublicEventDecorator(Context context, Collection<CalendarDay> dates) {
        super(context, dates);
    }
    
    @Override
    public void decorate(DayViewFacade view) {
        float radius = getRadius();
        view.addSpan(new DotSpan(radius, getContext().getResources().getColor(R.color.cpb_grey)));
    }
}
