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
        ((TextView)this.fragment.mainActivity.findViewById(R.id.cardTitle)).setTypeface(FontCache.getInstance().getTypeface("flamacsb"));
        ((TextView)this.fragment.mainActivity.findViewById(R.id.cardUpdated)).setTypeface(FontCache.getInstance().getTypeface("flamacsb"));
        ImageLoaderView vImage;
        // The QR bitmap is encoded once and cached in qrBitmap, and later runs reuse it even if
        // qrValue changes. Encoding uses the image view's current width in pixels, so it relies on
        // the view having been laid out.
        if(this.fragment.mainActivity.qrBitmap != null){
          vImage = (ImageLoaderView)this.fragment.mainActivity.findViewById(R.id.qrCode_image);
          vImage.setImageBitmap(this.fragment.mainActivity.qrBitmap);
        }else if(this.fragment.mainActivity.qrValue != null){
          vImage = (ImageLoaderView)this.fragment.mainActivity.findViewById(R.id.qrCode_image);
          this.fragment.mainActivity.qrBitmap = QrCodeEncoder.encodeQrCode(this.fragment.mainActivity.qrValue, vImage.getWidth());
          vImage.setImageBitmap(this.fragment.mainActivity.qrBitmap);
        }

        ((TextView)this.fragment.mainActivity.findViewById(R.id.priceValue)).setText(this.fragment.mainActivity.price);
        // Without a date, the label keeps its layout text.
        if(this.fragment.mainActivity.updatedDate != null)
          ((TextView)this.fragment.mainActivity.findViewById(R.id.cardUpdated)).setText("Ultimo aggiornamento: " + this.fragment.mainActivity.updatedDate);
      }
}
