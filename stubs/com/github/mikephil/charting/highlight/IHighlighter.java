// Stand-in for MPAndroidChart's com.github.mikephil.charting.highlight.IHighlighter: finds the entry under a touch point.
package com.github.mikephil.charting.highlight;

public interface IHighlighter {
    Highlight getHighlight(float x, float y);
}
