/*
 * Reports errors in Go composite literals and in nested literal values that have no type of their
 * own. Both visit methods funnel into process, which finds the literal's type, unwraps it and
 * skips C types. It then hands a CompositeLiteralValueChecker the declared and unwrapped types.
 * That checker either reports an invalid literal type or delegates to a struct, map or array/slice
 * checker chosen by the unwrapped type. All checkers share the holder passed in at construction
 * and report every problem to it.
 */
package com.selradex.highlighting.legacyErrorInspections;

import com.selradex.i18n.GoBundle;
import com.selradex.inspections.GoInspectionUtil;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoInspectionProblemUtil;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoArrayOrSliceType;
import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoCompositeLit;
import com.selradex.psi.GoConstDefinition;
import com.selradex.psi.GoElement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFieldName;
import com.selradex.psi.GoKey;
import com.selradex.psi.GoLiteralValue;
import com.selradex.psi.GoMapType;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeOwner;
import com.selradex.psi.GoValue;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.psi.impl.fake.GoFieldNameBasedFakeExpression;
import com.selradex.psi.impl.typesCompatibility.GoTypeCheckResult;
import com.selradex.psi.impl.typesCompatibility.GoTypesNotCompatible;
import com.selradex.quickfix.GoNavigateToQuickFix;
import com.selradex.util.GoUtil;
import com.selradex.util.Value;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the problems holder that every checker created during a visit reports into.
 */
public final class GoInvalidCompositeLiteralInspection extends GoVisitor {
  @NotNull
  private final GoProblemsHolder myHolder;

  public GoInvalidCompositeLiteralInspection(@NotNull GoProblemsHolder holder) {
    myHolder = holder;
  }

  @Override
  public void visitCompositeLit(@NotNull GoCompositeLit o) {
    // The super call keeps the default traversal, so nested literals are still visited.
    super.visitCompositeLit(o);
    process(o.getLiteralValue());
  }

  @Override
  public void visitLiteralValue(@NotNull GoLiteralValue o) {
    super.visitLiteralValue(o);
    // A literal value directly under a composite literal is already processed by
    // visitCompositeLit, so this check keeps it from being reported twice; other literal values,
    // such as element values whose type is elided, are processed here.
    if (!(o.getParent() instanceof GoCompositeLit)) {
      process(o);
    }
  }

  private void process(@Nullable GoLiteralValue o) {
    GoType type = GoPsiImplUtil.getLiteralType(o);
    if (type == null) {
      return;
    }
    // The flag tells the unwrapping whether the literal value is directly under a composite
    // literal, which is the case where its type is written out.
    GoType unwrappedType = GoPsiImplUtil.unwrapLiteralType(type, o.getParent() instanceof GoCompositeLit, o);
    if (unwrappedType == null || GoTypeUtil.isCType(unwrappedType, o)) {
      return;
    }
    new CompositeLiteralValueChecker(myHolder, o, type, unwrappedType).check();
  }

  /**
   * Base for all checkers: holds the holder, the literal value being checked and the keys of its
   * elements, gathered once at construction.
   */
  private static abstract class LiteralValueChecker {
    final GoProblemsHolder myHolder;
    @NotNull final GoLiteralValue myValue;
    @NotNull final List<GoKey> myKeyList;

    private LiteralValueChecker(@NotNull GoProblemsHolder holder, @NotNull GoLiteralValue value, @NotNull GoType type) {
      // myValue must be assigned before getKeyList runs, because that method reads the element
      // list from it.
      myValue = value;
      myKeyList = getKeyList(type);
      myHolder = holder;
    }

    abstract void check();

    void checkElements(Consumer<GoElement> checkingConsumer) {
      myValue.getElementList().forEach(checkingConsumer);
    }

    @NotNull
    private List<GoKey> getKeyList(@NotNull GoType type) {
      // Array and slice keys are indexes, checked separately by the array checker, so no key list
      // is built for them; for other types, elements without a key are dropped by skipNulls.
      if (type instanceof GoArrayOrSliceType) return ContainerUtil.emptyList();
      return ContainerUtil.skipNulls(ContainerUtil.map(myValue.getElementList(), GoElement::getKey));
    }

    void processExpressionTypeCompatibility(@Nullable GoExpression expr, @Nullable GoType type) {
      processExpressionTypeCompatibility(expr, type, expr);
    }

