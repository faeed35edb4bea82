/*
 * Finds the initializer expression and the static type of one var or const name by looking at the
 * element that holds it. getGoTypeInner chooses by parent: range clauses go to processRangeClause,
 * and var specs go to findTypeInVarSpec and getTypeFromCall. After those come a following
 * composite literal, findSiblingType and finally type switch guards via getTypeCaseClause. Parents
 * are read with getStubOrPsiParent, and spec expressions come from the stub when one exists.
 * Throughout, a name's index among its spec's or range clause's definitions selects the expression
 * or element type.
 */
package com.selradex.psi;

import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoLightType;
import com.selradex.psi.impl.GoNamedElementImpl;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.psi.impl.generics.GoInstantiatedType;
import com.selradex.stubs.GoVarOrConstDefinitionStub;
import com.selradex.stubs.GoVarOrConstSpecStub;
import com.selradex.util.Value;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Conditions;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveState;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GoVarOrConstDefinitionImpl<T extends GoVarOrConstDefinitionStub<?>> extends GoNamedElementImpl<T> implements
                                                                                                                        GoVarOrConstDefinition,
                                                                                                                        GoResolvable {
  public GoVarOrConstDefinitionImpl(@NotNull T stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  public GoVarOrConstDefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @Nullable
  public GoExpression findExpression() {
    PsiElement parent = getParent();
    // Range variables have no initializer of their own, so this returns null.
    if (parent instanceof GoRangeClause) return null;
    if (parent instanceof GoTypeSwitchGuard) {
      GoExpression ex = ((GoTypeSwitchGuard)parent).getExpression();
      GoTypeAssertionExpr expr = ex instanceof GoTypeAssertionExpr ? (GoTypeAssertionExpr)ex : null;
      // A type assertion guard with a non-null type part yields the asserted operand; any other
      // guard yields the guard expression itself.
      return expr != null && expr.getType_() != null ? expr.getExpression() : ex;
    }
    GoVarOrConstSpec<?> spec = ObjectUtils.tryCast(parent, GoVarOrConstSpec.class);
    if (spec == null) return null;
    // Otherwise the right-hand expression at this name's position is used: in `var a, b = f(),
    // g()`, b has index 1 and maps to g().
    int index = spec.getDefinitionList().indexOf(this);
    return GoPsiUtil.getByIndex(spec.getRightExpressionsList(), index);
  }

  @Override
  @Nullable
  public Value getValue() {
    return GoPsiImplUtil.getValue(this);
  }

  @Nullable
  @Override
  public GoType getGoTypeInner(@Nullable ResolveState context) {
    PsiElement parent = PsiTreeUtil.getStubOrPsiParent(this);
    if (parent instanceof GoRangeClause) {
      return processRangeClause((GoRangeClause)parent, context);
    }

    if (parent instanceof GoVarSpec) {
      // A short declaration may reuse a variable already declared in the same scope, so when this
      // name's reference resolves to a type owner, that owner's type is returned.
      if (parent instanceof GoShortVarDeclaration) {
        PsiReference reference = getReference();
        PsiElement resolve = reference != null ? reference.resolve() : null;
        if (resolve instanceof GoTypeOwner) return ((GoTypeOwner) resolve).getGoType(null);
      }
      GoType type = findTypeInVarSpec(context);
      // A multi-value type, such as a call returning several results, is reduced to its first
      // item, and a void type becomes null.
      type = type instanceof GoTypeList ? ContainerUtil.getFirstItem(((GoTypeList)type).getTypeList()) : type;
      return type instanceof GoLightType.LightVoidType ? null : type;
    }

    GoCompositeLit literal = PsiTreeUtil.getNextSiblingOfType(this, GoCompositeLit.class);
    if (literal != null) return literal.getType();

    GoType siblingType = findSiblingType();
    if (siblingType != null) return siblingType;

    if (parent instanceof GoTypeSwitchGuard) {
      // For `switch v := x.(type)`, the type depends on which case clause encloses the usage
      // context taken from the resolve state.
      GoTypeSwitchStatement switchStatement = ObjectUtils.tryCast(parent.getParent(), GoTypeSwitchStatement.class);
      if (switchStatement != null) {
        GoTypeCaseClause typeCase = getTypeCaseClause(GoPsiImplUtil.getContextElement(context), switchStatement);
        if (typeCase != null) {
          // In a default clause the variable keeps the guard expression's type.
          if (typeCase.getDefault() != null) return ((GoTypeSwitchGuard)parent).getExpression().getGoType(context);

          GoType type = typeCase.getType();
          // A single-type case returns that type, or null if the clause has no type. A multi-type
          // case list, or a `case nil` that resolves to nil, falls through to the guard
          // expression's type, as does a context outside every clause.
          if (!(type instanceof GoTypeList) &&
              (type == null ||
               !type.textMatches("nil") ||
               !GoExpressionUtil.isNil(type.resolve(context)))) {
            return type;
          }
        }

        return ((GoTypeSwitchGuard)parent).getExpression().getGoType(context);
      }
    }

    return null;
  }

  @Nullable
  private GoType findTypeInVarSpec(@Nullable ResolveState context) {
    PsiElement parent = PsiTreeUtil.getStubOrPsiParent(this);
    GoVarOrConstSpec<?> spec = ObjectUtils.tryCast(parent, GoVarOrConstSpec.class);
    if (spec == null) return null;
    // An explicit spec type covers every name, so in `var a, b int` both names get int.
    GoType commonType = spec.getType();
    if (commonType != null) return commonType;
    int definitionIndex = spec.getDefinitionList().indexOf(this);
    // A name missing from the definition list is treated as index 0.
    definitionIndex = definitionIndex == -1 ? 0 : definitionIndex;

    StubElement specStub = spec instanceof StubBasedPsiElement ? ((StubBasedPsiElement)spec).getStub() : null;
    // Expressions are read from the spec stub when it is a GoVarOrConstSpecStub, and from the PSI
    // otherwise.
    List<GoExpression> expressions = specStub instanceof GoVarOrConstSpecStub ? ((GoVarOrConstSpecStub)specStub).getExpressionList() : spec.getExpressionList();
    GoExpression firstUnwrapped = GoPsiImplUtil.unwrapParentheses(ContainerUtil.getFirstItem(expressions));
    // A single call on the right feeds all names, as in `a, b := f()`, so each name's type is
    // picked from the call's results.
    if (expressions.size() == 1 && firstUnwrapped instanceof GoCallExpr) {
      return getTypeFromCall(expressions, definitionIndex, context);
    }
    // For a single expression whose second boolean value can be omitted, the second name gets the
    // builtin bool.
    if (expressions.size() == 1 && definitionIndex == 1 && GoExpressionUtil.hasSecondBoolValueWhichCanBeOmitted(firstUnwrapped)) {
      return GoPsiImplUtil.getBuiltinType("bool", this); // second bool option
    }
    // Otherwise the expression at the same index gives the type, passed through getDefaultType.
    // When there are more names than expressions, the result is null.
    return expressions.size() > definitionIndex ? GoTypeUtil.getDefaultType(expressions.get(definitionIndex).getGoType(context)) : null;
  }

  /**
   * For a call returning a type list, the entry at definitionIndex is returned with the call's
   * instantiation applied, so generic results are substituted. If f returns (int, error), index 1
   * yields error. A single result, or an index past the list, returns the whole call type.
   */
  @Nullable
  private static GoType getTypeFromCall(@NotNull List<GoExpression> expressions,
                                        int definitionIndex,
                                        @Nullable ResolveState context) {
    GoExpression call = expressions.get(0);
    GoType type = GoTypeUtil.getDefaultType(call.getGoType(context));
    if (type == null) return null;

    GoInstantiatedType instantiated = type.toInstantiated();
    if (instantiated.getType() instanceof GoTypeList) {
      List<GoType> typeList = ((GoTypeList)instantiated.getType()).getTypeList();
      if (typeList.size() > definitionIndex) {
        return GoTypeUtil.getDefaultType(typeList.get(definitionIndex).withInstantiation(instantiated));
      }
    }
    return type;
  }

  @Nullable
  private static GoTypeCaseClause getTypeCaseClause(@Nullable PsiElement context, @NotNull GoTypeSwitchStatement switchStatement) {
    // Walks up from the context and stops before the switch statement itself. last() keeps the
    // case clause nearest that switch, so clauses of type switches nested inside it are skipped.
    return SyntaxTraverser.psiApi().parents(context)
      .takeWhile(Conditions.notEqualTo(switchStatement))
      .filter(GoTypeCaseClause.class)
      .last();
  }

  @Nullable
  private GoType processRangeClause(@NotNull GoRangeClause parent, @Nullable ResolveState context) {
    GoExpression rangeExpression = parent.getRangeExpression();
    // Only variable definitions with a range expression get a type here. A pointer wrapper is
    // removed when needed, and the underlying type is used.
    if (rangeExpression != null && this instanceof GoVarDefinition) {
      List<GoVarDefinition> varList = parent.getVarDefinitionList();
      GoType rangeExpressionType = rangeExpression.getGoType(context);
      rangeExpressionType = GoPsiImplUtil.unwrapPointerIfNeeded(rangeExpressionType);
      GoType type = rangeExpressionType != null ? rangeExpressionType.getUnderlyingType(context) : null;
      // Builtin types are looked up from the resolve state's context element, or from this name
      // when there is none. A name missing from the list counts as index 0.
      PsiElement context1 = ObjectUtils.notNull(GoPsiImplUtil.getContextElement(context), this);
      int i = varList.indexOf(this);
      i = i == -1 ? 0 : i;
      // Index 0 is the element for channels, the index (int) for arrays, slices and strings, and
      // the key for maps. Index 1 is the element, the map value, or int32 for strings, so r in
      // `for i, r := range s` is int32. Every other case returns null.
      if (type instanceof GoChannelType && i == 0) {
        return ((GoChannelType)type).getType();
      }
      if (type instanceof GoArrayOrSliceType) {
        if (i == 0) {
          return GoPsiImplUtil.getBuiltinType("int", context1);
        }
        if (i == 1) {
          return ((GoArrayOrSliceType)type).getType();
        }
      }
      if (type instanceof GoMapType) {
        if (i == 0) {
          return ((GoMapType)type).getKeyType();
        }
        if (i == 1) {
          return ((GoMapType)type).getValueType();
        }
      }
      if (GoTypeUtil.isString(type, context1)) {
        if (i == 0) {
          return GoPsiImplUtil.getBuiltinType("int", context1);
        }
        if (i == 1) {
          return GoPsiImplUtil.getBuiltinType("int32", context1); // rune
        }
      }
    }
    return null;
  }
}
