// Stand-in for Audience Network (not usable here): an ad handed to the listener.
package com.facebook.ads;

/**
 * Empty in this stub, unlike the Audience Network Ad, which declares methods such as destroy.
 */
public interface Ad {
}
