/*
 * Checks that both enums' getByCode return every constant for its own code and throw for unknown
 * codes. It also checks that the JSON adapters write a PointF as a two-number array and a type as
 * its bare code, then read both back.
 */
package io.gallero.sdk.process

import android.graphics.PointF
import io.gallero.sdk.process.adapter.ImageFilterTuneTypeAdapter
import io.gallero.sdk.process.adapter.ImageFilterTypeAdapter
import io.gallero.sdk.process.adapter.PointFAdapter
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImageFilterTypesTest {

    @Test
    fun getByCodeFindsEachTypeAndThrowsForAnUnknownCode() {
        ImageFilterTuneType.values().forEach { assertSame(it, ImageFilterTuneType.getByCode(it.code)) }
        ImageFilterType.values().forEach { assertSame(it, ImageFilterType.getByCode(it.code)) }
        // No tune type is expected to have code 18.
        assertThrows(IllegalStateException::class.java) { ImageFilterTuneType.getByCode(18) }
        // 3 is one past BACKGROUND_CLEAN, the highest filter code.
        assertThrows(IllegalStateException::class.java) { ImageFilterType.getByCode(3) }
    }

    @Test
    fun adaptersWritePointsAsArraysAndTypesAsCodesAndReadThemBack() {
        // Floats keep a decimal point, so 2f is written as 2.0.
        assertEquals("[1.5,2.0]", PointFAdapter().toJson(PointF(1.5f, 2f)))
        assertEquals(PointF(1.5f, 2f), PointFAdapter().fromJson("[1.5,2.0]"))
        assertEquals("8", ImageFilterTuneTypeAdapter().toJson(ImageFilterTuneType.TINT))
        assertSame(ImageFilterTuneType.TINT, ImageFilterTuneTypeAdapter().fromJson("8"))
        assertEquals("2", ImageFilterTypeAdapter().toJson(ImageFilterType.BACKGROUND_CLEAN))
        assertSame(ImageFilterType.BACKGROUND_CLEAN, ImageFilterTypeAdapter().fromJson("2"))
    }
}
