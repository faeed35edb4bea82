/*
 * Sorts a Go PSI element found by a usage search into a labelled usage category, or returns null
 * to leave it unclassified. A type reference is tested against its immediate parent, then its
 * grandparent, then the nearest enclosing parameter, result, field or receiver. Any other Go
 * element is checked first for an enclosing import and then for being the direct child of a
 * conversion call. Each label text is fetched from the message bundle only when it is requested.
 */
package com.selradex.usages;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoCompositeLit;
import com.selradex.psi.GoConstSpec;
import com.selradex.psi.GoFieldDeclaration;
import com.selradex.psi.GoImportDeclaration;
import com.selradex.psi.GoParameterDeclaration;
import com.selradex.psi.GoReceiver;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoTypeAssertionExpr;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoVarSpec;
import com.selradex.psi.impl.GoPsiUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.usages.impl.rules.UsageType;
import com.intellij.usages.impl.rules.UsageTypeProvider;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoUsageTypeProvider implements UsageTypeProvider {
  /**
   * Each constant wraps a supplier, so the bundle lookup happens when the label text is asked for
   * rather than when the class loads.
   */
  public static final UsageType RETURN_TYPE = new UsageType(() -> GoBundle.message("go.usage.type.return.type"));
  public static final UsageType PARAMETER_DECLARATION = new UsageType(() -> GoBundle.message("go.usage.type.parameter.declaration"));
  public static final UsageType STRUCT_INITIALIZATION = new UsageType(() -> GoBundle.message("go.usage.type.struct.initialization"));
  public static final UsageType IMPORT = new UsageType(() -> GoBundle.message("go.usage.type.import"));
  public static final UsageType FIELD = new UsageType(() -> GoBundle.message("go.usage.type.field.declaration"));
  public static final UsageType VAR = new UsageType(() -> GoBundle.message("go.usage.type.variable.declaration"));
  public static final UsageType CONST = new UsageType(() -> GoBundle.message("go.usage.type.const.declaration"));
  public static final UsageType RECEIVER = new UsageType(() -> GoBundle.message("go.usage.type.receiver"));
  public static final UsageType TYPE_ASSERTION = new UsageType(() -> GoBundle.message("go.usage.type.type.assertion"));
  public static final UsageType TYPE_ALIAS = new UsageType(() -> GoBundle.message("go.usage.type.type.alias"));
  public static final UsageType TYPE_CONVERSION = new UsageType(() -> GoBundle.message("go.usage.type.type.conversion"));

  @Nullable
  @Override
  public UsageType getUsageType(@NotNull PsiElement e) {
    // Elements outside the Go PSI are never classified here.
    if (!(e instanceof GoCompositeElement)) return null;
    if (e instanceof GoTypeReferenceExpression) {
      PsiElement parent = e.getParent();
      // A type name written directly before a composite literal, as in T{...}, is a struct
      // initialization, and no other test runs for it.
      if (parent instanceof GoCompositeLit) {
        return STRUCT_INITIALIZATION;
      }

      // A reference with no parent gets a null grandparent. That null fails each instanceof test
      // below, so the code falls through to the ancestor search.
      PsiElement grand = parent != null ? parent.getParent() : null;
      if (grand instanceof GoTypeAssertionExpr) {
        return TYPE_ASSERTION;
      }
      // Only a spec with an assign token, as in type A = B, is an alias. A plain type definition
      // falls through to the later tests.
      if (grand instanceof GoSpecType && ((GoSpecType)grand).getAssign() != null) {
        return TYPE_ALIAS;
      }
      if (grand instanceof GoVarSpec) {
        return VAR;
      }
      if (grand instanceof GoConstSpec) {
        return CONST;
      }
      // Returns the nearest ancestor of any of the four kinds, so for nested declarations the
      // innermost one decides the label.
      PsiElement ancestor = PsiTreeUtil.getParentOfType(e, GoParameterDeclaration.class, GoResult.class, GoFieldDeclaration.class, GoReceiver.class);
      if (ancestor instanceof GoParameterDeclaration) {
        return PARAMETER_DECLARATION;
      }
      if (ancestor instanceof GoResult) {
        return RETURN_TYPE;
      }
      if (ancestor instanceof GoFieldDeclaration) {
        return FIELD;
      }
      if (ancestor instanceof GoReceiver) {
        return RECEIVER;
      }
      // A type reference outside all of these contexts stays unclassified, and the import and
      // conversion tests below are never reached for it.
      return null;
    }
    // Any Go element inside an import declaration, such as the path itself, counts as an import
    // usage.
    if (PsiTreeUtil.getParentOfType(e, GoImportDeclaration.class) != null) {
      return IMPORT;
    }
    if (e instanceof GoReferenceExpression) {
      // tryCast yields null when the direct parent is not a call expression.
      GoCallExpr call = ObjectUtils.tryCast(e.getParent(), GoCallExpr.class);
      // A reference whose direct parent is a call recognised as a conversion, as in int64(x), is
      // labelled a type conversion.
      if (GoPsiUtil.isConversionExpression(call)) {
        return TYPE_CONVERSION;
      }
    }
    return null;
  }
}
