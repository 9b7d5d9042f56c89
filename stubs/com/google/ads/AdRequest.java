/*
 * Stand-in for the ad network's AdRequest, which can't be had here. It asks for nothing.
 */
package com.google.ads;

public class AdRequest {
}
