/*
 * Puts a Bitmap, JPEG bytes or an NV21 frame into one ARGB int array, then runs a JSON array of
 * operation objects over it in order, picking the step by which key each object holds. Tunes and
 * filters overwrite the array in place; only a crop swaps in a smaller array with a new width and
 * height. BACKGROUND_CLEAN needs ImageProcessorConfiguration.initModelBased to have run first, or
 * processing gives null.
 */
package io.gallero.sdk.core.processor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.google.gson.JsonParser
import io.gallero.sdk.dispose.Disposable
import io.gallero.sdk.process.ImageFilterTuneType
import io.gallero.sdk.process.ImageFilterTuneType.*
import io.gallero.sdk.process.ImageFilterType
import kotlin.math.ceil

/**
 * Applies the operations JSON that io.gallero.sdk.process.ImageProcessor writes, in order, to a copy
 * of the image. It runs on the CPU only, so forceCpu switches nothing.
 */
class ImageProcessor : Disposable {

    /**
     * Read only by isDisposed; no processing method checks it.
     */
    private var disposed = false

    fun isDisposed() = disposed

    override fun dispose() {
        disposed = true
    }

    /** Returns a new ARGB_8888 Bitmap, or null when an operation cannot run. */
    fun processBitmap(image: Bitmap, operationsJson: String, forceCpu: Boolean): Bitmap? {
        var width = image.width
        var height = image.height
        // getPixels copies the pixels, so the caller's Bitmap is never changed.
        var pixels = IntArray(width * height).also { image.getPixels(it, 0, width, 0, 0, width, height) }
        for (element in JsonParser.parseString(operationsJson).asJsonArray) {
            val operation = element.asJsonObject
            // An object with none of the three keys is skipped; an unknown code makes getByCode
            // throw IllegalStateException.
            if (operation.has("tuneType")) {
                tune(pixels, ImageFilterTuneType.getByCode(operation["tuneType"].asInt), operation["value"].asFloat)
            } else if (operation.has("filterType")) {
                // A failed filter discards every step already done.
                if (!filter(pixels, ImageFilterType.getByCode(operation["filterType"].asInt))) return null
            } else if (operation.has("polygon")) {
                val points = operation["polygon"].asJsonArray.map { it.asJsonArray }
                val xs = points.map { it[0].asFloat * width }
                val ys = points.map { it[1].asFloat * height }
                // Crops to the polygon's bounding box, at least one pixel each way. On a 4x2 image
                // with points (0.5, 0.5) and (1, 1), this gives left 2, top 1, cropWidth 2 and
                // height 1. An empty polygon makes min() throw.
                val left = xs.min().toInt().coerceIn(0, width - 1)
                val top = ys.min().toInt().coerceIn(0, height - 1)
                val cropWidth = ceil(xs.max()).toInt().coerceIn(left + 1, width) - left
                val source = pixels
                // Rows are still indexed with the old width; width changes only after the copy.
                pixels = IntArray(cropWidth * (ceil(ys.max()).toInt().coerceIn(top + 1, height) - top)) {
                    source[(top + it / cropWidth) * width + left + it % cropWidth]
                }
                width = cropWidth
                height = pixels.size / cropWidth
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    /** NV21: a Y plane, then V and U interleaved at half resolution; turned into ARGB by BT.601. */
    fun processNv21(nv21: ByteArray, width: Int, height: Int, operationsJson: String, forceCpu: Boolean): Bitmap? {
        val pixels = IntArray(width * height) {
            val luma = (nv21[it].toInt() and 255) / 255f
            // Each 2x2 block shares one V,U pair after the Y plane: row/2 picks a chroma row of
            // width bytes, and col/2*2 picks the pair.
            val chroma = width * height + it / width / 2 * width + it % width / 2 * 2
            val v = ((nv21[chroma].toInt() and 255) - 128) / 255f
            val u = ((nv21[chroma + 1].toInt() and 255) - 128) / 255f
            argb(OPAQUE, luma + 1.402f * v, luma - 0.344136f * u - 0.714136f * v, luma + 1.772f * u)
        }
        return processBitmap(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888), operationsJson, forceCpu)
    }

    fun processJpeg(jpeg: ByteArray, operationsJson: String, forceCpu: Boolean): Bitmap? =
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)?.let { processBitmap(it, operationsJson, forceCpu) }

    /** Zero-based types map their 0..1 to -1..1; for every type 0 then leaves the pixels as they are. */
    private fun tune(pixels: IntArray, type: ImageFilterTuneType, value: Float) {
        // With minValue 0, value 0.5 gives v = 0 and 1 gives v = 1.
        val v = if (type.minValue == 0f) value * 2 - 1 else value
        for (i in pixels.indices) {
            val p = pixels[i]
            val rgb = floatArrayOf(channel(p, 16), channel(p, 8), channel(p, 0))
            // l and s come from the untouched pixel, so all three channels share them. For
            // example, CONTRAST with v = 0.5 takes c = 0.2 to (0.2 - 0.5) * 1.5 + 0.5 = 0.05.
            val l = luminance(p)
            val s = rgb.max() - rgb.min()
            for (k in 0..2) {
                val c = rgb[k]
                rgb[k] = when (type) {
                    BRIGHTNESS -> c + v
                    CONTRAST, CONTRAST_ZERO_BASED -> (c - 0.5f) * (1 + v) + 0.5f
                    SATURATION -> l + (c - l) * (1 + v)
                    SATURATION_LOWER_BALANCE -> l + (c - l) * (1 + v * (1 - l))
                    SATURATION_UPPER_BALANCE -> l + (c - l) * (1 + v * l)
                    VIBRANCE -> l + (c - l) * (1 + v * (1 - s))
                    COMBINED_SATURATION_ZERO_BASED -> l + (c - l) * (1 + v * (2 - s) / 2)
                    BLACK_POINT, BLACK_POINT_ZERO_BASED -> (c - v / 2) / (1 - v / 2)
                    WHITE_POINT, WHITE_POINT_ZERO_BASED -> c / (1 - v / 2)
                    COMBINED_WHITE_BLACK_POINT -> (c - v / 4) / (1 - v / 2)
                    TINT -> if (k == 1) c - v / 4 else c
                    // Red gains v/4 and blue loses v/4; green stays.
                    TEMPERATURE -> c + v / 4 * (1 - k)
                    SHADOW -> c + v / 2 * (1 - l) * (1 - l)
                    HIGHLIGHTS -> c + v / 2 * l * l
                    SPECIAL_CONTRAST -> c + v * (c - 0.5f) * 4 * l * (1 - l)
                }
            }
            // Keeps the source alpha; byte clamps values outside 0..1.
            pixels[i] = argb(p, rgb[0], rgb[1], rgb[2])
        }
    }

    /** Returns false for BACKGROUND_CLEAN when no model was loaded. */
    private fun filter(pixels: IntArray, type: ImageFilterType): Boolean {
        val luminance = FloatArray(pixels.size) { luminance(pixels[it]) }
        if (type == ImageFilterType.BACKGROUND_CLEAN) {
            val background = FloatArray(pixels.size)
            (ImageProcessorConfiguration.interpreter ?: return false).run(luminance, background)
            // Setting the low 24 bits whitens the pixel and keeps its alpha.
            background.forEachIndexed { i, chance -> if (chance > 0.5f) pixels[i] = pixels[i] or 0xFFFFFF }
            return true
        }
        for (i in pixels.indices) {
            // (200, 120, 40) has a luminance of about 0.529, so GRAYSCALE gives 135 and BINARIZED
            // gives white.
            val grey = if (type == ImageFilterType.GRAYSCALE) luminance[i] else if (luminance[i] >= 0.5f) 1f else 0f
            pixels[i] = argb(pixels[i], grey, grey, grey)
        }
        return true
    }

    private fun channel(pixel: Int, shift: Int) = (pixel shr shift and 255) / 255f

    private fun luminance(pixel: Int) = 0.299f * channel(pixel, 16) + 0.587f * channel(pixel, 8) + 0.114f * channel(pixel, 0)

    private fun argb(pixel: Int, r: Float, g: Float, b: Float) =
        pixel and OPAQUE or (byte(r) shl 16) or (byte(g) shl 8) or byte(b)

    /**
     * Rounds to nearest: 0.5 gives 128, while 1.2 gives 306 and clamps to 255.
     */
    private fun byte(c: Float) = (c * 255 + 0.5f).toInt().coerceIn(0, 255)

    private companion object {
        // 0xFF000000: the alpha mask in argb and a fully opaque pixel in processNv21.
        const val OPAQUE = -0x1000000
    }
}
