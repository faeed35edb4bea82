/*
 * Offers an init-with-zero-value item while a live template is running and reports an expected
 * type; picking it rewrites the current line into a Go var declaration of that type. The provider
 * stores the expected type info on the lookup element under a private key, and the insert handler
 * reads it back. The handler therefore relies on every such item having been built by this
 * provider. It edits the document first, then adds the imports needed by the type text in a
 * separate write command.
 */
package com.selradex.completion;

import com.selradex.codeInsight.imports.GoImport;
import com.selradex.editor.template.GoCompleteWithExpectedTypeMacro;
import com.selradex.editor.template.GoCompleteWithExpectedTypeMacro.GoExpectedTypeInfo;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoVarDeclaration;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.template.impl.TemplateManagerImpl;
import com.intellij.codeInsight.template.impl.TemplateState;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;

public class GoZeroValueCompletionContributor extends CompletionContributor {
  private static final Key<GoExpectedTypeInfo> LOOKUP_ITEM_EXPECTED_TYPE_INFO = Key.create("go_lookup_item_expected_type_info");
  private static final InsertHandler<LookupElement> ZERO_VALUE_INSERT_HANDLER = new GoZeroValueInsertHandler();

  public GoZeroValueCompletionContributor() {
    // A null completion type registers the provider for every completion type, not only basic
    // completion.
    extend(null, GoKeywordCompletionContributor.referenceExpression(), new GoZeroValueCompletionProvider());
  }

  private static class GoZeroValueCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      Editor editor = parameters.getEditor();
      TemplateState state = TemplateManagerImpl.getTemplateState(editor);
      // If no template is running, or the template has no expected type, no item is offered.
      if (state != null) {
        GoExpectedTypeInfo expectedType = GoCompleteWithExpectedTypeMacro.getExpectedType(state);
        if (expectedType != null) {
          LookupElementBuilder element = LookupElementBuilder.create(GoBundle.message("go.init.with.zero.value"))
            .withIcon(AllIcons.Actions.RealIntentionBulb)
            .withInsertHandler(ZERO_VALUE_INSERT_HANDLER);
          element.putUserData(LOOKUP_ITEM_EXPECTED_TYPE_INFO, expectedType);
          // Priority 41.0 places this item above items that have no higher explicit priority.
          result.addElement(PrioritizedLookupElement.withPriority(element, 41.0));
        }
      }
    }
  }


  private static class GoZeroValueInsertHandler implements InsertHandler<LookupElement> {
    @Override
    public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
      // Removes the inserted lookup text and commits, so the document and PSI agree before any
      // offsets are read.
      context.getDocument().deleteString(context.getStartOffset(), context.getTailOffset());
      context.commitDocument();
      GoExpectedTypeInfo expectedTypeInfo = item.getUserData(LOOKUP_ITEM_EXPECTED_TYPE_INFO);
      assert expectedTypeInfo != null;
      int offset = context.getStartOffset();
      Document document = context.getDocument();
      int lineStart = document.getLineStartOffset(document.getLineNumber(offset));
      // Keeps the line's indentation: the declaration replaces everything from the first non-blank
      // character of the line up to the caret.
      int declarationStart = StringUtil.skipWhitespaceForward(document.getText(), lineStart);
      String varName = expectedTypeInfo.getVarName();
      GoVarDeclaration declaration = GoElementFactory.createVarDeclaration(context.getProject(),
                                                                           varName + " " + expectedTypeInfo.getTypeText().typeText);
      document.replaceString(declarationStart, offset, declaration.getText());
      // Moves the caret to just past the variable name, taking the declaration text as `var`, a
      // space, then the name; for example, start 8 and name `x` give offset 13.
      context.getEditor().getCaretModel().moveToOffset(declarationStart + varName.length() + 4);
      // Commits again so the file's PSI includes the new declaration before imports are added to
      // it.
      PsiDocumentManager.getInstance(context.getProject()).commitDocument(context.getDocument());
      WriteCommandAction.runWriteCommandAction(context.getProject(), GoBundle.message("go.init.with.zero.value"), null, () -> {
        // Adds each import listed for the type text, with its alias, so the type named in the
        // declaration can resolve.
        for (GoImport anImport : expectedTypeInfo.getTypeText().imports) {
          ((GoFile)context.getFile()).addImport(anImport.getImportPath(), anImport.getAlias());
        }
      }, context.getFile());
    }
  }
}
