package com.beltaza.rck.camera.camera2

import android.view.Surface

/**
 * The window surface the pipeline shows the preview on.
 */
data class PipelineSurfaces(val surface: Surface)
