/*
 * Holds one voucher's fields read from a JSON object, setting only those whose text is present and
 * leaving the rest null. isExpired judges validity from the expire string alone.
 */
package app.wallet;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.content.model.JsonWrapper;

public class Voucher implements Serializable {

	private static final long serialVersionUID = 95377251811147984L;
	private String expire;
	private String duration;
	private String code;
	private String otp;
	private String reservationCode;

	public Voucher(JsonWrapper data) {
		
		if(data.getText("expire") != null)
			this.setExpire(data.getText("expire"));
		
		if(data.getText("duration") != null)
			this.setDuration(data.getText("duration"));
		
		if(data.getText("code") != null)
			this.setCode(data.getText("code"));

		if(data.getText("otp") != null)
			this.setOtp(data.getText("otp"));
	
		if(data.getText("reservation_code") != null)
			this.setReservationCode(data.getText("reservation_code"));

		
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getReservationCode() {
		return reservationCode;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public Boolean isExpired() {
		// Parsing uses the device's default time zone; a missing or unparsable expire value ends
		// in the catch and returns true, so such vouchers count as expired and
		// WalletCard.removeExpiredVouchers drops them.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date expireD = format.parse(expire);
			Date currentD = Calendar.getInstance().getTime();

			return expireD.before(currentD);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;

	}

	public void setExpire(String expire) {
		this.expire = expire;
	}

	public void setOtp(String otp) {
		this.otp = otp;
	}

	public void setReservationCode(String resCode) {
		reservationCode = resCode;
	}

}
