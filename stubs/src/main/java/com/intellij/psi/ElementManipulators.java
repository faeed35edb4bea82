// Stand-in for the host: finds the manipulator registered for an element's class.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ElementManipulators {
  private static final Map<Class<?>, ElementManipulator<?>> MANIPULATORS = new ConcurrentHashMap<>();

  private ElementManipulators() {
  }

  /** Registers a manipulator for elements of a class (the host calls this for each one the descriptor names). */
  public static void register(@NotNull Class<?> elementClass, @NotNull ElementManipulator<?> manipulator) {
    MANIPULATORS.put(elementClass, manipulator);
  }

  /** The manipulator of the element's class or of its nearest superclass or interface that has one. */
  @SuppressWarnings("unchecked")
  @Nullable
  public static <T extends PsiElement> ElementManipulator<T> getManipulator(@NotNull T element) {
    Deque<Class<?>> queue = new ArrayDeque<>();
    Set<Class<?>> seen = new HashSet<>();
    queue.add(element.getClass());
    while (!queue.isEmpty()) {
      Class<?> type = queue.poll();
      if (!seen.add(type)) continue;
      ElementManipulator<?> manipulator = MANIPULATORS.get(type);
      if (manipulator != null) return (ElementManipulator<T>)manipulator;
      if (type.getSuperclass() != null) queue.add(type.getSuperclass());
      for (Class<?> i : type.getInterfaces()) queue.add(i);
    }
    return null;
  }

  @NotNull
  public static <T extends PsiElement> ElementManipulator<T> getNotNullManipulator(@NotNull T element) {
    ElementManipulator<T> manipulator = getManipulator(element);
    if (manipulator == null) throw new IllegalStateException("No manipulator for " + element.getClass());
    return manipulator;
  }

  /**
   * The range of the element's value; for a comment without a manipulator of its own, the text after its
   * {@code //} or between its {@code /*} and its closing; else the whole element when no manipulator is registered.
   */
  @NotNull
  public static <T extends PsiElement> TextRange getValueTextRange(@NotNull T element) {
    ElementManipulator<T> manipulator = getManipulator(element);
    if (manipulator == null && element instanceof PsiComment) return commentValueRange(element.getText());
    return manipulator == null ? new TextRange(0, element.getTextLength()) : manipulator.getRangeInElement(element);
  }

  private static @NotNull TextRange commentValueRange(@NotNull String text) {
    if (text.startsWith("//")) return new TextRange(2, text.length());
    if (text.startsWith("/*")) return new TextRange(2, text.endsWith("*/") && text.length() >= 4 ? text.length() - 2 : text.length());
    return new TextRange(0, text.length());
  }

  @NotNull
  public static String getValueText(@NotNull PsiElement element) {
    TextRange range = getValueTextRange(element);
    return element.getText().substring(range.getStartOffset(), range.getEndOffset());
  }
}
