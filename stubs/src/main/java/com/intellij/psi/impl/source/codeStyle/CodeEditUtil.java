// Stand-in for the host: helpers for PSI edits that the formatter follows up, and the host's postponed formatting.
package com.intellij.psi.impl.source.codeStyle;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The PSI changes that a command makes to project files are remembered as the places they touched (the start and end of
 * an added node, the offset where a node was taken out); when the outermost command ends, or a document's postponed
 * operations are asked for, the whitespace at those places and the nodes marked with {@link #markToReformat} are
 * formatted by the language's formatting model.
 */
public final class CodeEditUtil {
  /** Set on nodes that the postponed formatting should cover. */
  private static final Key<Boolean> REFORMAT_KEY = Key.create("REFORMAT");
  /** The changed places of each file, as offsets into its text as it is now. */
  private static final Map<PsiFile, List<Integer>> ourChangedPlaces = new LinkedHashMap<>();
  private static final ThreadLocal<Boolean> ourFormatting = ThreadLocal.withInitial(() -> false);

  private CodeEditUtil() {
  }

  public static void markToReformat(@NotNull ASTNode node, boolean value) {
    node.putUserData(REFORMAT_KEY, value ? Boolean.TRUE : null);
  }

  /** Notes text put into a file at an offset by a tree change (a node added, or taken out when length is negative). */
  public static void textChanged(@Nullable PsiFile file, int offset, int length) {
    if (file == null || !file.isPhysical() || ourFormatting.get() || CommandProcessor.getInstance().getCurrentCommandName() == null) {
      return;
    }
    synchronized (ourChangedPlaces) {
      List<Integer> places = ourChangedPlaces.computeIfAbsent(file, f -> new ArrayList<>());
      for (int i = 0; i < places.size(); i++) {
        int place = places.get(i);
        if (length >= 0 && place > offset) places.set(i, place + length);
        else if (length < 0 && place >= offset - length) places.set(i, place + length);
        else if (length < 0 && place > offset) places.set(i, offset);
      }
      places.add(offset);
      if (length > 0) places.add(offset + length);
    }
  }

  /**
   * Forgets the changed places of a file whose tree a commit parsed anew from its document: they were offsets into the
   * old tree, which the document's own edits have moved on from (the host has them formatted before it lets the
   * document change).
   */
  public static void forgetChangedPlaces(@NotNull PsiFile file) {
    synchronized (ourChangedPlaces) {
      ourChangedPlaces.remove(file);
    }
  }

  /** Formats the changed places of every file. */
  public static void doPostponedFormatting() {
    List<PsiFile> files;
    synchronized (ourChangedPlaces) {
      files = new ArrayList<>(ourChangedPlaces.keySet());
    }
    for (PsiFile file : files) doPostponedFormatting(file);
  }

  /** Formats the file's changed places and its nodes marked to reformat. */
  public static void doPostponedFormatting(@NotNull PsiFile file) {
    List<Integer> places;
    synchronized (ourChangedPlaces) {
      places = ourChangedPlaces.remove(file);
    }
    if (places == null || !file.isValid()) return;
    List<TextRange> ranges = new ArrayList<>();
    int length = file.getTextLength();
    // a range of one char from the place touches the whitespace that holds the place or starts or ends at it
    for (int place : places) ranges.add(new TextRange(place, Math.min(place + 1, length)));
    collectMarked(file.getNode(), ranges);
    ourFormatting.set(true);
    try {
      WriteAction.run(() -> CodeStyleManager.getInstance(file.getProject()).reformatWhitespace(file, ranges));
    }
    finally {
      ourFormatting.set(false);
    }
  }

  /** The ranges of the nodes marked to reformat, their marks taken off. */
  private static void collectMarked(@NotNull ASTNode node, @NotNull List<TextRange> ranges) {
    if (node.getUserData(REFORMAT_KEY) != null) {
      node.putUserData(REFORMAT_KEY, null);
      ranges.add(node.getTextRange());
    }
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) collectMarked(child, ranges);
  }
}
