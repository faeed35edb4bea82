/*
 * Adds an explicit type to a var or const spec that has none, inserting it just before the equals
 * sign. It is offered only for plain specs whose initializer types are all identical and match the
 * number of declared names. invoke takes the type of the first initializer, unpacking a
 * multi-value list, and passes it through GoTypeUtil.getDefaultType. It rejects C types, and
 * builds the type text, importing packages into the file as needed, before inserting it.
 */
package com.selradex.intentions;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoRangeClause;
import com.selradex.psi.GoRecvStatement;
import com.selradex.psi.GoShortVarDeclaration;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeList;
import com.selradex.psi.GoVarOrConstSpec;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GoSpecifyTypeIntention extends GoBaseIntentionAction {
  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    // Only the nearest var/const spec or function literal is taken. If the function literal is
    // nearer, the cast yields null and the action is not offered inside a closure body.
    PsiElement parent = PsiTreeUtil.getParentOfType(element, GoVarOrConstSpec.class, GoFunctionLit.class);
    GoVarOrConstSpec<?> spec = ObjectUtils.tryCast(parent, GoVarOrConstSpec.class);
    if (spec == null || !isUsualVarOrConst(spec) || spec.getType() != null) return false;
    List<GoExpression> expressions = spec.getExpressionList();
    // Each initializer's type is computed with a null context and compared in identicalTypes.
    return identicalTypes(spec, ContainerUtil.map(expressions, expression -> expression.getGoType(null)));
  }

  private static boolean isUsualVarOrConst(@NotNull GoVarOrConstSpec<?> spec) {
    // `var x <type> = <expression>` or `const x <type> = <expression>`
    // no range clause, no recv, no short var declarations
    return !(spec instanceof GoRangeClause) && !(spec instanceof GoRecvStatement) && !(spec instanceof GoShortVarDeclaration);
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    PsiElement parent = PsiTreeUtil.getParentOfType(element, GoVarOrConstSpec.class, GoFunctionLit.class);
    GoVarOrConstSpec<?> spec = ObjectUtils.tryCast(parent, GoVarOrConstSpec.class);
    // Without an assign token there is no initializer and no place to insert the type.
    if (spec == null) return;
    PsiElement assign = spec.getAssign();
    if (assign == null) return;
    List<GoExpression> expressions = spec.getExpressionList();
    GoExpression expression = ContainerUtil.getFirstItem(expressions);
    // For a multi-value initializer, the first element of its type list is used; otherwise the
    // list helper is given the single type.
    GoType firstExpressionType = expression != null ? ContainerUtil.getFirstItem(GoTypeUtil.getListOfTypesFromTypeList(expression.getGoType(null))) : null;
    GoType type = GoTypeUtil.getDefaultType(firstExpressionType);
    // C types are not written back into the source.
    if (type == null || GoTypeUtil.isCType(type, null)) return;
    GoFile containingFile = ObjectUtils.tryCast(spec.getContainingFile(), GoFile.class);
    // Building the type text may add imports to the containing file; a null result stops the
    // action.
    String typeText = GoRefactoringUtil.getTypeTextMakingImports(type, containingFile, true, true);
    if (typeText == null) return;
    GoType typeToSpecify = GoElementFactory.createType(project, typeText, null);
    // Inserting before the equals sign turns var x = f() into var x T = f().
    spec.addBefore(typeToSpecify, assign);
  }

  /**
   * A lone type list, as from a call returning several values, is unpacked and checked again. For
   * var a, b = f() with f returning (int, int), this gives [int, int] against two definitions and
   * returns true. For var a, b = 1, "s" the second type differs from the first, so the result is
   * false.
   */
  private static boolean identicalTypes(@NotNull GoVarOrConstSpec<?> o, @NotNull List<GoType> types) {
    GoType firstType = ContainerUtil.getFirstItem(types);
    if (types.size() == 1 && firstType instanceof GoTypeList) {
      return identicalTypes(o, GoTypeUtil.getListOfTypesFromTypeList(firstType));
    }
    else {
      return firstType != null &&
             o.getDefinitionList().size() == types.size() &&
             ContainerUtil.and(types.subList(1, types.size()), t -> GoTypeUtil.identical(firstType, t, true, o));
    }
  }

  /**
   * The menu text is the same localized string as the family name.
   */
  @NotNull
  @Override
  public String getText() {
    //noinspection ConstantConditions
    return getFamilyName();
  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.intention.specify.type.name");
  }
}
