/*
 * Turns a Go expression whose results include an error into a multi-value assignment followed by
 * an `if err != nil { return ... }` block, using an editable live template.
 * `expandForChooseExpression` delegates to `handleError`, which needs three things: the enclosing
 * statement, the result count and the error's position. From these it builds one template variable
 * per result. It then deletes the enclosing statement's text and starts the template where that
 * statement began. The original statement text is re-inserted through the `EXPR` variable.
 */
package com.selradex.postfix.reterr

import com.selradex.editor.template.GoErrorVariableDefinitionMacro
import com.selradex.editor.template.GoSuggestVariableNameMacro
import com.selradex.postfix.GoPostfixTemplateExpressionCondition
import com.selradex.postfix.GoPostfixTemplateProvider
import com.selradex.psi.GoExpression
import com.selradex.psi.GoStatement
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.impl.ConstantNode
import com.intellij.codeInsight.template.impl.MacroCallNode
import com.intellij.codeInsight.template.impl.TemplateImpl
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateWithExpressionSelector
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.suggested.endOffset
import com.intellij.refactoring.suggested.startOffset

class GoVarCheckErrorPostfixTemplate : PostfixTemplateWithExpressionSelector(
    "varCheckError",
    "varCheckError",
    "err := f(); if err != nil { return }",
    GoPostfixTemplateProvider.findAllExpressions(GoPostfixTemplateExpressionCondition.GoExpressionWithErrorResult()),
    null
) {

  override fun expandForChooseExpression(expression: PsiElement, editor: Editor) {
    handleError(expression as GoExpression, editor)
  }

  companion object {
    fun handleError(expression: GoExpression, editor: Editor) {
      // If the expression has no enclosing statement, the expansion silently does nothing.
      val statement = PsiTreeUtil.getParentOfType(expression, GoStatement::class.java) ?: return
      // A null from the macro also aborts without editing the document.
      val resultCountAndErrorIndex = GoErrorVariableDefinitionMacro.getResultsCountAndErrorIndex(expression) ?: return
      val resultCount = resultCountAndErrorIndex.first
      val errorIndex = resultCountAndErrorIndex.second
      // For example, resultCount 3 and errorIndex 1 give ["DEF0", "ERR", "DEF2"].
      val definitions = (0 until resultCount).map { if (it != errorIndex) "DEF$it" else "ERR" }
      // `joinToString` separates with ", ", so the example becomes "$DEF0$, $ERR$, $DEF2$" on the
      // left of `:=`.
      val definitionTemplateVariables = definitions.joinToString { "\$$it\$" }

      // The statement is replaced by a template that assigns the call results and returns when the error is not nil
      val template = TemplateImpl(
        "",
        """$definitionTemplateVariables := ${'$'}$EXPR${'$'}
          |if ${'$'}$ERR${'$'} != nil {
          |return ${'$'}VALUES${'$'}${'$'}END${'$'}
          |}
          """.trimMargin(),
        ""
      )
      // Reformatting indents the body, since the template text itself carries no indentation.
      template.setToReformat(true)

      // `ERR` is registered here as well, so the variable used in the nil check is the same
      // editable one.
      definitions.forEach {
        // Each result variable suggests names through the macro. Its default is "_" for non-error
        // results and "err" for the error, and the caret always stops on it.
        template.addVariable(
          it,
          MacroCallNode(GoSuggestVariableNameMacro()),
          ConstantNode(if (it != "ERR") "_" else "err"),
          true
        )
      }

      // `EXPR` holds the whole statement's text, not just the selected expression, and the caret
      // never stops on it.
      template.addVariable(EXPR, ConstantNode(statement.text), false)
      GoErrorExpressionNotNilReturnPostfixTemplate.addReturnValuesVariable(template)

      // The caret is placed first, so that after deletion the template is inserted at the
      // statement's former start.
      editor.caretModel.moveToOffset(statement.startOffset)
      editor.document.deleteString(statement.startOffset, statement.endOffset)
      TemplateManager.getInstance(statement.project).startTemplate(editor, template)
    }

    private const val EXPR = "EXPR"
    private const val ERR = "ERR"
  }
}
