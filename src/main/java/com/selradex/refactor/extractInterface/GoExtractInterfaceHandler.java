/*
 * Finds the Go type spec and the methods that an extract-interface refactoring should work on,
 * then opens the extract-interface dialog or shows an error hint. There are two entry paths. From
 * an editor caret, the code walks up the PSI tree and also follows references at the caret. From a
 * set of selected elements, every element must map to one type spec. Both paths end in the private
 * static invoke, which opens the dialog only when a spec was found.
 */
package com.selradex.refactor.extractInterface;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoTypeSpec;
import com.google.common.annotations.VisibleForTesting;
import com.intellij.lang.ContextAwareActionHandler;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.lang.ElementsHandler;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoExtractInterfaceHandler implements RefactoringActionHandler, ElementsHandler, ContextAwareActionHandler {

  @Override
  public boolean isAvailableForQuickList(@NotNull Editor editor, @NotNull PsiFile file, @NotNull DataContext dataContext) {
    // Uses the same caret lookup as invoke, so the action is listed only where invoke would open
    // the dialog rather than fail.
    return findSpecWithMethodAtOffset(editor, file) != null;
  }

  @Override
  public boolean isEnabledOnElements(PsiElement[] elements) {
    return findSpecWithMethods(elements) != null;
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull Editor editor, PsiFile file, DataContext dataContext) {
    // Brings the caret on screen before the dialog or an error hint appears.
    editor.getScrollingModel().scrollToCaret(ScrollType.MAKE_VISIBLE);
    invoke(findSpecWithMethodAtOffset(editor, file), project, editor);
  }

  @VisibleForTesting
  @Nullable
  public static TypeSpecWithSelectedMethods findSpecWithMethodAtOffset(@NotNull Editor editor, @NotNull PsiFile file) {
    // The spec and the method are found by two independent walks, so the method may be null even
    // when a spec is found.
    GoTypeSpec spec = findElementAtOffset(editor, file, GoExtractInterfaceHandler::getSpec);
    GoNamedSignatureOwner method = findElementAtOffset(editor, file, GoExtractInterfaceHandler::getMethod);
    // A method declaration outside any type declaration, such as `func (s *Server) Start()`, falls
    // back to the type spec that the declaration resolves.
    if (spec == null && method instanceof GoMethodDeclaration) spec = ((GoMethodDeclaration)method).resolveTypeSpec();
    return spec != null ? TypeSpecWithSelectedMethods.of(spec, method) : null;
  }

  @Nullable
  private static <T> T findElementAtOffset(@NotNull Editor editor, @NotNull PsiFile file, @NotNull Function<PsiElement, T> fun) {
    final int offset = editor.getCaretModel().getOffset();
    // Walks from the leaf at the caret up to the file root. Each ancestor is tested first by
    // itself and then through any reference found at the caret.
    for (PsiElement e = file.findElementAt(offset); e != null; e = e.getParent()) {
      T specOrMethod = fun.fun(e);
      if (specOrMethod != null) {
        return specOrMethod;
      }
      TextRange range = e.getTextRange();
      if (range != null) {
        // findReferenceAt takes an offset inside the element. For example, a caret at 120 in an
        // element starting at 100 gives 20.
        int localOffset = offset - range.getStartOffset();
        PsiReference r = e.findReferenceAt(localOffset);
        if (r != null) {
          PsiElement ref = r.resolve();
          // resolve may return null. getSpec and getMethod both accept null and return null for
          // it, so the walk simply continues.
          specOrMethod = fun.fun(ref);
          if (specOrMethod != null) {
            return specOrMethod;
          }
        }
      }
    }
    return null;
  }

  @Nullable
  private static GoTypeSpec getSpec(@Nullable PsiElement e) {
    if (e instanceof GoTypeSpec) {
      return (GoTypeSpec)e;
    }
    else {
      // A grouped declaration such as `type ( A ...; B ... )` is ambiguous, so it yields null and
      // the walk moves on to the parents.
      GoTypeDeclaration typeDeclaration = ObjectUtils.tryCast(e, GoTypeDeclaration.class);
      if (typeDeclaration != null) {
        List<GoTypeSpec> typeSpecs = typeDeclaration.getTypeSpecList();
        if (typeSpecs.size() == 1) {
          return ContainerUtil.getFirstItem(typeSpecs);
        }
      }
      return null;
    }
  }

  @Nullable
  private static GoNamedSignatureOwner getMethod(@Nullable PsiElement e) {
    // Accepts both concrete method declarations and method specs inside interfaces.
    return e instanceof GoMethodDeclaration || e instanceof GoMethodSpec ? (GoNamedSignatureOwner)e : null;
  }

  @Override
  public void invoke(@NotNull Project project, PsiElement @NotNull [] elements, DataContext dataContext) {
    // The editor may be absent outside an editor context. The private invoke accepts a null editor
    // for its error hint.
    invoke(findSpecWithMethods(elements), project, CommonDataKeys.EDITOR.getData(dataContext));
  }

  // All selected elements must belong to a single type spec
  @VisibleForTesting
  @Nullable
  static TypeSpecWithSelectedMethods findSpecWithMethods(PsiElement @NotNull [] elements) {
    GoTypeSpec spec = null;
    // Keeps the methods in selection order and drops repeated selections.
    Set<GoNamedSignatureOwner> methods = new LinkedHashSet<>();
    for (PsiElement e : elements) {
      if (e instanceof GoTypeSpec) {
        if (spec == null) {
          spec = (GoTypeSpec)e;
          continue;
        }
        else if (spec != e) {
          return null;
        }
      }
      // Every element that is not a type spec must be a method whose type spec can be found. Any
      // other element makes the whole selection invalid.
      GoTypeSpec specForMethod = getSpecForMethod(e);
      if (specForMethod == null) {
        return null;
      }
      else if (spec == null) {
        spec = specForMethod;
      }
      else if (spec != specForMethod) {
        return null;
      }
      methods.add((GoNamedSignatureOwner)e);
    }
    // A selection holding only a type spec gives that spec with no methods. An empty array gives
    // null.
    return spec != null ? TypeSpecWithSelectedMethods.of(spec, methods) : null;
  }

  @Nullable
  private static GoTypeSpec getSpecForMethod(@Nullable PsiElement e) {
    GoNamedSignatureOwner method = getMethod(e);
    // A method declaration maps to its resolved type spec. A method spec maps to the type spec
    // that encloses it, found through the stub or the PSI tree.
    return method instanceof GoMethodDeclaration ? ((GoMethodDeclaration)method).resolveTypeSpec()
                                                 : PsiTreeUtil.getStubOrPsiParentOfType(method, GoTypeSpec.class);
  }

  private static void invoke(@Nullable TypeSpecWithSelectedMethods specWithMethods, @NotNull Project project, @Nullable Editor editor) {
    // Null covers both a caret outside any type and a selection spanning several specs. Both cases
    // show the same hint.
    if (specWithMethods == null) {
      String message = RefactoringBundle.getCannotRefactorMessage(GoBundle.message(
        "go.refactoring.extract.interface.caret.should.be.inside.type.error.message"));
      CommonRefactoringUtil.showErrorHint(project, editor, message, RefactoringBundle.message("extract.interface.title"), null);
      return;
    }

    new GoExtractInterfaceDialog(specWithMethods).show();
  }
}
