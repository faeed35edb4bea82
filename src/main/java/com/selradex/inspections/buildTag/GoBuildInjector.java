package com.selradex.inspections.buildTag;

import com.selradex.psi.GoFile;
import com.selradex.psi.GoPackageClause;
import com.selradex.psi.impl.GoPsiUtil;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.InjectedLanguagePlaces;
import com.intellij.psi.LanguageInjector;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiLanguageInjectionHost;

import org.jetbrains.annotations.NotNull;

/**
 * Injects the //go:build expression language after the directive word of a //go:build comment
 * that stands above the package clause.
 */
public class GoBuildInjector implements LanguageInjector {
  private static final String GO_BUILD = "go:build";

  @Override
  public void getLanguagesToInject(@NotNull PsiLanguageInjectionHost host, @NotNull InjectedLanguagePlaces injectionPlacesRegistrar) {
    if (!isCommentBeforePackage(host) || !GoPsiUtil.isGoBuildDirective(host)) return;
    String text = host.getText();
    int directiveIndex = text.indexOf(GO_BUILD);
    int startOffset = StringUtil.skipWhitespaceForward(text, directiveIndex + GO_BUILD.length());
    // Trailing blanks stay outside the injection, so the expression ends at its last token.
    int endOffset = text.length();
    while (endOffset > startOffset && Character.isWhitespace(text.charAt(endOffset - 1))) endOffset--;
    if (startOffset < endOffset) {
      injectionPlacesRegistrar.addPlace(GoBuildLanguage.INSTANCE, TextRange.create(startOffset, endOffset), "", "");
    }
  }

  /**
   * A top-level comment of a Go file that starts before its package clause; every comment of a
   * file with no package clause yet counts.
   */
  public static boolean isCommentBeforePackage(@NotNull PsiLanguageInjectionHost host) {
    if (!(host instanceof PsiComment) || !(host.getParent() instanceof GoFile)) return false;
    GoPackageClause packageClause = ((GoFile)host.getParent()).getPackage();
    return packageClause == null || host.getTextRange().getStartOffset() < packageClause.getTextRange().getStartOffset();
  }
}
