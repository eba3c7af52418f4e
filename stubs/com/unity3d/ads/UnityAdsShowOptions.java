// Stand-in for Unity Ads (not served here): show options, none of which the stand-in reads.
package com.unity3d.ads;

public class UnityAdsShowOptions {
}
