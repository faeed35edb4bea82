/*
 * Defines the predicates that decide which Go expressions a postfix template applies to, most of
 * them by examining the expression's type through GoTypeUtil. The base class rejects anything that
 * is not a GoExpression and passes the rest to each subclass's matches. Shared helpers resolve the
 * type, the underlying type and, for slices only, the element type. Each condition carries an id
 * on which equals and hashCode are built, and PUBLIC_CONDITIONS maps a subset of them by that id.
 * GoTypeCondition also stores an import path and a type name as attributes, so readFrom can
 * rebuild it.
 */
package com.selradex.postfix;

import com.selradex.psi.GoArrayOrSliceType;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoChannelType;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoIndexOrSliceExpr;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoMapType;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeList;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.util.GoStdlibUtil;
import com.intellij.codeInsight.template.postfix.templates.editable.PostfixTemplateExpressionCondition;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A condition on the Go expression a postfix template applies to, mostly on its type. Conditions
 * are told apart by their id, which is what is stored for user templates.
 */
public abstract class GoPostfixTemplateExpressionCondition implements PostfixTemplateExpressionCondition<PsiElement> {
  /** The conditions a user may pick in the template editor, by id. */
  public static final Map<String, GoPostfixTemplateExpressionCondition> PUBLIC_CONDITIONS;

  static {
    // The LinkedHashMap keeps the listed order, and a repeated id would overwrite the earlier
    // entry.
    Map<String, GoPostfixTemplateExpressionCondition> conditions = new LinkedHashMap<>();
    for (GoPostfixTemplateExpressionCondition condition : List.of(
      new GoNonVoidExpression(), new GoErrorExpression(), new GoStringExpression(), new GoNumericExpression(),
      new GoSlice(), new GoMap(), new GoChannel())) {
      conditions.put(condition.getId(), condition);
    }
    // The map is wrapped as unmodifiable, so callers can read it but cannot add or remove
    // conditions.
    PUBLIC_CONDITIONS = Collections.unmodifiableMap(conditions);
  }

  /**
   * Instances of one class share an id, except GoErrorExpression, whose id depends on
   * onlyReferences.
   */
  private final String myId;
  private final String myPresentableName;

  protected GoPostfixTemplateExpressionCondition(@NotNull String id, @NotNull String presentableName) {
    myId = id;
    myPresentableName = presentableName;
  }

  @NotNull
  @Override
  public String getId() {
    return myId;
  }

  @NotNull
  @Override
  public String getPresentableName() {
    return myPresentableName;
  }

  @Override
  public boolean value(PsiElement element) {
    // A non-expression never matches, and neither does null, since instanceof fails for it;
    // matches therefore only ever sees a GoExpression.
    return element instanceof GoExpression && matches((GoExpression)element);
  }

  protected abstract boolean matches(@NotNull GoExpression expression);

  @Nullable
  protected static GoType typeOf(@NotNull GoExpression expression) {
    // getGoType is called with a null context, and the result may be null when no type is found;
    // the helpers below pass it on as is.
    return expression.getGoType(null);
  }

  @Nullable
  protected static GoType underlyingTypeOf(@NotNull GoExpression expression) {
    GoType type = typeOf(expression);
    // Lets a named type defined over a slice, map or channel match by its underlying form.
    return type != null ? type.getUnderlyingType(expression) : null;
  }

  /** The element type of a slice (not an array), or null. */
  @Nullable
  protected static GoType sliceElementType(@NotNull GoExpression expression) {
    GoType underlying = underlyingTypeOf(expression);
    // Arrays share GoArrayOrSliceType with slices, so isArray excludes them: []int gives int,
    // while [3]int gives null.
    if (!(underlying instanceof GoArrayOrSliceType) || GoTypeUtil.isArray(underlying, expression)) return null;
    return ((GoArrayOrSliceType)underlying).getType();
  }

  @Override
  public boolean equals(Object o) {
    // The class check keeps conditions of different classes apart even when their ids are equal.
    // Two GoErrorExpression instances are equal only if their flags agree, because the flag
    // changes the id.
    return o instanceof GoPostfixTemplateExpressionCondition && o.getClass() == getClass()
           && myId.equals(((GoPostfixTemplateExpressionCondition)o).myId);
  }

