// Stand-in for the host: CheckRegExpForm, keeps the matches found in a sample text with the regular expression's file.
package org.intellij.lang.regexp.intention;

import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiFile;
import org.intellij.lang.regexp.RegExpMatch;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import java.util.List;

public final class CheckRegExpForm {
  private static final Key<List<RegExpMatch>> MATCHES = Key.create("regexp.matches");

  private CheckRegExpForm() {
  }

  public static void setMatches(@NotNull PsiFile regExpFile, @Nullable List<RegExpMatch> matches) {
    regExpFile.putUserData(MATCHES, matches);
  }

  public static @Nullable List<RegExpMatch> getMatches(@NotNull PsiFile regExpFile) {
    return regExpFile.getUserData(MATCHES);
  }
}