    /**
     * Returns false only when an incompatibility was found and reported; any null argument counts
     * as compatible, so callers treat missing information as a pass. originalElement is where the
     * problem is anchored, which lets map keys highlight the whole key rather than its expression.
     */
    @Contract("null,_,_ -> true; _,null,_ -> true")
    boolean processExpressionTypeCompatibility(@Nullable GoExpression expr, @Nullable GoType type, @Nullable PsiElement originalElement) {
      if (expr == null || type == null || originalElement == null) return true;
      GoTypeCheckResult result = GoTypeUtil.checkAssignable(type, expr, false);
      if (result instanceof GoTypesNotCompatible) {
        GoInspectionMessage message = GoTypeCheckingUtil.commonErrorDescription(expr, type, result);
        GoTypeCheckingUtil.registerProblem(myHolder, originalElement, expr, message, type, result);
        return false;
      }
      return true;
    }
  }

  /**
   * Keeps the declared type for the message text and the unwrapped type for the validity check and
   * the choice of delegate checker.
   */
  private static final class CompositeLiteralValueChecker extends LiteralValueChecker {
    @NotNull private final GoType myType;
    @NotNull private final GoType myUnwrappedType;

    private CompositeLiteralValueChecker(@NotNull GoProblemsHolder holder,
                                         @NotNull GoLiteralValue value,
                                         @NotNull GoType type,
                                         @NotNull GoType unwrappedType) {
      super(holder, value, type);
      myType = type;
      myUnwrappedType = unwrappedType;
    }

    @Override
    void check() {
      if (!GoPsiImplUtil.isValidLiteralType(myUnwrappedType)) {
        PsiElement parent = myValue.getParent();
        // The problem is anchored on the enclosing composite element when there is one, otherwise
        // on the literal value itself.
        myHolder.registerProblem(parent instanceof GoCompositeElement ? parent : myValue,
                                 GoInspectionProblemUtil.message("go.inspection.problem.invalid.composite.literal.type",
                                                                 myType.getPresentationText()));
      }
      else {
        LiteralValueChecker checker = getChecker(myUnwrappedType);
        if (checker != null) {
          checker.check();
        }
      }
    }

    @Nullable
    private LiteralValueChecker getChecker(@NotNull GoType type) {
      if (type instanceof GoStructType) {
        return new StructLiteralValueChecker(myHolder, myValue, (GoStructType)type);
      }
      if (type instanceof GoMapType) {
        return new MapLiteralValueChecker(myHolder, myValue, (GoMapType)type);
      }
      if (type instanceof GoArrayOrSliceType) {
        return new ArrayOrSliceLiteralValueChecker(myHolder, myValue, (GoArrayOrSliceType)type);
      }
      return null;
    }
  }

  /**
   * Checks struct literals in one of two modes: all elements keyed by field name, or all
   * positional.
   */
  private static final class StructLiteralValueChecker extends LiteralValueChecker {
    @NotNull private final GoStructType myType;

    private StructLiteralValueChecker(@NotNull GoProblemsHolder holder, @NotNull GoLiteralValue value, @NotNull GoStructType type) {
      super(holder, value, type);
      myType = type;
    }

    @Override
    void check() {
      List<GoElement> elements = myValue.getElementList();
      if (elements.isEmpty()) return;

      // A single keyed element switches the whole literal to keyed mode; unkeyed elements are then
      // reported as a mixture by checkKey. The map groups keys by field name text, so for T{a: 1,
      // a: 2} the name "a" maps to both keys.
      if (ContainerUtil.exists(elements, element -> element.getKey() != null)) {
        MultiMap<String, GoKey> keys = MultiMap.create();
        for (GoKey key : myKeyList) {
          GoFieldName fieldName = key != null ? key.getFieldName() : null;
          String name = fieldName != null ? fieldName.getText() : null;
          if (name != null) keys.putValue(name, key);
        }
        checkElements(element -> checkElementIfKeyExpected(element, keys));
      }
      else {
        checkElementsIfKeysUnexpected();
      }
    }

