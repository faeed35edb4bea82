/*
 * Configures a directory opened as a project, except in unit tests or when the wizard created it.
 * It first enables Go modules integration. Then, on a pooled thread, it gathers GOPATH roots and
 * runs a non-blocking read action once indexing has finished. That action checks whether the
 * module content lacks any go.mod-type file while the base directory lies strictly inside a GOPATH
 * root. If so, it switches back to GOPATH mode on the event dispatch thread.
 */
package com.selradex.project

import com.selradex.GoPluginDisposable
import com.selradex.vgo.configuration.VgoProjectSettings
import com.selradex.vgo.mod.VgoFileType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.DirectoryProjectConfigurator
import com.intellij.psi.search.FileTypeIndex
import com.intellij.util.concurrency.NonUrgentExecutor

class GoOpenedDirectoryConfigurator : DirectoryProjectConfigurator {
  override fun configureProject(project: Project, baseDir: VirtualFile, moduleRef: Ref<Module>, isProjectCreatedWithWizard: Boolean) {
    if (ApplicationManager.getApplication().isUnitTestMode) return

    if (isProjectCreatedWithWizard) return
    // Without a module there is no content scope to search, so nothing is configured.
    val module = moduleRef.get() ?: return

    // Go modules integration is enabled by default; it is switched to GOPATH mode below
    // when the directory has no go.mod and lies inside a GOPATH root
    val libraryService = GoProjectLibrariesService.getInstance(project)
    libraryService.setIndexEntireGopath(false)
    val vgoSettings = VgoProjectSettings.getInstance(project)
    vgoSettings.setIntegrationEnabled(true)

    ApplicationManager.getApplication().executeOnPooledThread {
      if (project.isDisposed) return@executeOnPooledThread

      // Roots are collected outside the read action, before it is submitted.
      val goPathRoots = project.getGoPathRoots()
      ReadAction
        .nonBlocking {
          if (module.isDisposed) return@nonBlocking
          // `isAncestor` with strict true means a base directory equal to a GOPATH root does not
          // count as GOPATH-based.
          val isGopathBasedProject = !FileTypeIndex.containsFileOfType(VgoFileType.INSTANCE, module.moduleContentScope) &&
                                     goPathRoots.any { goPathRoot -> VfsUtil.isAncestor(goPathRoot, baseDir, true) }
          // Settings are changed on the event dispatch thread, and only if the project is still
          // open.
          ApplicationManager.getApplication().invokeLater {
            if (project.isDisposed) return@invokeLater
            if (isGopathBasedProject) {
              GoProjectLibrariesService.getInstance(project).setIndexEntireGopath(true)
              VgoProjectSettings.getInstance(project).setIntegrationEnabled(false)
            }
          }
        }
        .inSmartMode(project)
        .expireWith(GoPluginDisposable.getInstance(module))
        .submit(NonUrgentExecutor.getInstance())
    }
  }
}
