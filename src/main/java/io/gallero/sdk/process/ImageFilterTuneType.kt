/*
 * Lists the filter adjustments that can be tuned, each with a numeric code, a name and an allowed
 * value range. The companion builds a SparseArray from code to constant once, so getByCode can
 * turn an integer code back into its constant.
 */
package io.gallero.sdk.process

import android.util.SparseArray

enum class ImageFilterTuneType(
    val code: Int,
    val filterName: String,
    val minValue: Float,
    val maxValue: Float
) {
    BRIGHTNESS(0, "BRIGHTNESS", -1f, 1f),
    CONTRAST(1, "CONTRAST", -1f, 1f),
    SATURATION_LOWER_BALANCE(2, "SATURATION_LOWER_BALANCE", -1f, 1f),
    SATURATION_UPPER_BALANCE(3, "SATURATION_UPPER_BALANCE", -1f, 1f),
    VIBRANCE(4, "VIBRANCE", -1f, 1f),
    BLACK_POINT(5, "BLACK_POINT", -1f, 1f),
    WHITE_POINT(6, "WHITE_POINT", -1f, 1f),
    SATURATION(7, "SATURATION", -1f, 1f),
    TINT(8, "TINT", -1f, 1f),
    TEMPERATURE(9, "TEMPERATURE", -1f, 1f),
    SHADOW(10, "SHADOW", -1f, 1f),
    HIGHLIGHTS(11, "HIGHLIGHTS", -1f, 1f),
    SPECIAL_CONTRAST(12, "SPECIAL_CONTRAST", -1f, 1f),
    /**
     * The zero-based variants take values from 0 to 1 instead of from -1 to 1.
     */
    WHITE_POINT_ZERO_BASED(13, "WHITE_POINT_ZERO_BASED", 0.0f, 1f),
    BLACK_POINT_ZERO_BASED(14, "BLACK_POINT_ZERO_BASED", 0.0f, 1f),
    CONTRAST_ZERO_BASED(15, "CONTRAST_ZERO_BASED", 0.0f, 1f),
    COMBINED_WHITE_BLACK_POINT(16, "COMBINED_WHITE_BLACK_POINT", -1f, 1f),
    COMBINED_SATURATION_ZERO_BASED(17, "COMBINED_SATURATION_ZERO_BASED", 0f, 1f),
    ;

    companion object {
        private val code2Type =
            SparseArray<ImageFilterTuneType>().apply {
                values().forEach { type ->
                    put(type.code, type)
                }
            }

        /**
         * A code with no constant, such as 18 or -1, makes the SparseArray lookup return null, and
         * the call then throws IllegalStateException.
         */
        fun getByCode(code: Int) = code2Type[code]
            ?: throw IllegalStateException("No Optimization type for code: $code")
    }
}
