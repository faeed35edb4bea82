/*
 * Builds the messages and quick fixes that report a Go expression whose type does not fit the type
 * expected where it is used. registerProblem fills in the problem's expected type if it is
 * missing. It then appends extra detail for a lone interface-implementation failure and gathers
 * fixes from the surrounding call, return, assignment or var declaration before handing everything
 * to the holder. The fixes read that expected type, so it must be set before additionalFixes runs.
 * The presentation helpers render types and expressions, and add import paths only when the two
 * sides would otherwise print the same short name.
 */
package com.selradex.highlighting.legacyErrorInspections;

import com.selradex.i18n.GoBundle;
import com.selradex.inspections.GoInspectionUtil;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoInspectionProblemUtil;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionType;
import com.selradex.psi.GoLiteral;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoReturnStatement;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoStringLiteral;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVarSpec;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoLightType;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.psi.impl.expectedTypes.GoExpectedType;
import com.selradex.psi.impl.expectedTypes.GoExpectedTypeImpl;
import com.selradex.psi.impl.expectedTypes.GoStringLikeExpectedType;
import com.selradex.psi.impl.typesCompatibility.GoAmbiguousMethods;
import com.selradex.psi.impl.typesCompatibility.GoCannotUsePointerReceiverMethod;
import com.selradex.psi.impl.typesCompatibility.GoDoesNotImplementInterface;
import com.selradex.psi.impl.typesCompatibility.GoInterfaceWithNonExportedMethodInDifferentPackage;
import com.selradex.psi.impl.typesCompatibility.GoMethodsMissing;
import com.selradex.psi.impl.typesCompatibility.GoNotRepresentable;
import com.selradex.psi.impl.typesCompatibility.GoSignatureDiffers;
import com.selradex.psi.impl.typesCompatibility.GoTypeCheckResult;
import com.selradex.psi.presentation.GoPsiPresentationBuilder;
import com.selradex.psi.presentation.GoPsiPresentationFunction;
import com.selradex.quickfix.GoChangeParametersQuickFix;
import com.selradex.quickfix.GoChangeResultParametersInAssignmentQuickFix;
import com.selradex.quickfix.GoChangeResultParametersInCallQuickFix;
import com.selradex.quickfix.GoChangeResultParametersInReturnQuickFix;
import com.selradex.quickfix.GoChangeResultParametersInVarSpecQuickFix;
import com.selradex.quickfix.GoChangeResultParametersQuickFix;
import com.selradex.quickfix.GoChangeSignatureFromFunctionTypeQuickFix;
import com.selradex.quickfix.GoConvertToExpectedTypeQuickFix;
import com.selradex.quickfix.GoImplementMissingMethodsQuickfix;
import com.selradex.quickfix.GoReplaceExpressionQuickFix;
import com.selradex.quickfix.GoUnpackSliceQuickFix;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.openapi.util.text.HtmlBuilder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.GuiUtils;
import com.intellij.ui.JBColor;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.ThreeState;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.UIUtil;

import java.util.Collections;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stateless static helpers; package-private entry points build message parts, while
 * registerProblem is the public path that registers a finished problem.
 */
public class GoTypeCheckingUtil {
  @NonNls
  @NotNull
  static String getPresentationText(@NotNull GoExpression expression) {
    // Delegates with short type names, as used where no disambiguation is needed.
    return getPresentationText(expression, false);
  }
  
  @NonNls
  @NotNull
  static String getPresentationText(@NotNull GoExpression expression, boolean typeNeedsFullPath) {
    // A nil literal gets no type here, so it is rendered as code alone; any other expression is
    // paired with its type text through the bundle message.
    GoType type = !GoExpressionUtil.isNil(expression) ? expression.getGoType(null) : null;
    //noinspection ConstantConditions
    return type == null ? GoInspectionProblemUtil.code(expression)
                        : GoBundle.message("go.inspection.problem.expression.with.type", GoInspectionProblemUtil.code(expression), getPresentationText(type, typeNeedsFullPath));
  }
  
