/*
 * Tells the diff viewer which text ranges to ignore for Go-family languages: all whitespace and
 * each whole import list. computeIgnoredRanges parses the compared text into a throwaway PSI file
 * and walks the tree recursively to collect those ranges.
 */
package com.selradex.diff;

import com.selradex.GoLanguage;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoImportList;
import com.intellij.diff.lang.LangDiffIgnoredRangeProvider;
import com.intellij.lang.Language;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.psi.PsiWhiteSpace;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GoDiffIgnoredRangeProvider extends LangDiffIgnoredRangeProvider {

  @Override
  protected boolean accepts(final @NotNull Project project, final @NotNull Language language) {
    return language.isKindOf(GoLanguage.INSTANCE);
  }

  @Override
  protected @NotNull List<TextRange> computeIgnoredRanges(final @NotNull Project project, final @NotNull CharSequence text, final @NotNull Language language) {
    // Creating and traversing PSI needs read access, so parsing and the walk run inside one read
    // action.
    return ReadAction.compute(() -> {
      List<TextRange> result = new ArrayList<>();
      // The file is parsed from the compared text itself, so every PSI range is an offset into
      // that text.
      PsiFile psiFile = PsiFileFactory.getInstance(project).createFileFromText("", language, text);
      psiFile.accept(new PsiRecursiveElementWalkingVisitor() {

        @Override
        public void visitElement(@NotNull PsiElement element) {
          // Empty elements are skipped along with their children, so no zero-length range is ever
          // reported.
          if (element.getTextLength() == 0) return;

          // A matching element is added whole and not descended into, so whitespace inside an
          // import list is not reported a second time.
          if (element instanceof PsiWhiteSpace || element instanceof GoImportList) {
            result.add(element.getTextRange());
          }
          else {
            super.visitElement(element);
          }
        }
      });
      return result;
    });
  }

  @Override
  public @NotNull String getDescription() {
    return GoBundle.message("go.settings.diff.ignore.imports.and.formatting.description");
  }
}
