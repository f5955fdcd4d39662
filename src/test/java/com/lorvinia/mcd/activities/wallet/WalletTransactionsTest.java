/*
 * Builds a transaction history through till calls on the server, then reads it on
 * WalletTransactions and checks sign, order and the row markers. It also checks that resuming the
 * screen reloads the list without duplicating rows. Finally, a session ended by the server must
 * show up as an error dialog.
 */
package com.lorvinia.mcd.activities.wallet;

import static com.lorvinia.mcd.AppTestSupport.waitFor;
import static com.lorvinia.mcd.activities.mymc.MyMcSteps.*;
import static com.lorvinia.mcd.activities.wallet.WalletCardFlipperTest.card;
import static com.lorvinia.mcd.activities.wallet.WalletCardFlipperTest.openCard;
import static com.lorvinia.mcd.activities.wallet.WalletCardFlipperTest.till;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.gui.LinearScrollView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.api.request.MyMcAccount;
import standin.StandInServer;

/** Transactions: reloads and payments from the server, signed by kind, voids reversed; errors in a dialog. */
@RunWith(RobolectricTestRunner.class)
public class WalletTransactionsTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.ensureStarted();
    }

    @Before
    public void setUp() {
        freshStart();
    }

    @Test
    public void listShowsReloadsAndPaymentsWithVoidsReversed() throws Exception {
        WalletCardFlipper screen = openCard("demo@example.com");
        // Three payment codes are used in all, with get(2) further down; openCard waits for at
        // least three of each kind.
        String pay1 = card().getPaymentVouchers().get(0).getCode();
        String pay2 = card().getPaymentVouchers().get(1).getCode();
        String top = card().getRechargeVouchers().get(0).getCode();
        // Pays 2,50 and 1,00 and tops up 5,00, then voids the second payment and the top-up.
        till("pay", pay1, "2,50");
        till("pay", pay2, "1,00");
        till("topup", top, "5,00");
        till("void", pay2, "");
        till("void", top, "");

        screen.gotoTransactions(null);
        ActivityController<WalletTransactions> listScreen = Robolectric.buildActivity(WalletTransactions.class, next(WalletTransactions.class)).setup();
        WalletTransactions list = listScreen.get();
        ViewGroup rows = ((LinearScrollView) list.findViewById(R.id.TransactionList)).container;
        waitFor("the transactions", () -> rows.getChildCount() == 4);
        // Five till calls give four rows, newest first. Each voided operation appears once, signed
        // against its kind: - 5,00 for the top-up and + 1,00 for the payment. After them come -
        // 2,50 for the kept payment and + 10,00 for the card's first reload.
        String[] amounts = {"- 5,00", "+ 1,00", "- 2,50", "+ 10,00"};
        for (int i = 0; i < 4; i++) {
            View row = rows.getChildAt(i);
            assertEquals(amounts[i], ((TextView) row.findViewWithTag("bigval_tv")).getText().toString());
            // The first row hides its first_element view and the last row its last_element view;
            // every other row shows both.
            assertEquals(i == 0 ? View.INVISIBLE : View.VISIBLE, row.findViewWithTag("first_element").getVisibility());
            assertEquals(i == 3 ? View.INVISIBLE : View.VISIBLE, row.findViewWithTag("last_element").getVisibility());
        }
        assertEquals(View.GONE, list.findViewById(R.id.transactionNoResult).getVisibility());

        // Back on the list after a new payment: the list is read again and each row shows once.
        till("pay", card().getPaymentVouchers().get(2).getCode(), "0,50");
        // Pausing and resuming the same activity must fetch the list again. The wait ends when the
        // count changes, and the new count must be 5, not the old four plus five more, with the
        // 0,50 payment on top.
        listScreen.pause().resume();
        waitFor("the list again", () -> rows.getChildCount() != 4);
        assertEquals(5, rows.getChildCount());
        assertEquals("- 0,50", ((TextView) rows.getChildAt(0).findViewWithTag("bigval_tv")).getText().toString());

        // A new MyMc password ends the wallet's session: the list reports the server's error.
        String mymcToken = MyMcAccount.getInstance().getSession().getTokenFor("mymc-ans67123");
        server("POST", "mymc/password", "_method=patch&oldpassword=Demo12345&newpassword=Altra12345", mymcToken);
        start(WalletTransactions.class, new Intent());
        // The server's message is shown as it comes, trailing newline included.
        assertEquals("La sessione è scaduta: accedi di nuovo.\n", dialogText());
    }
}
