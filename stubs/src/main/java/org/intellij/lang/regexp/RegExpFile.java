// Stand-in for the host: RegExpFile, a parsed regular expression.
package org.intellij.lang.regexp;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.lang.Language;
import com.intellij.psi.FileViewProvider;
import org.jetbrains.annotations.NotNull;

public class RegExpFile extends PsiFileBase {
  public RegExpFile(@NotNull FileViewProvider viewProvider, @NotNull Language language) {
    super(viewProvider, language);
  }
}
