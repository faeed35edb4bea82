/*
 * Split/join behaviour for call argument lists: the nearest enclosing argument list that is not
 * past a block supplies the items, and the common Go code style's call-parenthesis options decide
 * whether splitting breaks after the opening and before the closing parenthesis.
 */
package com.selradex.intentions.chop

import com.selradex.i18n.GoBundle
import com.selradex.psi.GoArgumentList
import com.selradex.psi.impl.GoPsiUtil
import com.intellij.openapi.editor.actions.lists.JoinOrSplit
import com.intellij.openapi.editor.actions.lists.ListWithElements
import com.intellij.psi.PsiElement

class GoArgumentsSplitJoinContext : GoAbstractListSplitJoinContext() {
  override fun extractData(context: PsiElement): ListWithElements? {
    return getList(context, GoArgumentList::class.java)?.let {
      ListWithElements(it, GoPsiUtil.getArguments(it))
    }
  }

  override fun getSplitText(data: ListWithElements) = GoBundle.message("go.intention.chop.arguments")

  override fun getJoinText(data: ListWithElements) = GoBundle.message("go.intention.join.arguments")

  /**
   * Joining never adds breaks; when splitting, a true setting puts the first argument on a new
   * line.
   */
  override fun needHeadBreak(data: ListWithElements, firstElement: PsiElement, mode: JoinOrSplit): Boolean {
    if (mode === JoinOrSplit.JOIN) return false
    return getSettings(firstElement).CALL_PARAMETERS_LPAREN_ON_NEXT_LINE
  }

  override fun needTailBreak(data: ListWithElements, lastElement: PsiElement, mode: JoinOrSplit): Boolean {
    if (mode === JoinOrSplit.JOIN) return false
    return getSettings(lastElement).CALL_PARAMETERS_RPAREN_ON_NEXT_LINE
  }
}
