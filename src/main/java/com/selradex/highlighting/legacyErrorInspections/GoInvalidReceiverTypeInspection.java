/*
 * Checks each method receiver. The receiver type, with any pointer removed, must be a named type
 * whose underlying type is neither an interface nor a pointer, and a problem naming the failing
 * category is reported if it is not. When the type passes, the type spec it names is resolved
 * through any aliases. If that spec is not directly accessible from the receiver's file, it is
 * reported as a non-local type.
 */
package com.selradex.highlighting.legacyErrorInspections;

import com.selradex.i18n.GoBundle;
import com.selradex.inspections.core.GoInspectionProblemUtil;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoReceiver;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.util.GoUtil;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.inspections.core.GoInspectionProblemUtil.code;

public class GoInvalidReceiverTypeInspection extends GoVisitor {
  @NotNull private final GoProblemsHolder myHolder;

  public GoInvalidReceiverTypeInspection(@NotNull GoProblemsHolder holder) {
    myHolder = holder;
  }

  @Override
  public void visitReceiver(@NotNull GoReceiver o) {
    GoType type = o.getType();
    GoType baseType = GoPsiImplUtil.unwrapPointerIfNeeded(type);
    String errorTypeCategory = getErrorTypeCategory(baseType);
    if (errorTypeCategory != null) {
      // `baseType` is not null here, because a category is only returned for a non-null type.
      String typeText = baseType.getPresentationText();
      myHolder.registerProblem(type, GoInspectionProblemUtil.message("go.inspection.problem.invalid.receiver.type", 
                                                                     code(typeText), code(typeText), errorTypeCategory));
    }
    else {
      // Resolving aliases to the base type spec means an alias of a type declared elsewhere is
      // judged by where that type itself is declared.
      GoTypeSpec typeSpec = GoPsiUtil.findBaseAliasedTypeSpec(GoPsiImplUtil.getTypeSpecFromReceiver(o));
      if (type != null && typeSpec != null && !GoUtil.isDirectlyAccessible(typeSpec.getContainingFile(), o.getContainingFile())) {
        myHolder.registerProblem(type, 
                                 GoInspectionProblemUtil.message("go.inspection.problem.cannot.define.new.methods.on.non.local.type", 
                                                                 code(StringUtil.notNullize(typeSpec.getQualifiedName(), "?"))));
      }
    }
  }

  /**
   * Returns null for a null type or an acceptable one; otherwise it returns the localized reason
   * the receiver type is invalid.
   */
  @Nls
  private static String getErrorTypeCategory(@Nullable GoType type) {
    if (type == null) return null;
    if (!GoTypeUtil.isNamedType(type)) return GoBundle.message("go.inspection.problem.invalid.receiver.unnamed.type");
    GoType underlyingType = type.getContextlessUnderlyingType();
    if (underlyingType instanceof GoInterfaceType) return GoBundle.message("go.inspection.problem.invalid.receiver.interface.type");
    if (underlyingType instanceof GoPointerType) return GoBundle.message("go.inspection.problem.invalid.receiver.pointer.type");
    return null;
  }
}
