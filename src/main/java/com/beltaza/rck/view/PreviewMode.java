package com.beltaza.rck.view;

/**
 * Mode value reported by BeltaZaRecorder.getPreviewMode.
 */
public enum PreviewMode {
    RECORD,
    PREVIEW,
}
