/*
 * Runs io.gallero.sdk.process.ImageProcessor on a 64x48 bitmap of (200, 120, 40) and prints each
 * result's size and first pixel. It covers a tune, filter and crop chain, a JPEG, a 2x2 NV21
 * frame, a run after dispose, and BACKGROUND_CLEAN on an ML_BASED processor.
 */
package io.gallero.sdk.example

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import app.imaging.options.ProcessingOptions
import io.gallero.sdk.blob.BlobManager
import io.gallero.sdk.process.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream

/** Plays the app: `mvn -q test -Dtest=ProcessExample`. */
@RunWith(RobolectricTestRunner::class)
class ProcessExample {

    /**
     * Prints the first pixel as eight hex digits, alpha first.
     */
    private fun show(name: String, result: Bitmap?) =
        println("$name: ${result?.width}x${result?.height}, pixel #%08X".format(result?.getPixel(0, 0)))

    @Test
    fun run() {
        val blobManager = BlobManager(RuntimeEnvironment.getApplication())
        val processor = ImageProcessor(ProcessingOptions.Builder().build().type, blobManager)
        val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 120, 40)) }
        // The crop spans x 16..48 and y 0..24 of the 64x48 bitmap, a 32x24 box.
        show("processBitmap", processor.processBitmap(bitmap, listOf(
            TuneOperation(ImageFilterTuneType.BRIGHTNESS, 0.2f),
            FilterOperation(ImageFilterType.GRAYSCALE),
            CropOperation(listOf(PointF(0.25f, 0f), PointF(0.75f, 0.5f))),
        )))
        val jpeg = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        show("processJpeg", processor.processJpeg(jpeg, TuneOperation(ImageFilterTuneType.TEMPERATURE, 1f)))
        // Four Y bytes of 76, then V 255 and U 85: the frame ImageProcessorTest expects to come
        // out as (254, 0, 0).
        val nv21 = byteArrayOf(76, 76, 76, 76, 255.toByte(), 85)
        show("processNv21", processor.processNv21(nv21, 2, 2, FilterOperation(ImageFilterType.BINARIZED)))
        processor.dispose()
        // Dispose does not stop processing; ImageProcessorTest asserts a non-null result here too.
        show("after dispose", processor.processBitmap(bitmap, FilterOperation(ImageFilterType.BINARIZED)))

        // A text file under the model name is enough for the Interpreter in stubs, which only
        // reads the bytes.
        blobManager.imageProcessorModelsFolderFile.resolve("BackgroundCleanFilterModel.tflite").writeText("model")
        val options = ProcessingOptions.Builder().setType(ImageProcessor.Type.ML_BASED).build()
        show("BACKGROUND_CLEAN", ImageProcessor(options.type, blobManager).processBitmap(bitmap, FilterOperation(ImageFilterType.BACKGROUND_CLEAN)))
    }
}
