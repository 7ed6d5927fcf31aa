/*
 * Wraps a SpannableStringBuilder and attaches one styling span per call over the range from start
 * to end, returning the builder itself so calls chain. Every span uses SPAN_INCLUSIVE_EXCLUSIVE,
 * so text later inserted at start takes the style and text inserted at end does not. Only
 * absoluteSizeSp reads its context argument.
 */
package app.dialog.span;

import android.content.Context;
import com.tools.common.util.DensityUtils;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;

public class SpanBuilder {
	/**
	 * Spans are added to this instance in place, and getSpannable hands back the same object, so
	 * earlier holders see every change.
	 */
	public final SpannableStringBuilder spannable;

	public SpanBuilder(SpannableStringBuilder spannable) {
		this.spannable = spannable;
	}

	/**
	 * A proportion of 1.5 draws the range at 150% of the surrounding text size. A start or end
	 * outside the text makes setSpan throw IndexOutOfBoundsException.
	 */
	public SpanBuilder relativeSize(Context context, int start, int end, float proportion) {
		spannable.setSpan(
				new RelativeSizeSpan(proportion), 
				start, end,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE
		);
		return this;
	}
	
	/**
	 * Stretches glyph width only; 0.5 halves width while keeping height.
	 */
	public SpanBuilder scaleX(Context context, int start, int end, float proportion) {
		spannable.setSpan(
				new ScaleXSpan(proportion), 
				start, end,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE
		);
		return this;
	}

	/**
	 * The value passes through DensityUtils.toPx before becoming the absolute size; the context
	 * argument is ignored.
	 */
	public SpanBuilder absoluteSizeDp(Context context, int start, int end, int proportion) {
		spannable.setSpan(
				new AbsoluteSizeSpan(DensityUtils.toPx(proportion)), 
				start, end,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE
		);
		return this;
	}
	
	/**
	 * The value is used directly as a pixel size with no conversion.
	 */
	public SpanBuilder absoluteSizePx(Context context, int start, int end, int proportion) {
		spannable.setSpan(
				new AbsoluteSizeSpan(proportion), 
				start, end,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE
		);
		return this;
	}
	
	/**
	 * applyDimension multiplies sp by the display's scaled density, so 14 sp at a scaled density
	 * of 2.0 gives 28 px; the int cast drops any fraction.
	 */
	public SpanBuilder absoluteSizeSp(Context context, int start, int end, int proportion) {
		spannable.setSpan(
				new AbsoluteSizeSpan((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, proportion, context.getResources().getDisplayMetrics())), 
				start, end,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE
		);
		return this;
	}
	
	/**
	 * style takes a Typeface style constant such as Typeface.BOLD or Typeface.ITALIC.
	 */
	public SpanBuilder style(Context context, int start, int end, int style) {
		spannable.setSpan(
				new StyleSpan(style), 
				start, end,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE
		);
		return this;
	}
	
	public SpanBuilder strikethrough(Context context, int start, int end) {
		spannable.setSpan(
				new StrikethroughSpan(), 
				start, end,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE
		);
		return this;
	}
	
	public SpanBuilder subscript(Context context, int start, int end) {
		spannable.setSpan(
				new SubscriptSpan(), 
				start, end,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE
		);
		return this;
	}
	
	/**
	 * typeface is a font family name such as "monospace" or "serif".
	 */
	public SpanBuilder typeface(Context context, int start, int end, String typeface) {
		spannable.setSpan(
				new TypefaceSpan(typeface), 
				start, end,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE
		);
		return this;
	}
	
	public SpanBuilder underline(Context context, int start, int end) {
		spannable.setSpan(
				new UnderlineSpan(), 
				start, end,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE
		);
		return this;
	}
	
	/**
	 * color is a packed ARGB int; an alpha of 0 makes the background invisible.
	 */
	public SpanBuilder backgroundColor(Context context, int start, int end, int color) {
		spannable.setSpan(
				new BackgroundColorSpan(color), 
				start, end,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE
		);
		return this;
	}
	
	public SpanBuilder foregroundColor(Context context, int start, int end, int color) {
		spannable.setSpan(
				new ForegroundColorSpan(color), 
				start, end,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE
		);
		return this;
	}
	
	/**
	 * Superscript and subscript only shift the baseline; pair them with relativeSize to shrink the
	 * text too.
	 */
	public SpanBuilder superscript(Context context, int start, int end) {
		spannable.setSpan(
				new SuperscriptSpan(), 
				start, end,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE
		);
		return this;
	}
	
	/**
	 * Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a known color name, and throws
	 * IllegalArgumentException for anything else.
	 */
	public SpanBuilder backgroundColorName(Context context, int start, int end, String name) {
		spannable.setSpan(
				new BackgroundColorSpan(Color.parseColor(name)), 
				start, end,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE
		);
		return this;
	}
	
	public SpanBuilder foregroundColorName(Context context, int start, int end, String name) {
		spannable.setSpan(
				new ForegroundColorSpan(Color.parseColor(name)), 
				start, end,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE
		);
		return this;
	}
	
	public SpannableStringBuilder getSpannable() {
		return spannable;
	}
	
}
