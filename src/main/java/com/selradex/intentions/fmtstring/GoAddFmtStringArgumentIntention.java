/*
 * Adds a new placeholder to the format string of a Go formatting call at the caret, and adds a
 * matching argument to that call. isAvailable only checks that the caret is inside the value of
 * the literal that serves as the format string of a non-scan formatting function. invoke repeats
 * those checks and then rejects cases it cannot map safely, showing an error hint for each. It
 * works out which placeholder index the new verb will get and which call argument it must follow.
 * addFmtStringArgument then runs, straight away in unit test mode or as the callback of the input
 * popup otherwise. Inside one write command it inserts the argument, reformats, picks a verb from
 * the argument's type, rewrites the literal, moves the caret and copies imports.
 */
package com.selradex.intentions.fmtstring;

import com.selradex.formatter.GoFormatterUtil;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.GoDecodedStringLiteralRangeConverter;
import com.selradex.inspections.fmtstring.GoFmtStringUtil;
import com.selradex.inspections.fmtstring.parser.GoFmtStringParser;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringBadPlaceholder;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringEscapedPercent;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringPlaceholder;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringText;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringToken;
import com.selradex.intentions.GoBaseIntentionAction;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoChannelType;
import com.selradex.psi.GoCodeFragment;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoStringLiteral;
import com.selradex.psi.GoType;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoLightType;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.util.Value;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.testFramework.TestModeFlags;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoAddFmtStringArgumentIntention extends GoBaseIntentionAction {

  /**
   * In unit test mode, a code fragment stored under this key replaces the empty one, so tests can
   * supply the argument expression without the popup.
   */
  static final Key<GoCodeFragment> TEST_CODE_FRAGMENT = Key.create("GoAddFmtStringArgumentIntention.TEST_CODE_FRAGMENT");
  private static final Logger LOG = Logger.getInstance(GoAddFmtStringArgumentIntention.class);

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    // Only cheap structural checks are made here; the detailed rejections happen in invoke, so the
    // user still gets an explanatory hint instead of the action being hidden.
    if (!super.isAvailable(project, editor, element)) {
      return false;
    }
    GoFile file = ObjectUtils.tryCast(element.getContainingFile(), GoFile.class);
    if (file == null || editor == null) {
      return false;
    }
    GoStringLiteral literal = PsiTreeUtil.getParentOfType(element, GoStringLiteral.class);
    // The caret must lie within the literal's value range, so a caret on the opening quote does
    // not count.
    if (literal == null || !containsOffset(literal, editor.getCaretModel().getOffset())) {
      return false;
    }
    GoFmtStringUtil.FmtFunctionInfo fmtFunctionInfo = GoFmtStringUtil.findFormattingFunction(literal);
    if (fmtFunctionInfo == null || fmtFunctionInfo.isScanFunction()) {
      return false;
    }
    GoFmtStringUtil.FmtCallArguments fmtCallArguments = fmtFunctionInfo.getFmtStringAndRestArguments();
    // Identity comparison: the literal must be the format-string argument itself, not some other
    // string argument of the same call.
    return fmtCallArguments != null && fmtCallArguments.getFmtString() == literal;
  }

  @Override
  protected boolean isAvailableInCodeFragment() {
    return false;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    GoFile file = ObjectUtils.tryCast(element.getContainingFile(), GoFile.class);
    if (file == null || editor == null) {
      return;
    }
    GoStringLiteral literal = PsiTreeUtil.getParentOfType(element, GoStringLiteral.class);
    if (literal == null || !containsOffset(literal, editor.getCaretModel().getOffset())) {
      return;
    }
    GoFmtStringUtil.FmtFunctionInfo fmtFunctionInfo = GoFmtStringUtil.findFormattingFunction(literal);
    if (fmtFunctionInfo == null || fmtFunctionInfo.isScanFunction()) {
      return;
    }
    GoFmtStringUtil.FmtCallArguments fmtCallArguments = fmtFunctionInfo.getFmtStringAndRestArguments();
    if (fmtCallArguments == null || fmtCallArguments.getFmtString() != literal) {
      return;
    }

    // With a spread argument such as args..., there is no fixed argument position at which a new
    // operand could be inserted.
    if (fmtFunctionInfo.getCallExpression().getArgumentList().isVariadic()) {
      showErrorHint(project, editor, GoBundle.message("go.intention.fmt.string.argument.variadic.arg.error.message"));
      return;
    }
    List<GoFmtStringToken> tokens = GoFmtStringUtil.parse(literal);
    if (ContainerUtil.or(tokens, token -> token instanceof GoFmtStringBadPlaceholder)) {
      showErrorHint(project, editor, GoBundle.message("go.intention.fmt.string.argument.syntax.error.message"));
      return;
    }
    // Only an escaped-percent token whose text is exactly "%%" is accepted; any other text parsed
    // as an escaped percent is refused.
    if (ContainerUtil.or(tokens, token -> token instanceof GoFmtStringEscapedPercent && !"%%".equals(token.getText()))) {
      showErrorHint(project, editor, GoBundle.message("go.intention.fmt.string.argument.percent.with.args.error.message"));
      return;
    }
    List<GoFmtStringPlaceholder> placeholders = GoFmtStringUtil.filterPlaceholders(tokens);
    // The mapping below from placeholder order to argument position assumes operands are consumed
    // sequentially, which explicit indices break.
    if (GoFmtStringUtil.hasExplicitIndices(placeholders)) {
      showErrorHint(project, editor, GoBundle.message("go.intention.fmt.string.argument.explicit.indices.error.message"));
      return;
    }

    // The offset is relative to the raw literal, including its opening quote, so a caret just
    // after the quote gives 1.
    int caretOffsetInRawLiteral = editor.getCaretModel().getOffset() - literal.getTextOffset();
    if (caretOffsetInRawLiteral < 0) {
      return;
    }

    // A negative result means the caret sits strictly inside a placeholder or escaped percent, or
    // a token range could not be computed.
    int newPlaceholderIndex = getNewPlaceholderIndex(literal, tokens, caretOffsetInRawLiteral);
    if (newPlaceholderIndex < 0) {
      showErrorHint(project, editor, GoBundle.message("go.intention.fmt.string.argument.bad.position.error.message"));
      return;
    }
    PsiElement anchor = findElementBeforeNewArgument(fmtCallArguments.getRestArguments(), literal, caretOffsetInRawLiteral,
                                                     newPlaceholderIndex);
    // Null means the call has fewer arguments than the placeholders before the caret consume.
    if (anchor == null) {
      showErrorHint(project, editor, GoBundle.message("go.intention.fmt.string.argument.too.few.arguments.error.message"));
      return;
    }

    // The empty fragment uses the string element as its context, so the expression the user types
    // resolves against the surrounding code.
    GoCodeFragment codeFragment = GoCodeFragment.createExpression(element.getProject(), "", true, element, true);
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      // Falls back to the fresh empty fragment when no test fragment was registered.
      GoCodeFragment testCodeFragment = ObjectUtils.notNull(TestModeFlags.get(TEST_CODE_FRAGMENT), codeFragment);
      addFmtStringArgument(project, editor, testCodeFragment, file, fmtFunctionInfo.getCallExpression(), literal,
                           caretOffsetInRawLiteral, anchor);
    }
    else {
      GoAddFmtStringArgumentPopup.show(editor, project, codeFragment,
                                       () -> addFmtStringArgument(project, editor, codeFragment, file, 
                                                                  fmtFunctionInfo.getCallExpression(), literal, caretOffsetInRawLiteral, 
                                                                  anchor));
    }
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getText() {
    return getFamilyName();
  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.intention.add.fmt.string.argument.name");
  }

  private static boolean containsOffset(@NotNull GoStringLiteral element, int offset) {
    // The value range is relative to the element and is shifted by its text offset to compare with
    // the absolute caret. For "ab" at offset 100, the value range 1..3 becomes 101..103, and the
    // inclusive end lets a caret just before the closing quote count.
    return ElementManipulators.getValueTextRange(element).shiftRight(element.getTextOffset()).containsOffset(offset);
  }

  /**
   * Token offsets refer to the decoded string, so the converter maps them to raw-literal offsets
   * comparable with the caret. The result is the number of placeholders ending at or before the
   * caret. For raw text "a %d b %s" in quotes, %d spans 3..5 and %s spans 8..10, so a caret at 6
   * gives lastIndexOf 0 and returns 1; a caret before both gives 0.
   */
  private static int getNewPlaceholderIndex(@NotNull GoStringLiteral literal, @NotNull List<GoFmtStringToken> tokens, int offsetInLiteral) {
    GoDecodedStringLiteralRangeConverter converter = new GoDecodedStringLiteralRangeConverter(literal);
    List<TextRange> placeholdersRanges = new SmartList<>();
    for (GoFmtStringToken token : tokens) {
      TextRange range = converter.computeRange(token.getStart(), token.getEnd());
      if (range == null) {
        LOG.error("failed to compute non text token range");
        return -1;
      }

      // Strict comparisons let the caret sit on a token boundary; only a position strictly inside
      // a non-text token is refused.
      if (!(token instanceof GoFmtStringText) && range.getStartOffset() < offsetInLiteral && offsetInLiteral < range.getEndOffset()) {
        return -1;
      }

      if (token instanceof GoFmtStringPlaceholder) {
        placeholdersRanges.add(range);
      }
    }
    // lastIndexOf yields -1 when no placeholder precedes the caret, so the +1 turns that into
    // index 0.
    return ContainerUtil.lastIndexOf(placeholdersRanges, range -> range.getEndOffset() <= offsetInLiteral) + 1;
  }

  @Nullable
  private static PsiElement findElementBeforeNewArgument(@NotNull List<GoExpression> argsAfterFmtString, @NotNull GoStringLiteral literal, 
                                                         int caretOffsetInRawLiteral, int newPlaceholderIndex) {
    // A dummy %v is inserted at the caret and the result is re-parsed, so the operand consumed by
    // the new placeholder is computed exactly as the formatter would.
    GoStringLiteral literalWithDummyPlaceholder = insertPlaceholder(literal, "%v", caretOffsetInRawLiteral);
    Value<?> value = literalWithDummyPlaceholder.getValue();
    String fmtStringWithDummyPlaceholder = value != null ? value.getString() : null;
    if (fmtStringWithDummyPlaceholder == null) {
      throw new IllegalStateException("failed to get updated fmt string value");
    }
    int newPlaceholderArgumentIndex = getArgumentIndexForPlaceholderVerb(fmtStringWithDummyPlaceholder, newPlaceholderIndex);
    // Operand index 0 means the new argument goes right after the literal. Otherwise it follows
    // rest argument index-1; for example, index 2 anchors after the second rest argument, and
    // getOrElse gives null when that argument does not exist.
    return newPlaceholderArgumentIndex == 0 
           ? literal 
           : ContainerUtil.getOrElse(argsAfterFmtString, newPlaceholderArgumentIndex - 1, null);
  }

  @NotNull
  private static GoStringLiteral insertPlaceholder(@NotNull GoStringLiteral literal, 
                                                   @NonNls @NotNull String placeholderText, 
                                                   int caretOffsetInRawLiteral) {
    String rawLiteralText = literal.getText();
    // The caret must fall before the end of the raw text, so the inserted text cannot land after
    // the closing quote.
    if (rawLiteralText.length() <= caretOffsetInRawLiteral) {
      throw new IllegalArgumentException("caret offset in raw literal is incorrect");
    }
    String rawLiteralTextPlaceholder = new StringBuilder(rawLiteralText).insert(caretOffsetInRawLiteral, placeholderText).toString();
    // A fresh literal element is built from the edited raw text; the original literal is not
    // touched here.
    return GoElementFactory.createStringLiteral(literal.getProject(), rawLiteralTextPlaceholder);
  }

  private static int getArgumentIndexForPlaceholderVerb(@NotNull String fmtString, int placeholderIndex) {
    List<GoFmtStringToken> tokens = GoFmtStringParser.parse(fmtString);
    List<GoFmtStringPlaceholder> placeholders = GoFmtStringUtil.filterPlaceholders(tokens);
    if (placeholderIndex >= placeholders.size()) {
      throw new IllegalArgumentException("Placeholder index is incorrect. Fmt string: " + fmtString + ", index: " + placeholderIndex);
    }
    return GoFmtStringUtil.operandsIndices(placeholders).get(placeholderIndex).getVerbIndex();
  }

  private void addFmtStringArgument(@NotNull Project project,
                                    @NotNull Editor editor,
                                    @NotNull GoCodeFragment codeFragment,
                                    @NotNull GoFile file,
                                    @NotNull GoCallExpr callExpression,
                                    @NotNull GoStringLiteral literal,
                                    int caretOffsetInRawLiteral,
                                    @NotNull PsiElement elementBeforeNewArgument) {
    // The popup can stay open while the code changes, so any invalidated element aborts the edit.
    if (!file.isValid() || !callExpression.isValid() || !literal.isValid() || !elementBeforeNewArgument.isValid()) {
      return;
    }
    //noinspection Convert2Lambda
    WriteCommandAction.runWriteCommandAction(project, getText(), null, new Runnable() {
      @Override
      public void run() {
        GoExpression expression = codeFragment.getExpression();
        // An empty fragment with no expression leaves the code unchanged.
        if (expression == null) return;

        // The comma is added first so that the expression can be placed after it; both land right
        // after the anchor argument or the literal.
        PsiElement comma = callExpression.getArgumentList().addAfter(GoElementFactory.createComma(project), elementBeforeNewArgument);
        callExpression.getArgumentList().addAfter(expression, comma);
        GoFormatterUtil.reformat(callExpression.getArgumentList());

        // The verb is chosen from the type of the typed expression, resolved with that expression
        // as context.
        String newPlaceholderText = getPlaceholderText(expression.getGoType(null), expression);
        // Computed after reformatting and before the literal is replaced. A literal at 100 with
        // caret offset 4 and "%d" gives 106, just past the new placeholder.
        int finalCaretPosition = literal.getTextOffset() + caretOffsetInRawLiteral + newPlaceholderText.length();

        GoStringLiteral newLiteral = insertPlaceholder(literal, newPlaceholderText, caretOffsetInRawLiteral);
        literal.replace(newLiteral);
        editor.getCaretModel().moveToOffset(finalCaretPosition);

        // Imports the user's expression relied on in the fragment are added to the edited file.
        for (GoImportSpec importSpec : codeFragment.getImports()) {
          file.addImport(importSpec.getPath(), importSpec.getAlias());
        }
      }
    }, file);
  }

  @NotNull
  @NonNls
  private static String getPlaceholderText(@Nullable GoType type, @Nullable PsiElement context) {
    if (type == null) {
      return "%v";
    }
    else if (type instanceof GoLightType.LightUntypedType || GoPsiImplUtil.builtin(type.resolve(context))) {
      if (GoTypeUtil.isString(type, context)) {
        return "%s";
      }
      if (GoTypeUtil.isIntegerType(type, context)) {
        return "%d";
      }
      if (GoTypeUtil.isBoolean(type, context)) {
        return "%t";
      }
      if (GoTypeUtil.isFloatType(type, context)) {
        return "%g";
      }
      return "%v";
    }
    else if (type instanceof GoPointerType || type instanceof GoChannelType) {
      return "%p";
    }
    return "%v";
  }

  private static void showErrorHint(@NotNull Project project,
                                    @NotNull Editor editor,
                                    @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String message) {
    // Every rejection in invoke uses this hint with the same bundle-provided title.
    CommonRefactoringUtil.showErrorHint(project, editor, message, GoBundle.message("go.intention.fmt.string.title.error.message"), null);
  }
}
