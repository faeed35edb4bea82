/*
 * Flags fmt.Errorf and errors.New calls whose constant first argument is a single-spaced phrase
 * that starts with a capitalized word or ends in punctuation. A fix is offered only when that
 * argument is built from string literals joined by +. The visitor checks the argument's evaluated
 * value, while the quick fix edits the literal elements: it first trims trailing punctuation from
 * the end backwards, then decapitalizes the first non-empty literal. Each edit replaces a literal
 * in the tree, so later steps work on the elements those replacements return.
 */
package com.selradex.inspections;

import com.selradex.formatter.GoFormatterUtil;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.core.GoCallableDescriptor;
import com.selradex.inspections.core.GoCallableDescriptorSet;
import com.selradex.inspections.core.GoFunctionDescriptor;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoAddExpr;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoPsiTreeUtil;
import com.selradex.psi.GoStringLiteral;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.util.Value;
import com.selradex.utils.GoStringUtil;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoErrorStringFormatInspection extends GoInspectionBase {
  /**
   * The two calls whose first argument is treated as an error message.
   */
  private static final GoCallableDescriptorSet DESCRIPTOR_SET =
    new GoCallableDescriptorSet(ContainerUtil.<GoCallableDescriptor>newHashSet(GoFunctionDescriptor.of("fmt.Errorf"), GoFunctionDescriptor.of("errors.New")));
  private static final String PUNCTUATION_MARKS = ".,!?:;-"; //NON-NLS
  /**
   * Matches only non-blank runs separated by exactly one space, so "bad  value", " x", "x\n" or
   * text with tabs never match and are not checked.
   */
  private static final Pattern MATCH_PATTERN = Pattern.compile("(\\S+)( \\S+)*"); //NON-NLS
  private static final Pattern SPLIT_PATTERN = Pattern.compile("\\s"); //NON-NLS

  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitCallExpr(@NotNull GoCallExpr callExpr) {
        super.visitCallExpr(callExpr);
        if (DESCRIPTOR_SET.contains(callExpr, true)) {
          checkErrorStringArgument(callExpr);
        }
      }

      private void checkErrorStringArgument(@NotNull GoCallExpr callExpr) {
        List<GoExpression> args = callExpr.getArgumentList().getExpressionList();
        GoExpression firstArg = ContainerUtil.getFirstItem(args);
        // Only a string-typed first argument with a computable constant value is checked; a
        // variable or a call with no known value ends the check.
        if (firstArg == null || !GoTypeUtil.isString(firstArg.getGoType(null), firstArg)) return;
        Value value = firstArg.getValue();
        String stringValue = value != null ? value.getString() : null;
        if (stringValue == null || stringValue.isEmpty()) return;

        if (!MATCH_PATTERN.matcher(stringValue).matches()) return;
        // With a limit of 2 the split keeps only the first word; "Failed to open file" gives
        // "Failed".
        String firstWord = SPLIT_PATTERN.split(stringValue, 2)[0];
        // Either condition alone reports the argument once, so "Failed to open" and "failed to
        // open." both qualify.
        if (isCapitalized(firstWord) || endsWithPunctuation(stringValue)) {
          GoInspectionMessage message = message("go.inspection.problem.bad.error.string");
          // The fix needs every piece of the message to be a rewritable literal; "Failed: " + name
          // gets the warning without a fix.
          if (canFix(firstArg)) {
            holder.registerProblem(firstArg, message, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, new GoErrorStringFormatQuickFix());
          }
          else {
            holder.registerProblem(firstArg, message, ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
          }
        }
      }

      // True only for an initial capital with no other capitals after it: "Failed" qualifies, but
      // "EOF", "HTTPServer" and the one-letter "A" do not.
      private boolean isCapitalized(@NotNull String word) {
        if (word.length() < 2) return false;
        if (!Character.isUpperCase(word.charAt(0))) return false;
        for (int i = 1; i < word.length(); i++) {
          if (Character.isUpperCase(word.charAt(i))) return false;
        }
        return true;
      }

      private boolean endsWithPunctuation(@NotNull String text) {
        // A lone character such as "." is not reported; longer text cannot end in whitespace here,
        // because the pattern check already rejected it.
        if (text.length() < 2) return false;
        char lastChar = text.charAt(text.length() - 1);
        return StringUtil.containsChar(PUNCTUATION_MARKS, lastChar);
      }
    };
  }

  private static boolean canFix(@NotNull GoExpression expr) {
    return areAllStringLiterals(expr);
  }

  /**
   * Recurses through both sides of each +, so "a" + "b" + "c" qualifies, while any non-literal
   * operand, however deeply nested, makes the result false.
   */
  private static boolean areAllStringLiterals(@Nullable GoExpression expr) {
    if (expr instanceof GoAddExpr) {
      GoAddExpr addExpr = (GoAddExpr)expr;
      return areAllStringLiterals(addExpr.getLeft()) && areAllStringLiterals(addExpr.getRight());
    }
    return expr instanceof GoStringLiteral;
  }

  private static class GoErrorStringFormatQuickFix implements LocalQuickFix {
    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getFamilyName() {
      return GoBundle.message("go.fix.error.string.format");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement element = descriptor.getStartElement();
      // The registered element may have been removed or replaced since the warning was shown, and
      // then nothing is done.
      if (element == null || !element.isValid()) return;
      applyQuickFix(element);
    }

    private static void applyQuickFix(@NotNull PsiElement element) {
      // Collects every string literal under the argument in tree order, so for "Bad " + "value."
      // the list holds the left literal, then the right one.
      @NotNull List<GoStringLiteral> literals = GoPsiTreeUtil.goTraverser().withRoot(element).filter(GoStringLiteral.class).toList();
      // Punctuation is removed first, so decapitalize receives the literals now in the tree rather
      // than ones already replaced by trimming.
      decapitalize(removePunctuation(literals));
    }

    private static void decapitalize(@NotNull List<GoStringLiteral> literals) {
      for (GoStringLiteral literal : literals) {
        String text = getText(literal);
        // Literals left empty by trimming are skipped so that the first letter of real text is
        // changed.
        if (text.isEmpty()) continue;
        // When all literals together hold at most one character, the text is kept as is: "A." is
        // trimmed to "A" and stays "A".
        String result = decapitalize(text, isOneSymbolText(literals));
        replace(literal, result);
        // Only the first non-empty literal is changed.
        break;
      }
    }

    @NotNull
    private static String decapitalize(@NotNull String text, boolean oneSymbolText) {
      return oneSymbolText ? text : StringUtil.decapitalize(text);
    }

    // Walks from the last literal backwards until one is left non-empty after trimming punctuation
    private static List<GoStringLiteral> removePunctuation(@NotNull List<GoStringLiteral> literals) {
      // For "Bad value" + ".", the "." is trimmed to "", then "Bad value" has nothing to trim and
      // ends the walk; any earlier literals are copied unchanged.
      List<GoStringLiteral> result = new ArrayList<>(literals.size());
      boolean fixed = false;
      for (GoStringLiteral literal : ContainerUtil.reverse(literals)) {
        if (fixed) {
          result.add(literal);
          continue;
        }
        GoStringLiteral processedLiteral = removePunctuation(literal);
        result.add(processedLiteral);
        if (!getText(processedLiteral).isEmpty()) {
          fixed = true;
        }
      }
      // Reversing again restores tree order for decapitalize.
      return ContainerUtil.reverse(result);
    }

    @NotNull
    private static GoStringLiteral removePunctuation(@NotNull GoStringLiteral literal) {
      String text = getText(literal);
      if (text.isEmpty()) return literal;
      String fixedText = removePunctuation(text);
      // A literal is replaced only when trimming shortened it, so untouched literals keep their
      // original spelling.
      return fixedText.length() != text.length() ? replace(literal, fixedText) : literal;
    }

    @NotNull
    private static String removePunctuation(@NotNull String text) {
      // Scans back over every trailing mark, so "done!?" becomes "done" and "..." becomes an empty
      // string.
      int end = text.length() - 1;
      while (end >= 0 && StringUtil.containsChar(PUNCTUATION_MARKS, text.charAt(end))) {
        end--;
      }
      return text.substring(0, end + 1);
    }

    @NotNull
    private static GoStringLiteral replace(@NotNull GoStringLiteral literal, @NotNull String text) {
      // The new literal keeps the old quoting: raw text goes inside backquotes unchanged, and
      // other text is escaped and double-quoted, because getText returns the unescaped value.
      GoStringLiteral newElement = GoElementFactory.createStringLiteral(literal.getProject(), quote(text, isRawString(literal)));
      PsiElement result = literal.replace(newElement);
      GoFormatterUtil.reformat(result);
      // The element returned by replace is the one now in the tree, and callers must use it
      // instead of the old literal.
      return (GoStringLiteral)result;
    }

    private static boolean isRawString(@NotNull GoStringLiteral literal) {
      return literal.getRawString() != null;
    }

    private static boolean isOneSymbolText(@NotNull List<GoStringLiteral> literals) {
      int length = 0;
      for (GoStringLiteral literal : literals) {
        length += getText(literal).length();
        if (length > 1) return false;
      }
      return true;
    }

    @NotNull
    private static String quote(@NotNull String text, boolean isRawString) {
      return isRawString ? "`" + text + "`" : "\"" + GoStringUtil.escapeString(text) + "\"";
    }

    @NotNull
    private static String getText(@NotNull GoExpression o) {
      // Uses the evaluated value rather than the source text, so quotes and escapes are absent;
      // with no value the text is empty.
      String result = o.getValue() != null ? o.getValue().getString() : null;
      return StringUtil.notNullize(result);
    }
  }
}
