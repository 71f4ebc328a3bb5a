/*
 * Stores a PointF in JSON as a two-element array [x, y], widening floats to doubles on write and
 * narrowing them back on read.
 */
package io.gallero.sdk.process.adapter

import android.graphics.PointF
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/** TypeAdapter for PointF types.*/
class PointFAdapter : TypeAdapter<PointF>() {

    override fun write(out: JsonWriter, point: PointF) {
        out.beginArray()
            .value(point.x.toDouble())
            .value(point.y.toDouble())
            .endArray()
    }

    override fun read(reader: JsonReader): PointF {
        reader.beginArray()
        // The arguments are evaluated in order, so [1.5, 2.0] gives x = 1.5f and y = 2.0f.
        val point = PointF(
            reader.nextDouble().toFloat(),
            reader.nextDouble().toFloat()
        )
        reader.endArray()
        return point
    }
}
