/*
 * Static helpers for Go inspections. They count an expression's results, tell a declaration from a
 * reference, estimate whether a reference search is affordable, find the struct type behind a
 * composite literal value, decide whether one var/const definition can be removed, and shape
 * problem messages and highlight ranges. Most methods accept null and answer null, false or
 * UNKNOWN_COUNT instead of throwing. Several build on each other: canDeleteDefinition uses
 * getExpressionResultCount, isPrimaryDefinition and hasNoNewVariables use getPrimaryDefinition,
 * and getProblemRangeInElement uses narrowProblemElement. The class keeps no mutable state.
 */
package com.selradex.inspections;

import com.selradex.psi.GoArgumentList;
import com.selradex.psi.GoBuiltinCallExpr;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoCallLikeExpr;
import com.selradex.psi.GoCompositeLit;
import com.selradex.psi.GoConversionExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoLiteralValue;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoRangeClause;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoReferencesSearch;
import com.selradex.psi.GoResolvable;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeList;
import com.selradex.psi.GoTypeSwitchGuard;
import com.selradex.psi.GoVarOrConstDefinition;
import com.selradex.psi.GoVarOrConstSpec;
import com.selradex.psi.impl.GoLightType;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.vendor.GoVendoringUtil;
import com.intellij.codeInspection.ProblemDescriptorUtil;
import com.intellij.diagnostic.AttachmentFactory;
import com.intellij.openapi.diagnostic.Attachment;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.PsiSearchHelper;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xml.util.XmlStringUtil;

