/*
 * Replaces a conversion call on an integer argument with a strconv call that formats the number in
 * decimal. The replacement text is built once in the constructor and passed to
 * GoReplaceExpressionQuickFix, which swaps it in for the element returned by getElementToReplace.
 * applyFix then adds the strconv import if the file needs it. The function is chosen from the
 * argument's underlying type: FormatInt for int64, FormatUint for uint64 and Itoa for everything
 * else.
 */
package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoType;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoIntToStringConversionCallQuickFix extends GoReplaceExpressionQuickFix {
  /**
   * This base is passed to FormatInt and FormatUint so the number is written in decimal.
   */
  private static final String DECIMAL_SYSTEM_BASE = "10";
  @NotNull SmartPsiElementPointer<GoCallExpr> myConversion;

  public GoIntToStringConversionCallQuickFix(@NotNull GoCallExpr conversion,
                                             @NotNull GoFile file,
                                             @NotNull GoType callExpressionType,
                                             @NotNull String callExpressionText,
                                             @NotNull GoType argumentType,
                                             @NotNull GoType argumentUnderlyingType,
                                             @NotNull String argumentText) {
    super(buildItoaCallText(callExpressionType, callExpressionText, file, argumentType, argumentUnderlyingType, argumentText));
    myConversion = SmartPointerManager.getInstance(conversion.getProject()).createSmartPsiElementPointer(conversion);
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    // The expression is replaced first. The import is added afterwards, and only when the
    // conversion still sits in a Go file.
    super.applyFix(project, descriptor);
    PsiElement conversionExpr = myConversion.getElement();
    PsiFile containingFile = conversionExpr != null ? conversionExpr.getContainingFile() : null;
    if (!(containingFile instanceof GoFile)) return;
    GoFile file = (GoFile)containingFile;
    GoRefactoringUtil.importPackageIfNeeded(file, "strconv");
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    // The label shows the exact replacement text.
    return GoBundle.message("go.fix.convert.int.to.string.using.conversion.call", getNewReplaceValue());
  }

  @Nullable
  @Override
  protected PsiElement getElementToReplace(@Nullable PsiElement sourceElement) {
    // This always returns the stored conversion call, whatever element the problem was reported
    // on.
    return myConversion.getElement();
  }

  @NotNull
  private static String buildItoaCallText(@NotNull GoType callExpressionType,
                                          @NotNull String callExpressionText,
                                          @NotNull GoFile file,
                                          @NotNull GoType argumentType,
                                          @NotNull GoType argumentUnderlyingType,
                                          @NotNull String argumentText) {
    // The qualifier follows an existing strconv import: its alias is used when one is set and is
    // not `_`, otherwise the package name `strconv`.
    GoImportSpec strconvImportSpec = ContainerUtil.find(file.getImports(), importSpec -> "strconv".equals(importSpec.getPath()));
    String strconvName = ObjectUtils.doIfNotNull(strconvImportSpec, importSpec -> importSpec.getAlias());
    String strconvQualifier = strconvName == null || "_".equals(strconvName) ? "strconv" : strconvName;
    String conversionCallText = strconvQualifier + "." + getConversionCallText(file, argumentType, argumentUnderlyingType, argumentText);
    // If the call's type is not identical to its underlying type, the result is converted back to
    // it. For `type S string`, `S(n)` with an int n becomes `S(strconv.Itoa(n))`, while a plain
    // `string(n)` becomes `strconv.Itoa(n)`.
    GoType callExpressionUnderlyingType = callExpressionType.getUnderlyingType(file);
    return !GoTypeUtil.identical(callExpressionType, callExpressionUnderlyingType, file)
           ? callExpressionText + "(" + conversionCallText + ")"
           : conversionCallText;
  }

  @NotNull
  private static String getConversionCallText(@NotNull GoFile file,
                                              @NotNull GoType argumentType,
                                              @NotNull GoType argumentUnderlyingType,
                                              @NotNull String argumentText) {
    // isAlias is true when the argument's type is identical to its underlying type. Only then is
    // the argument passed without an explicit conversion.
    boolean isAlias = GoTypeUtil.identical(argumentType, argumentUnderlyingType, file);
    if (GoTypeUtil.isInt64(argumentUnderlyingType, file)) return getFormatIntCallText(argumentText, isAlias);
    if (GoTypeUtil.isUint64(argumentUnderlyingType, file)) return getFormatUintCallText(argumentText, isAlias);
    return getItoaCallText(file, argumentUnderlyingType, argumentText, argumentText, isAlias);
  }

  @NotNull
  private static String getFormatUintCallText(@NotNull String callArgument, boolean isAlias) {
    // For `type ID uint64` and an id of type ID, the text becomes `FormatUint(uint64(id), 10)`. A
    // plain uint64 value goes in unchanged.
    callArgument = isAlias ? callArgument : "uint64(" + callArgument + ")";
    return "FormatUint(" + callArgument + ", " + DECIMAL_SYSTEM_BASE + ")";
  }

  @NotNull
  private static String getFormatIntCallText(@NotNull String callArgument, boolean isAlias) {
    callArgument = isAlias ? callArgument : "int64(" + callArgument + ")";
    return "FormatInt(" + callArgument + ", " + DECIMAL_SYSTEM_BASE + ")";
  }

  @NotNull
  private static String getItoaCallText(@NotNull GoFile file,
                                        @NotNull GoType argumentUnderlyingType,
                                        @NotNull String argumentText,
                                        @NotNull String callArgument,
                                        boolean isAlias) {
    // Only an argument whose type is int itself, with no named type over it, goes in as is. An
    // int32 `n` becomes `Itoa(int(n))`. The callArgument parameter is overwritten here, and the
    // wrapped form uses argumentText.
    callArgument = GoTypeUtil.isIntType(argumentUnderlyingType, file) && isAlias ? callArgument : "int(" + argumentText + ")";
    return "Itoa(" + callArgument + ")";
  }
}
