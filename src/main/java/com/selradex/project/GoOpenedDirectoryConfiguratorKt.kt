/*
 * Collects candidate GOPATH roots. User-defined libraries come first. Without WSL, it adds the
 * environment's GOPATH roots and the default GOPATH if one exists. With WSL, it adds the WSL
 * GOPATH URLs instead. Duplicates are kept.
 */
@file:JvmName("GoOpenedDirectoryConfiguratorKt")

package com.selradex.project

import com.selradex.execution.GoWslUtil
import com.selradex.sdk.GoSdkUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.util.SmartList
import com.intellij.util.containers.addIfNotNull

internal fun Project.getGoPathRoots(): List<VirtualFile> {
  val roots = SmartList<VirtualFile>()
  roots.addAll(GoApplicationLibrariesService.getUserDefinedLibraries())
  val wsl = GoWslUtil.getWsl(this)
  if (wsl == null) {
    roots.addAll(GoSdkUtil.getGoPathsRootsFromEnvironment())
    roots.addIfNotNull(GoSdkUtil.getDefaultGoPath())
  }
  else {
    val goPathUrls = GoWslUtil.getGoPathUrls(wsl)
    // URLs that do not resolve to a virtual file are dropped.
    roots.addAll(goPathUrls.mapNotNull { VirtualFileManager.getInstance().findFileByUrl(it) })
  }
  return roots
}
