/*
 * Filter kinds with the codes the operations JSON carries. getByCode looks them up in a
 * SparseArray filled from values() and throws IllegalStateException for any code not listed, such
 * as 3.
 */
package io.gallero.sdk.process

import android.util.SparseArray

enum class ImageFilterType(val code: Int) {
    GRAYSCALE(0),
    BINARIZED(1),
    /**
     * Needs an ML_BASED image processor, whose model tells the background apart.
     */
    BACKGROUND_CLEAN(2),
    ;

    companion object {
        private val code2Type =
            SparseArray<ImageFilterType>().apply {
                values().forEach { type -> put(type.code, type) }
            }

        fun getByCode(code: Int) = code2Type[code]
            ?: throw IllegalStateException("No filter type for code: $code")
    }
}
