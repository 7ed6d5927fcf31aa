// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BarEntry (the customised fork the code uses): a bar, stacked when given several values.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    private float[] yVals;
    private boolean flag;

    public BarEntry(float x, float y) {
        super(x, y);
    }

    public BarEntry(float x, float[] vals) {
        super(x, sum(vals));
        yVals = vals;
    }

    private static float sum(float[] vals) {
        float total = 0;
        for (float v : vals) {
            total += v;
        }
        return total;
    }

    /** The stacked values, or null for a simple bar. */
    public float[] getYVals() {
        return yVals;
    }

    public boolean isStacked() {
        return yVals != null;
    }

    /** The fork's chained flag setter (its name is not known; kept as the code calls it). */
    public BarEntry a(boolean value) {
        flag = value;
        return this;
    }

    /** The fork's chained data setter (kept as the code calls it): stores the text as the entry's data. */
    public BarEntry a(String text) {
        setData(text);
        return this;
    }

    public boolean getFlag() {
        return flag;
    }
}
