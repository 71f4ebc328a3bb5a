package io.gallero.sdk.blob

import android.content.Context
import java.io.File

/** Keeps the SDK's files in the app's files folder. */
class BlobManager(private val context: Context) {

    /** Where the app places the image processor's model files; made if missing. */
    val imageProcessorModelsFolderFile: File
        get() = File(context.filesDir, "image_processor_models").apply { mkdirs() }
}
