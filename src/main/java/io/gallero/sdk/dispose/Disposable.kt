/*
 * Implemented by the core ImageProcessor, whose dispose only sets a flag.
 */
package io.gallero.sdk.dispose

/**
 * Something that holds resources until [dispose] releases them.
 */
interface Disposable {

    fun dispose()
}
