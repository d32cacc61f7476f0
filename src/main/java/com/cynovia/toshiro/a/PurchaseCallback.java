package com.cynovia.toshiro.a;

/**
 * purchase result callback listener
 */
public interface PurchaseCallback
{ public void onPurchaseResult(BillingResult result, Purchase purchase);}
