/*
 * Makes links in a TextView clickable and coloured, then swaps every URLSpan in its text for a
 * NoUnderlineUrlSpan over the same range so links draw without an underline.
 */
package app.util;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.widget.TextView;

public class LinkUtils {
	
	public static TextView applyLinkStyle(TextView textView, int color) {
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setLinkTextColor(color);
		textView.setAutoLinkMask(Linkify.WEB_URLS);
		// The cast needs the view's text to already be a Spannable; otherwise this throws
		// ClassCastException.
		replaceUrlSpans((Spannable) textView.getText());
		return textView;
	}
	
	protected static void replaceUrlSpans(Spannable spannable) {
		URLSpan[] spans = spannable.getSpans(0, spannable.length(),
				URLSpan.class);

		for (URLSpan span : spans) {
			int start = spannable.getSpanStart(span);
			int end = spannable.getSpanEnd(span);
			spannable.removeSpan(span);
			span = new NoUnderlineUrlSpan(span.getURL());
			spannable.setSpan(span, start, end, 0);
		}
	}

}
