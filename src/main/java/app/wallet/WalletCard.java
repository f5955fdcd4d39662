/*
 * Stores one wallet card's display fields and type flags read from JSON, plus two voucher lists,
 * payment and recharge, and a formatted creation time. Both lists are created on first access
 * through their getters, which the add, remove, count and prune methods all go through.
 * WalletManager reads these lists to hand out the first remaining voucher after
 * removeExpiredVouchers has dropped every voucher that Voucher.isExpired reports as past.
 */
package app.wallet;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.ListIterator;

import app.content.model.JsonWrapper;
import app.wallet.WalletManager.PinType;

public class WalletCard implements Serializable {

	private static final long serialVersionUID = 9512141812547984L;

	// attributes
	private String expires;
	private String description;
	private String balance;
	private Boolean loyaltyCard;
	private Boolean bankCard;
	private String tokenType;
	private String clean;
	private Boolean coupon;
	private Boolean paymentCard;
	private ArrayList<Voucher> paymentVouchers;
	private ArrayList<Voucher> rechargeVouchers;
	
	private String timestamp;

	public WalletCard(JsonWrapper data) {
		
		//vars
		
		if(data.getText("string_balance") != null)
			this.setBalance(data.getText("string_balance"));
		
		if(data.getText("clean") != null)
			this.setClean(data.getText("clean"));
			
		if(data.getText("expires") != null)
			this.setExpires(data.getText("expires"));
			
		if(data.getText("description") != null)
			this.setDescription(data.getText("description"));
			
		if(data.getText("tokenType") != null)
			this.setTokenType(data.getText("tokenType"));
				
		// flags
		if(data.getValueOrNull("isCoupon") != null)
			this.setCoupon((Boolean) data.getValueOrNull("isCoupon"));
			
		if(data.getValueOrNull("isPaymentCard") != null)
			this.setPaymentCard((Boolean) data.getValueOrNull("isPaymentCard"));
			
		if(data.getValueOrNull("isLoyaltyCard") != null)
			this.setLoyaltyCard((Boolean) data.getValueOrNull("isLoyaltyCard"));
			
		if(data.getValueOrNull("isBankCard") != null)
			this.setBankCard((Boolean) data.getValueOrNull("isBankCard"));
		
		// Stamps the construction time; updateTimestamp can be called later to refresh it.
		updateTimestamp();
	}
	
	
	/**
	 * Always false, so WalletManager.selectActiveCard passes over only null cards.
	 */
	public Boolean isDisabled() {
		return false;
	}

	// getters and setters
	public String getClean() {
		return clean;
	}

	public void setClean(String clean) {
		this.clean = clean;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void updateTimestamp() {
		try {
			// Time comes before date in this pattern, the reverse of the yyyy-MM-dd HH:mm:ss form
			// Voucher parses, and nothing here parses this text back.
			SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss dd-MM-yyyy");
			this.setTimestamp(format.format(Calendar.getInstance().getTime()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTokenType(String tokenType) {
		this.tokenType = tokenType;
	}

	public void setExpires(String expires) {
		this.expires = expires;
	}
	
	public ArrayList<Voucher> getPaymentVouchers() {
		// A list can still be null after construction or deserialization, so the methods of this
		// class reach it through this getter, which creates it on demand.
		if(paymentVouchers == null) // lazy vouchers
			this.paymentVouchers = new ArrayList<Voucher>();
		return paymentVouchers;
	}

	public void addPaymentVoucher(Voucher v) {
		this.getPaymentVouchers().add(v);
	}

	public void removePaymentVoucher(String reservationCode) {
		// Removing through the iterator avoids ConcurrentModificationException and drops every
		// voucher with a matching reservation code, not just the first.
		ListIterator<Voucher> iterator = getPaymentVouchers().listIterator();
		while(iterator.hasNext()) {
			Voucher v = iterator.next();
			if(v.getReservationCode().equals(reservationCode))
				iterator.remove();
		}
	}
	
	

	public ArrayList<Voucher> getRechargeVouchers() {
		if(rechargeVouchers == null) // lazy vouchers
			this.rechargeVouchers = new ArrayList<Voucher>();
		return rechargeVouchers;
	}

	public void addRechargeVoucher(Voucher v) {
		this.getRechargeVouchers().add(v);
	}

	public void removeRechargeVoucher(String reservationCode) {
		ListIterator<Voucher> iterator = getRechargeVouchers().listIterator();
		while(iterator.hasNext()) {
			Voucher v = iterator.next();
			if(v.getReservationCode().equals(reservationCode))
				iterator.remove();
		}
	}
	
	public void setPaymentCard(Boolean paymentCard) {
		this.paymentCard = paymentCard;
	}
	
	public void setLoyaltyCard(Boolean loyaltyCard) {
		this.loyaltyCard = loyaltyCard;
	}
	
	public void setBankCard(Boolean bankCard) {
		this.bankCard = bankCard;
	}

	public void setCoupon(Boolean coupon) {
		this.coupon = coupon;
	}


	/**
	 * One entry for each list holding fewer than 3 vouchers. The value is size minus 5, so it is
	 * negative. For example, 1 payment voucher gives {PAYMENT_PIN=-4}. 4 payment and 2
	 * recharge vouchers give {RECHARGE_PIN=-3}. When both lists hold 3 or more, the map is empty.
	 */
	public HashMap<PinType, Integer> getPinCounts() {
		HashMap<PinType, Integer> ret = new HashMap<PinType, Integer> ();
		if(this.getPaymentVouchers().size() < 3){
			int pCount = (this.getPaymentVouchers().size() - 5); // diff rispetto a 5
			ret.put(PinType.PAYMENT_PIN, pCount);
		}
		if(this.getRechargeVouchers().size() < 3){
			int rCount = (this.getRechargeVouchers().size() - 5); // diff rispetto a 5
			ret.put(PinType.RECHARGE_PIN, rCount);
		}
		return ret;
	}

	public void removeExpiredVouchers() {
		
		// Recharge vouchers are pruned first, then payment ones; the lists are independent, so the
		// order does not change the outcome.
		ListIterator<Voucher> rechargeIterator = getRechargeVouchers().listIterator();
		while(rechargeIterator.hasNext()) {
			Voucher v = rechargeIterator.next();
			if(v.isExpired())
				rechargeIterator.remove();
		}
		
		ListIterator<Voucher> paymentIterator = getPaymentVouchers().listIterator();
		while(paymentIterator.hasNext()) {
			Voucher v = paymentIterator.next();
			if(v.isExpired())
				paymentIterator.remove();
		}
		
	}

}
