// Stand-in for Amazon Mobile Ads' AdTargetingOptions (not served; an ad service): the options of an ad request.
package com.amazon.device.ads;

public class AdTargetingOptions {
}
