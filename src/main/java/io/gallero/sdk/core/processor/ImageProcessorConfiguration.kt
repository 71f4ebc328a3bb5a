/*
 * Shares one interpreter across the process: initModelBased builds it from a model file, and the
 * core BACKGROUND_CLEAN filter runs it.
 */
package io.gallero.sdk.core.processor

import org.tensorflow.lite.Interpreter
import java.io.File

/**
 * Process-wide set-up of the core processors.
 */
object ImageProcessorConfiguration {

    /** The background model that BACKGROUND_CLEAN runs; null until [initModelBased] loads one. */
    internal var interpreter: Interpreter? = null

    fun initModelBased(modelPath: String) {
        interpreter = Interpreter(File(modelPath))
    }
}
