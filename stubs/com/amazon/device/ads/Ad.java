// Stand-in for Amazon Mobile Ads' Ad (not served; an ad service): an ad the listener is told about.
package com.amazon.device.ads;

public interface Ad {
}
