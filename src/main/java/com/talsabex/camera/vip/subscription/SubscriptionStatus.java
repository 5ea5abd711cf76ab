package com.talsabex.camera.vip.subscription;

/** The name FilterStoreActivity uses for SubscriptionUtils. */
public class SubscriptionStatus extends SubscriptionUtils {
}
