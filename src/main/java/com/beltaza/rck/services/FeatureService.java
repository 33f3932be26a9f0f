/*
 * Answers whether each optional feature is enabled by testing one bit of an integer mask set from
 * outside.
 */
package com.beltaza.rck.services;

public class FeatureService {
    /**
     * Null until setFeatureMask is first called, and while null every has-method returns false.
     */
    private volatile Integer featureMask;

    /**
     * Each value is a distinct power of two, so a mask combines features by adding or or-ing their
     * values.
     */
    public enum FeatureSet {
        SharedRecording(1),
        EventPatching(2),
        PlayPatching(4),
        RCKSupport(8),
        PushUpdates(16),
        RemotePreview(32)
        ;
        public int value;
        FeatureSet(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
    }

    public void setFeatureMask(int featureMask) {
        this.featureMask = featureMask;
    }

    public synchronized boolean hasSharedRecording() {
        if (null == featureMask) return false;
        // A bit test: with a mask of 5 (1 plus 4), 5 & 1 is 1 so this returns true,
        // hasPlayPatching gets 5 & 4 = 4 and is true, and hasEventPatching gets 5 & 2 = 0 and is
        // false.
        return ((this.featureMask & FeatureSet.SharedRecording.value()) == FeatureSet.SharedRecording.value());
    }

    public synchronized boolean hasEventPatching() {
        if (null == featureMask) return false;
        return ((this.featureMask & FeatureSet.EventPatching.value()) == FeatureSet.EventPatching.value());
    }

    public synchronized boolean hasPlayPatching() {
        if (null == featureMask) return false;
        return ((this.featureMask & FeatureSet.PlayPatching.value()) == FeatureSet.PlayPatching.value());
    }

    public synchronized boolean hasRCKSupport() {
        if (null == featureMask) return false;
        return ((this.featureMask & FeatureSet.RCKSupport.value()) == FeatureSet.RCKSupport.value());
    }

    public synchronized boolean hasPushUpdates() {
        if (null == featureMask) return false;
        return ((this.featureMask & FeatureSet.PushUpdates.value()) == FeatureSet.PushUpdates.value());
    }

    public synchronized boolean hasRemotePreview() {
        if (null == featureMask) return false;
        return ((this.featureMask & FeatureSet.RemotePreview.value()) == FeatureSet.RemotePreview.value());
    }


}
