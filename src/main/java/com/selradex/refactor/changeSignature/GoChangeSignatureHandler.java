/*
 * Finds the Go declaration to change from the caret or from a single selected element, then opens
 * the change-signature dialog for it. Both invoke overloads end in invokeOnElement, which ignores
 * anything that is not a GoNamedSignatureOwner and reports an error hint when the file cannot be
 * made writable. When an editor is available and findMethodSpec finds a method spec the method
 * relates to in an editable file, a popup first asks whether to change that spec with its
 * implementations or only this method. findTargetMember maps a caret element on a declaration's
 * name, signature or receiver, or on a call, to the declaration.
 */
package com.selradex.refactor.changeSignature;

import com.selradex.go.GoGotoUtil;
import com.selradex.go.GoSuperMethodSearch;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoArgumentList;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoReceiver;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoTypeSpec;
import com.intellij.codeInsight.FileModificationService;
import com.intellij.core.CoreBundle;
import com.intellij.ide.scratch.ScratchUtil;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.changeSignature.ChangeSignatureHandler;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.CommonProcessors;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.function.BiConsumer;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoChangeSignatureHandler implements ChangeSignatureHandler {

  @Override
  public void invoke(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file, @Nullable DataContext dataContext) {
    // Brings the caret into view so a popup or error hint shown for it appears near the visible
    // caret.
    editor.getScrollingModel().scrollToCaret(ScrollType.MAKE_VISIBLE);
    PsiElement element = findTargetMember(file, editor);
    // Falls back to the element from the data context when the caret is not on a recognised
    // member.
    if (element == null && dataContext != null) {
      element = CommonDataKeys.PSI_ELEMENT.getData(dataContext);
    }
    invokeOnElement(project, editor, element);
  }

  @Override
  public void invoke(@NotNull Project project, PsiElement @NotNull [] elements, @Nullable DataContext dataContext) {
    // Only a single selected element is handled; none or several are ignored without a message.
    if (elements.length != 1) return;
    // No data context or no editor in it leaves editor null, which later skips the popup.
    Editor editor = ObjectUtils.doIfNotNull(dataContext, CommonDataKeys.EDITOR::getData);
    invokeOnElement(project, editor, elements[0]);
  }

  private static void invokeOnElement(@NotNull Project project, @Nullable Editor editor, @Nullable PsiElement element) {
    GoNamedSignatureOwner method = ObjectUtils.tryCast(element, GoNamedSignatureOwner.class);
    if (method == null) return;

    if (FileModificationService.getInstance().preparePsiElementsForWrite(element)) {
      GoMethodSpec methodSpec = findMethodSpec(method);
      // Without an editor there is nowhere to place the popup, so the dialog opens for the method
      // alone with implementations off.
      if (editor == null || methodSpec == null) {
        showDialog(method, false);
      }
      else {
        String action = GoBundle.message("go.refactoring.refactor.action");
        createPopup(method, methodSpec, action, GoChangeSignatureHandler::showDialog).showInBestPositionFor(editor);
      }
    }
    else {
      String message = RefactoringBundle.getCannotRefactorMessage(CoreBundle.message("editing.read.only.file.hint"));
      CommonRefactoringUtil.showErrorHint(project, editor, message, RefactoringBundle.message("changeSignature.refactoring.name"), null);
    }
  }

  @NotNull
  public static JBPopup createPopup(@NotNull GoNamedSignatureOwner method,
                                    @NotNull GoMethodSpec methodSpec,
                                    @NotNull @Nls String action,
                                    @NotNull BiConsumer<GoNamedSignatureOwner, Boolean> consumer) {
    String implementations = GoBundle.message("go.refactoring.change.signature.method.specification.and.implementations.option", action);
    String onlyMethod = GoBundle.message("go.refactoring.change.signature.current.method.option", action);
    return JBPopupFactory.getInstance()
      .createPopupChooserBuilder(ContainerUtil.newArrayList(implementations, onlyMethod))
      .setMovable(false)
      .setResizable(false)
      .setRequestFocus(true)
      .setItemChosenCallback(value -> {
        // The chosen label is compared with the implementations text: choosing it targets the
        // method spec with refactorImplementations true, and the other item targets the original
        // method with false.
        boolean refactorImplementations = implementations.equals(value);
        GoNamedSignatureOwner target = refactorImplementations ? methodSpec : method;
        consumer.accept(target, refactorImplementations);
      })
      .createPopup();
  }

  @Nullable
  public static GoMethodSpec findMethodSpec(@Nullable GoNamedSignatureOwner declaration) {
    if (declaration instanceof GoMethodSpec) return (GoMethodSpec)declaration;
    GoMethodDeclaration method = ObjectUtils.tryCast(declaration, GoMethodDeclaration.class);
    if (method == null) return null;
    
    // Methods whose receiver type does not resolve get no spec, so no popup is offered.
    GoTypeSpec methodType = method.resolveTypeSpec();
    if (methodType == null) return null;

    CommonProcessors.FindFirstProcessor<GoNamedSignatureOwner> processor = new CommonProcessors.FindFirstProcessor<>();
    // The processor stops at the first super method found; any further matches are not considered.
    GoSuperMethodSearch.GO_SUPER_METHOD_SEARCH.processQuery(GoGotoUtil.param(method), processor);

    GoNamedSignatureOwner methodSpec = processor.getFoundValue();
    // The found element must be a method spec in a modifiable file, otherwise the caller opens the
    // plain dialog.
    if (!(methodSpec instanceof GoMethodSpec) || !canBeModified(methodSpec.getContainingFile())) return null;

    // The spec must sit under a type spec; the result is only used for this null check.
    GoTypeSpec methodSpecType = PsiTreeUtil.getStubOrPsiParentOfType(methodSpec, GoTypeSpec.class);
    if (methodSpecType == null) return null;

    return (GoMethodSpec)methodSpec;
  }

  public static boolean canBeModified(@NotNull GoFile file) {
    // Writable is not enough: the file must also be in the project's content or be a scratch file,
    // so files outside the content roots, such as library sources, return false.
    if (!file.isWritable()) return false;

    VirtualFile virtualFile = file.getVirtualFile();
    return ProjectFileIndex.getInstance(file.getProject()).isInContent(virtualFile) || ScratchUtil.isScratch(virtualFile);
  }

  private static void showDialog(@NotNull GoNamedSignatureOwner method, boolean refactorImplementations) {
    GoChangeSignatureBuilder.create(method).refactorImplementations(refactorImplementations).show();
  }

  @Nullable
  @Override
  public GoNamedSignatureOwner findTargetMember(@NotNull PsiElement element) {
    // Checks run in order: caret on the declaration's name, inside its signature, inside its
    // receiver, then on a call; the first match wins.
    PsiElement parent = element.getParent();
    if (parent instanceof GoNamedSignatureOwner) {
      GoNamedSignatureOwner method = (GoNamedSignatureOwner)parent;
      return method.getSignature() != null ? method : null;
    }
    GoSignature signature = PsiTreeUtil.getParentOfType(element, GoSignature.class);
    if (signature != null) {
      // A signature whose parent is not a named signature owner gives null here without trying the
      // later checks.
      return ObjectUtils.tryCast(signature.getParent(), GoNamedSignatureOwner.class);
    }
    GoReceiver receiver = PsiTreeUtil.getParentOfType(element, GoReceiver.class);
    if (receiver != null) {
      GoNamedSignatureOwner method = ObjectUtils.tryCast(receiver.getParent(), GoNamedSignatureOwner.class);
      if (method != null) {
        return method.getSignature() != null ? method : null;
      }
    }
    // With the caret in a call's argument list, stepping to the previous sibling reaches the
    // callee, so in foo(x) the search moves from (x) to foo.
    if (parent instanceof GoArgumentList) parent = parent.getPrevSibling();
    // An unresolved reference yields null and the method returns null below.
    PsiElement resolve = parent instanceof GoReferenceExpression ? ((GoReferenceExpression)parent).resolve() : null;
    GoNamedSignatureOwner method = ObjectUtils.tryCast(resolve, GoNamedSignatureOwner.class);
    if (method != null) {
      return method.getSignature() != null ? method : null;
    }
    return null;
  }

  @Override
  public @Nullable String getTargetNotFoundMessage() {
    return GoBundle.message("go.refactoring.change.signature.target.not.found.error.message");
  }
}
