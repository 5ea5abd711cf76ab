package com.facebook.ads;

/** Stand-in for Facebook Audience Network's ad type: no ad ever loads here. */
public interface Ad {
}
