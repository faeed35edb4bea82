/*
 * Adds an editor highlighting pass for Go files that visits every comment and asks
 * GoCommentReferenceProvider for its references. The ranges of comment references and embed file
 * references get the comment-reference color. Collection fills a list first, and applying then
 * replaces this pass's highlighters over the whole file with that list.
 */
package com.selradex.comments;

import com.selradex.directiveComment.GoEmbedFileReference;
import com.selradex.highlighting.GoSyntaxHighlightingColors;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoRecursiveVisitor;
import com.intellij.codeHighlighting.TextEditorHighlightingPass;
import com.intellij.codeHighlighting.TextEditorHighlightingPassFactory;
import com.intellij.codeHighlighting.TextEditorHighlightingPassFactoryRegistrar;
import com.intellij.codeHighlighting.TextEditorHighlightingPassRegistrar;
import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.codeInsight.daemon.impl.HighlightInfoType;
import com.intellij.codeInsight.daemon.impl.UpdateHighlightersUtil;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.util.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GoCommentReferenceHighlighterFactory
  implements TextEditorHighlightingPassFactory, TextEditorHighlightingPassFactoryRegistrar {
  @Override
  public void registerHighlightingPassFactory(@NotNull TextEditorHighlightingPassRegistrar registrar,
                                              @NotNull Project project) {
    // Registered without dependencies on other passes, so it has no required order relative to
    // them.
    registrar.registerTextEditorHighlightingPass(
      this,
      null,
      null,
      false,
      -1
    );
  }

  @Nullable
  @Override
  public TextEditorHighlightingPass createHighlightingPass(@NotNull PsiFile file, @NotNull Editor editor) {
    GoFile goFile = ObjectUtils.tryCast(file, GoFile.class);
    // Non-Go files get no pass.
    return goFile != null ? new GoCommentReferenceHighlighter(goFile, editor.getDocument()) : null;
  }

  static class GoCommentReferenceHighlighter extends TextEditorHighlightingPass {
    private final GoFile myFile;
    /**
     * Stays null until collection runs, which lets the apply step tell that nothing was collected.
     */
    private List<HighlightInfo> myInfos = null;

    GoCommentReferenceHighlighter(@NotNull GoFile file, @NotNull Document document) {
      super(file.getProject(), document);
      myFile = file;
    }

    @Override
    public void doCollectInformation(@NotNull ProgressIndicator progress) {
      myInfos = new ArrayList<>();
      // A single info type, with symbol-type severity and the comment-reference color, is shared
      // by every highlight this pass creates.
      HighlightInfoType.HighlightInfoTypeImpl type =
        new HighlightInfoType.HighlightInfoTypeImpl(HighlightInfoType.SYMBOL_TYPE_SEVERITY, GoSyntaxHighlightingColors.COMMENT_REFERENCE);
      myFile.accept(new GoRecursiveVisitor() {
        @Override
        public void visitComment(@NotNull PsiComment comment) {
          // Calling super keeps the recursive visit going.
          super.visitComment(comment);
          List<PsiReference> references = GoCommentReferenceContributor.GoCommentReferenceProvider.getReferences(comment);
          for (PsiReference ref : references) {
            // Only comment references and embed file references are highlighted
            if (ref instanceof GoCommentReference || ref instanceof GoEmbedFileReference) {
              // Reference ranges are relative to the comment, so they are shifted by its file
              // offset: a range of 3..6 in a comment starting at 200 becomes 203..206.
              HighlightInfo highlightInfo = HighlightInfo
                .newHighlightInfo(type)
                .range(ref.getRangeInElement().shiftRight(comment.getTextRange().getStartOffset()))
                .create();
              myInfos.add(highlightInfo);
            }
          }
        }
      });
    }

    @Override
    public void doApplyInformationToEditor() {
      // If collection never ran, the editor's existing highlighters are left untouched.
      if (myInfos == null) return;
      // Covering offsets 0 to the file's length drops stale highlights anywhere in the file, and
      // the pass id keeps them apart from other passes' highlighters.
      UpdateHighlightersUtil.setHighlightersToEditor(
        myProject,
        myDocument,
        0, myFile.getTextLength(),
        myInfos,
        getColorsScheme(),
        getId()
      );
    }
  }
}
