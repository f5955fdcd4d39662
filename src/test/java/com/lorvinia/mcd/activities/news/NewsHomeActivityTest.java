/*
 * Opens the news screen from the home through HomeStart.tap and checks what it builds from the
 * server's data: a FadingButtonList of category buttons and a LinearScrollView of cards for the
 * chosen category. Rows are read through their tags with texts and colour. The first test switches
 * category and opens a card. The second sets the same adapters again, asks the card adapter for
 * rows with a foreign or a null view to recycle, and detaches both lists to see them stop
 * following their adapters.
 */
package com.lorvinia.mcd.activities.news;

import static com.lorvinia.mcd.activities.HomeStart.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.HomeStart;
import com.lorvinia.mcd.gui.FadingButtonList;
import com.lorvinia.mcd.gui.LinearScrollView;
import com.lorvinia.mcd.gui.adapter.BindingAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** The news list: the server's categories as buttons, the news cards of the chosen one, a card opens its news. */
@RunWith(RobolectricTestRunner.class)
public class NewsHomeActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.ensureStarted();
    }

    @Test
    public void categoriesSwitchTheCardsAndACardOpensItsNews() throws Exception {
        NewsHomeActivity news = HomeStart.open(tap(HomeStart.home(), "news"));
        // Idling lets the loaded categories and cards bind before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        FadingButtonList buttons = news.findViewById(R.id.category_buttons_list);
        LinearScrollView cards = news.findViewById(R.id.home_main_menu);

        // The buttons follow the server's category order, and the first category's cards are shown
        // at start.
        assertEquals(Arrays.asList("Novità", "Eventi"), texts(buttons, "catbutton"));
        assertEquals(Arrays.asList("Arriva il Panino del Mese", "Colazione tutto il giorno"), texts(cards.container, "menu_item_text_title"));
        assertEquals("Pane ai cereali, manzo 100% italiano e salsa alle erbe.",
                ((TextView) cards.container.getChildAt(0).findViewWithTag("menu_item_text")).getText().toString());
        // The first card's colorize_me view takes the colour its news carries.
        assertEquals(0xFFDA291C, colour(cards.container.getChildAt(0).findViewWithTag("colorize_me")));
        assertTrue(buttons.getHeight() > 0);
        // The first card's top margin equals the button bar's height, so the cards start clear of
        // the bar.
        assertEquals(buttons.getHeight(), ((LinearLayout.LayoutParams) cards.container.getChildAt(0).getLayoutParams()).topMargin);

        // Clicking the second button swaps the cards for those of the second category.
        buttons.getChildAt(1).performClick();
        assertEquals(Arrays.asList("Festa d'estate", "Giornata del volontariato"), texts(cards.container, "menu_item_text_title"));
        assertEquals(0xFF000000, colour(cards.container.getChildAt(1).findViewWithTag("colorize_me")));
        int green = news.getResources().getColor(R.color.btn_green_bg);
        int yellow = news.getResources().getColor(R.color.for_title_yellow);
        // The chosen button's text turns green and the other button's text turns yellow.
        assertEquals(green, ((TextView) buttons.getChildAt(1).findViewWithTag("catbutton")).getCurrentTextColor());
        assertEquals(yellow, ((TextView) buttons.getChildAt(0).findViewWithTag("catbutton")).getCurrentTextColor());

        cards.container.getChildAt(0).performClick();
        // The first card of the second category, "Festa d'estate", opens NewsSingleItem with its
        // id "3".
        Intent detail = shadowOf(news).getNextStartedActivity();
        assertEquals(NewsSingleItem.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("MCD_NEWS_ID"));
    }

    @Test
    public void theListsRebindTheirAdaptersAndLetThemGoWhenDetached() throws Exception {
        NewsHomeActivity news = HomeStart.open(tap(HomeStart.home(), "news"));
        shadowOf(Looper.getMainLooper()).idle();
        FadingButtonList buttons = news.findViewById(R.id.category_buttons_list);
        LinearScrollView cards = news.findViewById(R.id.home_main_menu);
        BindingAdapter categories = buttons.getAdapter();
        BindingAdapter newsCards = cards.getAdapter();

        // Setting the same adapters again, as after a re-attach, keeps the rows updating.
        buttons.setAdapter(categories);
        // The same two adapters are set again, and a data change still rebuilds both the buttons
        // and the two cards.
        cards.setAdapter(newsCards);
        categories.notifyDataSetChanged();
        newsCards.notifyDataSetChanged();
        assertEquals(Arrays.asList("Novità", "Eventi"), texts(buttons, "catbutton"));
        assertEquals(2, cards.container.getChildCount());

        // A card row in a plain list, and one asked for with a category button to recycle, is a card of its own.
        ListView list = new ListView(news);
        // A category button given as the view to recycle is not a card, so the adapter returns a
        // card of its own, as it does for null.
        View card = newsCards.getView(0, buttons.getChildAt(0), list);
        assertEquals("Arriva il Panino del Mese", ((TextView) card.findViewWithTag("menu_item_text_title")).getText().toString());
        assertEquals("Arriva il Panino del Mese", ((TextView) newsCards.getView(0, null, list).findViewWithTag("menu_item_text_title")).getText().toString());

        // Detached lists no longer follow their adapters.
        ((ViewGroup) buttons.getParent()).removeView(buttons);
        ((ViewGroup) cards.getParent()).removeView(cards);
        // The lists were removed before the notify, and the buttons stay empty because the notify
        // does not refill a detached list.
        categories.notifyDataSetChanged();
        newsCards.notifyDataSetChanged();
        assertEquals(0, buttons.getChildCount());
    }

    /**
     * Returns the text of the tagged TextView in each row, in row order; a row without that tag
     * makes the cast fail with a NullPointerException.
     */
    private static List<String> texts(android.view.ViewGroup rows, String tag) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.add(((TextView) rows.getChildAt(i).findViewWithTag(tag)).getText().toString());
        }
        return out;
    }

    /**
     * Works only on views whose background is a ColorDrawable; any other drawable throws
     * ClassCastException.
     */
    private static int colour(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }
}
