/*
 * Pairs a version name with a build number and offers two orderings. compareTo orders by build
 * number when the names match ignoring case, and otherwise by the names read as floats.
 * isVersionLessThan compares the dot-separated integer parts one by one. runTests runs compareTo
 * on three sample versions and logs one line through XLog for each check that passes.
 */
package com.beltaza.rck.model;

import com.elvishew.xlog.XLog;

public class RCKVersion implements Comparable {
    private String versionName = "";
    /**
     * Boxed so that compareTo can call Integer.compareTo; it starts at 0 and is set only through
     * an int, so getBuildNumber never unboxes null.
     */
    private Integer buildNumber = 0;

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getBuildNumber() {
        return buildNumber;
    }

    public void setBuildNumber(int buildNumber) {
        this.buildNumber = buildNumber;
    }

    public String versionString() {
        StringBuilder result = new StringBuilder();
        result.append(versionName);
        result.append(" Build ");
        result.append(buildNumber);
        return result.toString();
    }

    public static void runTests() {
        RCKVersion a = new RCKVersion();
        a.setVersionName("1.0");
        a.setBuildNumber(200);

        RCKVersion b = new RCKVersion();
        b.setVersionName("1.0");
        b.setBuildNumber(201);

        RCKVersion c = new RCKVersion();
        c.setVersionName("1.1");
        c.setBuildNumber(200);

        if (a.compareTo(b) < 0) {
            XLog.e("a is less than b: test passed");
        }

        if (b.compareTo(a) > 0) {
            XLog.e("b is gt than a: test passed");
        }

        if (a.compareTo(c) < 0) {
            XLog.e("a is less than c: test passed");
        }

        if (c.compareTo(b) > 0) {
            XLog.e("c is greater than b: test passed");
        }
    }

    @Override
    public int compareTo(Object o) {
        // The class uses the raw Comparable type, so anything that is not an RCKVersion throws
        // ClassCastException here.
        RCKVersion anotherVersion = (RCKVersion) o;

        if (versionName.equalsIgnoreCase(anotherVersion.versionName)) {
            return buildNumber.compareTo(anotherVersion.buildNumber);
        } else {
            // Float.parseFloat throws NumberFormatException for a name such as 1.2.3 that is not a
            // single decimal number; 1.1 against 1.0 parses to 1.1f and 1.0f, so 1.1 ranks higher
            // whatever the build numbers.
            Float a = Float.parseFloat(versionName);
            Float b = Float.parseFloat(anotherVersion.versionName);
            return a.compareTo(b);
        }
    }

    /**
     * Compares dot-separated version strings part by part and returns true if this version
     * precedes the specified one. Returns false if a part is not a number.
     */
    public boolean isVersionLessThan(RCKVersion other) {
        String[] thisVersionParts = versionName.split("\\.");
        String[] compareToVersionParts = other.versionName.split("\\.");

        // Only the parts both names have are compared; 1.9 against 1.10 ties on 1, then 9 < 10
        // returns true.
        int length = Math.min(thisVersionParts.length, compareToVersionParts.length);
        for (int i = 0; i < length; i++) {
            int thisPart, otherPart;
            try {
                thisPart = Integer.parseInt(thisVersionParts[i]);
                otherPart = Integer.parseInt(compareToVersionParts[i]);
            } catch (Exception e) {
                return false;
            }
            if (thisPart < otherPart) {
                return true;
            }
            if (thisPart > otherPart) {
                return false;
            }
        }
        // All shared parts are equal here, so the shorter name is the lower version: 1.2 is less
        // than 1.2.1, but not the other way round.
        return thisVersionParts.length < compareToVersionParts.length;
    }
}
