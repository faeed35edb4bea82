/*
 * Checks whether a Go call can be inlined in place by walking up the PSI tree from the call: a
 * callee body of two or more statements needs a statement list at the call site, and calls made
 * under defer or go are detected separately.
 */
package com.selradex.refactor.inline.function

import com.selradex.psi.GoBlock
import com.selradex.psi.GoCallExpr
import com.selradex.psi.GoDeferStatement
import com.selradex.psi.GoForClause
import com.selradex.psi.GoFunctionLit
import com.selradex.psi.GoFunctionOrMethodDeclaration
import com.selradex.psi.GoGoStatement
import com.selradex.psi.GoStatementsHolder
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil

/**
 * A missing body or statement list counts as zero statements.
 */
private fun isMultiLine(declaration: GoFunctionOrMethodDeclaration): Boolean =
  declaration.block?.statementList?.size ?: 0 > 1

fun isUnableToInsertCodeBlock(callExpr: GoCallExpr?,
                              declaration: GoFunctionOrMethodDeclaration): Boolean {
    return callExpr != null && isMultiLine(declaration)
           && (isInForConditionOrPostBlock(callExpr) || findStatementsHolder(callExpr) == null)
}

private fun isInForConditionOrPostBlock(callExpr: GoCallExpr): Boolean {
    val forClause = PsiTreeUtil.getParentOfType(callExpr, GoForClause::class.java)
    // Only the nearest enclosing for clause is checked, and its init statement is not tested.
    return forClause != null && (
            PsiTreeUtil.isAncestor(forClause.expression, callExpr, true) ||
            PsiTreeUtil.isAncestor(forClause.postStatement, callExpr, true))
}

internal fun findStatementsHolder(element: PsiElement): GoStatementsHolder? {
    return PsiTreeUtil.getParentOfType(element, GoStatementsHolder::class.java)
}

fun isCallFromDefer(callExpr: GoCallExpr?): Boolean {
    // The search stops at a function literal, so calls inside a deferred closure are not reported.
    return callExpr != null &&
            PsiTreeUtil.getParentOfType(callExpr, GoDeferStatement::class.java, true, GoFunctionLit::class.java) != null
}

fun isCallFromGo(callExpr: GoCallExpr?): Boolean {
    return callExpr != null &&
            PsiTreeUtil.getParentOfType(callExpr, GoGoStatement::class.java, true, GoFunctionLit::class.java) != null
}
