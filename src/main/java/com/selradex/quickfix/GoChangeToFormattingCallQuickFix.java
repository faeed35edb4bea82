/*
 * Replaces a print-style call with its formatting counterpart under the same qualifier, for
 * example fmt.Println(...) becoming fmt.Printf(...). The new name is the old one with a trailing
 * "ln" removed and "f" appended. For "ln" variants, a newline is added to the end of the format
 * string literal. The rebuilt call text is parsed into a new call expression, which replaces the
 * old one and is then reformatted.
 */
package com.selradex.quickfix;

import com.selradex.formatter.GoFormatterUtil;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.core.GoCallableDescriptor;
import com.selradex.inspections.core.GoFunctionDescriptor;
import com.selradex.inspections.core.GoMethodDescriptor;
import com.selradex.inspections.fmtstring.GoFmtStringUtil;
import com.selradex.inspections.fmtstring.GoFmtStringUtil.FmtCallArguments;
import com.selradex.inspections.fmtstring.GoFmtStringUtil.FmtFunctionInfo;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoQualifier;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoStringLiteral;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoChangeToFormattingCallQuickFix extends LocalQuickFixOnPsiElement {
  @NonNls private static final String NEW_LINE = "\n";
  /**
   * The two-character escape sequence as it appears in source text, not a real line break.
   */
  @NonNls private static final String ESCAPED_NEW_LINE = "\\n";
  @NonNls private static final String NEW_LINE_SUFFIX_FOR_FUNCTION_NAME = "ln";

  public GoChangeToFormattingCallQuickFix(@NotNull GoCallExpr callExpr) {
    super(callExpr);
  }

  @Override
  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  public String getText() {
    PsiElement element = getStartElement();
    // Names the callee only while the call is still valid; otherwise it falls back to the generic
    // fix name.
    return element instanceof GoCallExpr && element.isValid()
           ? GoBundle.message("go.fix.convert.to.format.function.text", ((GoCallExpr)element).getExpression().getText())
           : getQuickFixName();
  }

  @Override
  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  public String getFamilyName() {
    return getQuickFixName();
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    // The element may have been invalidated between highlighting and applying, so the call is
    // checked again here.
    if (!(startElement instanceof GoCallExpr) || !startElement.isValid()) return;

    GoCallExpr call = (GoCallExpr)startElement;
    GoReferenceExpression callExpression = ObjectUtils.tryCast(call.getExpression(), GoReferenceExpression.class);
    if (callExpression == null) return;

    GoCallableDescriptor printFunctionDescriptor = GoCallableDescriptor.of(call, true);
    GoCallableDescriptor formatFunctionDescriptor = printFunctionDescriptor != null ? getFormatFunctionDescriptor(printFunctionDescriptor)
                                                                                    : null;
    FmtFunctionInfo formatFunctionInfo = formatFunctionDescriptor != null ? GoFmtStringUtil.findFormattingFunction(call,
                                                                                                                   formatFunctionDescriptor)
                                                                          : null;
    // Stops unless GoFmtStringUtil recognises the derived descriptor as a formatting function for
    // this call.
    if (formatFunctionInfo == null) return;

    GoQualifier qualifier = callExpression.getQualifier();
    String qualifierText = qualifier != null ? qualifier.getText() + "." : "";
    // Names without the "ln" suffix keep their argument list unchanged, for example Print(a, b)
    // becomes Printf(a, b).
    String arguments = !printFunctionDescriptor.getName().endsWith(NEW_LINE_SUFFIX_FOR_FUNCTION_NAME)
                   ? call.getArgumentList().getText()
                   : addNewLineToFormatStringArgument(formatFunctionInfo);
    // Null means the format argument could not be found or is not a string literal, so nothing is
    // replaced.
    if (arguments == null) return;

    // For example, qualifier "fmt.", name "Printf" and arguments ("x\n") give fmt.Printf("x\n").
    String formatCallText = qualifierText + formatFunctionDescriptor.getName() + arguments;
    GoFormatterUtil.reformat(call.replace(GoElementFactory.createCallExpression(project, formatCallText)));
  }

  @Nullable
  private static GoCallableDescriptor getFormatFunctionDescriptor(@NotNull GoCallableDescriptor printFunctionDescriptor) {
    // For example, "Println" is trimmed to "Print" and becomes "Printf"; "Sprint" has no "ln"
    // suffix and becomes "Sprintf".
    String formatFunctionName = StringUtil.trimEnd(printFunctionDescriptor.getName(), NEW_LINE_SUFFIX_FOR_FUNCTION_NAME) + "f";
    // Keeps the descriptor kind: functions stay functions and methods keep their receiver. Any
    // other kind yields null, and invoke then does nothing.
    if (printFunctionDescriptor instanceof GoFunctionDescriptor) {
      return new GoFunctionDescriptor(printFunctionDescriptor.getImportPath(), formatFunctionName);
    }
    if (printFunctionDescriptor instanceof GoMethodDescriptor) {
      return new GoMethodDescriptor(printFunctionDescriptor.getImportPath(), ((GoMethodDescriptor)printFunctionDescriptor).getReceiver(),
                                    formatFunctionName);
    }
    return null;
  }

  @Nullable
  private static String addNewLineToFormatStringArgument(@NotNull FmtFunctionInfo formatFunctionInfo) {
    FmtCallArguments args = formatFunctionInfo.getFmtStringAndRestArguments();
    if (args == null) return null;

    GoStringLiteral literal = ObjectUtils.tryCast(args.getFmtString(), GoStringLiteral.class);
    if (literal == null) return null;

    // Insert before the closing quote; raw strings get a real line break instead of an escape
    String formatStringText = literal.getText();
    // For example, the literal "a" has length 3, so the insert goes at index 2 and gives "a\n".
    String newFormatStringText = new StringBuilder(formatStringText)
      .insert(formatStringText.length() - 1, literal.getString() != null ? ESCAPED_NEW_LINE : NEW_LINE)
      .toString();

    // The literal's offset in its parent is used as an index into the argument list text, for
    // example ("x=%d", x) with the literal at offset 1 and length 6.
    int offsetInArgumentList = literal.getStartOffsetInParent();
    return new StringBuilder(formatFunctionInfo.getCallExpression().getArgumentList().getText())
      .replace(offsetInArgumentList, offsetInArgumentList + literal.getTextLength(), newFormatStringText)
      .toString();
  }

  @Nls
  @NotNull
  public static String getQuickFixName() {
    // Used both as the family name and as the fallback text when the call is no longer valid.
    return GoBundle.message("go.fix.convert.to.format.function.name");
  }
}
