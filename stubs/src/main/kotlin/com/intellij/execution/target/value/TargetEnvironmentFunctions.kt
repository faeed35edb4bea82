// Stand-in for the host: TargetEnvironmentFunctions, helpers over the volumes of a run target request.
package com.intellij.execution.target.value

import com.intellij.execution.target.TargetEnvironment.UploadRoot
import com.intellij.execution.target.TargetEnvironmentRequest
import java.nio.file.Paths

object TargetEnvironmentFunctions {
  /**
   * The upload root of the request that holds the local path, with the path relative to it in the
   * target's separators ("." for the root itself); the closest root wins. Null when none holds it.
   */
  @JvmStatic
  fun getUploadRootForLocalPath(request: TargetEnvironmentRequest, localPath: String): Pair<UploadRoot, String>? {
    val path = Paths.get(localPath).toAbsolutePath().normalize()
    val separator = request.targetPlatform.platform.fileSeparator.toString()
    val root = request.uploadVolumes
                 .filter { path.startsWith(it.localRootPath.toAbsolutePath().normalize()) }
                 .maxByOrNull { it.localRootPath.toAbsolutePath().normalize().nameCount } ?: return null
    val relative = root.localRootPath.toAbsolutePath().normalize().relativize(path)
    return root to (if (relative.toString().isEmpty()) "." else relative.joinToString(separator))
  }
}
