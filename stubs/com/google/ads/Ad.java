// Stand-in for the AdMob SDK's Ad: what the listener's callbacks are handed.
package com.google.ads;

public interface Ad {
}
