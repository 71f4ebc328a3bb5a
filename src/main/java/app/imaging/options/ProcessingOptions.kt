/*
 * Holds the processor type picked through a Builder, which defaults to BASE; instances can only be
 * made by calling Builder.build().
 */
package app.imaging.options

import io.gallero.sdk.process.ImageProcessor

class ProcessingOptions private constructor(val type: ImageProcessor.Type) {

    private constructor(builder: Builder) : this(builder.type)

    class Builder {

        var type = ImageProcessor.Type.BASE
            private set

        fun setType(type: ImageProcessor.Type) = apply {
            this.type = type
        }

        fun build() = ProcessingOptions(this)
    }
}
