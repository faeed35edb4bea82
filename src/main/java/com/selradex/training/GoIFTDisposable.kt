/*
 * A platform service with an empty dispose, usable as a Disposable parent.
 */
package com.selradex.training

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service

@Service
internal class GoIFTDisposable : Disposable {
override fun dispose() {}
}
