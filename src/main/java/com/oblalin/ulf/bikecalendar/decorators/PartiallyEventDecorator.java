/*
 * Marks each given date with an orange dot and then adds a smaller dot in the app background
 * color. EventDecorator supplies the date check and the density-scaled radius.
 */
package com.oblalin.ulf.bikecalendar.decorators;

import android.content.Context;

import com.oblalin.ulf.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.Collection;

public class PartiallyEventDecorator extends EventDecorator{
    
    
    public PartiallyEventDecorator(Context context, Collection<CalendarDay> dates) {
        super(context, dates);
    }
    
    @Override
    public void decorate(DayViewFacade view) {
        float radius = getRadius();
        view.addSpan(new DotSpan(radius, getContext().getResources().getColor(R.color.orange)));
        // This dot has half the outer radius. At density 2 the outer dot is 12 pixels, and this
        // one is 6 pixels, centered 12 pixels below the line.
        view.addSpan(new DotCenteredSpan(radius / 2, getContext().getResources().getColor(R.color.background_app)));
    }
    
}
