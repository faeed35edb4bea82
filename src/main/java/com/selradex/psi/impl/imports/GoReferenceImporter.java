/*
 * Adds Go package imports automatically while editing by handing unambiguous import fixes to the
 * platform's reference-importer hook. autoImportReferenceAtCursor walks the PSI elements on the
 * caret's line and, for each reference of a Go composite element, gets an import fix from
 * findOrCreateFix; it stops at the first fix that reports success. findOrCreateFix reuses a fix
 * already attached to an error highlight for that same reference and builds a new one otherwise.
 * isAddUnambiguousImportsOnTheFlyEnabled applies only when the file's languages include Go and the
 * project's import setting is on.
 */
package com.selradex.psi.impl.imports;

import com.selradex.GoLanguage;
import com.selradex.codeInsight.imports.GoImportPackageQuickFix;
import com.selradex.codeInsight.imports.GoImportsSettings;
import com.selradex.psi.GoCompositeElement;
import com.intellij.codeInsight.daemon.ReferenceImporter;
import com.intellij.codeInsight.daemon.impl.CollectHighlightsUtil;
import com.intellij.codeInsight.daemon.impl.DaemonCodeAnalyzerEx;
import com.intellij.codeInsight.daemon.impl.DaemonListeners;
import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.util.ObjectUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GoReferenceImporter implements ReferenceImporter {
  @Override
  public boolean autoImportReferenceAtCursor(@NotNull Editor editor, @NotNull PsiFile file) {
    // only files that may be changed without asking the user
    if (!DaemonListeners.canChangeFileSilently(file)) {
      return false;
    }

    // The whole caret line is scanned, not just the element under the caret. For example, a caret
    // at offset 42 on a line spanning 30..60 examines every element in 30..60.
    int caretOffset = editor.getCaretModel().getOffset();
    Document document = editor.getDocument();
    int line = document.getLineNumber(caretOffset);
    int startOffset = document.getLineStartOffset(line);
    int endOffset = document.getLineEndOffset(line);
    boolean added = false;
    Project project = file.getProject();
    // When the project or file does not allow on-the-fly imports, nothing is scanned and false is
    // returned.
    if (GoImportPackageQuickFix.canAddUnambiguousImportsOnTheFly(project, file)) {
      List<PsiElement> elementsAtCaret = CollectHighlightsUtil.getElementsInRange(file, startOffset, endOffset);
      // The label lets a success in the inner loop over references end both loops, so each call
      // adds at most one import.
      loop:
      for (PsiElement element : elementsAtCaret) {
        if (element instanceof GoCompositeElement) {
          for (PsiReference ref : element.getReferences()) {
            GoImportPackageQuickFix fix = findOrCreateFix(editor, file, ref);
            // A true result ends the search and is what this method reports; a false result moves
            // on to the next reference.
            if (fix.doAutoImportOrShowHint(editor, false)) {
              added = true;
              break loop;
            }
          }
        }
      }
    }
    return added;
  }

  @NotNull
  private static GoImportPackageQuickFix findOrCreateFix(@NotNull Editor editor, @NotNull PsiFile file, @NotNull PsiReference reference) {
    Ref<GoImportPackageQuickFix> fixRef = Ref.create();
    TextRange textRange = reference.getElement().getTextRange();
    int startOffset = textRange.getStartOffset();
    int endOffset = textRange.getEndOffset();
    // Only error-level highlights within the reference element's range are visited. The callback
    // returns false to stop once a matching fix is found and true to keep looking.
    DaemonCodeAnalyzerEx.processHighlights(editor.getDocument(), file.getProject(), HighlightSeverity.ERROR, startOffset, endOffset, info -> {
      List<Pair<HighlightInfo.IntentionActionDescriptor, TextRange>> ranges = info.quickFixActionRanges;
      if (ranges != null) {
        for (Pair<HighlightInfo.IntentionActionDescriptor, TextRange> pair : ranges) {
          GoImportPackageQuickFix fix = ObjectUtils.tryCast(pair.first.getAction(), GoImportPackageQuickFix.class);
          // A fix matches only if it maps back to this exact reference, so a fix for a different
          // reference over the same range is skipped.
          if (fix != null && reference.equals(GoImportPackageQuickFix.getReference(fix.getStartElement()))) {
            fixRef.set(fix);
            return false;
          }
        }
      }
      return true;
    });
    // A fresh fix is built only when no existing highlight carries one for this reference.
    GoImportPackageQuickFix fix = fixRef.isNull() ? new GoImportPackageQuickFix(reference) : fixRef.get();
    return fix;
  }

  @Override
  public boolean isAddUnambiguousImportsOnTheFlyEnabled(@NotNull PsiFile file) {
    return file.getViewProvider().getLanguages().contains(GoLanguage.INSTANCE)
           && GoImportsSettings.getInstance(file.getProject()).isAddUnambiguousImportsOnTheFly();
  }
}
