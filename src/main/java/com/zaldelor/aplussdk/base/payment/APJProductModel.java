/*
 * Copies a Play Billing ProductDetails into plain fields that callers read through getters and may
 * overwrite with setters. The constructor takes the price from the one-time purchase offer when
 * there is one, otherwise from the first subscription offer. If neither yields a price, the price
 * fields stay at 0.0 and null.
 */
package com.zaldelor.aplussdk.base.payment;

import com.android.billingclient.api.ProductDetails;

public class APJProductModel {

    private String productId;
    private String name;
    /**
     * Despite the name, this holds the price in whole currency units, because the constructor
     * divides the billing micros value by 1,000,000; 4,990,000 micros becomes 4.99.
     */
    private double priceAmountMicros;
    private String priceCurrencyCode;
    private String formattedPrice;
    private String descriptionString;

    public APJProductModel(ProductDetails productDetail)
    {
        productId = productDetail.getProductId();
        name = productDetail.getName();
        descriptionString = productDetail.getDescription();

        // When a one-time offer exists its price wins, and subscription offers are not consulted
        // at all.
        if (productDetail.getOneTimePurchaseOfferDetails()!=null)
        {
            priceAmountMicros = productDetail.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000d;
            priceCurrencyCode = productDetail.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
            formattedPrice = productDetail.getOneTimePurchaseOfferDetails().getFormattedPrice();
        }
        else if (productDetail.getSubscriptionOfferDetails()!=null)
        {
            // An empty offer list makes get(0) throw. The catch only logs it, leaving the price
            // fields at their defaults.
            try {
                int phaseIndex = 0;
                // Only the first subscription offer is examined. With one pricing phase that phase
                // is used; with two or more, phase 1 is used. So an offer listing an introductory
                // phase and then a regular phase reports the regular price.
                if(productDetail.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().size() <= 1)
                {
                    phaseIndex = 0; //无优惠
                }
                else
                {
                    phaseIndex = 1; //跳过首期优惠，取第二阶段价格
                }
                ProductDetails.PricingPhase pricingPhase = productDetail.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(phaseIndex);
                priceAmountMicros = pricingPhase.getPriceAmountMicros() / 1000000d;
                priceCurrencyCode = pricingPhase.getPriceCurrencyCode();
                formattedPrice = pricingPhase.getFormattedPrice();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public void setPriceAmountMicros(double priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }

    public String getDescriptionString() {
        return descriptionString;
    }

    public void setDescriptionString(String descriptionString) {
        this.descriptionString = descriptionString;
    }
}
