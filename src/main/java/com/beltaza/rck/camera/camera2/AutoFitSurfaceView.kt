package com.beltaza.rck.camera.camera2

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import kotlin.math.roundToInt

/**
 * A SurfaceView that measures itself to the aspect ratio given by setAspectRatio, filling the
 * space it is offered on the side that limits it.
 */
class AutoFitSurfaceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : SurfaceView(context, attrs, defStyle) {

    private var aspectRatio = 0f

    fun setAspectRatio(width: Int, height: Int) {
        require(width > 0 && height > 0) { "Size cannot be negative or zero" }
        aspectRatio = width.toFloat() / height.toFloat()
        holder.setFixedSize(width, height)
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        if (aspectRatio == 0f || width == 0 || height == 0) {
            setMeasuredDimension(width, height)
        } else if (width < height * aspectRatio) {
            setMeasuredDimension(width, (width / aspectRatio).roundToInt())
        } else {
            setMeasuredDimension((height * aspectRatio).roundToInt(), height)
        }
    }
}
