/*
 * Reports calls like t.Fatal made inside a goroutine that a go statement starts in a test file,
 * when the enclosing function declaration takes a testing.T or testing.B parameter. The subtree of
 * each go statement's call is searched for the methods in FAIL_NOW_FUNCTIONS. The replacement name
 * in FAIL_NOW_FUNCTIONS_MAP then decides whether a GoReplaceAndReturnFix is offered.
 */
package com.selradex.inspections.vet

import com.selradex.execution.testing.GoTestFinder
import com.selradex.inspections.core.GoInspectionBase
import com.selradex.inspections.core.GoProblemsHolder
import com.selradex.psi.GoCallExpr
import com.selradex.psi.GoFunctionDeclaration
import com.selradex.psi.GoGoStatement
import com.selradex.psi.GoLeftHandExprList
import com.selradex.psi.GoParameters
import com.selradex.psi.GoPsiTreeUtil
import com.selradex.psi.GoStatement
import com.selradex.psi.GoVisitor
import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.openapi.util.Condition
import com.intellij.psi.util.PsiTreeUtil

class GoVetFailNowInNotTestGoroutineInspection : GoInspectionBase() {
  override fun buildGoVisitor(holder: GoProblemsHolder, session: LocalInspectionToolSession): GoVisitor {
    return object : GoVisitor() {
      override fun visitGoStatement(goStatement: GoGoStatement) {
        super.visitGoStatement(goStatement)
        val goCall = goStatement.expression ?: return
        if (!GoTestFinder.isTestFile(goCall.containingFile)) return

        val containingFunction: GoFunctionDeclaration = PsiTreeUtil.getParentOfType(goCall, GoFunctionDeclaration::class.java) ?: return

        val parameters: GoParameters = containingFunction.signature?.parameters ?: return
        val definitionList = parameters.definitionList ?: return
        // A function with no testing.T or testing.B parameter is skipped, even in a test file.
        if (!definitionList.any(::isTestingTOrTestingB)) return

        // nested go statements are visited on their own
        GoPsiTreeUtil.goTraverser()
          .withRoot(goCall)
          .forceIgnore(Condition { it is GoGoStatement })
          .traverse()
          .filter(GoCallExpr::class.java).mapNotNull {
          FAIL_NOW_FUNCTIONS.find(it, true)?.let { descriptor -> Pair(it, descriptor) }
        }.forEach { (call, descriptor) ->
          val replacement: String = FAIL_NOW_FUNCTIONS_MAP[descriptor] as String
          // True when the call stands alone as a statement, as in t.Fatal(err) on its own line; a
          // call used inside an expression gets no fix, since a return cannot be placed after it.
          val callIsStatement = (call.parent as? GoLeftHandExprList)?.parent is GoStatement
          // Skip, Skipf and SkipNow map to an empty name, so they are reported without a fix,
          // while t.Fatalf gets a fix that renames it to Errorf.
          val fixes: Array<GoReplaceAndReturnFix> =
            if (replacement.isNotEmpty() && callIsStatement) arrayOf(GoReplaceAndReturnFix(replacement))
            else emptyArray()
          holder.registerProblem(
            call, message("go.inspection.fail.now.called.from.non.test.goroutine"),
            *fixes
          )
        }

      }
    }
  }
}
