/*
 * Quick fix that renames the method in a flagged call and inserts a return statement right after
 * the statement holding the call, so the code after it no longer runs. The return is added first,
 * anchored on the still-unchanged statement; only then is the method identifier swapped for the
 * new name.
 */
package com.selradex.inspections.vet

import com.selradex.i18n.GoBundle
import com.selradex.psi.GoCallExpr
import com.selradex.psi.GoReferenceExpression
import com.selradex.psi.GoStatement
import com.selradex.psi.impl.GoElementFactory
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil

class GoReplaceAndReturnFix(val newFunctionName: String) : LocalQuickFix {
  override fun getFamilyName(): String = GoBundle.message("go.fix.replace.and.return", newFunctionName)

  override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
    val call = descriptor.psiElement as GoCallExpr

    // A call not made through a named reference, such as a called function literal, is left
    // unchanged.
    val calledMethod = call.expression as? GoReferenceExpression ?: return
    val calledMethodIdentifier: PsiElement = calledMethod.identifier ?: return

    val callStatement = PsiTreeUtil.getParentOfType(call, GoStatement::class.java) ?: return
    val parent = callStatement.parent ?: return
    parent.addAfter(GoElementFactory.createReturnStatement(project, ""), callStatement)

    calledMethodIdentifier.replace(GoElementFactory.createReferenceExpression(project, newFunctionName))
  }
}
