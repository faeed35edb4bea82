/*
 * Base for the Go split/join list contexts: subclasses find the list and answer the break
 * questions through the two settings helpers, while this class widens the allowed separators and
 * picks how trailing commas are handled.
 */
package com.selradex.intentions.chop

import com.selradex.GoLanguage
import com.selradex.GoParserDefinition
import com.selradex.GoTypes
import com.selradex.formatter.settings.GoCodeStyleSettings
import com.intellij.application.options.CodeStyle
import com.intellij.openapi.editor.actions.lists.CommaListSplitJoinContext
import com.intellij.openapi.editor.actions.lists.JoinOrSplit
import com.intellij.openapi.editor.actions.lists.ListWithElements
import com.intellij.openapi.editor.actions.lists.TrailingComma
import com.intellij.psi.PsiElement
import com.intellij.psi.codeStyle.CommonCodeStyleSettings

abstract class GoAbstractListSplitJoinContext : CommaListSplitJoinContext() {
  /**
   * Besides what the base class accepts, a multi-line comment or a triple-dot token may sit
   * between items, so lists that contain them still qualify.
   */
  override fun isValidIntermediateElement(data: ListWithElements, element: PsiElement): Boolean {
    if (super.isValidIntermediateElement(data, element)) return true
    val node = element.node
    val elementType = node.elementType
    return elementType === GoParserDefinition.Lazy.MULTILINE_COMMENT || elementType === GoTypes.TRIPLE_DOT
  }

  protected fun getSettings(el: PsiElement): CommonCodeStyleSettings =
    CodeStyle.getLanguageSettings(el.containingFile, GoLanguage.INSTANCE)

  protected fun getCustomSettings(el: PsiElement): GoCodeStyleSettings =
    CodeStyle.getCustomSettings(el.containingFile, GoCodeStyleSettings::class.java)

  /**
   * Joining drops any trailing comma. Splitting adds one when a break follows the last element or
   * the closing bracket moves to its own line, because Go needs a comma before such a newline.
   */
  override fun getTrailingComma(data: ListWithElements, mode: JoinOrSplit, lastElement: PsiElement): TrailingComma {
    if (mode === JoinOrSplit.JOIN) return TrailingComma.REMOVE_IF_EXISTS
    return if (nextBreak(data, lastElement) != null || needTailBreak(data, lastElement, JoinOrSplit.SPLIT)) {
      TrailingComma.ADD_IF_NOT_EXISTS
    }
    else TrailingComma.IGNORE
  }
}
