/*
 * Split/join behaviour for function parameter lists: the parameter declarations form the items,
 * and each break decision picks the result-list or parameter-list wrap settings depending on
 * whether the element's parent is a GoResult.
 */
package com.selradex.intentions.chop

import com.selradex.i18n.GoBundle
import com.selradex.psi.GoParameters
import com.selradex.psi.GoResult
import com.intellij.openapi.editor.actions.lists.JoinOrSplit
import com.intellij.openapi.editor.actions.lists.ListWithElements
import com.intellij.psi.PsiElement

class GoParametersSplitJoinContext : GoAbstractListSplitJoinContext() {
  override fun extractData(context: PsiElement): ListWithElements? {
    return getList(context, GoParameters::class.java)?.let {
      ListWithElements(it, it.parameterDeclarationList)
    }
  }

  override fun getSplitText(data: ListWithElements) = GoBundle.message("go.intention.chop.parameters")

  override fun getJoinText(data: ListWithElements) = GoBundle.message("go.intention.join.parameters")

  /**
   * Joining adds no break. Otherwise the first declaration's parent decides: under a GoResult the
   * result-list option applies, and anywhere else the parameter-list option applies.
   */
  override fun needHeadBreak(data: ListWithElements, firstElement: PsiElement, mode: JoinOrSplit): Boolean {
    if (mode === JoinOrSplit.JOIN) return false
    val customSettings = getCustomSettings(firstElement)
    return if (firstElement.parent is GoResult) customSettings.WRAP_FUNC_RESULT_NEWLINE_AFTER_LPAREN
    else customSettings.WRAP_FUNC_PARAMS_NEWLINE_AFTER_LPAREN
  }

  override fun needTailBreak(data: ListWithElements, lastElement: PsiElement, mode: JoinOrSplit): Boolean {
    if (mode === JoinOrSplit.JOIN) return false
    val customSettings = getCustomSettings(lastElement)
    return if (lastElement.parent is GoResult) customSettings.WRAP_FUNC_RESULT_NEWLINE_BEFORE_RPAREN
    else customSettings.WRAP_FUNC_PARAMS_NEWLINE_BEFORE_RPAREN
  }
}