    /**
     * Pairs fields and elements in order until either list runs out, then reports any count
     * mismatch once on the whole literal. For a struct with 3 fields and 2 values, the first two
     * pairs are checked and "too few values" is reported.
     */
    private void checkElementsIfKeysUnexpected() {
      List<GoNamedElement> fields = myType.getFieldDefinitions();
      List<GoElement> elements = myValue.getElementList();

      // Whether the struct is declared where the literal can reach it directly decides, through
      // canAccessField, which fields may be assigned.
      boolean isStructFromCurrentPackage = GoUtil.isDirectlyAccessible(myType.getContainingFile(), myValue.getContainingFile());
      Iterator<GoElement> iterator = elements.iterator();
      for (GoNamedElement field : fields) {
        if (!iterator.hasNext()) break;
        GoElement element = iterator.next();
        checkField(element, field, isStructFromCurrentPackage);
      }
      if (fields.size() != elements.size()) {
        myHolder.registerProblem(myValue, fields.size() > elements.size()
                                          ? GoInspectionProblemUtil.message("go.inspection.problem.too.few.values")
                                          : GoInspectionProblemUtil.message("go.inspection.problem.too.many.values"));
      }
    }

    private void checkField(@NotNull GoElement element, @NotNull GoNamedElement field, boolean isStructFromCurrentPackage) {
      // An inaccessible field stops the check for this element, so no type mismatch is reported
      // for it as well.
      if (!GoInspectionUtil.canAccessField(field, isStructFromCurrentPackage)) {
        myHolder.registerProblem(element,
                                 field.isBlank()
                                 ? GoInspectionProblemUtil.message("go.inspection.problem.cannot.assign.value.to.blank.field")
                                 : GoInspectionProblemUtil.message("go.inspection.problem.cannot.assign.value.to.unexported.field",
                                                                   GoInspectionProblemUtil.code(Objects.requireNonNull(field.getName()))));
        return;
      }

      GoValue elementValue = element.getValue();
      GoExpression expression = elementValue != null ? elementValue.getExpression() : null;
      // A positional element without a value expression cannot be matched to the field type, so it
      // is reported instead.
      if (expression == null) {
        myHolder.registerProblem(element, GoInspectionProblemUtil.message("go.inspection.problem.missing.type.in.composite.literal"));
        return;
      }

      processExpressionTypeCompatibility(expression, field.getGoType(null));
    }

    private void checkElementIfKeyExpected(@NotNull GoElement e, @NotNull MultiMap<String, GoKey> keys) {
      // The value is checked whenever the key has a field name, even when checkKey reported that
      // name as a duplicate.
      checkKey(e, keys);
      GoKey key = e.getKey();
      GoFieldName fieldName = key != null ? key.getFieldName() : null;
      if (fieldName != null) checkValue(e, fieldName);
    }

    private void checkKey(@NotNull GoElement e, @NotNull MultiMap<String, GoKey> keys) {
      GoKey key = e.getKey();
      if (key == null) {
        myHolder.registerProblem(e, GoInspectionProblemUtil.message("go.inspection.problem.mixture.of.field"));
        return;
      }
      GoFieldName fieldName = key.getFieldName();
      if (fieldName == null) {
        myHolder.registerProblem(key, GoInspectionProblemUtil.message("go.inspection.problem.invalid.field.name"));
        return;
      }
      checkDuplicates(e, fieldName, keys);
    }

    private void checkDuplicates(@NotNull GoElement e, @NotNull GoFieldName fieldName, @NotNull MultiMap<String, GoKey> keys) {
      String name = fieldName.getText();
      if (name == null || name.isEmpty()) return;
      for (GoKey key : keys.get(name)) {
        // Keys are compared by identity so the element's own key is skipped. The first other key
        // with the same name triggers the report and ends the loop, so each duplicate element gets
        // one problem. In T{a: 1, a: 2} both elements are reported, each with a fix that navigates
        // to the other key.
        if (key != e.getKey()) {
          GoNavigateToQuickFix fix = new GoNavigateToQuickFix(key, GoBundle.message("go.terms.duplicate"));
          myHolder.registerProblem(e, GoInspectionProblemUtil.message("go.inspection.problem.duplicate.field",
                                                                      GoInspectionProblemUtil.code(name)), fix);
          return;
        }
      }
    }

