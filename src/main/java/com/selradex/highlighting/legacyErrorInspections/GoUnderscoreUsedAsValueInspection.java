/*
 * Flags each unqualified reference named _ that is not the target of a write, and registers a
 * cannot-use-as-value problem with the shared holder.
 */
package com.selradex.highlighting.legacyErrorInspections;

import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoVisitor;
import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;

import org.jetbrains.annotations.NotNull;

import static com.selradex.inspections.core.GoInspectionProblemUtil.message;

/**
 * Reports the blank identifier read as a value ("cannot use _ as value"); it may only be assigned
 * to.
 */
public class GoUnderscoreUsedAsValueInspection extends GoVisitor {
  @NotNull private final GoProblemsHolder myHolder;

  public GoUnderscoreUsedAsValueInspection(@NotNull GoProblemsHolder holder) {
    myHolder = holder;
  }

  @Override
  public void visitReferenceExpression(@NotNull GoReferenceExpression o) {
    super.visitReferenceExpression(o);
    // A qualified name such as x._ is skipped. An access the detector marks as Write passes, and
    // any other access, such as reading _ in f(_), is reported.
    if (o.getQualifier() == null && o.getIdentifier().textMatches("_") &&
        o.getReadWriteAccess() != ReadWriteAccessDetector.Access.Write) {
      myHolder.registerProblem(o, message("go.inspection.problem.cannot.use.underscore.as.value"));
    }
  }
}
