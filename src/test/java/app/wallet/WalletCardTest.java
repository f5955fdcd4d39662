/*
 * Checks the voucher expiry rule: a voucher counts as expired when its expire time has passed,
 * cannot be parsed or is missing. WalletCard holds payment and recharge vouchers, and getPinCounts
 * reports the pin types that are running short. WalletManager returns a voucher of the asked type
 * from the card added to it, and reset clears the active card.
 */
package app.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.content.model.JsonWrapper;
import app.wallet.WalletManager.PinType;

/** The voucher expiry rule, the pin counts that decide which codes to ask for, and the voucher choice. */
@RunWith(RobolectricTestRunner.class)
public class WalletCardTest {

    /**
     * expire is formatted in local time, minutesLeft minutes from now, so a negative value is
     * already past. The reservation code is "R" plus the code, which is what removePaymentVoucher
     * matches.
     */
    static Voucher voucher(String code, long minutesLeft) throws Exception {
        String expire = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + minutesLeft * 60000));
        return new Voucher(new JsonWrapper(new JSONObject().put("code", code).put("expire", expire).put("reservation_code", "R" + code)));
    }

    @Test
    public void expiredOrUnreadableVouchersAreDropped() throws Exception {
        assertFalse(voucher("1", 5).isExpired());
        assertTrue(voucher("2", -5).isExpired());
        // An unreadable expire string and a missing one both count as expired.
        assertTrue(new Voucher(new JsonWrapper(new JSONObject().put("code", "3").put("expire", "domani"))).isExpired());
        assertTrue(new Voucher(new JsonWrapper(new JSONObject().put("code", "4"))).isExpired());

        WalletCard card = new WalletCard(new JsonWrapper(new JSONObject().put("clean", "6033").put("string_balance", "10,00")));
        // The expired voucher is not kept: by the size check below, only "pay" remains among the
        // payment vouchers.
        card.addPaymentVoucher(voucher("old", -1));
        card.addPaymentVoucher(voucher("pay", 30));
        card.addRechargeVoucher(voucher("top", 60));
        WalletManager wallet = new WalletManager();
        // With no card added there is no voucher to return.
        assertNull(wallet.getVoucher(PinType.PAYMENT_PIN));
        wallet.addCard(card);
        assertEquals("pay", wallet.getVoucher(PinType.PAYMENT_PIN).getCode());
        assertEquals(1, card.getPaymentVouchers().size());
        assertEquals("top", wallet.getVoucher(PinType.RECHARGE_PIN).getCode());
        card.removePaymentVoucher("Rpay");
        // Without payment codes, the payment side falls back to a top-up code, as written.
        assertEquals("top", wallet.getVoucher(PinType.PAYMENT_PIN).getCode());
        wallet.reset(RuntimeEnvironment.getApplication());
        assertNull(wallet.getActiveCard());
    }

    @Test
    public void pinCountsAskForEachKindRunningShort() throws Exception {
        // A fresh card with no vouchers reports both pin types.
        WalletCard card = new WalletCard(new JsonWrapper(new JSONObject().put("clean", "6033")));
        assertEquals(2, card.getPinCounts().size());
        // Three payment vouchers drop PAYMENT_PIN. Two recharge vouchers still leave RECHARGE_PIN,
        // and a third clears it, so three of each is the count that satisfies the card.
        for (int i = 0; i < 3; i++) card.addPaymentVoucher(voucher("p" + i, 30));
        assertEquals(1, card.getPinCounts().size());
        assertTrue(card.getPinCounts().containsKey(PinType.RECHARGE_PIN));
        for (int i = 0; i < 2; i++) card.addRechargeVoucher(voucher("r" + i, 30));
        assertTrue(card.getPinCounts().containsKey(PinType.RECHARGE_PIN));
        card.addRechargeVoucher(voucher("r2", 30));
        assertTrue(card.getPinCounts().isEmpty());
        // Rp0 is the reservation code of p0. Removing it leaves two payment vouchers, and
        // PAYMENT_PIN is asked for again.
        card.removePaymentVoucher("Rp0");
        assertEquals(1, card.getPinCounts().size());
        assertTrue(card.getPinCounts().containsKey(PinType.PAYMENT_PIN));
    }
}