    /**
     * A missing value is silently skipped, while a value without an expression is reported. The
     * type check runs only when the field name resolves to something that has a type.
     */
    private void checkValue(@NotNull GoElement e, @NotNull GoFieldName fieldName) {
      GoValue value = e.getValue();
      if (value == null) return;

      GoExpression valueExpr = value.getExpression();
      if (valueExpr == null) {
        myHolder.registerProblem(value, GoInspectionProblemUtil.message("go.inspection.problem.missing.expression"));
        return;
      }

      GoTypeOwner resolve = ObjectUtils.tryCast(fieldName.resolve(), GoTypeOwner.class);
      if (resolve == null) return;

      processExpressionTypeCompatibility(valueExpr, resolve.getGoType(null));
    }
  }

  /**
   * Checks map literals: every element needs a key, each key must be assignable to the map's key
   * type, and constant keys must not repeat.
   */
  private static final class MapLiteralValueChecker extends LiteralValueChecker {
    @NotNull private final GoMapType myType;

    private MapLiteralValueChecker(@NotNull GoProblemsHolder holder, @NotNull GoLiteralValue value, @NotNull GoMapType type) {
      super(holder, value, type);
      myType = type;
    }

    void checkElement(@NotNull GoElement e, @NotNull MultiMap<Value<?>, GoKey> keyExpressions) {
      GoKey key = e.getKey();
      GoValue value = e.getValue();
      // A keyless element is reported and its value is not type-checked.
      if (key == null) {
        myHolder.registerProblem(e, GoInspectionProblemUtil.message("go.inspection.problem.missing.key.in.map.literal"));
        return;
      }

      checkKeyInMap(key, keyExpressions);

      if (value != null) {
        processExpressionTypeCompatibility(value.getExpression(), myType.getValueType());
      }
    }

    @Override
    void check() {
      // Only constant keys with a computed value are collected, grouped by that value;
      // non-constant keys are never reported as duplicates.
      MultiMap<Value<?>, GoKey> keyExpressions = MultiMap.create();
      for (GoKey key : myKeyList) {
        GoExpression expression = getKeyExpression(key);
        if (expression != null && expression.isConstant()) {
          Value<?> value = expression.getValue();
          if (value != null) {
            keyExpressions.putValue(value, key);
          }
        }
      }
      checkElements(element -> checkElement(element, keyExpressions));
    }

    private void checkKeyInMap(@NotNull GoKey currentKey, @NotNull MultiMap<Value<?>, GoKey> keyExpressions) {
      GoExpression currentExpression = getKeyExpression(currentKey);
      if (currentExpression == null) return;

      GoType mapKeyType = myType.getKeyType();
      // A key that failed the type check is not also tested for duplicates. Only constant keys can
      // match entries in the map.
      if (!processExpressionTypeCompatibility(currentExpression, mapKeyType, currentKey) || !currentExpression.isConstant()) return;

      Value<?> value = currentExpression.getValue();
      for (GoKey key : keyExpressions.get(value)) {
        if (key == currentKey) continue;
        GoExpression expression = getKeyExpression(key);
        if (expression == null) continue;
        // An equal value alone is not enough; the two key expressions must also have identical
        // types before a duplicate is reported, and the report goes on the current key.
        if (GoTypeUtil.identical(expression.getGoType(null), currentExpression.getGoType(null), true, currentKey)) {
          GoNavigateToQuickFix fix = new GoNavigateToQuickFix(key, GoBundle.message("go.terms.duplicate"));
          myHolder.registerProblem(currentKey,
                                   GoInspectionProblemUtil.message("go.inspection.problem.duplicate.key.in.map.literal", value), fix);
          return;
        }
      }
    }

    /**
     * A key written as a bare identifier parses as a field name rather than an expression. It is
     * wrapped in a field-name-based expression so it can be typed and evaluated like any other map
     * key.
     */
    @Nullable
    private static GoExpression getKeyExpression(@NotNull GoKey key) {
      GoExpression expression = key.getExpression();
      if (expression != null) return expression;

      GoFieldName fieldName = key.getFieldName();
      return fieldName != null ? new GoFieldNameBasedFakeExpression(fieldName) : null;
    }
  }

  /**
   * Checks array and slice literals: index keys, positions against the length, and each value
   * against the element type.
   */
  private static final class ArrayOrSliceLiteralValueChecker extends LiteralValueChecker {
    @NotNull private final GoArrayOrSliceType myType;

    private ArrayOrSliceLiteralValueChecker(@NotNull GoProblemsHolder holder,
                                            @NotNull GoLiteralValue value,
                                            @NotNull GoArrayOrSliceType type) {
      super(holder, value, type);
      myType = type;
    }

