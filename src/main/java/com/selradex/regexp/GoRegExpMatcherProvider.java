/*
 * Checks a regular expression against sample text with the RE2/J engine and reports the outcome to
 * the platform's regex check form. It first tries a full match and then a partial find, and it
 * stores the group offsets of every match into the form. If reading the sample text runs past the
 * timeout, the resulting cancellation is reported as TIMEOUT. Any other exception, such as a
 * pattern that fails to compile, is logged and reported as a bad regexp.
 */
package com.selradex.regexp;

import com.google.re2j.Matcher;
import com.google.re2j.Pattern;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.SmartList;

import org.intellij.lang.regexp.RegExpMatch;
import org.intellij.lang.regexp.RegExpMatchResult;
import org.intellij.lang.regexp.RegExpMatcherProvider;
import org.intellij.lang.regexp.intention.CheckRegExpForm;
import org.jetbrains.annotations.NotNull;

public class GoRegExpMatcherProvider implements RegExpMatcherProvider {
  private static final Logger LOG = Logger.getInstance(GoRegExpMatcherProvider.class);

  @NotNull
  public RegExpMatchResult matches(String regExp, PsiFile regExpFile, PsiElement elementInHost, String sampleText, long timeout) {
    try {
      // The wrapped sequence throws ProcessCanceledException once the timeout has elapsed while it
      // is being read, which the first catch turns into TIMEOUT.
      CharSequence cs = StringUtil.newBombedCharSequence(sampleText, timeout);
      Pattern pattern = Pattern.compile(regExp);
      Matcher matcher = pattern.matcher(cs);
      if (matcher.matches()) {
        CheckRegExpForm.setMatches(regExpFile, collectMatches(matcher));
        return RegExpMatchResult.MATCHES;
      }
      else if (matcher.find()) {
        CheckRegExpForm.setMatches(regExpFile, collectMatches(matcher));
        return RegExpMatchResult.FOUND;
      }
      else {
        return RegExpMatchResult.NO_MATCH;
      }
    }
    catch (ProcessCanceledException ignore) {
      return RegExpMatchResult.TIMEOUT;
    }
    catch (Exception e) {
      LOG.warn(e);
      return RegExpMatchResult.BAD_REGEXP;
    }
  }

  private static SmartList<RegExpMatch> collectMatches(Matcher matcher) {
    SmartList<RegExpMatch> matches = new SmartList<RegExpMatch>();
    // The caller has already found a match, so the first pass records it before find looks for the
    // next one. Group 0 is the whole match, so a pattern with two groups adds three ranges per
    // match.
    do {
      RegExpMatch match = new RegExpMatch();
      int count = matcher.groupCount();
      for (int i = 0; i <= count; i++) {
        match.add(matcher.start(i), matcher.end(i));
      }
      matches.add(match);
    }
    while (matcher.find());
    return matches;
  }
}