  @NotNull
  static String getPresentationText(@NotNull GoType type, boolean addFullPath) {
    // Untyped light types (constant kinds) never get a package path; every other type is rendered
    // with a quoted import path only when the caller asks for it.
    if (!(type instanceof GoLightType.LightUntypedType) && addFullPath) {
      return GoPsiPresentationBuilder.create().withoutResolve().withoutStructureAndInterfaceContent()
        .withPresentationFunction(NamedTypeWithoutQualifierPresentationFunction.WITH_FULL_PATH).build(type);
    }
    return type.getPresentationText();
  }

  @NotNull
  static GoInspectionMessage commonErrorDescription(@NotNull GoExpression expr, @NotNull GoType expectedType, @Nullable GoTypeCheckResult problem) {
    // Computes the expression's type with a null context and delegates, so callers that already
    // know the type should call the four-argument form.
    return commonErrorDescription(expr, expr.getGoType(null), expectedType, problem);
  }
  
  @NotNull
  static GoInspectionMessage commonErrorDescription(@NotNull GoExpression expr,
                                                    @Nullable GoType exprType,
                                                    @NotNull GoType expectedType,
                                                    @Nullable GoTypeCheckResult problem) {
    // Parentheses are unwrapped so that a wrapped literal such as (300) still counts as a literal
    // and picks the literal-specific message key rather than the general value one.
    if (problem instanceof GoNotRepresentable) {
      GoExpression unwrapped = expr.unwrapParentheses();
      return unwrapped instanceof GoLiteral || unwrapped instanceof GoStringLiteral || GoExpressionUtil.isBooleanLiteral(unwrapped)
             ? GoInspectionProblemUtil.message("go.cannot.be.represented.by.type", getPresentationText(expr), getPresentationText(expectedType, false))
             : GoInspectionProblemUtil.message("go.value.cannot.be.represented.by.type", getPresentationText(expr), getPresentationText(expectedType, false));
    }
    else {
      // Full paths are added only when both types print the same short name, e.g. two named types
      // Config from different packages, so the message never reads as Config versus Config.
      boolean needFullPath = haveSamePresentation(exprType, expectedType);
      return GoInspectionProblemUtil.message("go.inspection.problem.incompatible.types", getPresentationText(expr, needFullPath), 
                                             getPresentationText(expectedType, needFullPath));
    }
  }

  /**
   * Returns false when either type is missing, which keeps messages in short form for untyped or
   * unknown expressions.
   */
  static boolean haveSamePresentation(@Nullable GoType actual, @Nullable GoType expected) {
    if (actual == null || expected == null) return false;
    String actualType = GoPsiPresentationBuilder.create().withoutResolve().withoutStructureAndInterfaceContent()
      .withPresentationFunction(NamedTypeWithoutQualifierPresentationFunction.WITHOUT_FULL_PATH).build(actual);
    String expectedType = GoPsiPresentationBuilder.create().withoutResolve().withoutStructureAndInterfaceContent()
      .withPresentationFunction(NamedTypeWithoutQualifierPresentationFunction.WITHOUT_FULL_PATH).build(expected);
    // Both sides are rendered without qualifiers and without resolving, so only the bare names
    // decide equality.
    return actualType.equals(expectedType);
  }

  public static void registerProblem(@NotNull GoProblemsHolder holder,
                                     @NotNull GoExpression expression,
                                     @NotNull GoInspectionMessage message,
                                     @NotNull GoType expectedType,
                                     @NotNull GoTypeCheckResult problem) {
    // Highlights the expression itself; the six-argument form lets callers highlight a different
    // element while fixes still target the expression.
    registerProblem(holder, expression, expression, message, expectedType, problem);
  }