  @Override
  public int hashCode() {
    // Consistent with equals, since equal conditions always have equal ids.
    return myId.hashCode();
  }

  @Override
  public String toString() {
    return myPresentableName;
  }

  /** An expression that has a value: not a call of a function without results. */
  public static class GoNonVoidExpression extends GoPostfixTemplateExpressionCondition {
    public GoNonVoidExpression() {
      super("nonVoid", "non void");
    }

    @Override
    protected boolean matches(@NotNull GoExpression expression) {
      // A call without a resolved type is rejected; every other expression passes with no type
      // check at all.
      if (expression instanceof GoCallExpr) return typeOf(expression) != null;
      return true;
    }
  }

  /** An expression of type error; with {@code onlyReferences} only a variable (e.g. err). */
  public static class GoErrorExpression extends GoPostfixTemplateExpressionCondition {
    /**
     * Fixed at construction and also encoded in the id.
     */
    private final boolean myOnlyReferences;

    public GoErrorExpression() {
      this(false);
    }

    public GoErrorExpression(boolean onlyReferences) {
      // The two variants get distinct ids, errorVariable and error, so they stay apart in equals
      // and in stored templates.
      super(onlyReferences ? "errorVariable" : "error", onlyReferences ? "error variable" : "error");
      myOnlyReferences = onlyReferences;
    }

    @Override
    protected boolean matches(@NotNull GoExpression expression) {
      // With onlyReferences set, err passes, but a call such as f() of type error fails here.
      if (myOnlyReferences && !(expression instanceof GoReferenceExpression)) return false;
      return GoTypeUtil.isError(typeOf(expression), expression);
    }
  }

  /** A call whose last result is an error, e.g. {@code os.Open(name)}. */
  public static class GoExpressionWithErrorResult extends GoPostfixTemplateExpressionCondition {
    public GoExpressionWithErrorResult() {
      super("withErrorResult", "with error result");
    }

    @Override
    protected boolean matches(@NotNull GoExpression expression) {
      if (!(expression instanceof GoCallExpr)) return false;
      GoType type = typeOf(expression);
      if (type == null) return false;
      // Several results arrive as a GoTypeList, and a single result is wrapped in a list so the
      // same check works: for (n int, err error) the last entry is error, and for a lone error
      // result it is that error.
      List<GoType> types = type instanceof GoTypeList ? ((GoTypeList)type).getTypeList() : Collections.singletonList(type);
      // The isEmpty guard prevents reading index -1 from an empty type list.
      return !types.isEmpty() && GoTypeUtil.isError(types.get(types.size() - 1), expression);
    }
  }

  public static class GoStringExpression extends GoPostfixTemplateExpressionCondition {
    public GoStringExpression() {
      super("string", "string");
    }

    @Override
    protected boolean matches(@NotNull GoExpression expression) {
      return GoTypeUtil.isString(typeOf(expression), expression);
    }
  }

  public static class GoNumericExpression extends GoPostfixTemplateExpressionCondition {
    public GoNumericExpression() {
      super("numeric", "numeric");
    }

    @Override
    protected boolean matches(@NotNull GoExpression expression) {
      return GoTypeUtil.isNumericType(typeOf(expression), expression);
    }
  }

  /**
   * Any slice matches, whatever its element type; arrays do not.
   */
  public static class GoSlice extends GoPostfixTemplateExpressionCondition {
    public GoSlice() {
      super("slice", "slice");
    }

    @Override
    protected boolean matches(@NotNull GoExpression expression) {
      return sliceElementType(expression) != null;
    }
  }

  /** A slice that can be assigned to: a variable, a field or an element. */
  public static class GoAssignableSlice extends GoPostfixTemplateExpressionCondition {
    public GoAssignableSlice() {
      super("assignableSlice", "assignable slice");
    }

