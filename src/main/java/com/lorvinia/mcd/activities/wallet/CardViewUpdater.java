package com.lorvinia.mcd.activities.wallet;

import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.components.ImageLoaderView;

import app.events.FontCache;
import app.events.QrCodeEncoder;

/**
 * Refreshes the front-card views from the screen's fields. It touches views, so it must run on the
 * UI thread.
 */
class CardViewUpdater implements Runnable
{
	final WalletCardFlipper.CardFrontFragment fragment;

      CardViewUpdater(WalletCardFlipper.CardFrontFragment fragment){
    	  this.fragment = fragment;
      }


        public void run() {
        ((TextView)this.fragment.flipper.findViewById(R.id.cardTitle)).setTypeface(FontCache.getInstance().getTypeface("flamacsb"));
        ((TextView)this.fragment.flipper.findViewById(R.id.cardUpdated)).setTypeface(FontCache.getInstance().getTypeface("flamacsb"));
        ImageLoaderView vImage;
        // The QR bitmap is encoded once and cached in qrBitmap, and later runs reuse it even if
        // qrValue changes. Encoding uses the image view's current width in pixels, so it relies on
        // the view having been laid out.
        if(this.fragment.flipper.qrBitmap != null){
          vImage = (ImageLoaderView)this.fragment.flipper.findViewById(R.id.qrCode_image);
          vImage.setImageBitmap(this.fragment.flipper.qrBitmap);
        }else if(this.fragment.flipper.qrValue != null){
          vImage = (ImageLoaderView)this.fragment.flipper.findViewById(R.id.qrCode_image);
          this.fragment.flipper.qrBitmap = QrCodeEncoder.encodeQrCode(this.fragment.flipper.qrValue, vImage.getWidth());
          vImage.setImageBitmap(this.fragment.flipper.qrBitmap);
        }

        ((TextView)this.fragment.flipper.findViewById(R.id.priceValue)).setText(this.fragment.flipper.price);
        // Without a date, the label keeps its layout text.
        if(this.fragment.flipper.updatedDate != null)
          ((TextView)this.fragment.flipper.findViewById(R.id.cardUpdated)).setText("Ultimo aggiornamento: " + this.fragment.flipper.updatedDate);
      }
}
