/*
 * Generates one Go test function of a fixed kind and inserts it into the document at the caret.
 * invoke first works out how the file names the testing package and adds the testing and os
 * imports through the PSI. It then unblocks and commits the document, edits its text directly,
 * commits again and places the caret. functionText builds the text from myType, and isTableDriven
 * chooses between the plain and table-driven bodies.
 */
package com.selradex.execution.testing.frameworks.gotest;

import com.selradex.execution.testing.GoTestFunctionType;
import com.selradex.highlighting.legacyErrorInspections.GoTestSignaturesInspection;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoTopLevelDeclaration;
import com.intellij.codeInsight.CodeInsightActionHandler;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Adds a test, benchmark, example, fuzz test or TestMain (or a table-driven test or benchmark) to a
 * Go file after the declaration at the caret, importing the testing package when the file lacks it;
 * the caret lands where the function's name goes on.
 */
public class GoGenerateTestActionHandler implements CodeInsightActionHandler {
  /**
   * Chooses the function's shape in functionText and supplies the name prefix that the caret
   * offset in invoke counts.
   */
  @NotNull private final GoTestFunctionType myType;
  /**
   * Serves twice: its content decides isTableDriven, and toString returns it as the handler's
   * text.
   */
  @NotNull private final String myTemplateName;

  public GoGenerateTestActionHandler(@NotNull GoTestFunctionType type, @NotNull @NonNls String templateName) {
    myType = type;
    myTemplateName = templateName;
  }

  @NotNull
  public GoTestFunctionType getType() {
    return myType;
  }

  @NotNull
  public String getTemplateName() {
    return myTemplateName;
  }

  public boolean isTableDriven() {
    // The match is case-sensitive, so "TableTest" counts and "table test" does not; only the
    // BENCHMARK and TEST branches of functionText look at it.
    return myTemplateName.contains("Table");
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    // Nothing happens for a file that is not a GoFile.
    if (!(file instanceof GoFile goFile)) return;
    String qualifier = GoTestSignaturesInspection.getTestingPackageQualifier(goFile);
    if (qualifier == null) {
      goFile.addImport("testing", null);
      qualifier = "testing";
    }
    // The TestMain body calls os.Exit, so os is imported when the imported-packages map has no
    // "os" key.
    if (myType == GoTestFunctionType.TEST_MAIN && !goFile.getImportedPackagesMap().containsKey("os")) {
      goFile.addImport("os", null);
    }
    PsiDocumentManager documentManager = PsiDocumentManager.getInstance(project);
    Document document = editor.getDocument();
    // The imports were changed through the PSI. The document must have its postponed PSI
    // operations applied and be committed before insertString edits its text, or the PSI and the
    // text would disagree.
    documentManager.doPostponedOperationsAndUnblockDocument(document);
    documentManager.commitDocument(document);

    // Computed after the commit, so the PSI already includes any import added above.
    int offset = insertionOffset(goFile, editor.getCaretModel().getOffset());
    String text = functionText(qualifier.isEmpty() ? "" : qualifier + ".");
    // A blank line separates the new function from the code before it; at offset 0 nothing goes in
    // front. Offset 120 inserts "\n\nfunc Test(t *testing.T) {\n}\n".
    String prefix = offset > 0 ? "\n\n" : "";
    document.insertString(offset, prefix + text + "\n");
    // Commits the inserted text so the PSI matches it before the caret moves.
    documentManager.commitDocument(document);
    // The caret goes right after the prefix of the name, e.g. "func Test|(t *testing.T)".
    editor.getCaretModel().moveToOffset(offset + prefix.length() + "func ".length() + myType.getPrefix().length());
  }

  /** The end of the top-level declaration at the caret, or the caret itself between declarations. */
  private static int insertionOffset(@NotNull GoFile file, int caretOffset) {
    // The clamp keeps findElementAt inside the text. A caret at 50 in a 50-character file looks at
    // 49, and an empty file looks at 0.
    PsiElement at = file.findElementAt(Math.max(0, Math.min(caretOffset, file.getTextLength() - 1)));
    // Non-strict, so an element that is itself a top-level declaration counts.
    GoTopLevelDeclaration declaration = PsiTreeUtil.getParentOfType(at, GoTopLevelDeclaration.class, false);
    if (declaration != null) return declaration.getTextRange().getEndOffset();
    // In an empty file, or with the caret at or past the end, the function goes at the end of the
    // file.
    return file.getTextLength() == 0 || caretOffset >= file.getTextLength() ? file.getTextLength() : caretOffset;
  }

  /** The function, with the testing package written as the file refers to it ("testing." or "" after a dot import). */
  @NotNull
  String functionText(@NotNull String testing) {
    // The name prefix alone becomes the function name, and the user types the rest after the
    // caret.
    String prefix = myType.getPrefix();
    switch (myType) {
      case BENCHMARK:
        if (isTableDriven()) {
          return "func " + prefix + "(b *" + testing + "B) {\n" +
                 "\tbenchmarks := []struct {\n" +
                 "\t\tname string\n" +
                 "\t}{\n" +
                 "\t}\n" +
                 "\tfor _, bm := range benchmarks {\n" +
                 "\t\tb.Run(bm.name, func(b *" + testing + "B) {\n" +
                 "\t\t\tfor i := 0; i < b.N; i++ {\n" +
                 "\t\t\t}\n" +
                 "\t\t})\n" +
                 "\t}\n" +
                 "}";
        }
        return "func " + prefix + "(b *" + testing + "B) {\n\tfor i := 0; i < b.N; i++ {\n\t}\n}";
      case EXAMPLE:
        // Example functions take no parameter, so the testing qualifier is not used here.
        return "func " + prefix + "() {\n\t// Output:\n}";
      case FUZZ:
        return "func " + prefix + "(f *" + testing + "F) {\n\tf.Fuzz(func(t *" + testing + "T) {\n\t})\n}";
      case TEST_MAIN:
        // Relies on the os import that invoke adds for TEST_MAIN.
        return "func " + prefix + "(m *" + testing + "M) {\n\tos.Exit(m.Run())\n}";
      case TEST:
      // Any other type falls through to the test shape.
      default:
        if (isTableDriven()) {
          return "func " + prefix + "(t *" + testing + "T) {\n" +
                 "\ttests := []struct {\n" +
                 "\t\tname string\n" +
                 "\t}{\n" +
                 "\t}\n" +
                 "\tfor _, tt := range tests {\n" +
                 "\t\tt.Run(tt.name, func(t *" + testing + "T) {\n" +
                 "\t\t})\n" +
                 "\t}\n" +
                 "}";
        }
        return "func " + prefix + "(t *" + testing + "T) {\n}";
    }
  }

  @Override
  public String toString() {
    // Returns the template name rather than the type.
    return myTemplateName;
  }
}
