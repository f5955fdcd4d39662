/*
 * Opens the Salvaeuro page by tapping its tile on the home screen and checks how its text is
 * styled. It expects one link span with the expected target, drawn without underline in the
 * login_bg colour, and typefaces taken from FontCache.
 */
package com.lorvinia.mcd.activities.salvaeuro;

import static com.lorvinia.mcd.activities.HomeStart.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.HomeStart;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.events.FontCache;
import standin.StandInServer;

/** The Salvaeuro page from its home tile: its text in the page's fonts, the link in the link colour without underline. */
@RunWith(RobolectricTestRunner.class)
public class SalvaeuroHomeTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.ensureStarted();
    }

    @Test
    public void showsThePageWithItsFontsAndStyledLink() throws Exception {
        SalvaeuroHome page = HomeStart.open(tap(HomeStart.home(), "salvaeuro"));
        TextView link = page.findViewById(R.id.sxte_byebye);
        URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.getText().length(), URLSpan.class);
        assertEquals(1, spans.length);
        assertEquals("https://www.brand.example/salvaeuro", spans[0].getURL());
        TextPaint paint = new TextPaint();
        // A URLSpan normally switches underline on, so setting it to true first and then expecting
        // false shows that the page's span actively clears it.
        paint.setUnderlineText(true);
        spans[0].updateDrawState(paint);
        assertFalse(paint.isUnderlineText());
        assertEquals(page.getResources().getColor(R.color.login_bg), link.getLinkTextColors().getDefaultColor());

        // assertSame requires the exact Typeface instance cached under that name, not just an
        // equal font.
        assertSame(FontCache.getInstance().getTypeface("flamacb"), link.getTypeface());
        ViewGroup texts = (ViewGroup) link.getParent();
        assertSame(FontCache.getInstance().getTypeface("flamacm"), ((TextView) texts.getChildAt(0)).getTypeface());
    }
}
