package com.lormetor.unicorn.paintbynumber.helper;

/**
 * Progress helper of BaseActivity: told when the progress it stands for succeeds or is released.
 * Neither needs more than the call here.
 */
public class PurchaseCallback {

    public void onSuccess() {
    }

    public void onFailure() {
    }
}
