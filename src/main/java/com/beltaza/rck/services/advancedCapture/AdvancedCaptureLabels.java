/*
 * Builds display titles for the previous- and next-play panels. The numbered titles append the
 * play number and fall back to a plain title when the number is null.
 */
package com.beltaza.rck.services.advancedCapture;

public final class AdvancedCaptureLabels {
    private AdvancedCaptureLabels() {}

    public static String previousPlayLabel(Integer playNumber) {
        return playNumber == null ? "Previous Play" : "Previous Play #" + playNumber;
    }

    public static String nextPlayLabel(Integer playNumber) {
        return playNumber == null ? "Next Play" : "Next Play #" + playNumber;
    }

    public static String previousPlayResultsLabel(Integer playNumber) {
        // For 12 this gives "Previous Play #12 Results", with the number placed before the suffix.
        return playNumber == null ? "Previous Play Results" : "Previous Play #" + playNumber + " Results";
    }

    public static String prevPlayYardlineTitle() {
        return "BEGIN YARD LINE";
    }

    public static String prevPlayEndYardlineTitle() {
        return "END YARD LINE";
    }

    public static String nextPlayYardlineTitle() {
        return "BEGIN YARD LINE";
    }
}
