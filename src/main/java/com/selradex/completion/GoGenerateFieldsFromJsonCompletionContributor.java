/*
 * Offers a completion item that generates struct fields from JSON while a name is being typed as
 * an anonymous field of a struct. The provider looks up the struct around the original position
 * and adds the item only when that struct has at most one field declaration. Choosing the item
 * deletes the inserted text and commits the document. It then finds the struct again in the
 * refreshed PSI and hands it to the intention, which shows the JSON dialog and generates the
 * fields.
 */
package com.selradex.completion;

import com.selradex.GoTypes;
import com.selradex.i18n.GoBundle;
import com.selradex.intentions.GoGenerateStructFieldsFromJsonIntention;
import com.selradex.psi.GoAnonymousFieldDefinition;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeReferenceExpression;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.AutoCompletionPolicy;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;

public class GoGenerateFieldsFromJsonCompletionContributor extends CompletionContributor {
  /**
   * One stateless handler instance is shared by every item this contributor creates.
   */
  private static final GenerateFromJsonHandler HANDLER = new GenerateFromJsonHandler();

  public GoGenerateFieldsFromJsonCompletionContributor() {
    extend(CompletionType.BASIC, anonymousFieldName(), new GoStructCompletionProvider());
  }

  private static final class GoStructCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      // Uses the original position rather than the completion copy, so the struct found is the one
      // in the real file.
      GoStructType structType = PsiTreeUtil.getParentOfType(parameters.getOriginalPosition(), GoStructType.class);
      if (structType == null) {
        return;
      }
      // Offer it only for a struct with at most one field declaration
      if (structType.getFieldDeclarationList().size() > 1) {
        return;
      }

      // The lookup string is the localized message text itself, so the typed prefix is matched
      // against that text; NEVER_AUTOCOMPLETE keeps it from being inserted automatically as the
      // sole match.
      LookupElement lookupElement = LookupElementBuilder.create(GoBundle.message("go.completion.generate.struct.fields.from.json"))
        .withIcon(AllIcons.Actions.RealIntentionBulb)
        .withInsertHandler(HANDLER)
        .withAutoCompletionPolicy(AutoCompletionPolicy.NEVER_AUTOCOMPLETE);
      // A fixed priority of 46 places this item among the other prioritized items in the list.
      result.addElement(PrioritizedLookupElement.withPriority(lookupElement, 46));
    }
  }

  private static class GenerateFromJsonHandler implements InsertHandler<LookupElement> {
    @Override
    public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
      Project project = context.getProject();
      PsiDocumentManager docManager = PsiDocumentManager.getInstance(project);
      Document document = context.getDocument();
      // The item's inserted text is removed first, so the struct is left as it was before
      // completion.
      document.deleteString(context.getStartOffset(), context.getTailOffset());
      // Committing brings the PSI in line with the edited text; elements found before the deletion
      // may no longer be valid, so the struct is looked up again below.
      docManager.commitDocument(document);

      PsiFile psiFile = docManager.getPsiFile(document);
      // If the document has no PSI file or nothing lies at the start offset, the struct lookup
      // below yields null and no dialog is shown.
      PsiElement at = psiFile != null ? psiFile.findElementAt(context.getStartOffset()) : null;
      GoStructType structType = PsiTreeUtil.getParentOfType(at, GoStructType.class);
      if (structType != null) {
        GoGenerateStructFieldsFromJsonIntention.showDialogAndGenerate(context.getProject(), context.getEditor(), structType);
      }
    }
  }

  @NotNull
  private static ElementPattern<? extends PsiElement> anonymousFieldName() {
    return PlatformPatterns.psiElement(GoTypes.IDENTIFIER)
      .withParent(PlatformPatterns.psiElement(GoTypeReferenceExpression.class)
                    .withParent(PlatformPatterns.psiElement(GoType.class).withParent(GoAnonymousFieldDefinition.class)));
  }
}
