/*
 * Writes a fixed Go version into the go.mod of the vgo module that contains a file. It can run as
 * an inspection quick fix through applyFix or as an intention through invoke. Both entry points
 * resolve the PSI file, its virtual file and its IDE module, then call addOrUpdateGoVersion. That
 * method replaces an existing go directive, or inserts a new one after the module directive when
 * there is none.
 */
package com.selradex.vgo.mod.quickfix

import com.selradex.i18n.GoBundle
import com.selradex.intentions.GoBaseIntentionAction
import com.selradex.psi.impl.GoElementFactory
import com.selradex.sdk.GoSdkVersion
import com.selradex.util.GoUtil
import com.selradex.vgo.VgoUtil
import com.selradex.vgo.mod.psi.VgoFile
import com.selradex.vgo.mod.psi.VgoGoVersionDirective
import com.selradex.vgo.mod.psi.VgoModuleDirective
import com.selradex.vgo.mod.psi.impl.VgoElementFactory
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.util.IntentionName
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil

class VgoAddOrUpdateGoVersionFix(private val goVersion: String) : GoBaseIntentionAction(), LocalQuickFix {

  /**
   * The version is stored as its string form, which is also what gets written into the new
   * directive.
   */
  constructor(version: GoSdkVersion) : this(version.toString())

  init {
    // The displayed text is fixed when the fix is constructed, so it always names the version this
    // instance will write.
    text = name(goVersion)
  }

  override fun getFamilyName() = GoBundle.message("vgo.intention.add.or.update.go.version.fix.family.name")

  override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
    val element = descriptor.psiElement
    val psiFile = getContextFileOrFile(element) ?: return
    val file = psiFile.virtualFile ?: return
    val module = GoUtil.module(psiFile)
    addOrUpdateGoVersion(project, module, file)
  }

  override fun invoke(project: Project, editor: Editor, element: PsiElement) {
    val psiFile = getContextFileOrFile(element) ?: return
    val file = psiFile.virtualFile ?: return
    val module = GoUtil.module(psiFile)
    addOrUpdateGoVersion(project, module, file)
  }

  /**
   * The element's context is used when it has one; otherwise the element itself is used, and the
   * file is taken from whichever was chosen.
   */
  private fun getContextFileOrFile(element: PsiElement): PsiFile? {
    val context = element.context ?: element
    return context.containingFile
  }

  private fun addOrUpdateGoVersion(project: Project, module: Module?, file: VirtualFile) {
    // Each lookup step returns silently: no enclosing vgo module, no go.mod in its root, or a file
    // that is not parsed as VgoFile all leave the file unchanged.
    val dependencyPair = VgoUtil.findModuleAndDependencyOfFile(project, module, file) ?: return
    val vgoModule = dependencyPair.first ?: return
    val goModFile = vgoModule.root.findChild(VgoUtil.GO_MOD) ?: return
    val vgoFile = PsiManager.getInstance(project).findFile(goModFile) as? VgoFile ?: return

    val newVersionDirective = VgoElementFactory.createGoVersionDirective(project, goVersion)
    // Only the first go directive found is replaced; any later ones stay as they are.
    val oldVersionDirective = PsiTreeUtil.findChildOfType(vgoFile, VgoGoVersionDirective::class.java)
    if (oldVersionDirective != null) {
      oldVersionDirective.replace(newVersionDirective)
    }
    else {
      // Without a module directive there is no anchor, so nothing is inserted.
      val anchor = PsiTreeUtil.findChildOfType(vgoFile, VgoModuleDirective::class.java) ?: return
      vgoFile.addAfter(newVersionDirective, anchor)
      val newLines = GoElementFactory.createNewLine(project, 2)
      // Both inserts use the same anchor, so the newlines end up before the directive. After the
      // first call the order is module, go; after the second it becomes module, two newlines, go.
      vgoFile.addAfter(newLines, anchor)
    }
  }

  companion object {
    @JvmStatic
    @IntentionName
    fun name(goVersion: String) = GoBundle.message("vgo.intention.add.or.update.go.version.fix.text", goVersion)
  }
}
