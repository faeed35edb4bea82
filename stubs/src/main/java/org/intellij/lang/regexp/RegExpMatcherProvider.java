// Stand-in for the host: RegExpMatcherProvider, matches sample text with a language's own regular expression engine.
package org.intellij.lang.regexp;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public interface RegExpMatcherProvider {
  @NotNull RegExpMatchResult matches(String regExp, PsiFile regExpFile, PsiElement elementInHost, String sampleText, long timeout);
}
