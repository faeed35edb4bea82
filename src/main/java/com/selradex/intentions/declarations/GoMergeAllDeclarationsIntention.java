/*
 * Collects the run of same-kind Go declarations around the caret and hands three or more of them
 * to GoRefactorDeclarationsUtil.mergeDeclarations. The run can sit at file level or be consecutive
 * statements inside a block. It is found by walking siblings backward and then forward from the
 * caret's declaration, skipping comments, semicolons and single line breaks. The walk stops at a
 * blank line or any other kind of element. isAvailable uses a fast scan that stops once three
 * members are known, while invoke rescans fully to gather the whole run.
 */
package com.selradex.intentions.declarations;

import com.selradex.i18n.GoBundle;
import com.selradex.intentions.GoBaseIntentionAction;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoVarOrConstDeclaration;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Consumer;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoMergeAllDeclarationsIntention extends GoBaseIntentionAction {
  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getText() {
    return getFamilyName();
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.intention.merge.all.declarations.name");
  }

  @Override
  public boolean startInWriteAction() {
    // Returns false so the platform does not wrap invoke in a write action.
    return false;
  }

  @Nullable
  @Override
  public PsiElement getElementToMakeWritable(@NotNull PsiFile currentFile) {
    // The whole file is named as the element to make writable, since a merge touches several
    // declarations.
    return currentFile;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    if (!super.isAvailable(project, editor, element)) return false;
    Collection<PsiElement> declarations = findDeclarations(element, true);
    // Requires at least three declarations, so two adjacent ones do not offer the action.
    return declarations.size() > 2;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    Collection<PsiElement> declarations = findDeclarations(element, false);
    if (declarations.size() <= 2) return;
    GoRefactorDeclarationsUtil.mergeDeclarations(project, editor, declarations);
  }

  @NotNull
  private static Collection<PsiElement> findDeclarations(@NotNull PsiElement context, boolean fast) {
    // The search stops at the nearest statement or function literal. A caret inside a function
    // literal or an ordinary statement nested in a declaration therefore yields an empty result
    // rather than the outer declaration.
    PsiElement rawDeclaration = PsiTreeUtil.getParentOfType(context, 
                                                            GoTypeDeclaration.class, 
                                                            GoVarOrConstDeclaration.class,
                                                            GoStatement.class,
                                                            GoFunctionLit.class);
    if (!(rawDeclaration instanceof GoTypeDeclaration || rawDeclaration instanceof GoVarOrConstDeclaration)) {
      return Collections.emptyList();
    }
    // The concrete runtime class is kept, so later candidates must match it exactly.
    Class<? extends PsiElement> declarationClass = rawDeclaration.getClass();
    PsiElement parent = rawDeclaration.getParent();
    // Inside a block the declaration sits in a statement, and that statement is the unit whose
    // siblings are scanned and collected.
    boolean isTopLevel = !(parent instanceof GoStatement);
    PsiElement declaration = isTopLevel ? rawDeclaration : parent;

    Deque<PsiElement> declarations = new ArrayDeque<>();
    PsiElement prev = declaration.getPrevSibling();
    while (prev != null) {
      if (prev instanceof PsiWhiteSpace) {
        List<PsiElement> whiteSpaces = collectWhiteSpacesBackward((PsiWhiteSpace)prev);
        // Two or more newlines in one whitespace run mean a blank line, which ends the group.
        if (containMoreThenOneNewline(whiteSpaces)) {
          break;
        }
        else {
          // Jumps to the first whitespace of the run so the getPrevSibling below steps past the
          // whole run at once.
          prev = Objects.requireNonNull(ContainerUtil.getFirstItem(whiteSpaces));
        }
      }
      else if (!GoRefactorDeclarationsUtil.isWhiteSpaceOrCommentOrSemicolon(prev)) {
        // Fast mode stops after two earlier declarations. For example, with three var lines in a
        // row and the caret on the third, the backward scan collects two, the caret's own adds a
        // third, and the method returns early.
        if (!addIfDeclarationOfTheSameType(prev, declarationClass, isTopLevel, declarations::addFirst) || fast && declarations.size() > 1) {
          break;
        }
      }
      prev = prev.getPrevSibling();
    }

    // Using addFirst during the backward scan and addLast here keeps the deque in source order.
    declarations.addLast(declaration);
    if (fast && declarations.size() > 2) {
      return declarations;
    }

    PsiElement next = declaration.getNextSibling();
    while (next != null) {
      if (next instanceof PsiWhiteSpace) {
        List<PsiElement> whiteSpaces = collectWhiteSpacesForward((PsiWhiteSpace)next);
        if (containMoreThenOneNewline(whiteSpaces)) {
          break;
        }
        else {
          // Jumps to the last whitespace of the run so the getNextSibling below steps past the
          // whole run at once.
          next = Objects.requireNonNull(ContainerUtil.getLastItem(whiteSpaces));
        }
      }
      else if (!GoRefactorDeclarationsUtil.isWhiteSpaceOrCommentOrSemicolon(next)) {
        // In fast mode the forward scan ends as soon as three declarations are known.
        if (!addIfDeclarationOfTheSameType(next, declarationClass, isTopLevel, declarations::addLast) || fast && declarations.size() > 2) {
          break;
        }
      }
      next = next.getNextSibling();
    }

    return declarations;
  }

  @NotNull
  private static List<PsiElement> collectWhiteSpacesBackward(@NotNull PsiWhiteSpace whiteSpace) {
    PsiElement prev = PsiTreeUtil.skipWhitespacesBackward(whiteSpace);
    // Returns the whole contiguous whitespace run ending at the given element; when nothing but
    // whitespace precedes it, only that element is returned.
    return prev == null ? Collections.singletonList(whiteSpace) : PsiTreeUtil.getElementsOfRange(prev.getNextSibling(), whiteSpace);
  }

  @NotNull
  private static List<PsiElement> collectWhiteSpacesForward(@NotNull PsiWhiteSpace whiteSpace) {
    PsiElement next = PsiTreeUtil.skipWhitespacesForward(whiteSpace);
    return next == null ? Collections.singletonList(whiteSpace) : PsiTreeUtil.getElementsOfRange(whiteSpace, next.getPrevSibling());
  }

  private static boolean containMoreThenOneNewline(@NotNull List<PsiElement> whiteSpaces) {
    int newLinesCount = 0;
    for (PsiElement whiteSpace : whiteSpaces) {
      // Newlines are summed across the run, so a run split into separate elements that each hold
      // one newline still counts two and ends the group.
      newLinesCount += StringUtil.countChars(whiteSpace.getText(), '\n');
      if (newLinesCount > 1) {
        return true;
      }
    }
    return false;
  }

  private static boolean addIfDeclarationOfTheSameType(@NotNull PsiElement current,
                                                       @NotNull Class<? extends PsiElement> declarationClass,
                                                       boolean isTopLevel,
                                                       @NotNull Consumer<PsiElement> declarations) {
    // For nested declarations the statement is unwrapped for the type test, but the statement
    // itself is passed on, matching the unit chosen in findDeclarations. A false return makes the
    // caller stop scanning.
    PsiElement declaration = isTopLevel ? current : GoRefactorDeclarationsUtil.findDeclarationIfStatement(current);
    if (declarationClass.isInstance(declaration)) {
      declarations.consume(current);
      return true;
    }
    return false;
  }
}
