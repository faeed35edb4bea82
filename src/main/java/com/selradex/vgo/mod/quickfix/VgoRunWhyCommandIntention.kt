/*
 * Runs `go mod why -m` for a fixed module name in the root directory of the vgo module that holds
 * the current file. invoke resolves the file's IDE module and calls runWhyCommand. That method
 * checks that the SDK is valid, finds the vgo module root and starts GoExecutor there. Output goes
 * to the status area, notifications are turned off, and the listener always reports the output.
 */
package com.selradex.vgo.mod.quickfix

import com.selradex.i18n.GoBundle
import com.selradex.sdk.GoSdkService
import com.selradex.util.GoExecutor
import com.selradex.util.GoHistoryProcessListener
import com.selradex.util.GoUtil
import com.selradex.vgo.VgoUtil
import com.intellij.codeInsight.intention.impl.BaseIntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.util.EmptyConsumer

class VgoRunWhyCommandIntention(private val moduleName: String) : BaseIntentionAction() {

  /**
   * The prefix plus the module name becomes the intention text, and that same text is reused as
   * the run's presentable name.
   */
  private val PRESENTABLE_NAME_PREFIX = "go mod why -m "

  init {
    text = PRESENTABLE_NAME_PREFIX + moduleName
  }

  override fun getFamilyName(): String = GoBundle.message("vgo.intention.run.why.command.fix.family.name")

  /**
   * Availability only requires a file backed by a virtual file; the SDK and module checks happen
   * when the intention runs.
   */
  override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
    return file?.virtualFile != null
  }

  override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
    if (file == null) return
    val vFile = file.virtualFile ?: return
    val module = GoUtil.module(file)
    runWhyCommand(project, module, vFile)
  }

  private fun runWhyCommand(project: Project, module: Module?, file: VirtualFile) {
    val sdk = GoSdkService.getInstance(project).getSdk(module)
    // With an invalid SDK, or a file outside any vgo module, the intention does nothing.
    if (!sdk.isValid) return
    val vgoModule = VgoUtil.findModuleAndDependencyOfFile(project, module, file)?.first ?: return

    GoExecutor.`in`(project, module)
      .disablePty()
      .withPresentableName(text)
      .withParameters("mod", "why", "-m", moduleName)
      .withWorkDirectory(vgoModule.root.path)
      .withPrintingOutputAsStatus()
      .showNotifications(false, false)
      .executeWithProgress(true, true, AlwaysShowOutputProcessListener(), commandKey(vgoModule.root), EmptyConsumer.getInstance())
  }

  /**
   * The key combines the module name and the root path. For example, "example.com/lib" in "/work"
   * gives "vgo.mod.why.command.executor.key.example.com/lib./work".
   */
  private fun commandKey(moduleRoot: VirtualFile): String {
    return "vgo.mod.why.command.executor.key.${moduleName}.${moduleRoot.path}"
  }

  // Shows the command output regardless of the exit code.
  private class AlwaysShowOutputProcessListener : GoHistoryProcessListener() {
    /**
     * Returning true ignores isZeroExitCode, so a successful run is treated the same as a failed
     * one for showing output.
     */
    override fun hasErrorsToOutput(isZeroExitCode: Boolean) = true
  }
}