  public static void registerProblem(@NotNull GoProblemsHolder holder,
                                     @NotNull PsiElement targetElement,
                                     @NotNull GoExpression expression,
                                     @NotNull GoInspectionMessage message,
                                     @NotNull GoType expectedType,
                                     @NotNull GoTypeCheckResult problem) {
    // Sets the expected type on the problem object itself when none is present; the conversion and
    // function-type fixes below read it back, and without it they would offer nothing.
    if (problem.getExpectedType() == null) {
      problem.setExpectedType(new GoExpectedTypeImpl(expectedType));
    }
    // Wrapping the single problem in a list lets the shared helpers apply their one-problem
    // branches, which produce the extra detail and interface fixes.
    List<GoTypeCheckResult> problems = Collections.singletonList(problem);
    message = getMessageWithAdditionalInfo(message, problems);
    List<LocalQuickFix> fixes = additionalFixes(expression, problems, true);
    holder.registerProblem(targetElement, message, fixes.toArray(LocalQuickFix.EMPTY_ARRAY));
  }

  @NotNull
  static GoInspectionMessage getMessageWithAdditionalInfo(@NotNull GoInspectionMessage message, @NotNull List<GoTypeCheckResult> problems) {
    // Returns the message unchanged when no detail applies, so plain mismatches keep their
    // original text and id.
    GoInspectionMessage additionalInfo = additionalInfo(problems);
    //noinspection ConstantConditions
    return additionalInfo != null ? new MessageWithAdditionalInfo(message, additionalInfo) : message;
  }

  @Nullable
  private static GoInspectionMessage additionalInfo(@NotNull List<GoTypeCheckResult> problems) {
    // With several problems no single explanation fits, so no detail is added.
    if (problems.size() > 1) {
      return null;
    }
    // Only interface-implementation failures carry detail; any other problem kind, or an empty
    // list, yields null.
    GoDoesNotImplementInterface problem = ObjectUtils.tryCast(ContainerUtil.getFirstItem(problems), GoDoesNotImplementInterface.class);
    if (problem == null) {
      return null;
    }
    GoType interfaceType = problem.getInterfaceType();
    if (interfaceType == null) {
      return null;
    }
    GoMethodsMissing methodsMissing = ObjectUtils.tryCast(problem, GoMethodsMissing.class);
    if (methodsMissing != null) {
      List<GoMethodSpec> methods = methodsMissing.getMethods();
      // At most three missing methods are listed; for five missing methods the first three are
      // joined with line breaks and a trailing "..." marks the rest.
      List<GoMethodSpec> subList = methods.size() > 3 ? methods.subList(0, 3) : methods;
      String joined = StringUtil.join(subList, owner -> getPresentationText(owner), "<br/>");
      if (methods.size() != subList.size()) joined += "<br/>...";
      return GoInspectionProblemUtil.message("go.inspection.problem.incompatible.types.some.methods.are.missing", 
                                             getPresentation(interfaceType), getBoldColor(), GoInspectionUtil.xmlCode(joined));
    }

    GoAmbiguousMethods ambiguousMethods = ObjectUtils.tryCast(problem, GoAmbiguousMethods.class);
    if (ambiguousMethods != null) {
      // Method names are sorted so the listed order does not depend on the order the checker found
      // them in.
      String methods = StreamEx.of(ambiguousMethods.getMethods())
        .map(GoTypeCheckingUtil::getPresentationText)
        .sorted()
        .map(name -> GoInspectionProblemUtil.code(GoInspectionUtil.xmlCode(name)))
        .joining(", ");
      return GoInspectionProblemUtil.message("go.inspection.problem.incompatible.types.ambiguous.methods",
                           getPresentation(interfaceType), getBoldColor(), methods);
    }
    GoCannotUsePointerReceiverMethod cannotUsePointerMethod = ObjectUtils.tryCast(problem, GoCannotUsePointerReceiverMethod.class);
    if (cannotUsePointerMethod != null) {
      GoMethodDeclaration pointerMethod = cannotUsePointerMethod.getMethod();
      // A method with no name is shown as "?" so the message can still be built.
      String methodName = ObjectUtils.notNull(pointerMethod.getName(), "?");
      return GoInspectionProblemUtil.message("go.inspection.problem.incompatible.method.has.pointer.receiver",
                           getPresentation(interfaceType), getBoldColor(),
                           GoInspectionProblemUtil.code(GoInspectionUtil.xmlCode(methodName)));
    }
    GoSignatureDiffers signatureDiffers = ObjectUtils.tryCast(problem, GoSignatureDiffers.class);
    if (signatureDiffers != null) {
      return GoInspectionProblemUtil.message("go.inspection.problem.incompatible.need.method.have.method", 
                           getPresentation(interfaceType), getBoldColor(),
                           GoInspectionUtil.xmlCode(getPresentationText(signatureDiffers.getInterfaceMethod())),
                           GoInspectionUtil.xmlCode(getPresentationText(signatureDiffers.getImplementedMethod())));
    }
    if (problem instanceof GoInterfaceWithNonExportedMethodInDifferentPackage) {
      return GoInspectionProblemUtil.message("go.inspection.problem.incompatible.unexported.method", 
                           getPresentation(interfaceType), getBoldColor());
    }
    // Subtypes not matched above get no extra detail.
    return null;
  }
  
