/*
 * Callback that delivers a single BillingResult.
 */
package com.cynovia.toshiro.a;

public interface ResultCallback
{public void onResult(BillingResult result);}
