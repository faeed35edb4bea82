/*
 * Split/join behaviour for composite literal values: the enclosing literal value's element list
 * forms the items, and Go-specific custom wrap settings decide whether splitting breaks after the
 * opening and before the closing brace.
 */
package com.selradex.intentions.chop

import com.selradex.i18n.GoBundle
import com.selradex.psi.GoLiteralValue
import com.intellij.openapi.editor.actions.lists.JoinOrSplit
import com.intellij.openapi.editor.actions.lists.ListWithElements
import com.intellij.psi.PsiElement

class GoCompLitElementsSplitJoinContext : GoAbstractListSplitJoinContext() {
  override fun extractData(context: PsiElement): ListWithElements? {
    return getList(context, GoLiteralValue::class.java)?.let {
      ListWithElements(it, it.elementList)
    }
  }

  override fun getSplitText(data: ListWithElements) = GoBundle.message("go.intention.chop.composite.literal.elements")

  override fun getJoinText(data: ListWithElements) = GoBundle.message("go.intention.join.composite.literal.elements")

  override fun needHeadBreak(data: ListWithElements, firstElement: PsiElement, mode: JoinOrSplit): Boolean {
    if (mode === JoinOrSplit.JOIN) return false
    return getCustomSettings(firstElement).WRAP_COMP_LIT_NEWLINE_AFTER_LBRACE
  }

  /**
   * Only splitting reads the setting. A true result also makes the base class add a trailing comma
   * after the last element.
   */
  override fun needTailBreak(data: ListWithElements, lastElement: PsiElement, mode: JoinOrSplit): Boolean {
    if (mode === JoinOrSplit.JOIN) return false
    return getCustomSettings(lastElement).WRAP_COMP_LIT_NEWLINE_BEFORE_RBRACE
  }
}
