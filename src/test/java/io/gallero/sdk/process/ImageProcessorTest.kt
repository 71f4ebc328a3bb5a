/*
 * Robolectric tests for io.gallero.sdk.process.ImageProcessor with the default options, whose type
 * is asserted as BASE, plus one ML_BASED instance. bitmap() gives a 4x2 image of (200, 120, 40).
 * JUnit builds the fields afresh for each test, so a dispose in one test leaves the others alone.
 */
package io.gallero.sdk.process

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import app.imaging.options.ProcessingOptions
import io.gallero.sdk.blob.BlobManager
import io.gallero.sdk.core.processor.ImageProcessorConfiguration
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class ImageProcessorTest {

    private val blobManager = BlobManager(RuntimeEnvironment.getApplication())
    private val options = ProcessingOptions.Builder().build()
    private val processor = ImageProcessor(options.type, blobManager)
    private val grey = FilterOperation(ImageFilterType.GRAYSCALE)

    private fun bitmap(color: Int = Color.rgb(200, 120, 40)) =
        Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    @Test
    fun processBitmapAppliesTheOperationsInOrderToACopy() {
        // The crop box is 2x1 from (2, 1), so the black pixel at (3, 1) ends up at (1, 0) and the
        // pixel at (2, 1) ends up at (0, 0).
        val image = bitmap().apply { setPixel(3, 1, Color.BLACK) }
        val operations = listOf(
            TuneOperation(ImageFilterTuneType.BRIGHTNESS, 0.2f),
            FilterOperation(ImageFilterType.BINARIZED),
            CropOperation(listOf(PointF(0.5f, 0.5f), PointF(1f, 1f))),
        )
        val result = processor.processBitmap(image, operations)!!
        assertEquals(listOf(2, 1, Color.WHITE, Color.BLACK),
            listOf(result.width, result.height, result.getPixel(0, 0), result.getPixel(1, 0)))
        assertEquals(Color.rgb(200, 120, 40), image.getPixel(0, 0))
    }

    @Test
    fun processJpegDecodesAndUndecodableBytesGiveNull() {
        val jpeg = ByteArrayOutputStream().also { bitmap().compress(Bitmap.CompressFormat.JPEG, 100, it) }
        val pixel = processor.processJpeg(jpeg.toByteArray(), grey)!!.getPixel(3, 1)
        assertEquals(Color.red(pixel), Color.blue(pixel))
        // The luminance of (200, 120, 40) is about 0.529, which is 135 out of 255; the delta of 3
        // allows for JPEG loss.
        assertEquals(135f, Color.red(pixel).toFloat(), 3f)
        // Three bytes decode to no Bitmap, so the result is null.
        assertNull(processor.processJpeg(byteArrayOf(1, 2, 3), grey))
    }

    @Test
    fun processNv21ConvertsTheFrameByBt601() {
        val red = byteArrayOf(76, 76, 76, 76, 255.toByte(), 85)
        // Y 76/255 = 0.298, V 127/255 = 0.498 and U -43/255 = -0.169 give R 0.996, which rounds to
        // 254, while G and B land within 0.001 of 0.
        assertEquals(Color.rgb(254, 0, 0), processor.processNv21(red, 2, 2, emptyList())!!.getPixel(1, 1))
    }

    @Test
    fun disposedProcessorProcessesAgain() {
        processor.dispose()
        assertNotNull(processor.processBitmap(bitmap(), grey))
    }

    @Test
    fun everyTuneKeepsThePixelAtItsNeutralValueAndMovesItAtItsExtremes() {
        // The channels differ, so saturation-type tunes have colour to move; a grey pixel would
        // stay put.
        val pixel = Color.rgb(150, 100, 60)
        for (type in ImageFilterTuneType.values()) {
            fun tuned(value: Float) = processor.processBitmap(bitmap(pixel), TuneOperation(type, value))!!.getPixel(0, 0)
            assertEquals(type.name, pixel, tuned((type.minValue + type.maxValue) / 2))
            assertNotEquals(type.name, pixel, tuned(type.minValue))
            assertNotEquals(type.name, pixel, tuned(type.maxValue))
        }
    }

    @Test
    fun baseProcessorWithoutAModelGivesNullForBackgroundClean() {
        // The interpreter is process-wide, so clearing it keeps a model loaded by another test
        // from leaking in.
        ImageProcessorConfiguration.interpreter = null
        assertEquals(ImageProcessor.Type.BASE, options.type)
        assertNull(processor.processBitmap(bitmap(), FilterOperation(ImageFilterType.BACKGROUND_CLEAN)))
    }

    @Test
    fun mlBasedProcessorLoadsTheModelAndCleansTheBackground() {
        blobManager.imageProcessorModelsFolderFile.resolve("BackgroundCleanFilterModel.tflite").writeText("model")
        val mlOptions = ProcessingOptions.Builder().setType(ImageProcessor.Type.ML_BASED).build()
        val image = bitmap().apply { setPixel(0, 0, Color.DKGRAY) }
        val result = ImageProcessor(mlOptions.type, blobManager)
            .processBitmap(image, FilterOperation(ImageFilterType.BACKGROUND_CLEAN))!!
        // The Interpreter in stubs copies luminance through as the chance, so DKGRAY (0.27) stays
        // and (200, 120, 40) at 0.529 turns white.
        assertEquals(listOf(Color.DKGRAY, Color.WHITE), listOf(result.getPixel(0, 0), result.getPixel(1, 0)))
    }
}
