/*
 * Picks the board type from Build.MODEL: the model vim4 in any case gives VIM4, and every other
 * model gives FRIENDLY_ELEC.
 */
package com.beltaza.rck.model;

import android.os.Build;

public enum RCKDeviceType {
    FRIENDLY_ELEC, VIM4;

    public static RCKDeviceType currentType() {
        return ("vim4".equalsIgnoreCase(Build.MODEL)) ? VIM4 : FRIENDLY_ELEC;
    }
}
