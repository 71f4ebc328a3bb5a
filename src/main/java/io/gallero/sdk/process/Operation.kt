package io.gallero.sdk.process

/** One image operation; the core processor applies a list of them in order. */
sealed interface Operation
