package io.gallero.sdk.process

/** Tunes the image by [value], from the tune type's minValue to its maxValue. */
data class TuneOperation(val tuneType: ImageFilterTuneType, val value: Float) : Operation
