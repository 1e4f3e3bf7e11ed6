/*
 * Draws one filled circle under a calendar day's text line, centered horizontally, and is used as
 * a small inner dot on top of a larger DotSpan. The constructors set only the inner radius and
 * color. drawBackground replaces the parent's drawing, so only this circle is painted.
 */
package com.oblalin.ulf.bikecalendar.decorators;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

import com.prolificinteractive.materialcalendarview.spans.DotSpan;

public class DotCenteredSpan extends DotSpan implements LineBackgroundSpan {
    
    private static final float  INNER_DEFAULT_RADIUS = 3;
    
    private final int           innerColor;
    private final float         innerRadius;
    
    public DotCenteredSpan() {
        innerRadius = INNER_DEFAULT_RADIUS;
        // A color of 0 tells drawBackground to keep the paint's current color.
        innerColor = 0;
    }
    
    public DotCenteredSpan(float radius) {
        // Doubles the argument, so passing 3 gives a 6-pixel inner radius.
        innerRadius = radius * 2;
        innerColor = 0;
    }
    
    public DotCenteredSpan(float radiusIn, int color) {
        this.innerRadius = radiusIn;
        this.innerColor = color;
    }
    
    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline,
        int bottom, CharSequence charSequence, int start, int end, int lineNum) {
        
        // The paint is shared with other spans, so its color is saved here and restored after
        // drawing.
        int oldColor = paint.getColor();
        if (innerColor != 0) {
            paint.setColor(innerColor);
        }
        // The center sits two inner radii below the line bottom: with innerRadius 3 it is 6 pixels
        // down, and the circle covers 3 to 9 pixels under the line.
        canvas.drawCircle((left + right) / 2, bottom + innerRadius * 2, innerRadius, paint);
        paint.setColor(oldColor);
    }
    
}
