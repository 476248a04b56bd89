// Stand-in for Amazon Mobile Ads' AdProperties (not served; an ad service): what a loaded ad is; the
// stand-in never loads one.
package com.amazon.device.ads;

public class AdProperties {
}
