/*
 * Holds the shared list of wallet cards and the active card, persisted as one serialized list
 * through FileStorage. loadCards fills the list from storage only while it is empty, and
 * selectActiveCard then keeps the last non-null card that isn't disabled, whereas addCard makes a
 * card active only when none is set. getVoucher returns null without an active card, so loadCards
 * or addCard must run first.
 */
package app.wallet;

import android.content.Context;

import java.util.ArrayList;

import com.lorvinia.mcd.core.application.AppConstants;
import com.lorvinia.mcd.core.system.FileStorage;

public class WalletManager {

	private static WalletManager instance = null;
	public enum PinType {PAYMENT_PIN, RECHARGE_PIN}
	private WalletCard activeCard;
	private ArrayList<WalletCard> cards;

	public WalletManager() {
		cards = new ArrayList<WalletCard>();
	}
	
	public static WalletManager getInstance() {
		if(instance == null) {
			instance = new WalletManager();
		}
		return instance;
	}
	
	private void selectActiveCard() {
		//controllo carte
		for(WalletCard card : cards)
			if(card != null && !card.isDisabled())
				activeCard = card;
	}
	
	public WalletCard getActiveCard() {
		return activeCard;
	}

	public Voucher getVoucher(PinType type) {
		
		if(activeCard == null)
			return null;
		
		activeCard.removeExpiredVouchers();
		ArrayList<Voucher> vList = null;
				
		// With no break, PAYMENT_PIN continues into the RECHARGE_PIN case, so an empty payment
		// list falls back to the first recharge voucher; the chosen voucher is returned, not
		// removed.
		switch (type) {
		case PAYMENT_PIN:
			
			if(activeCard.getPaymentVouchers().size() > 0)
				vList = activeCard.getPaymentVouchers();
			
		case RECHARGE_PIN:
			if(vList == null && activeCard.getRechargeVouchers().size() > 0)
				vList = activeCard.getRechargeVouchers();
		}
		
		if(vList != null)
			return vList.get(0);
		
		return null;
	}
	
	
	public void reset(Context ctx) {
		cards.clear();
		activeCard = null;
		// Saves the empty list at once so a later loadCards does not bring the old cards back from
		// storage.
		saveCards(ctx);
	}
	
	public void addCard(WalletCard card) {
		cards.add(card);
		
		if(activeCard == null)
			activeCard = card;
	}
	
	@SuppressWarnings("unchecked")
	public void loadCards(Context ctx) {
		if(cards.size() <= 0) {
			// The unchecked cast assumes the file holds the ArrayList that saveCards wrote.
			cards = (ArrayList<WalletCard>) FileStorage.readObject(AppConstants.AppConfig.WALLET_FILENAME.getValue(), ctx);
			
			// first time initialization
			if(cards == null) {
				cards = new ArrayList<WalletCard>();
				saveCards(ctx);
			}
			selectActiveCard();
		}
	}

	public void saveCards(Context ctx) {
		FileStorage.saveObject(AppConstants.AppConfig.WALLET_FILENAME.getValue(), cards, ctx);
	}
	
}