import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GoInspectionUtil {
  /**
   * Returns number of results of a Go expression.
   *
   * @param expression any expression
   * @return non-negative number if the result count is known at compile time,
   *         otherwise the result is {@link #UNKNOWN_COUNT}
   */
  public static int getExpressionResultCount(@Nullable GoExpression expression) {
    // Instantiated generic types are unwrapped so that the count reflects the type behind the
    // instantiation. A null expression or a missing type leaves the type null, which falls through
    // to UNKNOWN_COUNT.
    final var type = Optional.ofNullable(expression)
        .map(e -> e.getGoType(null))
        .map(t -> t.unwrapInstantiation())
        .orElse(null);

    // Types for which isCType holds also report UNKNOWN_COUNT, the same as an expression whose
    // type could not be computed.
    if (type == null || GoTypeUtil.isCType(type, expression)) {
      return UNKNOWN_COUNT;
    }

    // A void result, as from calling a function that returns nothing, counts as zero values.
    if (type instanceof GoLightType.LightVoidType) {
      return 0;
    }

    // A type list stands for several results, e.g. a call returning (int, error) gives 2. Any
    // other type is a single value.
    return type instanceof GoTypeList ? ((GoTypeList)type).getTypeList().size() : 1;
  }

  /**
   * Sentinel value -1, which can never be a real count because real counts are non-negative.
   */
  public static final int UNKNOWN_COUNT = -1;

  /**
   * Returns true if {@code namedElement} is a primary definition (with a real declaration and not a reference to it).
   */
  public static boolean isPrimaryDefinition(@Nullable GoNamedElement namedElement) {
    return getPrimaryDefinition(namedElement) == namedElement;
  }

  @Contract("null -> null")
  public static GoNamedElement getPrimaryDefinition(@Nullable GoNamedElement namedElement) {
    var ref = namedElement != null ? namedElement.getReference() : null;
    var resolve = ref != null ? ref.resolve() : null;
    // A resolved reference points at the primary definition. With no reference, or with a
    // reference that does not resolve, the element itself counts as primary. A resolved target
    // that is not a GoNamedElement becomes null, so isPrimaryDefinition then returns false for
    // that element.
    return resolve == null ? namedElement : ObjectUtils.tryCast(resolve, GoNamedElement.class);
  }

  /**
   * @return true if {@code o} is referenced only from within its own body
   */
  public static boolean isUnused(@NotNull GoFunctionDeclaration o) {
    // forEach stops and returns false at the first usage that is not strictly inside the
    // declaration. Recursive calls from its own body therefore still leave it unused, and having
    // no usages at all yields true.
    return GoReferencesSearch.search(o, o.getUseScope()).forEach((Processor<PsiReference>)usage -> PsiTreeUtil.isAncestor(o, usage.getElement(), true));
  }

  /**
   * @return true if it is easy enough to resolve references to given named element.
   */
  @Contract("null -> false")
  public static boolean isCheapEnoughToSearch(@Nullable GoNamedElement o) {
    var name = o == null ? null : o.getName();
    if (name == null) return false;

    var useScope = PsiSearchHelper.getInstance(o.getProject()).getUseScope(o);
    // A scope that is not global is treated as cheap to search without asking the search helper
    // for an estimate.
    if (!(useScope instanceof GlobalSearchScope)) return true;

    var project = o.getProject();
    var cheapEnough = PsiSearchHelper.getInstance(project)
      .isCheapEnoughToSearch(name, (GlobalSearchScope) useScope, o.getContainingFile(), null);

    // Only TOO_MANY_OCCURRENCES rejects the search; every other cost estimate is accepted.
    return cheapEnough != PsiSearchHelper.SearchCostResult.TOO_MANY_OCCURRENCES;
  }

  @Nullable
  public static GoStructType findStructTypeForLiteralValue(@Nullable GoLiteralValue value) {
    return ObjectUtils.tryCast(getLiteralValueUnderlyingType(value), GoStructType.class);
  }

  @Nullable
  @Contract("null -> null")
  public static GoType getLiteralValueUnderlyingType(@Nullable GoLiteralValue value) {
    var type = value != null ? GoPsiImplUtil.getUnwrappedTypeOfLiteralValue(value) : null;
    // The underlying type resolves named types, so the literal value of a named struct type yields
    // the struct itself.
    return type != null ? type.getUnderlyingType(value) : null;
  }

  @Nullable
  public static Pair<GoLiteralValue, GoStructType> findValueAndStructType(@Nullable PsiElement elementAt) {
    // getParentOfType finds the nearest enclosing literal value. The pair is returned only when
    // that value's underlying type is a struct.
    var value = PsiTreeUtil.getParentOfType(elementAt, GoLiteralValue.class);
    var structType = findStructTypeForLiteralValue(value);
    return structType != null ? Pair.create(value, structType) : null;
  }

  /**
   * @return true if the definition can be removed on its own from its declaration
   */
  public static boolean canDeleteDefinition(@NotNull GoVarOrConstDefinition definition) {
    var parent = definition.getParent();

    if (parent instanceof GoTypeSwitchGuard) {
      // A type switch guard definition is deletable only when the guard has its
      // variable-assignment part.
      return ((GoTypeSwitchGuard)parent).getVarAssign() != null;
    }
    if (parent instanceof GoRangeClause) {
      // Only the last range variable may be dropped. In `for k, v := range m`, removing v leaves
      // `for k := range m`, while removing k alone would move v into the key position.
      return ContainerUtil.getLastItem(((GoRangeClause)parent).getVarDefinitionList()) == definition;
    }
    if (parent instanceof GoVarOrConstSpec) {
      var expr = definition.findExpression();
      // Deletable only when the definition's own expression yields exactly one value. A missing
      // expression, a multi-value expression, or an unknown count gives false.
      return expr != null && getExpressionResultCount(expr) == 1;
    }
    return false;
  }

  @NotNull
  public static Attachment createAttachment(@NotNull PsiElement element) {
    var file = element.getContainingFile();
    var virtualFile = file == null ? null : file.getVirtualFile();
    // Attaches the real file content when a virtual file exists. Otherwise it falls back to the
    // PSI file's name and text, or to the element's text when there is no containing file.
    return virtualFile != null ? AttachmentFactory.createAttachment(virtualFile)
                               : new Attachment(file != null ? file.getName() : "file name is <null>",
                                                file != null ? file.getText()
                                                             : "psi element text is '" + element.getText() + '\'');
  }

  /**
   * @return true if {@code element} is in sdk package for source roots with import path {@code importPath}
   */
  @Contract("null, _, _ -> false")
  public static boolean isInSdkPackage(@Nullable PsiElement element, @NotNull String importPath, @Nullable PsiElement context) {
    var file = element != null ? ObjectUtils.tryCast(element.getContainingFile(), GoFile.class) : null;
    var actualImportPath = file != null ? file.getImportPath(GoVendoringUtil.isVendoringEnabled(context)) : null;
    // The import path must match and the file must be in the SDK, so a non-SDK package with the
    // same path does not qualify. The vendoring setting of the context affects the computed import
    // path.
    return importPath.equals(actualImportPath) && GoSdkUtil.isInSdk(file);
  }

  public static boolean hasNoNewVariables(@NotNull List<? extends GoNamedElement> list) {
    // An empty list gives false. Otherwise the result is true when each name is blank or resolves
    // to a definition elsewhere, meaning the list introduces no new variable.
    return !list.isEmpty() && ContainerUtil.and(list, e -> e.isBlank() || !isPrimaryDefinition(e));
  }

  @NotNull
  public static String getPresentableText(@NotNull GoExpression expression) {
    if (expression instanceof GoFunctionLit) {
      var signature = ((GoFunctionLit)expression).getSignature();
      var signatureText = signature != null ? signature.getText() : "";
      // Function literal bodies are elided, e.g. `func(x int) bool {...}`.
      return String.format("func%s {...}", signatureText);
    }
    if (expression instanceof GoCompositeLit) {
      GoType type = ((GoCompositeLit)expression).getType();

      if (type != null) {
        var value = ((GoCompositeLit)expression).getLiteralValue();
        // Typed composite literals show their type plus `{}` when they have no elements and
        // `{...}` otherwise, e.g. `[]int{}` or `Point{...}`. Untyped ones fall back to the full
        // text.
        var valueText = value != null && value.getElementList().isEmpty() ? "{}" : "{...}";
        return type.getPresentationText() + valueText;
      }
    }
    return expression.getText();
  }

  @NotNull
  public static String xmlCode(@NotNull String text) {
    return ProblemDescriptorUtil.XML_CODE_MARKER.first + text + ProblemDescriptorUtil.XML_CODE_MARKER.second;
  }

  @NotNull
  @Contract(pure = true)
  public static String escapeAllExceptCodeTags(@NotNull String message) {
    var codeTagOpen = "<code>";
    var codeTagClosed = "</code>";

    // When the message has no code tag at all, the whole message is escaped.
    if (!message.contains(codeTagOpen)) return xmlCode(XmlStringUtil.escapeString(message));

    // Passing false keeps each separator at the end of its piece. "use <code>a<b</code> here"
    // splits into "use <code>", "a<b</code>" and " here". Each piece's text is escaped and its tag
    // appended again, which gives "use <code>a&lt;b</code> here" before xmlCode wraps it.
    var partialSplit = StringUtil.split(message, codeTagOpen, false);
    var split = new SmartList<String>();
    for (var str : partialSplit) {
      split.addAll(StringUtil.split(str, codeTagClosed, false));
    }

    var result = new StringBuilder();
    for (var str : split) {
      if (str.endsWith(codeTagOpen)) {
        var withoutTags = StringUtil.trimEnd(str, codeTagOpen);
        result.append(XmlStringUtil.escapeString(withoutTags));
        result.append(codeTagOpen);
      }
      else if (str.endsWith(codeTagClosed)) {
        var withoutTags = StringUtil.trimEnd(str, codeTagClosed);
        result.append(XmlStringUtil.escapeString(withoutTags));
        result.append(codeTagClosed);
      }
      else {
        result.append(XmlStringUtil.escapeString(str));
      }
    }
    return xmlCode(result.toString());
  }

  private static final String CODE_OPEN_TAG = "<code>";
  private static final String CODE_CLOSED_TAG = "</code>";

  @Nullable
  public static TextRange getProblemRangeInElement(@NotNull PsiElement psiElement) {
    // The range is relative to psiElement's start. An element at offset 100 whose narrowed child
    // spans 104..108 gives the range 4..8. The result is null when there is no narrower part.
    return Optional.ofNullable(narrowProblemElement(psiElement))
      .map(child -> child.getTextRange().shiftLeft(psiElement.getTextRange().getStartOffset()))
      .orElse(null);
  }

  @Nullable
  private static PsiElement narrowProblemElement(@NotNull PsiElement psiElement) {
    var element = psiElement;
    // For function literals, only the func keyword is highlighted.
    if (element instanceof GoFunctionLit) return ((GoFunctionLit)element).getFunc();
    if (element instanceof GoCallExpr) {
      var calledExpression = ((GoCallExpr)element).getExpression();
      // Parentheses are stripped so that `(func(){})()` and `(f)()` still narrow to the keyword or
      // the name. Other callees, such as `a[0]()`, fall back to the whole callee expression.
      var unwrapped = calledExpression.unwrapParentheses();
      if (unwrapped instanceof GoFunctionLit) return ((GoFunctionLit)unwrapped).getFunc();
      if (unwrapped instanceof GoReferenceExpression) return ((GoReferenceExpression)unwrapped).getIdentifier();
      return calledExpression;
    }
    if (element instanceof GoBuiltinCallExpr) return ((GoBuiltinCallExpr)element).getExpression();
    if (element instanceof GoConversionExpr) return ((GoConversionExpr)element).getType();
    if (element instanceof GoCompositeLit) {
      GoCompositeLit literal = (GoCompositeLit)element;
      // Uses the literal's type when it has one, and otherwise its type reference expression.
      return Optional.<PsiElement>ofNullable(literal.getType()).orElseGet(() -> literal.getTypeReferenceExpression());
    }
    // Named elements other than import specs narrow to their identifier. Import specs and any
    // other element return null.
    if (element instanceof GoNamedElement && !(element instanceof GoImportSpec)) return ((GoNamedElement)element).getIdentifier();

    return null;
  }

  public static boolean canAccessField(@NotNull GoNamedElement field, boolean isStructFromCurrentPackage) {
    // Blank fields are never accessible. From another package, only exported fields are
    // accessible.
    return !field.isBlank() && (isStructFromCurrentPackage || field.isPublic());
  }

  @Nullable
  public static GoNamedSignatureOwner resolveCall(@NotNull GoCallLikeExpr call) {
    // Each step may produce null: no call reference, an unresolved reference, or a target that is
    // not a signature owner. Any of these leads to a null result.
    return Optional.of(call)
      .map(GoPsiUtil::getCallReference)
      .map(GoResolvable::resolve)
      .map(r -> ObjectUtils.tryCast(r, GoNamedSignatureOwner.class)).orElse(null);
  }

  @Nullable
  public static GoCallExpr findCallFromArgument(@NotNull PsiElement argument) {
    // skipParens is applied before the parent check. The result is null unless the element sits in
    // an argument list that belongs to a call expression.
    argument = GoPsiUtil.skipParens(argument);

    GoArgumentList argumentList = ObjectUtils.tryCast(argument.getParent(), GoArgumentList.class);
    return argumentList != null ? ObjectUtils.tryCast(argumentList.getParent(), GoCallExpr.class) : null;
  }
}
