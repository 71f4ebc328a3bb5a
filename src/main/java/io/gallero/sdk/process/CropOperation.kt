package io.gallero.sdk.process

import android.graphics.PointF

/** Keeps the rectangle that bounds [polygon]; its points run from 0 to 1 across the image. */
data class CropOperation(val polygon: List<PointF>) : Operation
