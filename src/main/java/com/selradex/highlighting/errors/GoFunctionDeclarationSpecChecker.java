package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.inspections.core.GoInspectionMessageWithI18n;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoTypeParameters;
import com.selradex.psi.impl.GoPsiUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Checks function declarations against the spec: init and main take no type parameters, and a
 * generic function must have a body (only a non-generic declaration may leave its body to
 * assembly).
 */
public class GoFunctionDeclarationSpecChecker extends GoSpecCheckerBase {
  public GoFunctionDeclarationSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void visitFunctionDeclaration(@NotNull GoFunctionDeclaration o) {
    super.visitFunctionDeclaration(o);
    GoTypeParameters typeParameters = o.getTypeParameters();
    if (typeParameters == null) return;
    if (o.getParent() instanceof GoFile && ("init".equals(o.getName()) || GoPsiUtil.isMainFunction(o))) {
      myHolder.newErrorAnnotation(typeParameters, GoInspectionMessageWithI18n.message(
        "go.error.annotator.func.must.have.no.type.parameters", code(String.valueOf(o.getName())))).create();
    }
    else if (o.getBlock() == null) {
      myHolder.newErrorAnnotation(o.getIdentifier() != null ? o.getIdentifier() : o,
                                  GoInspectionMessageWithI18n.message("go.error.annotator.missing.function.body")).create();
    }
  }
}
