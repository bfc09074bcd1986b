/*
 * Receives the Play Billing details of one looked-up product.
 */
package com.zaldelor.aplussdk.base.common;

import com.android.billingclient.api.ProductDetails;

public interface APJProductDetailCallback {
    void onSuccess(ProductDetails productDetails);
}
