/*
 * Provides inplace rename for Go named elements. isAvailable looks at the token at the caret, or
 * one character before it, and requires inplace rename to be enabled in the editor settings. The
 * renamer it creates leaves references inside comments out of the inline edit. Its rename
 * processor marks the resulting usage view as a refactoring.
 */
package com.selradex.refactor.rename;

import com.selradex.comments.GoCommentReference;
import com.selradex.psi.GoNamedElement;
import com.selradex.usages.GoUsageView;
import com.intellij.codeInsight.lookup.LookupManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.rename.RenameProcessor;
import com.intellij.refactoring.rename.inplace.MemberInplaceRenameHandler;
import com.intellij.refactoring.rename.inplace.MemberInplaceRenamer;
import com.intellij.usageView.UsageViewDescriptor;
import com.intellij.usages.UsageView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoRenameHandler extends MemberInplaceRenameHandler {
  @Override
  protected boolean isAvailable(@Nullable PsiElement element, @NotNull Editor editor, @NotNull PsiFile file) {
    if (editor == null) {
      $$$reportNull$$$0(0);
    }
    if (file == null) {
      $$$reportNull$$$0(1);
    }
    // At the end of the file, or just past the last token, there is no element at the caret
    // offset, so the token one character back is used. At offset 0 there is no earlier character
    // to try.
    PsiElement nameSuggestionContext = file.findElementAt(editor.getCaretModel().getOffset());
    if (nameSuggestionContext == null && editor.getCaretModel().getOffset() > 0) {
      nameSuggestionContext = file.findElementAt(editor.getCaretModel().getOffset() - 1);
    }
    // Only when no element was given and a completion lookup is open does the named element around
    // the caret become the candidate.
    if (element == null && LookupManager.getActiveLookup(editor) != null) {
      element = PsiTreeUtil.getParentOfType(nameSuggestionContext, PsiNamedElement.class);
    }
    // Any element that is not a GoNamedElement, including null, makes the handler unavailable.
    return editor.getSettings().isVariableInplaceRenameEnabled() && element instanceof GoNamedElement;
  }

  @Override
  @NotNull
  protected MemberInplaceRenamer createMemberRenamer(@NotNull PsiElement element,
                                                     @NotNull PsiNameIdentifierOwner elementToRename,
                                                     @NotNull Editor editor) {
    if (element == null) {
      $$$reportNull$$$0(2);
    }
    if (elementToRename == null) {
      $$$reportNull$$$0(3);
    }
    if (editor == null) {
      $$$reportNull$$$0(4);
    }
    // The renamer's constructor takes the element to rename first and the original element second.
    return new MemberInplaceRenamer(elementToRename, element, editor) {
      @Override
      protected boolean acceptReference(PsiReference reference) {
        // Returning false for comment references keeps names in comments out of the inline rename.
        return !(reference instanceof GoCommentReference);
      }

      @Override
      protected RenameProcessor createRenameProcessor(PsiElement element, String newName) {
        return new MyRenameProcessor(element, newName) {
          @Override
          protected void customizeUsagesView(@NotNull UsageViewDescriptor viewDescriptor, @NotNull UsageView usageView) {
            if (viewDescriptor == null) {
              $$$reportNull$$$0(0);
            }
            if (usageView == null) {
              $$$reportNull$$$0(1);
            }
            // The superclass customization runs first; the Go-specific marking is then added to
            // the same view.
            super.customizeUsagesView(viewDescriptor, usageView);
            GoUsageView.markAsRefactoring(usageView);
          }

          // Index 0 reports viewDescriptor and index 1 reports usageView, both for
          // customizeUsagesView of the anonymous processor class.
          @SuppressWarnings("ALL")
          private static void $$$reportNull$$$0(int index) {
            Object[] args = new Object[3];
            switch (index) {
              case 0:
              default:
                args[0] = "viewDescriptor";
                break;
              case 1:
                args[0] = "usageView";
                break;
            }
            args[1] = "com/selradex/refactor/rename/GoRenameHandler$1$1";
            args[2] = "customizeUsagesView";
            String message = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", args);
            throw new IllegalArgumentException(message);
          }
        };
      }
    };
  }

  /**
   * Indexes 0 and 1 belong to isAvailable and indexes 2 to 4 to createMemberRenamer. Both index 0
   * and index 4 report "editor". The method always throws IllegalArgumentException.
   */
  @SuppressWarnings("ALL")
  private static void $$$reportNull$$$0(int index) {
    Object[] args = new Object[3];
    switch (index) {
      case 0:
      case 4:
      default:
        args[0] = "editor";
        break;
      case 1:
        args[0] = "file";
        break;
      case 2:
        args[0] = "element";
        break;
      case 3:
        args[0] = "elementToRename";
        break;
    }
    args[1] = "com/selradex/refactor/rename/GoRenameHandler";
    switch (index) {
      case 0:
      case 1:
      default:
        args[2] = "isAvailable";
        break;
      case 2:
      case 3:
      case 4:
        args[2] = "createMemberRenamer";
        break;
    }
    String message = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", args);
    throw new IllegalArgumentException(message);
  }
}
