/*
 * Table from each PinType ordinal to a case number: PAYMENT_PIN gives 1, RECHARGE_PIN gives 2,
 * every other ordinal stays 0.
 */
package com.lorvinia.mcd.activities.wallet;

import app.wallet.WalletManager;

class PinTypeSwitchMap{
  static final int[] CASE_BY_PIN_TYPE = new int[WalletManager.PinType.values().length];

  static{
    try{
      CASE_BY_PIN_TYPE[WalletManager.PinType.PAYMENT_PIN.ordinal()] = 1;
    }catch(NoSuchFieldError ignored){
    }
    try{
      CASE_BY_PIN_TYPE[WalletManager.PinType.RECHARGE_PIN.ordinal()] = 2;
    }catch(NoSuchFieldError ignored){
    }
  }
}
