/*
 * Stand-in for the open measurement SDK's player state enum, which no public registry serves:
 * only the states this library uses.
 */
package com.iab.omid.library.vpon.adsession.media;

/**
 * Lacks the real enum's MINIMIZED, COLLAPSED and EXPANDED.
 */
public enum PlayerState {
    NORMAL,
    FULLSCREEN
}