    @Override
    protected boolean matches(@NotNull GoExpression expression) {
      // A variable, a field (a qualified reference) or an element.
      boolean assignable = expression instanceof GoReferenceExpression || expression instanceof GoIndexOrSliceExpr;
      // A call that returns a slice, such as f(), fails the first test even though its type is a
      // slice.
      return assignable && sliceElementType(expression) != null;
    }
  }

  public static class GoMap extends GoPostfixTemplateExpressionCondition {
    public GoMap() {
      super("map", "map");
    }

    @Override
    protected boolean matches(@NotNull GoExpression expression) {
      // The test is on the underlying type, so a named map type matches as well.
      return underlyingTypeOf(expression) instanceof GoMapType;
    }
  }

  public static class GoChannel extends GoPostfixTemplateExpressionCondition {
    public GoChannel() {
      super("channel", "channel");
    }

    @Override
    protected boolean matches(@NotNull GoExpression expression) {
      // The test is on the underlying type, so a named channel type matches as well.
      return underlyingTypeOf(expression) instanceof GoChannelType;
    }
  }

  /** What the builtin append takes first: a slice. */
  public static class GoBuiltinAppendApplicable extends GoPostfixTemplateExpressionCondition {
    public GoBuiltinAppendApplicable() {
      super("appendApplicable", "append applicable");
    }

    @Override
    protected boolean matches(@NotNull GoExpression expression) {
      // Same test as GoSlice, kept as a separate condition with its own id.
      return sliceElementType(expression) != null;
    }
  }

  /** What the builtin len takes: a string, array, slice, map or channel (or a pointer to an array). */
  public static class GoBuiltinLenApplicable extends GoPostfixTemplateExpressionCondition {
    public GoBuiltinLenApplicable() {
      super("lenApplicable", "len applicable");
    }

    @Override
    protected boolean matches(@NotNull GoExpression expression) {
      GoType type = typeOf(expression);
      GoType underlying = underlyingTypeOf(expression);
      // Only the string test uses the type itself; the other three use the underlying type, and
      // GoArrayOrSliceType admits both arrays and slices.
      return GoTypeUtil.isString(type, expression) || underlying instanceof GoArrayOrSliceType
             || underlying instanceof GoMapType || underlying instanceof GoChannelType;
    }
  }

  /** What the builtin cap takes: an array, slice or channel. */
  public static class GoBuiltinCapApplicable extends GoPostfixTemplateExpressionCondition {
    public GoBuiltinCapApplicable() {
      super("capApplicable", "cap applicable");
    }

    @Override
    protected boolean matches(@NotNull GoExpression expression) {
      // The decision rests entirely on GoTypeUtil.isCapAvailableTo.
      return GoTypeUtil.isCapAvailableTo(typeOf(expression), expression);
    }
  }

  /** A slice of the given element type, as the dedicated sort functions take ([]int, []string...). */
  private abstract static class GoSliceOf extends GoPostfixTemplateExpressionCondition {
    private final String myElementType;

    GoSliceOf(@NotNull String elementType) {
      // The id and name are derived from the element type: int gives id sliceOfInt and name []int,
      // and float64 gives sliceOfFloat64.
      super("sliceOf" + StringUtil.capitalize(elementType), "[]" + elementType);
      myElementType = elementType;
    }

    @Override
    protected boolean matches(@NotNull GoExpression expression) {
      GoType element = sliceElementType(expression);
      // The comparison is on the element type's source text, so []int matches but a slice of a
      // named type MyInt does not, even if MyInt's underlying type is int.
      return element != null && myElementType.equals(element.getText());
    }
  }

  public static class GoSliceOfFloat64s extends GoSliceOf {
    public GoSliceOfFloat64s() {
      super("float64");
    }
  }

  public static class GoSliceOfInts extends GoSliceOf {
    public GoSliceOfInts() {
      super("int");
    }
  }

  public static class GoSliceOfStrings extends GoSliceOf {
    public GoSliceOfStrings() {
      super("string");
    }
  }

  /** A value that implements sort.Interface. */
  public static class GoSliceOfSortImplementations extends GoPostfixTemplateExpressionCondition {
    public GoSliceOfSortImplementations() {
      super("sortInterface", "sort.Interface");
    }

