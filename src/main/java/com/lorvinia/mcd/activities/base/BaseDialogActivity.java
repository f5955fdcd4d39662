/*
 * Activity base for product screens. The constructor takes the ProductRequest, ProductManager,
 * FilterManager and LoveList singletons. onCreate and onResume refresh the request's app headers,
 * and onResume also reloads the love list. Both dialog helpers build on appContext, the screen in
 * front.
 */
package com.lorvinia.mcd.activities.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import app.api.request.ProductRequest;
import app.lovelist.LoveList;
import app.product.FilterManager;
import app.product.ProductManager;
import com.lorvinia.mcd.core.system.LooperThread;

public class BaseDialogActivity extends BaseActivity implements DialogInterface.OnDismissListener {

    protected ProductRequest productRequest;
    protected ProductManager productManager;
    protected FilterManager filters;
    protected LoveList loveList;

    public BaseDialogActivity() {
        this.productRequest = ProductRequest.getInstance();
        this.productManager = ProductManager.getInstance();
        this.filters = FilterManager.getInstance();
        this.loveList = LoveList.getInstance();
    }

    /**
     * CANCEL only dismisses the dialog through DismissButtonListener; OK runs positiveAction, and
     * a null action just closes it.
     */
    protected void showConfirmDialog(String title, String message, DialogInterface.OnClickListener positiveAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);

        builder.setTitle(title)
                .setMessage(message)
                .setNegativeButton("CANCEL", new DismissButtonListener(this))
                .setPositiveButton("OK", positiveAction)
                .show();
    }

    /**
     * Not cancelable, so back and outside touches are ignored and only OK closes it.
     */
    protected void showMessageDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", null)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which sets appContext to this activity, so the headers use
        // this screen rather than the previous one.
        this.productRequest.addAppHeaders(appContext);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Comes after super.onResume, so appContext is this activity again.
        this.productRequest.addAppHeaders(appContext);
        this.loveList.loadItems(appContext);
        LooperThread.getInstance();
    }
}
