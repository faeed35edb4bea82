/*
 * After code is formatted, inserts a comma after the last entry of Go composite literals,
 * parameter lists and argument lists whose closing brace or paren sits on a later line.
 * processText collects one candidate per such construct through getElementsWithMissingComma,
 * orders them from the end of the file backwards, unblocks the document and adds a comma PSI
 * element after each. processElement reuses processText over the element's own range.
 * isMissingTrailingComma decides by scanning the siblings between the last entry and the closing
 * token for a line break.
 */
package com.selradex.formatter;

import com.selradex.GoTypes;
import com.selradex.psi.GoArgumentList;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoLiteralValue;
import com.selradex.psi.GoParameters;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoPsiUtil;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.impl.source.codeStyle.PostFormatProcessor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoInsertMissingCommaPostFormatProcessor implements PostFormatProcessor {
  @Override
  public @NotNull PsiElement processElement(@NotNull PsiElement source, @NotNull CodeStyleSettings settings) {
    // The returned range is ignored here because the element itself is handed back to the caller.
    processText(source.getContainingFile(), source.getTextRange(), settings);
    return source;
  }

  @Override
  public @NotNull TextRange processText(@NotNull PsiFile file, @NotNull TextRange range, @NotNull CodeStyleSettings settings) {
    // Files that are not Go files, or have no backing document, are left untouched and their range
    // is returned unchanged.
    if (!(file instanceof GoFile)) return range;

    PsiDocumentManager documentManager = PsiDocumentManager.getInstance(file.getProject());
    Document document = documentManager.getDocument(file);
    if (document == null) return range;

    List<PsiElement> elements = getElementsWithMissingComma(file, range);
    if (elements.isEmpty()) return range;

    // Insert commas starting from the end of the file.
    Collections.sort(elements, Comparator.<PsiElement>comparingInt(it -> it.getTextRange().getEndOffset()).reversed());

    // The formatter leaves postponed document edits that block PSI modification; flushing them
    // first lets addAfter change the tree.
    documentManager.doPostponedOperationsAndUnblockDocument(document);
    PsiElement comma = GoElementFactory.createComma(file.getProject());
    for (PsiElement element : elements) {
      PsiElement parent = element.getParent();
      // The comma goes directly after the entry, before any whitespace or comment, so "f(a, b\n)"
      // becomes "f(a, b,\n)".
      parent.addAfter(comma, element);
    }
    // Each inserted comma adds one character.
    return range.grown(elements.size());
  }

  /**
   * Nested constructs inside the range are visited too, so an inner literal and its enclosing call
   * each get their own check, adding at most one element apiece.
   */
  private static @NotNull List<PsiElement> getElementsWithMissingComma(@NotNull PsiFile file, @NotNull TextRange range) {
    List<PsiElement> offsets = new ArrayList<>();
    for (PsiElement child : SyntaxTraverser.psiTraverser(file).onRange(range).filter(psiElement -> psiElement instanceof GoLiteralValue ||
                                                                                                    psiElement instanceof GoParameters ||
                                                                                                    psiElement instanceof GoArgumentList)) {
      if (child instanceof GoLiteralValue) {
        GoLiteralValue element = (GoLiteralValue)child;
        ContainerUtil.addIfNotNull(offsets, getElementWithMissingComma(element.getElementList(), element.getRbrace()));
      }
      else if (child instanceof GoParameters) {
        GoParameters element = (GoParameters)child;
        ContainerUtil.addIfNotNull(offsets, getElementWithMissingComma(element.getParameterDeclarationList(), element.getRparen()));
      }
      else if (child instanceof GoArgumentList) {
        GoArgumentList element = (GoArgumentList)child;
        PsiElement elementWithMissingComma = getElementWithMissingComma(GoPsiUtil.getArguments(element), element.getRparen());
        // For a variadic call such as "f(xs...)" the last argument is xs but the "..." token
        // follows it, so the comma must be placed after that token.
        elementWithMissingComma = adjustLastArgumentWithMissingComma(elementWithMissingComma);
        ContainerUtil.addIfNotNull(offsets, elementWithMissingComma);
      }
    }
    return offsets;
  }

  @Contract("null -> null; !null->!null")
  public static PsiElement adjustLastArgumentWithMissingComma(@Nullable PsiElement lastArgument) {
    PsiElement next = PsiTreeUtil.skipWhitespacesAndCommentsForward(lastArgument);
    return next != null && next.getNode().getElementType() == GoTypes.TRIPLE_DOT ? next : lastArgument;
  }

  private static @Nullable PsiElement getElementWithMissingComma(@Nullable List<? extends PsiElement> elements, @Nullable PsiElement closingToken) {
    // A null or empty list yields no last item, so no comma is requested.
    PsiElement lastElement = ContainerUtil.getLastItem(elements);

    return isMissingTrailingComma(lastElement, closingToken) ? lastElement : null;
  }

  @Contract("null, _->false")
  public static boolean isMissingTrailingComma(@Nullable PsiElement lastElement, @Nullable PsiElement closingToken) {
    if (lastElement == null || closingToken == null) return false;
    PsiElement next = lastElement.getNextSibling();
    while (true) {
      // The scan stops at the last sibling, at the closing token, or at an existing comma; each of
      // these means no comma is needed.
      if (next == null || next == closingToken || next.getNode().getElementType() == GoTypes.COMMA) break;
      // The first whitespace or comment holding a newline before those stops proves the closer is
      // on a later line: in "{1, 2\n}" the "\n" after 2 returns true, while "{1, 2}" reaches the
      // brace and returns false.
      if ((next instanceof PsiWhiteSpace || next instanceof PsiComment) && next.textContains('\n')) {
        return true;
      }
      next = next.getNextSibling();
    }
    return false;
  }
}
