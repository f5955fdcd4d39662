package com.lorvinia.mcd.activities.wallet;

import app.wallet.WalletManager;

/**
 * Maps each PinType ordinal to a case number: PAYMENT_PIN to 1, RECHARGE_PIN to 2, any other slot
 * to 0. A constant missing at run time is skipped through NoSuchFieldError.
 */
class PinTypeSwitchMap{
  static final int[] $SwitchMap$app$events$pin$PinHandler$PinType = new int[WalletManager.PinType.values().length];

  static{
    try{
      $SwitchMap$app$events$pin$PinHandler$PinType[WalletManager.PinType.PAYMENT_PIN.ordinal()] = 1;
    }catch(NoSuchFieldError localNoSuchFieldError){
    }
    try{
      $SwitchMap$app$events$pin$PinHandler$PinType[WalletManager.PinType.RECHARGE_PIN.ordinal()] = 2;
    }catch(NoSuchFieldError localNoSuchFieldError1){
    }
  }
}
