/*
 * Keeps a named type and the anonymous fields that embed it renamed together. A rename started on
 * an anonymous field is redirected to the type spec its type reference resolves to. When a type
 * spec is renamed, prepareRenaming searches its references and adds to the shared rename map every
 * anonymous field whose type is that spec, either directly or through a pointer. The field gets
 * the same new name as the type. The search runs synchronously under a cancellable progress
 * dialog, inside a read action that waits for smart mode.
 */
package com.selradex.refactor.rename;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoAnonymousFieldDefinition;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoReferencesSearch;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoTypeSpec;
import com.intellij.ide.IdeEventQueue;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.ObjectUtils;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoRenameAnonymousFieldProcessor extends GoRenamePsiElementProcessor {

  @Override
  public boolean canProcessElement(@NotNull PsiElement element) {
    if (element == null) {
      $$$reportNull$$$0(0);
    }
    // Both kinds are accepted, so a rename started on either one reaches substituteElementToRename
    // and prepareRenaming.
    return element instanceof GoTypeSpec || element instanceof GoAnonymousFieldDefinition;
  }

  @Override
  @NotNull
  public PsiElement substituteElementToRename(@NotNull PsiElement element, @Nullable Editor editor) {
    if (element == null) {
      $$$reportNull$$$0(1);
    }
    // When the field has no type reference, or the reference resolves to something other than a
    // type spec, the field itself stays the rename target.
    if (element instanceof GoAnonymousFieldDefinition) {
      GoTypeReferenceExpression reference = ((GoAnonymousFieldDefinition)element).getTypeReferenceExpression();
      PsiElement resolve = reference != null ? reference.resolve() : null;
      if (resolve instanceof GoTypeSpec) return resolve;
    }
    if (element == null) {
      $$$reportNull$$$0(3);
    }
    return element;
  }

  @Override
  public void prepareRenaming(@NotNull PsiElement element, @NotNull String newName, @NotNull Map<PsiElement, String> allRenames, @NotNull SearchScope scope) {
    if (element == null) {
      $$$reportNull$$$0(4);
    }
    if (newName == null) {
      $$$reportNull$$$0(5);
    }
    if (allRenames == null) {
      $$$reportNull$$$0(6);
    }
    if (scope == null) {
      $$$reportNull$$$0(7);
    }
    if (element instanceof GoTypeSpec) {
      // The project is read under a read action before the task starts, because the lambda below
      // needs it to get the DumbService.
      Project project = ReadAction.compute(element::getProject);
      IdeEventQueue eventQueue = IdeEventQueue.getInstance();
      // The event count is captured here and written back in the finally block. Events dispatched
      // while the progress dialog runs therefore leave the queue's counter as it was, even if the
      // task throws or is cancelled.
      int eventCount = eventQueue.getEventCount();
      try {
        // The true argument makes the task cancellable. The boolean result of the search is not
        // used; only the entries added to allRenames matter.
        ProgressManager.getInstance().runProcessWithProgressSynchronously(
          () -> DumbService.getInstance(project).runReadActionInSmartMode(
            (Computable<Boolean>)() -> {
              // Every processor branch returns true, so every reference in scope is visited.
              return GoReferencesSearch.search(element, scope).forEach(reference -> {
                PsiElement refElement = reference.getElement();
                // For an embedding like `struct { *Foo }`, the reference element's parent is a
                // GoType, that type's parent is a GoPointerType, and the pointer's parent is the
                // anonymous field. Without the star, the GoType's parent is the field itself.
                PsiElement type = refElement.getParent();
                // References whose parent is not a type, such as uses inside expressions, add
                // nothing.
                if (!(type instanceof GoType)) return true;
                PsiElement typeParent = type.getParent();
                GoPointerType pointer = ObjectUtils.tryCast(typeParent, GoPointerType.class);
                PsiElement anon = pointer != null ? pointer.getParent() : typeParent;
                if (anon instanceof GoAnonymousFieldDefinition) {
                  // A field reached by more than one reference is put again with the same value,
                  // so the map ends up with one entry per field.
                  allRenames.put(anon, newName);
                }
                return true;
              });
            }),
          GoBundle.message("go.refactoring.rename.looking.for.anonymous.field.usages.progress.title"), true, project);
      }
      finally {
        eventQueue.setEventCount(eventCount);
      }
    }
  }

  /**
   * Builds the message from the index. Indexes 0, 1 and 4 to 7 stand for null arguments and throw
   * IllegalArgumentException with the parameter, class and method names. Indexes 2 and 3 stand for
   * a null result of substituteElementToRename and throw IllegalStateException with just the class
   * and method. Index 4 is not listed in the first argument switch, so it falls to the default and
   * reports "element".
   */
  @SuppressWarnings("ALL")
  private static void $$$reportNull$$$0(int index) {
    String message = null;
    switch (index) {
      case 0:
      case 1:
      default:
        message = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
        break;
      case 2:
      case 3:
        message = "@NotNull method %s.%s must not return null";
        break;
    }
    Object[] args = null;
    switch (index) {
      case 2:
      case 3:
        args = new Object[2];
        break;
      case 0:
      case 1:
      default:
        args = new Object[3];
        break;
    }
    switch (index) {
      case 0:
      case 1:
      default:
        args[0] = "element";
        break;
      case 2:
      case 3:
        args[0] = "com/selradex/refactor/rename/GoRenameAnonymousFieldProcessor";
        break;
      case 5:
        args[0] = "newName";
        break;
      case 6:
        args[0] = "allRenames";
        break;
      case 7:
        args[0] = "scope";
        break;
    }
    switch (index) {
      case 0:
      case 1:
      default:
        args[1] = "com/selradex/refactor/rename/GoRenameAnonymousFieldProcessor";
        break;
      case 2:
      case 3:
        args[1] = "substituteElementToRename";
        break;
    }
    switch (index) {
      case 4:
      case 5:
      case 6:
      case 7:
        args[2] = "prepareRenaming";
        break;
      case 2:
      case 3:
        break;
      case 1:
        args[2] = "substituteElementToRename";
        break;
      case 0:
      default:
        args[2] = "canProcessElement";
        break;
    }
    String formatted = String.format(message, args);
    switch (index) {
      case 0:
      case 1:
      default:
        throw new IllegalArgumentException(formatted);
      case 2:
      case 3:
        throw new IllegalStateException(formatted);
    }
  }
}
