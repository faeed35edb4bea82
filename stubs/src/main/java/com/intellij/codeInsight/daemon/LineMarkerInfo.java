// Stand-in for the host: an icon in the gutter next to an element, with a tooltip and a click action.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;

import java.util.function.Supplier;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stores the tooltip provider, alignment and accessible-name supplier, but unlike the platform
 * class it gives no way to read them or to build a gutter renderer.
 */
public class LineMarkerInfo<T extends PsiElement> {
  private final T myElement;
  private final TextRange myRange;
  private final Icon myIcon;
  private final Function<? super T, String> myTooltipProvider;
  private final GutterIconNavigationHandler<T> myNavigationHandler;
  private final GutterIconRenderer.Alignment myAlignment;
  private final Supplier<String> myAccessibleNameProvider;

  public LineMarkerInfo(@NotNull T element, @NotNull TextRange range, @Nullable Icon icon,
                        @Nullable Function<? super T, String> tooltipProvider,
                        @Nullable GutterIconNavigationHandler<T> navHandler,
                        @NotNull GutterIconRenderer.Alignment alignment,
                        @NotNull Supplier<String> accessibleNameProvider) {
    myElement = element;
    myRange = range;
    myIcon = icon;
    myTooltipProvider = tooltipProvider;
    myNavigationHandler = navHandler;
    myAlignment = alignment;
    myAccessibleNameProvider = accessibleNameProvider;
  }

  public @Nullable T getElement() {
    return myElement.isValid() ? myElement : null;
  }

  public @NotNull TextRange getRange() {
    return myRange;
  }

  public @Nullable Icon getIcon() {
    return myIcon;
  }

  /** What a click on the marker's icon does. */
  public @Nullable GutterIconNavigationHandler<T> getNavigationHandler() {
    return myNavigationHandler;
  }
}
