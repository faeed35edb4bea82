/*
 * Offers, as completion items, the identifiers of unqualified reference expressions in the current
 * Go file that resolve to nothing. This lets names that are used but not yet declared be
 * completed.
 */
package com.selradex.completion;

import com.selradex.psi.GoFile;
import com.selradex.psi.GoReferenceExpression;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;

class GoUnresolvedReferencesCompletionProvider extends CompletionProvider<CompletionParameters> {
  /**
   * Files longer than 500000 characters are skipped, because the walk calls resolve on every
   * unqualified reference in the file.
   */
  private static final int MAX_SCOPE_SIZE_TO_SEARCH_UNRESOLVED = 500000;
  
  @Override
  protected void addCompletions(@NotNull CompletionParameters parameters,
                                @NotNull ProcessingContext context,
                                @NotNull CompletionResultSet result) {
    PsiFile file = parameters.getOriginalFile();
    if (!(file instanceof GoFile) || file.getTextLength() > MAX_SCOPE_SIZE_TO_SEARCH_UNRESOLVED) return;
    
    file.accept(new PsiRecursiveElementWalkingVisitor() {
      @Override
      public void visitElement(@NotNull PsiElement e) {
        if (e instanceof GoReferenceExpression && ((GoReferenceExpression)e).getQualifier() == null) {
          boolean unresolved = ((GoReferenceExpression)e).resolve() == null;
          if (unresolved) {
            // Each unresolved occurrence adds one item, so a name used three times is added three
            // times.
            String text = ((GoReferenceExpression)e).getIdentifier().getText();
            result.addElement(LookupElementBuilder.create(text));
          }
        }
        // Continues the walk into child elements, so references nested inside any expression or
        // block are reached.
        super.visitElement(e);
      }
    });
  }
}
