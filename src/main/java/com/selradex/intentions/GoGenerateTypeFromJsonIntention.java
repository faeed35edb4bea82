/*
 * Offers, at top level of a Go file, a dialog that builds a type declaration from JSON and inserts
 * it as a live template whose type name can be edited. isAvailable filters the element at the
 * caret, and invoke hands over to showDialogAndGenerate. That method shows the dialog later on the
 * event queue and, on OK with a non-null type, calls runGenerateTypeTemplate in an
 * undo-transparent write action at the caret offset read at that moment. The template copies the
 * generated declaration's text, but the type name becomes a NAME variable whose default is a name
 * not already used in the file.
 */
package com.selradex.intentions;

import com.selradex.GoParserDefinition;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoTypeSpec;
import com.selradex.refactor.GoNameSuggestionProvider;
import com.selradex.refactor.template.GoTemplate;
import com.intellij.codeInsight.intention.BaseElementAtCaretIntentionAction;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.DocumentUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.text.UniqueNameGenerator;

import java.util.LinkedHashSet;
import java.util.Objects;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.patterns.PlatformPatterns.psiElement;

public class GoGenerateTypeFromJsonIntention extends BaseElementAtCaretIntentionAction {
  /**
   * andOr combines these patterns so that an element matching any one of them qualifies.
   */
  private static final ElementPattern<?>[] WHITESPACE_ERROR_EMPTY = {
    psiElement().whitespace(),
    psiElement(PsiErrorElement.class),
    psiElement().withText("")
  };

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getText() {
    return getFixName();
  }

  @NotNull
  @Override
  @IntentionFamilyName
  public String getFamilyName() {
    return getFixName();
  }

  @Nls
  @NotNull
  static String getFixName() {
    return GoBundle.message("go.intention.generate.type.from.json");
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    // withParent(GoFile.class) requires the element to sit directly under the file, which also
    // keeps the GoFile cast in invoke valid.
    return psiElement().andOr(WHITESPACE_ERROR_EMPTY).withParent(GoFile.class).accepts(element) &&
           !isWhitespaceOnSameLineAfterLineComment(editor, element);
  }

  @Override
  public boolean startInWriteAction() {
    // The dialog is modal and the document edit comes only after it closes, inside
    // showDialogAndGenerate's own write action, so invoke must not run inside one.
    return false;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    // No range to remove is passed, so the template only inserts text at the caret.
    showDialogAndGenerate(project, editor, (GoFile)element.getContainingFile(), null);
  }

  public static void showDialogAndGenerate(@NotNull Project project, @NotNull Editor editor, @NotNull GoFile file,
                                           @Nullable TextRange rangeToRemove) {
    // If the dialog is cancelled or yields a null type, the document is left untouched.
    ApplicationManager.getApplication().invokeLater(() -> {
      GoGenerateTypeFromJsonDialog dialog = new GoGenerateTypeFromJsonDialog(project, file);
      if (dialog.showAndGet()) {
        GoTypeSpec type = dialog.getGeneratedType();
        if (type != null) {
          DocumentUtil.writeInRunUndoTransparentAction(() ->
                                                         runGenerateTypeTemplate(editor, file, type, rangeToRemove,
                                                                                 editor.getCaretModel().getOffset()));
        }
      }
    });
  }

  public static void runGenerateTypeTemplate(@NotNull Editor editor, @NotNull GoFile file, @NotNull GoTypeSpec type,
                                             @Nullable TextRange rangeToRemove, int offset) {
    // requireNonNull throws if the generated type spec has no enclosing type declaration.
    GoTypeDeclaration typeDecl = Objects.requireNonNull(PsiTreeUtil.getParentOfType(type, GoTypeDeclaration.class));
    int typeDeclStartOffset = typeDecl.getTextRange().getStartOffset();
    TextRange nameRange = type.getIdentifier().getTextRange();

    String typeDeclText = typeDecl.getText();

    LinkedHashSet<String> occupiedNames = GoNameSuggestionProvider.getNamesInContext(file);
    // This yields "T" when that name is free in the file, otherwise a numbered variant that is not
    // among the occupied names.
    String typeName = UniqueNameGenerator.generateUniqueName("T", occupiedNames);

    GoTemplate template = new GoTemplate(file);
    // Name offsets are made relative to the declaration text by subtracting its start. For
    // example, a declaration at offset 100 reading "type Foo struct{}" with its name at 105–108
    // gives the prefix substring(0, 5) = "type " and a suffix from index 8, " struct{}".
    template.addTextSegment(typeDeclText.substring(0, nameRange.getStartOffset() - typeDeclStartOffset));
    template.addPrimaryVariable("NAME", new ConstantNode(typeName));
    // The end variable directly follows NAME, so it sits before the rest of the declaration text.
    template.addEndVariable();
    template.addTextSegment(typeDeclText.substring(nameRange.getEndOffset() - typeDeclStartOffset));
    template.startTemplate(editor, offset, GoBundle.message("go.intention.generate.type.from.json"), rangeToRemove);
  }

  /**
   * True only when the element is whitespace, its previous sibling is a line comment, and that
   * comment ends on the caret's line.
   */
  private static boolean isWhitespaceOnSameLineAfterLineComment(@NotNull Editor editor, @NotNull PsiElement element) {
    if (!(element instanceof PsiWhiteSpace)) return false;
    PsiElement prev = element.getPrevSibling();
    if (prev == null || prev.getNode().getElementType() != GoParserDefinition.Lazy.LINE_COMMENT) return false;
    Document document = editor.getDocument();
    return document.getLineNumber(prev.getTextRange().getEndOffset()) ==
           document.getLineNumber(editor.getCaretModel().getOffset());
  }
}
