package com.cynovia.toshiro.a;

/**
 * inventory update callback listener
 */
public interface InventoryCallback
{public void onInventoryResult(BillingResult result, Inventory inventory);}
