/*
 * Builds two AbsoluteSizeSpans through SpanBuilder on "ab": 30 px on the first character and 10 sp
 * on the second. Each span is then applied to a TextPaint carrying the display density. At xhdpi,
 * the pixel span leaves the size at 30, and the sp span gives 10 × 2 = 20.
 */
package app.dialog.span;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Text sizes given in pixels stay pixels; those in sp grow with the screen's density. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class SpanBuilderTest {

    @Test
    public void pixelSizesStayAndSpSizesScale() {
        Context context = RuntimeEnvironment.getApplication();
        SpannableStringBuilder text = new SpannableStringBuilder("ab");
        new SpanBuilder(text).absoluteSizePx(context, 0, 1, 30).absoluteSizeSp(context, 1, 2, 10);
        TextPaint paint = new TextPaint();
        // AbsoluteSizeSpan multiplies dip sizes by the paint's density, so a new TextPaint needs
        // it set.
        paint.density = context.getResources().getDisplayMetrics().density; // 2 at xhdpi

        text.getSpans(0, 1, AbsoluteSizeSpan.class)[0].updateDrawState(paint);
        assertEquals(30f, paint.getTextSize(), 0f);
        text.getSpans(1, 2, AbsoluteSizeSpan.class)[0].updateDrawState(paint);
        assertEquals(20f, paint.getTextSize(), 0f);
    }
}
