/*
 * Holds the alternative expected types for one position, such as an argument or an assigned value,
 * and answers whether an actual type fits any of them. The factories wrap raw types in
 * GoExpectedTypeImpl. The compatibility check reads the owner's type, builds a resolve state from
 * the owner when none is given, and then tries each alternative in order. The first compatible
 * alternative yields NO_PROBLEMS; otherwise every failure is tagged with its expected type and
 * collected. The query helpers inspect underlying types to find function, interface or doc-only
 * any types.
 */
package com.selradex.psi.impl.expectedTypes;

import com.selradex.psi.GoFunctionType;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeOwner;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.psi.impl.typesCompatibility.GoTypeCheckResult;
import com.selradex.psi.impl.typesCompatibility.GoTypesCompatible;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GoExpectedTypes {
  /**
   * Has no alternatives, so checks against it pass when strict is false and fail when strict is
   * true.
   */
  public static final GoExpectedTypes EMPTY = new GoExpectedTypes(ContainerUtil.emptyList());
  private final List<GoExpectedType> myExpectedTypes;

  private GoExpectedTypes(@NotNull List<GoExpectedType> types) {
    myExpectedTypes = types;
  }

  @NotNull
  public static GoExpectedTypes create(@NotNull GoType type) {
    return create(type, false);
  }

  @NotNull
  public static GoExpectedTypes create(@NotNull GoType type, boolean variadic) {
    return create(new GoExpectedTypeImpl(type, variadic));
  }

  @NotNull
  public static GoExpectedTypes create(GoExpectedType @NotNull ... expectedTypes) {
    return new GoExpectedTypes(new SmartList<>(expectedTypes));
  }

  @NotNull
  public static GoExpectedTypes create(GoType @NotNull ... types) {
    // Null array entries are dropped, so create(null, t) holds one expected type.
    return new GoExpectedTypes(ContainerUtil.mapNotNull(types, type -> type != null ? new GoExpectedTypeImpl(type) : null));
  }

  @NotNull
  public static GoExpectedTypes createWithContext(@Nullable GoType type, @NotNull PsiElement context, boolean variadic) {
    // The nullable type is first passed through GoTypeUtil.getInterfaceIfNull with the context,
    // and its result is what gets wrapped.
    return create(new GoExpectedTypeImpl(GoTypeUtil.getInterfaceIfNull(type, context), variadic));
  }

  @NotNull
  public static GoExpectedTypes createWithContext(@Nullable GoType type, @NotNull PsiElement context) {
    return createWithContext(type, context, false);
  }

  public boolean containFunctionType(@NotNull ResolveState state) {
    return findFunctionType(state) != null;
  }

  @Nullable
  public GoFunctionType findFunctionType(@Nullable ResolveState state) {
    return JBIterable.from(myExpectedTypes)
      .filterMap(expectedType -> {
        GoType type = expectedType.getType();
        return type != null ? (GoFunctionType)ObjectUtils.tryCast(type.getUnderlyingType(state), GoFunctionType.class) : null;
      }).first();
  }

  public boolean containInterfaceType(@NotNull ResolveState state) {
    // Unlike findFunctionType, underlying types here are resolved against the context element
    // taken from the state.
    PsiElement context = GoPsiImplUtil.getContextElement(state);
    return myExpectedTypes.stream().anyMatch(e -> {
      GoType type = e.getType();
      return type != null && type.getUnderlyingType(context) instanceof GoInterfaceType;
    });
  }

  public boolean containDocOnlyAnyType(@NotNull ResolveState state) {
    PsiElement context = GoPsiImplUtil.getContextElement(state);
    return myExpectedTypes.stream().anyMatch(e -> GoTypeUtil.isDocOnlyAnyType(e.getType(), context));
  }

  @Nullable
  public GoType getFirstType() {
    GoExpectedType expectedType = ContainerUtil.getFirstItem(myExpectedTypes);
    return expectedType != null ? expectedType.getType() : null;
  }

  public boolean areCompatibleWith(@NotNull GoTypeOwner typeOwner, boolean strict, boolean variadic, @Nullable ResolveState resolveState) {
    // Compatible means the problem list is empty, which happens either through NO_PROBLEMS or when
    // no failure was collected.
    return checkCompatibleWith(typeOwner, strict, variadic, resolveState).getProblems().isEmpty();
  }

  public boolean areCompatibleWith(@NotNull GoType type,
                                   @Nullable GoTypeOwner typeOwner,
                                   boolean strict,
                                   boolean variadic,
                                   @NotNull ResolveState state) {
    return checkCompatibleWith(type, typeOwner, strict, variadic, state).getProblems().isEmpty();
  }

  @NotNull
  public GoExpectedTypesCheckResult checkCompatibleWith(@NotNull GoTypeOwner typeOwner,
                                                        boolean strict,
                                                        boolean variadic,
                                                        @Nullable ResolveState resolveState) {
    GoType type = typeOwner.getGoType(resolveState);
    // If the owner's type cannot be determined, the check fails under strict and passes otherwise.
    if (type == null) return strict ? GoExpectedTypesCheckResult.notCompatible() : GoExpectedTypesCheckResult.NO_PROBLEMS;

    // The private overload needs a non-null state, so a missing state is rebuilt with the owner
    // itself as context.
    resolveState = resolveState != null ? resolveState : GoPsiImplUtil.createContextOnElement(typeOwner);
    return checkCompatibleWith(type, typeOwner, strict, variadic, resolveState);
  }

  @NotNull
  private GoExpectedTypesCheckResult checkCompatibleWith(@NotNull GoType type,
                                                         @Nullable GoTypeOwner typeOwner,
                                                         boolean strict,
                                                         boolean variadic,
                                                         @NotNull ResolveState state) {
    if (myExpectedTypes.isEmpty()) return strict ? GoExpectedTypesCheckResult.notCompatible() : GoExpectedTypesCheckResult.NO_PROBLEMS;

    List<GoTypeCheckResult> problems = new SmartList<>();
    for (GoExpectedType expectedType : myExpectedTypes) {
      GoTypeCheckResult result = expectedType.checkCompatibleWith(type, typeOwner, strict, variadic, state);
      // Alternatives act as a union. For [int, string] with an actual string, int fails and then
      // string matches, so the int failure is discarded.
      if (result instanceof GoTypesCompatible) return GoExpectedTypesCheckResult.NO_PROBLEMS;

      // Records which alternative produced the failure, so reports can name it.
      result.setExpectedType(expectedType);
      problems.add(result);
    }
    return new GoExpectedTypesCheckResult(problems);
  }

  public boolean areEmpty() {
    return myExpectedTypes.isEmpty();
  }

  @Override
  public String toString() {
    // Each alternative is rendered by its own toString and joined with "; ".
    return StringUtil.join(ContainerUtil.map(myExpectedTypes, Object::toString), "; ");
  }

  @NotNull
  public List<GoType> getTypes() {
    // Alternatives whose getType returns null are skipped.
    return ContainerUtil.mapNotNull(myExpectedTypes, GoExpectedType::getType);
  }

  @NotNull
  public List<GoExpectedType> asList() {
    // Returns the backing list itself, not a copy.
    return myExpectedTypes;
  }
}
