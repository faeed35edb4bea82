/*
 * Decides whether a struct literal near a PSI element can be auto-filled, and packages what the
 * filling code needs. The static get method finds the literal and its struct type and rejects
 * literals that use positional (keyless) elements. It then counts the fields the caller's file may
 * access and maps each keyed element to the field its key resolves to. The resulting holder passes
 * the literal, the struct type and that field-to-element map to the fill handler, which writes
 * filled elements back and generates values for the rest.
 */
package com.selradex.intentions.expressions.structLiteral;

import com.selradex.inspections.GoInspectionUtil;
import com.selradex.psi.GoElement;
import com.selradex.psi.GoFieldName;
import com.selradex.psi.GoKey;
import com.selradex.psi.GoLiteralValue;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoStructType;
import com.selradex.util.GoUtil;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoFillStructInfo {
  @NotNull private final GoLiteralValue literalValue;
  @NotNull private final GoStructType structType;
  /**
   * Keys are the struct's own field definitions, resolved from element keys; values are the
   * literal elements that set them. A field absent here counts as unfilled.
   */
  @NotNull private final Map<GoNamedElement, GoElement> filledFields;

  /**
   * The map is stored as passed in, so later changes to it by the caller show through
   * getFilledFields.
   */
  GoFillStructInfo(@NotNull GoLiteralValue value, @NotNull GoStructType type, @NotNull Map<GoNamedElement, GoElement> filled) {
    literalValue = value;
    structType = type;
    filledFields = filled;
  }

  @NotNull
  public GoLiteralValue getLiteralValue() {
    return literalValue;
  }

  @NotNull
  public GoStructType getStructType() {
    return structType;
  }

  @NotNull
  public Map<GoNamedElement, GoElement> getFilledFields() {
    return filledFields;
  }

  /**
   * Returns {@link GoFillStructInfo} for {@code context} or null for failure result.
   *
   * @param allowEmptyLiteral    If it's false, then struct literal without any elements is rejected.
   * @param allowAllFieldsFilled If it's false, then struct literal with all fields filled is rejected.
   * @param forCompletion        {@code GoFillStructInfo} stands for completion result.
   */
  @Nullable
  public static GoFillStructInfo get(@NotNull PsiElement context,
                                     boolean allowEmptyLiteral,
                                     boolean allowAllFieldsFilled,
                                     boolean forCompletion) {
    Pair<GoLiteralValue, GoStructType> pair = GoInspectionUtil.findValueAndStructType(context);
    if (pair == null) return null;

    GoLiteralValue literalValue = pair.first;
    List<GoElement> elementList = literalValue.getElementList();
    if (!allowEmptyLiteral && elementList.isEmpty()) return null;

    // In completion the element being typed at context may not have its key yet, so it alone is
    // excused from the keyless check.
    GoElement ignoredElement = forCompletion ? PsiTreeUtil.getParentOfType(context, GoElement.class) : null;
    // Go forbids mixing positional and keyed elements in one literal, so any keyless element makes
    // filling by key impossible.
    if (hasElementsWithoutKey(elementList, ignoredElement)) return null;

    GoStructType structType = pair.second;
    List<GoNamedElement> fields = pair.second.getFieldDefinitions();
    if (fields.isEmpty()) return null;

    // A field counts as available when canAccessField allows it, given whether the struct's file
    // is directly accessible from context's file.
    int availableFieldsCount = getAccessibleFieldsCount(structType, fields, context);
    // fill struct supports completion only if there are two or more fields to fill
    if (availableFieldsCount == 0 || forCompletion && availableFieldsCount < 2) {
      return null;
    }

    Map<GoNamedElement, GoElement> filledFields = getFilledFields(elementList, fields);
    // This checks every field definition, accessible or not, so an unfilled inaccessible field
    // alone still lets the literal through.
    if (!allowAllFieldsFilled && !hasFieldsWithoutValue(structType, filledFields)) return null;

    // if there is only one non-filled accessible field, then there is no need to suggest completion
    if (forCompletion && availableFieldsCount - filledFields.size() < 2) return null;

    // For example, in completion with 5 accessible fields and 2 filled, 5 - 2 = 3 passes the check
    // above; with 3 filled it would be rejected.
    return new GoFillStructInfo(literalValue, structType, filledFields);
  }

  private static boolean hasElementsWithoutKey(@NotNull List<GoElement> elements, @Nullable GoElement ignoredElement) {
    // Comparison is by identity, so only that exact element instance is skipped.
    return ContainerUtil.or(elements, e -> e != ignoredElement && e.getKey() == null);
  }

  public static int getAccessibleFieldsCount(@NotNull GoStructType structType,
                                             @NotNull List<GoNamedElement> fields,
                                             @NotNull PsiElement context) {
    boolean isStructFromCurrentPackage = GoUtil.isDirectlyAccessible(structType.getContainingFile(), context.getContainingFile());
    return ContainerUtil.count(fields, f -> GoInspectionUtil.canAccessField(f, isStructFromCurrentPackage));
  }

  private static boolean hasFieldsWithoutValue(@NotNull GoStructType structType, @NotNull Map<GoNamedElement, GoElement> filledFields) {
    return ContainerUtil.or(structType.getFieldDefinitions(), f -> !filledFields.containsKey(f));
  }

  /**
   * Retrieves filled fields by traversing and resolving {@code literalElements} keys.
   */
  @NotNull
  private static Map<GoNamedElement, GoElement> getFilledFields(@NotNull List<GoElement> literalElements,
                                                                @NotNull List<GoNamedElement> structFields) {
    Map<GoNamedElement, GoElement> filledFields = new HashMap<>();
    for (GoElement element : literalElements) {
      GoKey key = element.getKey();
      GoFieldName fieldName = key != null ? key.getFieldName() : null;
      PsiElement resolve = fieldName != null ? fieldName.resolve() : null;
      // Keys that fail to resolve, or resolve to something other than one of this struct's fields,
      // are skipped.
      if (resolve instanceof GoNamedElement && structFields.contains(resolve)) {
        // If two elements name the same field, the later one overwrites the earlier, so only the
        // last is kept and used when filling.
        filledFields.put((GoNamedElement)resolve, element);
      }
    }
    return filledFields;
  }
}
