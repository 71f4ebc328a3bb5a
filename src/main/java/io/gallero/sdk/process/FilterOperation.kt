package io.gallero.sdk.process

/** Applies a filter to the whole image. */
data class FilterOperation(val filterType: ImageFilterType) : Operation
