/*
 * Offers a quick fix that generates stubs for the methods an interface requires but a target type
 * lacks. The constructor holds both types through smart pointers. invoke reads them back, resolves
 * the interface reference to its type spec and checks that it is an interface. It then hands both
 * to GoImplementMethodsHandler, which builds a template in the editor. The file that is made
 * writable is the target type's file, not the current one.
 */
package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoCodeFragment;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.refactor.GoImplementMethodsHandler;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoImplementMissingMethodsQuickfix extends LocalQuickFixAndIntentionActionOnPsiElement {
  /**
   * Smart pointers follow the elements across edits made after the fix was created. getElement
   * returns null once an element is gone, and invoke checks for that before using either one.
   */
  private final SmartPsiElementPointer<GoType> myInterfaceType;
  private final SmartPsiElementPointer<GoTypeSpec> myTargetType;

  @Nls
  @NotNull
  public static String getQuickFixName() {
    return GoBundle.message("go.fix.implement.missing.methods.name");
  }

  public GoImplementMissingMethodsQuickfix(@Nullable PsiElement problemElement,
                                           @NotNull GoType interfaceType,
                                           @NotNull GoTypeSpec targetType) {
    super(problemElement);

    myInterfaceType = SmartPointerManager.getInstance(interfaceType.getProject()).createSmartPsiElementPointer(interfaceType);
    myTargetType = SmartPointerManager.getInstance(targetType.getProject()).createSmartPsiElementPointer(targetType);
  }

  @NotNull
  @Override
  public String getText() {
    return getQuickFixName();
  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return getQuickFixName();
  }

  @Override
  public boolean isAvailable(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    // The fix is offered in every file except code fragments.
    return !(file instanceof GoCodeFragment);
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile psiFile, @Nullable Editor editor, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    GoFile file = ObjectUtils.tryCast(psiFile, GoFile.class);
    if (file == null) return;

    GoTypeSpec targetTypeSpec = myTargetType.getElement();
    if (targetTypeSpec == null) return;

    GoType interfaceType = myInterfaceType.getElement();
    // The interface is held as a type reference, so it must be resolved against the current file
    // to reach its declaration. If the reference resolves to something other than a type spec, or
    // to a non-interface type, the fix ends without doing anything.
    PsiElement interfaceTypeDefinition = interfaceType != null ? interfaceType.resolve(psiFile) : null;
    GoTypeSpec interfaceTypeSpec = interfaceTypeDefinition != null ? ObjectUtils.tryCast(interfaceTypeDefinition, GoTypeSpec.class) : null;
    if (interfaceTypeSpec == null || !GoTypeUtil.isInterface(interfaceTypeSpec)) return;

    // Template generation needs an editor, so without one the fix does nothing.
    if (editor != null) {
      GoImplementMethodsHandler.generateTemplate(file, editor, targetTypeSpec, interfaceTypeSpec,
                                                 GoPsiImplUtil.getTopLevelDeclaration(targetTypeSpec));
    }
  }

  @Nullable
  @Override
  public PsiElement getElementToMakeWritable(@NotNull PsiFile currentFile) {
    PsiElement targetTypeSpec = myTargetType.getElement();
    // The methods are written into the target type's file, which may differ from the file where
    // the problem was reported. If the target is gone, the current file is returned instead.
    return targetTypeSpec != null ? targetTypeSpec.getContainingFile() : currentFile;
  }
}
