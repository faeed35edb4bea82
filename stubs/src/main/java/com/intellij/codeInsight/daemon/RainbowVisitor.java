// Stand-in for the host: a highlight visitor that gives each local symbol (by name) its own colour.
package com.intellij.codeInsight.daemon;

import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.codeInsight.daemon.impl.HighlightInfoType;
import com.intellij.codeInsight.daemon.impl.HighlightVisitor;
import com.intellij.codeInsight.daemon.impl.analysis.HighlightInfoHolder;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RainbowVisitor implements HighlightVisitor {
  public static final HighlightInfoType RAINBOW_ELEMENT =
    new HighlightInfoType.HighlightInfoTypeImpl(HighlightInfoType.SYMBOL_TYPE_SEVERITY, null);

  private HighlightInfoHolder myHolder;

  @Override
  public abstract @NotNull HighlightVisitor clone();

  protected void addInfo(@Nullable HighlightInfo highlightInfo) {
    if (myHolder != null) myHolder.add(highlightInfo);
  }

  /**
   * A highlight of the element in the colour of the name; the colour key says which kind of symbol it is.
   * All elements of one name within the context get the same colour.
   */
  protected @NotNull HighlightInfo getInfo(@NotNull PsiElement context, @NotNull PsiElement rainbowElement, @NotNull String name,
                                           @Nullable TextAttributesKey colorKey) {
    HighlightInfo.Builder builder = HighlightInfo.newHighlightInfo(RAINBOW_ELEMENT).range(rainbowElement)
      .severity(HighlightSeverity.INFORMATION).description(name);
    if (colorKey != null) builder.textAttributes(colorKey);
    return builder.create();
  }
}
