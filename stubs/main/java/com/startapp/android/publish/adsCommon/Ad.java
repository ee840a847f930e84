/*
 * Stand-in for the StartApp ad SDK's ad, an ad service that is not rebuilt here.
 */
package com.startapp.android.publish.adsCommon;

public class Ad {
}
