/*
 * Injects the plus-build expression language into a build-tag comment that comes before the
 * package clause. The text after the +build marker is then lexed, parsed and completed as an
 * expression.
 */
package com.selradex.inspections.buildTag.plusBuild;

import com.selradex.inspections.buildTag.GoBuildInjector;
import com.selradex.psi.impl.GoPsiUtil;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.InjectedLanguagePlaces;
import com.intellij.psi.LanguageInjector;
import com.intellij.psi.PsiLanguageInjectionHost;

import org.jetbrains.annotations.NotNull;

public class GoPlusBuildInjector implements LanguageInjector {
  @Override
  public void getLanguagesToInject(@NotNull PsiLanguageInjectionHost host, @NotNull InjectedLanguagePlaces injectionPlacesRegistrar) {
    if (GoBuildInjector.isCommentBeforePackage(host) && GoPsiUtil.isBuildTagComment(host)) {
      String text = host.getText();
      int plusBuildIndex = text.indexOf("+build");
      // Skips the marker and any whitespace after it. For "// +build linux" the marker is at index
      // 3, so scanning starts at 9 and stops at 10, giving the range 10 to 15.
      int startOffset = StringUtil.skipWhitespaceForward(text, plusBuildIndex + "+build".length());
      // A comment with nothing after the marker gets no injection.
      if (startOffset < host.getTextLength()) {
        injectionPlacesRegistrar.addPlace(GoPlusBuildLanguage.INSTANCE, TextRange.create(startOffset, host.getTextLength()), "", "");
      }
    }
  }
}
