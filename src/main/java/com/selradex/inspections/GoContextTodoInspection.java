package com.selradex.inspections;

import com.selradex.inspections.core.GoCallableDescriptorSet;
import com.selradex.inspections.core.GoFunctionDescriptor;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoVisitor;
import com.intellij.codeInspection.LocalInspectionToolSession;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class GoContextTodoInspection extends GoInspectionBase {
  private static final GoCallableDescriptorSet DESCRIPTOR_SET = new GoCallableDescriptorSet(Set.of(GoFunctionDescriptor.of("context.TODO")));

  @NotNull
  @Override
  @SuppressWarnings("SimplifiableIfStatement")
  protected GoVisitor buildGoVisitor(@NotNull final GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitCallExpr(@NotNull GoCallExpr o) {
        super.visitCallExpr(o);
        if (!DESCRIPTOR_SET.contains(o, true)) {
          return;
        }

        // The problem spans the whole call expression, arguments included.
        holder.registerProblem(o, message("go.inspection.change.context.todo"));
      }
    };
  }
}
