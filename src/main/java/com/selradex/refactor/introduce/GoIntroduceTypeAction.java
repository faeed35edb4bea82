/*
 * Lifts a Go type expression under the caret into a new named type declaration and puts that name
 * where the type was. Both the availability check and the handler climb from the caret with
 * findTypeHolder to the field declaration, var/const spec, type spec or statement that owns the
 * type. collectTypesToExtract then gathers the candidate types below that holder, and a chooser
 * appears when there is more than one. extractType picks an insertion anchor and name suggestions,
 * then runExtractTemplate replaces the text from the anchor to the end of the type with a live
 * template. The name comes from an editable template variable or a dialog, and the enclosing
 * declaration is reformatted once the template finishes.
 */
package com.selradex.refactor.introduce;

import com.selradex.formatter.GoFormatterUtil;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoCompositeLit;
import com.selradex.psi.GoFieldDeclaration;
import com.selradex.psi.GoFieldDefinition;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoParameterDeclaration;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoStatementsHolder;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoTypeOwner;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVarOrConstDeclaration;
import com.selradex.psi.GoVarOrConstDefinition;
import com.selradex.psi.GoVarOrConstSpec;
import com.selradex.refactor.GoNameSuggestionProvider;
import com.selradex.refactor.template.GoTemplate;
import com.intellij.codeInsight.FileModificationService;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateEditingAdapter;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Pass;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.IntroduceTargetChooser;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.actions.BaseRefactoringAction;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoIntroduceTypeAction extends BaseRefactoringAction {
  @Override
  protected boolean isAvailableInEditorOnly() {
    // The action only runs from an editor, so availability is decided from the caret position
    // rather than from selected elements.
    return true;
  }

  @Override
  protected boolean isEnabledOnElements(PsiElement @NotNull [] elements) {
    // Exactly one element is required.
    return elements.length == 1 && isAvailableOn(elements[0]);
  }

  @Override
  protected boolean isAvailableOnElementInEditorAndFile(@NotNull PsiElement element,
                                                        @NotNull Editor editor,
                                                        @NotNull PsiFile file, @NotNull DataContext context) {
    // The caret leaf is used instead of the passed element; when findElementAt returns null, such
    // as past the end of the file, isAvailableOn rejects it.
    PsiElement realElement = file.findElementAt(editor.getCaretModel().getOffset());
    return isAvailableOn(realElement);
  }

  private static boolean isAvailableOn(@Nullable PsiElement element) {
    if (element == null || !(element.getContainingFile() instanceof GoFile)) return false;
    // The nearest enclosing GoType of the caret leaf; null when the caret is not inside a type,
    // which findTypeHolder then turns into unavailable.
    PsiElement type = PsiTreeUtil.getParentOfType(element, GoType.class);
    PsiElement placeToIntroduce = findTypeHolder(type);
    return placeToIntroduce != null;
  }

  // Walks up from the type to the declaration or statement that owns it; parameter types are not supported.
  @Nullable
  private static PsiElement findTypeHolder(@Nullable PsiElement type) {
    // The search starts at the parent, so the element passed in is never returned as its own
    // holder.
    PsiElement place = type != null ? type.getParent() : null;
    while (place != null) {
      if (place instanceof GoFieldDeclaration
          || place instanceof GoVarOrConstSpec
          || place instanceof GoSpecType) {
        return place;
      }
      else if (place instanceof GoCompositeLit) {
        // A type inside a composite literal belongs to the nearest enclosing statement or
        // var/const spec, and the search ends here; the result is null when neither encloses the
        // literal.
        return PsiTreeUtil.getParentOfType(place, GoStatement.class, GoVarOrConstSpec.class);
      }
      else if (place instanceof GoParameterDeclaration) {
        return null;
      }
      place = place.getParent();
    }
    return null;
  }

  @Override
  protected @Nullable RefactoringActionHandler getHandler(@NotNull DataContext dataContext) {
    return new RefactoringActionHandler() {
      @Override
      public void invoke(@NotNull Project project, Editor editor, PsiFile file, DataContext dataContext) {
        // Aborts when the file cannot be made writable.
        if (!FileModificationService.getInstance().preparePsiElementsForWrite(file)) return;
        PsiElement at = file.findElementAt(editor.getCaretModel().getOffset());
        // The holder is searched from the caret leaf, matching the availability check, which
        // searches from the leaf's enclosing type.
        PsiElement typeHolder = findTypeHolder(at);
        // The list runs innermost first, from the caret outward, and excludes the holder itself.
        List<GoType> types = typeHolder != null ? collectTypesToExtract(at, typeHolder) : Collections.emptyList();
        if (types.isEmpty()) {
          // A null message makes showCannotPerform use the generic cannot-refactor text.
          showCannotPerform(project, editor, null);
          return;
        }
        if (types.size() == 1) {
          extractType(typeHolder, types.get(0), project, editor, file);
        }
        else {
          // With several nested candidates the user picks one, and the items are labelled by their
          // source text.
          IntroduceTargetChooser.showChooser(
            editor, types, new Pass<GoType>() {
              @Override
              public void pass(GoType typeToExtract) {
                // The holder computed before the chooser is reused, so every nested choice is
                // inserted relative to the same owner.
                extractType(typeHolder, typeToExtract, project, editor, file);
              }
            }, t -> t.isValid() ? t.getText() : "<invalid type>", GoBundle.message("go.refactoring.introduce.type.chooser.title")
          );
        }
      }

      // Element-array invocation is a no-op because the refactoring only works from an editor
      // caret.
      @Override
      public void invoke(@NotNull Project project, PsiElement @NotNull [] elements, DataContext dataContext) {
      }
    };
  }

  /**
   * Walks parents from the caret and stops just before upperLimit; if upperLimit is not an
   * ancestor, the walk goes on to the tree root.
   */
  private static @NotNull List<GoType> collectTypesToExtract(@Nullable PsiElement at, @NotNull PsiElement upperLimit) {
    List<GoType> types = new ArrayList<>();
    for (PsiElement it = at; it != null && it != upperLimit; it = it.getParent()) {
      if (it instanceof GoType) {
        types.add((GoType)it);
      }
    }
    return types;
  }

  private static void extractType(@NotNull PsiElement typeHolder, @NotNull GoType typeToExtract,
                                  @NotNull Project project, Editor editor, PsiFile file) {
    // The anchor's start offset is where the new type declaration is inserted and where template
    // replacement begins.
    PsiElement anchor = null;
    Collection<String> suggestedTypeNames = Collections.emptySet();
    if (typeHolder instanceof GoFieldDeclaration) {
      // A struct field's type is inserted before the enclosing type declaration, and names are
      // suggested from the first field name.
      anchor = PsiTreeUtil.getParentOfType(typeToExtract, GoTypeDeclaration.class);
      // getFirstItem yields null for an empty definition list, and getSuggestedNames then returns
      // no suggestions.
      GoFieldDefinition field = ContainerUtil.getFirstItem(((GoFieldDeclaration)typeHolder).getFieldDefinitionList());
      suggestedTypeNames = getSuggestedNames(field, typeHolder);
    }
    else if (typeHolder instanceof GoVarOrConstSpec) {
      // A var/const type goes before the nearest var/const declaration or statement, so local
      // specs anchor at their statement.
      anchor = PsiTreeUtil.getParentOfType(typeToExtract, GoVarOrConstDeclaration.class, GoStatement.class);
      GoVarOrConstDefinition definition = ContainerUtil.getFirstItem(((GoVarOrConstSpec<?>)typeHolder).getDefinitionList());
      suggestedTypeNames = getSuggestedNames(definition, typeHolder);
    }
    else if (typeHolder instanceof GoSpecType) {
      anchor = PsiTreeUtil.getParentOfType(typeToExtract, GoTypeDeclaration.class);
      // Names are suggested from the type spec that encloses the spec type.
      GoTypeSpec typeSpec = PsiTreeUtil.getParentOfType(typeHolder, GoTypeSpec.class);
      suggestedTypeNames = getSuggestedNames(typeSpec, typeHolder);
    }
    else if (typeHolder instanceof GoStatement) {
      // A composite literal inside a statement is anchored at that statement with no suggestions,
      // so the name falls back to "T" later.
      anchor = typeHolder;
    }
    // Reached when the expected enclosing declaration is absent, for example a field declaration
    // outside any type declaration.
    if (anchor == null) {
      showCannotPerform(project, editor, RefactoringBundle.message("refactoring.introduce.context.error"));
      return;
    }

    // The in-place rename setting decides between live template editing and a modal name dialog.
    if (editor.getSettings().isVariableInplaceRenameEnabled()) {
      extractInPlace(editor, (GoFile) file, typeHolder, typeToExtract, suggestedTypeNames, anchor.getTextRange().getStartOffset());
    }
    else {
      extractWithDialog(editor, project, (GoFile) file, typeHolder, typeToExtract, suggestedTypeNames, anchor.getTextRange().getStartOffset());
    }
  }

  /**
   * A null owner, such as a missing first field, yields an empty collection instead of calling the
   * name provider.
   */
  private static @NotNull Collection<String> getSuggestedNames(@Nullable GoTypeOwner typeOwner, @Nullable PsiElement context) {
    Collection<String> result = typeOwner != null
                                ? GoNameSuggestionProvider.getSuggestedNames(typeOwner, context)
                                : Collections.emptyList();
    return result;
  }

  private static void extractInPlace(Editor editor, @NotNull GoFile file, @NotNull PsiElement typeHolder,
                                     @NotNull GoType typeToExtract, @NotNull Collection<String> suggestedTypeNames,
                                     int offset) {
    runExtractTemplate(editor, file, typeHolder, typeToExtract, suggestedTypeNames, true, offset);
  }

  private static void extractWithDialog(@NotNull Editor editor, @NotNull Project project, @NotNull GoFile file,
                                        @NotNull PsiElement typeHolder, @NotNull GoType typeToExtract,
                                        @NotNull Collection<String> suggestedTypeNames, int offset) {
    IntroduceTypeDialog dialog = new IntroduceTypeDialog(project, suggestedTypeNames);
    // Cancelling the dialog leaves the document untouched.
    if (dialog.showAndGet()) {
      // Only the name typed in the dialog is passed on, and it is inserted as plain text with no
      // editable variable.
      runExtractTemplate(editor, file, typeHolder, typeToExtract, Collections.singletonList(dialog.getName()), false, offset);
    }
  }

  private static void runExtractTemplate(@NotNull Editor editor, @NotNull GoFile file, @NotNull PsiElement typeHolder,
                                         @NotNull GoType typeToExtract, @NotNull Collection<String> suggestedTypeNames,
                                         boolean interactive, int templateStartOffset) {
    // The first suggestion becomes the name; with no suggestions the name is "T".
    String typeName = ContainerUtil.getFirstItem(suggestedTypeNames, "T");

    Document document = editor.getDocument();
    // The whole document text is snapshotted so the untouched text between the anchor and the type
    // can be copied into the template.
    String text = document.getText();

    GoTemplate template = new GoTemplate(file);
    // Example: top-level "var x struct{ A int }" anchors at "var" and builds "type NAME struct{ A
    // int }\n\nvar x NAME", which replaces the original text from "var" to the end of the struct.
    template.addTextSegment("type ");
    if (interactive) {
      // The first name is the default value and the remaining suggestions, after skip(1), are
      // offered as lookup alternatives.
      template.addPrimaryVariable("NAME", new ConstantNode(typeName).withLookupStrings(
        suggestedTypeNames.stream().skip(1).collect(Collectors.toList())));
    }
    else {
      template.addTextSegment(typeName);
    }
    // The extracted type's source text is copied verbatim as the new type's underlying type.
    template.addTextSegment(" " + typeToExtract.getText());
    template.addTextSegment("\n");
    // top-level declarations get an extra blank line after the new type
    if (PsiTreeUtil.getParentOfType(typeToExtract, GoStatementsHolder.class) == null) template.addTextSegment("\n");
    // The text from the anchor up to the type is reproduced unchanged, so that part of the
    // declaration survives the replacement.
    template.addTextSegment(text.substring(templateStartOffset, typeToExtract.getTextRange().getStartOffset()));
    if (interactive) {
      // A secondary variable mirrors whatever the user types for NAME into the old type position.
      template.addSecondaryVariable("NAME");
    }
    else {
      template.addTextSegment(typeName);
    }
    template.addEndVariable();

    Project project = file.getProject();
    // A smart pointer is used because template editing rewrites the document, and a plain PSI
    // reference to the holder could become invalid.
    SmartPsiElementPointer<PsiElement> pointer = SmartPointerManager.getInstance(project).createSmartPsiElementPointer(typeHolder);
    template.addListener(new TemplateEditingAdapter() {
      @Override
      public void templateFinished(@NotNull Template t, boolean brokenOff) {
        // The document is committed so that the PSI reflects the inserted template text before the
        // declaration is looked up.
        PsiDocumentManager.getInstance(project).commitDocument(document);
        PsiElement element = pointer.getElement();
        // The nearest var/const declaration, type declaration or statement around the holder is
        // reformatted; nothing happens when the pointer no longer resolves.
        GoCompositeElement declaration =
          element != null
          ? PsiTreeUtil.getParentOfType(element, GoVarOrConstDeclaration.class, GoTypeDeclaration.class, GoStatement.class)
          : null;
        if (declaration != null) {
          // Reformatting changes the document, so it runs inside a write action.
          WriteAction.run(() -> GoFormatterUtil.reformat(declaration));
        }
      }
    });
    // The range from the anchor start to the end of the extracted type is replaced by the template
    // text.
    template.startTemplate(editor, templateStartOffset,
                           GoBundle.message("go.refactoring.introduce.type.command"),
                           TextRange.create(templateStartOffset, typeToExtract.getTextRange().getEndOffset()));
  }


  private static void showCannotPerform(@NotNull Project project, @Nullable Editor editor,
                                        @NlsContexts.DialogMessage @Nullable String message) {
    // The generic cannot-refactor message is used when no specific message is given.
    CommonRefactoringUtil.showErrorHint(project, editor, message != null ? message : RefactoringBundle.getCannotRefactorMessage(null),
                                        GoBundle.message("go.refactoring.introduce.type.dialog.title"), null);
  }

  private static class IntroduceTypeDialog extends GoIntroduceNamedElementDialog {

    private IntroduceTypeDialog(@NotNull Project project, @NotNull Collection<String> suggestedNames) {
      // The dialog reuses the shared named-element dialog with this refactoring's title and the
      // suggested names.
      super(project, GoBundle.message("go.refactoring.introduce.type.dialog.title"), null, suggestedNames, 0);
    }
  }
}
