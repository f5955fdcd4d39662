/*
 * A URLSpan that keeps the link's click and colour but draws no underline.
 */
package app.util;

import android.text.TextPaint;
import android.text.style.URLSpan;

final class NoUnderlineUrlSpan extends URLSpan {
	NoUnderlineUrlSpan(String url) {
		super(url);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setUnderlineText(false);
	}
}