    @Override
    void check() {
      checkIndexesInKeys();
      checkElements(this::checkValue);
    }

    /**
     * Walks the elements while tracking each one's effective position. For [5]int{1, 3: 2, 3} the
     * positions are 0, 3 and 4, and for []int{1, 0: 2} position 0 is seen twice, so the second
     * element is reported.
     */
    private void checkIndexesInKeys() {
      int len = myType.getLength();
      long index = 0;
      LongSet visited = new LongOpenHashSet();
      for (GoElement element : myValue.getElementList()) {
        GoKey key = element.getKey();
        if (key != null) {
          checkIndexInKey(key);
          // an explicit index key moves the position of this and the following elements
          index = getUpdatedIndexFromKey(key, index);
        }
        // Bounds and duplicates are checked at the effective position even when the key was
        // invalid; the position is then the one the element would have had without a key.
        checkIndexForBoundsAndDuplicates(element, visited, len, index);
        index++;
      }
    }

    void checkValue(@NotNull GoElement e) {
      GoValue value = e.getValue();
      GoType innerType = myType.getType();

      if (value == null) return;

      processExpressionTypeCompatibility(value.getExpression(), innerType);
    }

    /**
     * A key with no value, or with a non-integer value, leaves the current position unchanged.
     */
    private static long getUpdatedIndexFromKey(@NotNull GoKey elementKey, long currentIndex) {
      Value<?> keyValue = elementKey.getValue();
      Long integer = keyValue != null ? keyValue.getInteger() : null;
      return integer != null ? integer : currentIndex;
    }

    /**
     * Runs two independent checks, so one key can get two problems. First, a computed value that
     * is not an integer is reported as not convertible to int, quoting the value text when there
     * is any. Second, the key must be constant: it passes only if its field name resolves to
     * nothing or to a constant, and its expression is absent or constant.
     */
    private void checkIndexInKey(@NotNull GoKey elementKey) {
      Value<?> keyValue = elementKey.getValue();
      GoInspectionMessage message;
      if (keyValue != null) {
        Long integer = keyValue.getInteger();
        if (integer == null) {
          String valueText = keyValue.toString();
          message = valueText != null
                    ? GoInspectionProblemUtil.message("go.inspection.problem.cannot.convert.known.value.to.type",
                                                      GoInspectionProblemUtil.code(valueText), GoInspectionProblemUtil.code("int"))
                    : GoInspectionProblemUtil.message("go.inspection.problem.cannot.convert.value.to.type",
                                                      GoInspectionProblemUtil.code("int"));
          myHolder.registerProblem(elementKey, message);
        }
      }

      GoFieldName name = elementKey.getFieldName();
      PsiElement resolve = name != null ? name.resolve() : null;
      GoExpression keyExpression = elementKey.getExpression();
      if ((resolve == null || resolve instanceof GoConstDefinition) &&
          (keyExpression == null || GoExpressionUtil.isConstant(keyExpression))) {
        return;
      }
      message = GoInspectionProblemUtil.message("go.inspection.problem.index.must.be.a.non.negative.integer.constant", elementKey.getText());
      myHolder.registerProblem(elementKey, message);
    }

    /**
     * Branch order matters: negative positions come first, then positions at or past a
     * non-negative length, and only in-range positions reach the visited set. For [2]int{1, 2, 3}
     * the third element is at position 2 and is reported as out of bounds without being recorded.
     * A negative length skips the bounds check. Problems are anchored on the key when the element
     * has one, otherwise on the element.
     */
    private void checkIndexForBoundsAndDuplicates(@NotNull GoElement element, @NotNull LongSet visited, long length, long index) {
      if (index < 0) {
        myHolder.registerProblem(ObjectUtils.notNull(element.getKey(), element),
                                 GoInspectionProblemUtil.message("go.inspection.problem.negative.index", index));
      }
      else if (length >= 0 && index >= length) {
        myHolder
          .registerProblem(ObjectUtils.notNull(element.getKey(), element),
                           GoInspectionProblemUtil.message("go.inspection.problem.index.out.of.bounds", String.valueOf(index)));
      }
      else if (!visited.add(index)) {
        myHolder.registerProblem(ObjectUtils.notNull(element.getKey(), element),
                                 GoInspectionProblemUtil.message("go.inspection.problem.duplicate.index", index));
      }
    }
  }
}