    @Override
    protected boolean matches(@NotNull GoExpression expression) {
      // The interface is looked up from the expression's context; if it cannot be found, the
      // condition fails.
      GoInterfaceType sortInterface = GoStdlibUtil.findInterface(expression, "sort", "Interface");
      GoType type = typeOf(expression);
      // Both the interface and the expression's type must resolve before the implementation check
      // runs.
      return sortInterface != null && type != null && GoTypeUtil.isImplementsInterface(sortInterface, type, false, expression);
    }
  }

  /** A slice that no dedicated sort function takes, sorted with sort.Slice. */
  public static class GoSliceWithoutDedicatedSortFunction extends GoPostfixTemplateExpressionCondition {
    public GoSliceWithoutDedicatedSortFunction() {
      super("sliceWithoutSortFunction", "slice without dedicated sort function");
    }

    @Override
    protected boolean matches(@NotNull GoExpression expression) {
      GoType element = sliceElementType(expression);
      if (element == null) return false;
      String text = element.getText();
      // This is the complement of the GoSliceOf subclasses, using the same text comparison: []int,
      // []float64 and []string fail, while []byte or []MyInt match.
      return !"int".equals(text) && !"float64".equals(text) && !"string".equals(text);
    }
  }

  /** An expression of a named type given by its import path and name (or a pointer to it). */
  public static class GoTypeCondition extends GoPostfixTemplateExpressionCondition {
    private static final String IMPORT_PATH_ATTR = "importPath";
    private static final String TYPE_NAME_ATTR = "typeName";

    private final String myImportPath;
    private final String myTypeName;

    private GoTypeCondition(@NotNull String importPath, @NotNull String typeName) {
      // Every instance shares the id type, and the presentable name joins path and name, e.g. io
      // and Reader give io.Reader.
      super("type", importPath + "." + typeName);
      myImportPath = importPath;
      myTypeName = typeName;
    }

    @Nullable
    public static GoTypeCondition create(@Nullable String importPath, @Nullable String typeName) {
      // A null or blank part yields no condition, so every caller must handle null.
      if (StringUtil.isEmptyOrSpaces(importPath) || StringUtil.isEmptyOrSpaces(typeName)) return null;
      // Both parts are trimmed, so padded input gives the same condition as the bare names.
      return new GoTypeCondition(importPath.trim(), typeName.trim());
    }

    @Nullable
    public static GoTypeCondition create(@NotNull GoTypeSpec spec) {
      PsiFile file = spec.getContainingFile();
      // Uses the import path of the file that declares the type; a file that is not a GoFile gives
      // null, and create then returns null.
      String importPath = file instanceof GoFile ? ((GoFile)file).getImportPath(false) : null;
      return create(importPath, spec.getName());
    }

    @Nullable
    public static GoTypeCondition readFrom(@NotNull Element element) {
      // Reads back the two attributes that serializeTo writes; if either is missing or blank, the
      // result is null.
      return create(element.getAttributeValue(IMPORT_PATH_ATTR), element.getAttributeValue(TYPE_NAME_ATTR));
    }

    @Override
    public void serializeTo(@NotNull Element element) {
      // The base serialization runs first, then the two attributes that readFrom expects are
      // added.
      super.serializeTo(element);
      element.setAttribute(IMPORT_PATH_ATTR, myImportPath);
      element.setAttribute(TYPE_NAME_ATTR, myTypeName);
    }

    @Override
    protected boolean matches(@NotNull GoExpression expression) {
      // GoTypeUtil.isKnownType decides the match, with the expression's file as context.
      return GoTypeUtil.isKnownType(typeOf(expression), expression.getContainingFile(), myImportPath, myTypeName, true);
    }

    @Override
    public boolean equals(Object o) {
      // Unlike the base, equality ignores the shared id and compares path and type name, so
      // conditions for different types are distinct.
      return o instanceof GoTypeCondition && myImportPath.equals(((GoTypeCondition)o).myImportPath)
             && myTypeName.equals(((GoTypeCondition)o).myTypeName);
    }

    @Override
    public int hashCode() {
      // Hashes the same two fields that equals compares.
      return Objects.hash(myImportPath, myTypeName);
    }
  }
}