  @NotNull
  private static String getPresentation(GoType interfaceType) {
    //noinspection ConstantConditions
    return GoInspectionProblemUtil.code(GoInspectionUtil.xmlCode(getPresentationText(interfaceType)));
  }
  
  @NotNull
  private static String getPresentationText(@NotNull GoType type) {
    //noinspection ConstantConditions
    return GoPsiPresentationBuilder.create().withoutResolve().withoutStructureAndInterfaceContent().html().build(type);
  }
  
  @NotNull
  private static String getPresentationText(@NotNull GoNamedSignatureOwner signatureOwner) {
    //noinspection ConstantConditions
    return GoPsiPresentationBuilder.create().withoutResolve().withoutStructureAndInterfaceContent().html().build(signatureOwner, false);
  }

  @NotNull
  private static String getBoldColor() {
    //noinspection ConstantConditions
    return UIUtil.isUnderDarcula() ? "ffC800" : GuiUtils.colorToHex(JBColor.foreground());
  }

  @NotNull
  static List<LocalQuickFix> additionalFixes(@NotNull GoExpression expression, @NotNull List<GoTypeCheckResult> problems, boolean suggestConversion) {
    // Each step below only appends, so fixes from several contexts can appear together.
    SmartList<LocalQuickFix> result = new SmartList<>();
    addDoesNotImplementInterfaceFixes(expression, problems, result);
    // Conversion fixes are optional so callers can suppress them where converting makes no sense.
    if (suggestConversion) {
      addConversionFixes(expression, problems, result);
    }
    // Each enclosing construct is looked up independently, so an expression inside a call inside a
    // return statement collects fixes from both; addIfAvailable decides whether each fix applies.
    GoCallExpr callExpr = PsiTreeUtil.getParentOfType(expression, GoCallExpr.class);
    if (callExpr != null) {
      new GoChangeParametersQuickFix(callExpr).addIfAvailable(result);
      new GoChangeResultParametersInCallQuickFix(callExpr).addIfAvailable(result);
      new GoUnpackSliceQuickFix(callExpr).addIfAvailable(result);
    }

    GoReturnStatement returnStatement = PsiTreeUtil.getParentOfType(expression, GoReturnStatement.class);
    if (returnStatement != null) {
      new GoChangeResultParametersQuickFix(returnStatement).addIfAvailable(result);
      new GoChangeResultParametersInReturnQuickFix(returnStatement).addIfAvailable(result);
    }

    GoAssignmentStatement assignmentStatement = PsiTreeUtil.getParentOfType(expression, GoAssignmentStatement.class);
    if (assignmentStatement != null) {
      new GoChangeResultParametersInAssignmentQuickFix(assignmentStatement).addIfAvailable(result);
    }

    GoVarSpec varSpec = PsiTreeUtil.getParentOfType(expression, GoVarSpec.class);
    if (varSpec != null) {
      new GoChangeResultParametersInVarSpecQuickFix(varSpec).addIfAvailable(result);
    }

    // getOnlyItem yields null unless there is exactly one problem, so the function-type fix is
    // offered only for a single mismatch.
    GoTypeCheckResult problem = ContainerUtil.getOnlyItem(problems);
    if (problem != null) {
      GoExpectedType expectedType = problem.getExpectedType();
      GoType type = expectedType != null ? expectedType.getType() : null;
      // The chain resolves the expected type to its declaration, takes the declared underlying
      // type and keeps it only if it is a function type, e.g. type Handler func(int) error. The
      // fix then offers to reshape the expression's signature to match; any null step stops the
      // chain.
      PsiElement resolve = ObjectUtils.doIfNotNull(type, t -> t.resolve(expression));
      GoSpecType specType = ObjectUtils.doIfCast(resolve, GoTypeSpec.class, typeSpec -> typeSpec.getSpecType());
      type = ObjectUtils.doIfNotNull(specType, specTypeValue -> specTypeValue.getType());
      GoSignature signature = ObjectUtils.doIfCast(type, GoFunctionType.class, functionType -> functionType.getSignature());
      if (signature != null) {
        new GoChangeSignatureFromFunctionTypeQuickFix(expression, signature).addIfAvailable(result);
      }
    }

    return result;
  }

