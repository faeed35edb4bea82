// Stand-in for the host: Kotlin file helpers over java.nio paths.
package com.intellij.util.io

import java.nio.file.Files
import java.nio.file.Path

fun Path.isDirectory(): Boolean = Files.isDirectory(this)
