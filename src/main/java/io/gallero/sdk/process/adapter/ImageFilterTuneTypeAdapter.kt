/*
 * Converts ImageFilterTuneType to and from JSON as a bare integer: write emits its code, and read
 * maps that integer back through getByCode.
 */
package io.gallero.sdk.process.adapter

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import io.gallero.sdk.process.ImageFilterTuneType

class ImageFilterTuneTypeAdapter : TypeAdapter<ImageFilterTuneType>() {

    override fun write(out: JsonWriter, imageFilterTuneType: ImageFilterTuneType) {
        out.value(imageFilterTuneType.code)
    }

    override fun read(reader: JsonReader): ImageFilterTuneType {
        // The token is read as an int, mirroring the code written by write.
        return ImageFilterTuneType.getByCode(reader.nextInt())
    }
}