  private static void addDoesNotImplementInterfaceFixes(@NotNull GoExpression targetExpression,
                                                        @NotNull List<GoTypeCheckResult> problems,
                                                        @NotNull List<LocalQuickFix> result) {
    // Like additionalInfo, these fixes are offered only for a single interface-implementation
    // problem.
    if (problems.size() > 1) return;
    GoDoesNotImplementInterface problem = ObjectUtils.tryCast(ContainerUtil.getFirstItem(problems), GoDoesNotImplementInterface.class);
    if (problem == null) return;
    if (problem instanceof GoMethodsMissing) {
      GoType interfaceType = problem.getInterfaceType();
      GoType type = problem.getType();
      if (interfaceType == null || type == null) return;

      // The fix needs the declaration of the actual type, and stubs are offered only when that
      // declaration is top-level, where methods can be attached.
      GoTypeSpec targetType = GoTypeUtil.findTypeSpec(type, targetExpression, true);
      if (GoPsiUtil.isTopLevelDeclaration(targetType)) {
        result.add(new GoImplementMissingMethodsQuickfix(targetExpression, interfaceType, targetType));
      }
    }
    else if (problem instanceof GoCannotUsePointerReceiverMethod && GoExpressionUtil.canTakeAddressOf(targetExpression)) {
      result.add(GoReplaceExpressionQuickFix.prependAmpersandQuickFix(targetExpression));
    }
  }

  private static void addConversionFixes(@NotNull GoExpression expression,
                                         @NotNull List<GoTypeCheckResult> problems,
                                         @NotNull List<LocalQuickFix> result) {
    // The expression's type is computed once and reused for every problem; when it is unknown no
    // conversion is offered.
    GoType expressionType = expression.getGoType(null);
    for (GoTypeCheckResult problem : problems) {
      GoExpectedType expectedType = problem.getExpectedType();
      // Variadic expected types and interface-implementation failures are skipped, since a plain
      // conversion does not answer either.
      if (expressionType != null &&
          expectedType != null &&
          !expectedType.isVariadic() &&
          !(problem instanceof GoDoesNotImplementInterface)) {
        GoType type = expectedType.getType();
        // Only a conversion proven valid (YES, not unsure) is offered, so the fix never suggests
        // code that might not compile.
        if (type != null && GoInvalidExpressionConversionInspection.isValidConversion(expression, expressionType, type, true) == ThreeState.YES) {
          result.add(new GoConvertToExpectedTypeQuickFix(type, expressionType));
        }
        // For string-like expected types a conversion to the builtin string is also tried, so two
        // conversion fixes can be added for one problem.
        if (expectedType instanceof GoStringLikeExpectedType) {
          GoType stringType = GoPsiImplUtil.getBuiltinType("string", expression);
          if (stringType != null && GoInvalidExpressionConversionInspection.isValidConversion(expression, expressionType, stringType, true) == ThreeState.YES) {
            result.add(new GoConvertToExpectedTypeQuickFix(stringType, expressionType));
          }
        }
      }
    }
  }

