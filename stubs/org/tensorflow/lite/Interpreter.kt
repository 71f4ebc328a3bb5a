// A plain stand-in for TensorFlow Lite's Interpreter, which has no build that runs on the JVM.
// It reads the model file but runs no network: run hands the input back as the output.
package org.tensorflow.lite

import java.io.File

class Interpreter(modelFile: File) {

    init {
        modelFile.readBytes()
    }

    fun run(input: Any, output: Any) {
        // Copies the input array into the output unchanged, whereas TensorFlow Lite's Interpreter
        // runs the model to fill the output.
        System.arraycopy(input, 0, output, 0, java.lang.reflect.Array.getLength(input))
    }
}
