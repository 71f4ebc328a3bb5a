/*
 * Wraps a core image processor behind a lock. A list of operations is turned into JSON with a
 * configured Gson instance and passed, together with a Bitmap, an NV21 buffer or JPEG bytes, to
 * the matching core method. The core processor is created on the first process call and created
 * again whenever it is missing or reports itself disposed, so processing can go on after dispose.
 * Choosing ML_BASED sets up a model file once, during construction.
 */
package io.gallero.sdk.process

import android.graphics.Bitmap
import android.graphics.PointF

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import io.gallero.sdk.blob.BlobManager
import io.gallero.sdk.core.processor.ImageProcessorConfiguration
import io.gallero.sdk.dispose.Disposable
import io.gallero.sdk.process.adapter.ImageFilterTuneTypeAdapter
import io.gallero.sdk.process.adapter.ImageFilterTypeAdapter
import io.gallero.sdk.process.adapter.PointFAdapter

/**
 * An image processor that applies a list of image operations to a Bitmap, an NV21 frame or JPEG data.
 *
 * To use image processor, first you initialize it, then call the process methods for the desired operations.
 */
class ImageProcessor(type: Type, blobManager: BlobManager) : Disposable {

    companion object {
        private const val MODEL_FILE_NAME = "BackgroundCleanFilterModel.tflite"
    }

    enum class Type {
        BASE,
        ML_BASED,
    }

    /**
     * Integer constants that carry the same codes as ImageFilterTuneType; for example,
     * IMAGE_TUNE_SHADOW and SHADOW are both 10. The private constructor keeps the class from being
     * instantiated.
     */
    abstract class FilterTuneType private constructor() {

        companion object {

            const val IMAGE_TUNE_BRIGHTNESS: Int = 0
            const val IMAGE_TUNE_CONTRAST: Int = 1
            const val IMAGE_TUNE_SATURATION_BALANCE_LOWER_OFFSET: Int = 2
            const val IMAGE_TUNE_SATURATION_BALANCE_UPPER_OFFSET: Int = 3
            const val IMAGE_TUNE_VIBRANCE: Int = 4
            const val IMAGE_TUNE_BLACK_POINT: Int = 5
            const val IMAGE_TUNE_WHITE_POINT: Int = 6
            const val IMAGE_TUNE_SATURATION: Int = 7
            const val IMAGE_TUNE_TINT: Int = 8
            const val IMAGE_TUNE_TEMPERATURE: Int = 9
            const val IMAGE_TUNE_SHADOW: Int = 10
            const val IMAGE_TUNE_HIGHLIGHTS: Int = 11
            const val IMAGE_TUNE_SPECIAL_CONTRAST: Int = 12
            const val IMAGE_TUNE_WHITE_POINT_ZERO_BASED: Int = 13
            const val IMAGE_TUNE_BLACK_POINT_ZERO_BASED: Int = 14
            const val IMAGE_TUNE_CONTRAST_ZERO_BASED: Int = 15
            const val IMAGE_TUNE_COMBINED_WHITE_BLACK_POINT: Int = 16
            const val IMAGE_TUNE_COMBINED_SATURATION_ZERO_BASED: Int = 17
        }
    }

    /**
     * Every read and write of processor happens inside synchronized(lock), so dispose and the
     * process methods never use it at the same time.
     */
    private val lock = Any()
    /**
     * Null until the first process call and again after dispose; any process method that finds it
     * null builds a fresh core processor.
     */
    private var processor: io.gallero.sdk.core.processor.ImageProcessor? = null
    /**
     * Registers custom adapters so Gson can serialize PointF, ImageFilterTuneType and
     * ImageFilterType values found inside the operations.
     */
    private var gson: Gson = GsonBuilder()
        .registerTypeAdapter(PointF::class.java, PointFAdapter())
        .registerTypeAdapter(ImageFilterTuneType::class.java, ImageFilterTuneTypeAdapter())
        .registerTypeAdapter(ImageFilterType::class.java, ImageFilterTypeAdapter())
        .create()

    init {
        // Only ML_BASED needs the model. Its path is resolved inside the blob manager's image
        // processor models folder and handed to the core configuration before any process call can
        // run.
        if (type == Type.ML_BASED) {
            val modelFile = blobManager.imageProcessorModelsFolderFile.resolve(MODEL_FILE_NAME)
            ImageProcessorConfiguration.initModelBased(modelFile.absolutePath)
        }
    }

    /**
     * Releases the core processor under the lock and clears the reference, so a later process call
     * builds a new one instead of reusing the released instance.
     */
    override fun dispose() {
        synchronized(lock) {
            processor?.dispose()
            processor = null
        }
    }

    @Deprecated("Deprecated in favor of explicitly named method", ReplaceWith("processBitmap(image, operations, forceCpu)"))
    fun process(image: Bitmap, operations: List<Operation>, forceCpu: Boolean = false) =
        processBitmap(image, operations, forceCpu)

    fun processBitmap(image: Bitmap, operations: List<Operation>, forceCpu: Boolean = false): Bitmap? {
        synchronized(lock) {
            // A core processor that reports itself disposed is replaced, not reused.
            if (processor == null || processor!!.isDisposed()) {
                processor = io.gallero.sdk.core.processor.ImageProcessor()
            }

            // The operations reach the core processor as a single JSON array, serialized with the
            // adapters registered on gson.
            val operationsJson = gson.toJson(operations)

            // The nullable result from the core processor goes back to the caller unchanged.
            return processor!!.processBitmap(image, operationsJson, forceCpu)
        }
    }

    /**
     * Overload for a single operation, which is wrapped in a one-element list.
     */
    fun processBitmap(image: Bitmap, operation: Operation, forceCpu: Boolean = false) =
        processBitmap(image, listOf(operation), forceCpu)

    /**
     * Follows the same flow as processBitmap, except the core processor gets the raw NV21 bytes
     * along with the width and height.
     */
    fun processNv21(nv21: ByteArray, width: Int, height: Int, operations: List<Operation>, forceCpu: Boolean = false): Bitmap? {
        synchronized(lock) {
            if (processor == null || processor!!.isDisposed()) {
                processor = io.gallero.sdk.core.processor.ImageProcessor()
            }

            val operationsJson = gson.toJson(operations)

            return processor!!.processNv21(nv21, width, height, operationsJson, forceCpu)
        }
    }

    fun processNv21(nv21: ByteArray, width: Int, height: Int, operation: Operation, forceCpu: Boolean = false) =
            processNv21(nv21, width, height, listOf(operation), forceCpu)

    /**
     * Follows the same flow for encoded JPEG bytes, which go to the core processor without any
     * dimensions.
     */
    fun processJpeg(jpeg: ByteArray, operations: List<Operation>, forceCpu: Boolean = false): Bitmap? {
        synchronized(lock) {
            if (processor == null || processor!!.isDisposed()) {
                processor = io.gallero.sdk.core.processor.ImageProcessor()
            }

            val operationsJson = gson.toJson(operations)

            return processor!!.processJpeg(jpeg, operationsJson, forceCpu)
        }
    }

    fun processJpeg(jpeg: ByteArray, operation: Operation, forceCpu: Boolean = false) =
        processJpeg(jpeg, listOf(operation), forceCpu)

}