  /**
   * Combines the base message with the explanatory detail into one HTML tooltip.
   */
  private static class MessageWithAdditionalInfo implements GoInspectionMessage {
    private final GoInspectionMessage myAdditionalInfo;
    private final GoInspectionMessage myMessage;

    MessageWithAdditionalInfo(@NotNull GoInspectionMessage message, @NotNull GoInspectionMessage additionalInfo) {
      myMessage = message;
      myAdditionalInfo = additionalInfo;
    }

    @Override
    @Nullable
    public String getId() {
      // The id comes from the detail message, so the combined message is identified by the more
      // specific explanation.
      return myAdditionalInfo.getId();
    }

    @Override
    public String toString() {
      HtmlBuilder builder = new HtmlBuilder();
      // The base message is escaped except for its code tags, while the detail is appended raw
      // because it was built with its own markup; the whole is wrapped in an html element.
      builder.appendRaw(GoInspectionUtil.escapeAllExceptCodeTags(myMessage.toString()));
      builder.br();
      builder.appendRaw(myAdditionalInfo.toString());
      return builder.wrapWith("html").toString();
    }
  }
  
  /**
   * Renders named types by their short name, optionally prefixed by the quoted import path of the
   * package that declares them.
   */
  private static final class NamedTypeWithoutQualifierPresentationFunction implements GoPsiPresentationFunction {
    public static final NamedTypeWithoutQualifierPresentationFunction WITHOUT_FULL_PATH = new NamedTypeWithoutQualifierPresentationFunction(false);
    public static final NamedTypeWithoutQualifierPresentationFunction WITH_FULL_PATH = new NamedTypeWithoutQualifierPresentationFunction(true);

    private final boolean myWithFullPath;

    private NamedTypeWithoutQualifierPresentationFunction(boolean withFullPath) {
      myWithFullPath = withFullPath;
    }

    @NotNull
    @Override
    public String fun(PsiElement element) {
      // Non-type elements fall back to their raw text and unnamed types to their normal
      // presentation, so only named types lose their qualifier.
      if (!(element instanceof GoType)) return element.getText();
      if (!GoTypeUtil.isNamedType((GoType)element)) return ((GoType)element).getPresentationText();
      String text = ((GoType)element).getPresentationText();
      // For a presentation such as pkg.Config only Config is kept; text without a dot is used as
      // is.
      String name = text.contains(".") ? StringUtil.substringAfterLast(text, ".") : text;
      // Falls back to the full text when no short name can be extracted.
      if (name == null) return text;
      if (!myWithFullPath) return name;
      String path = calcPath((GoType)element);
      // With a path the result reads like "some/pkg".Config; an empty or missing path leaves the
      // bare name.
      return StringUtil.isNotEmpty(path) ? "\"" + path + "\"" + "." + name : name;
    }

    @Nullable
    private static String calcPath(@Nullable GoType type) {
      // Returns null for a missing type, so the caller shows the bare name.
      if (type == null) return null;
      GoTypeReferenceExpression reference = GoPsiImplUtil.findTypeReference(type);
      // A spec type is its own declaration; any other type is resolved through its type reference
      // when it has one.
      PsiElement resolve = type instanceof GoSpecType ? type : reference != null ? reference.resolve() : null;
      PsiFile file = resolve == null ? null : resolve.getContainingFile();
      // Builtin types and declarations outside Go files have no import path, so null is returned
      // for them.
      return GoPsiImplUtil.builtin(file) ? null : file instanceof GoFile ? ((GoFile)file).getImportPath(false) : null;
    }
  }
}
