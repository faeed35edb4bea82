// Stand-in for the host: NameUtilCore, splitting identifiers into words.
package com.intellij.util.text;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class NameUtilCore {
  private NameUtilCore() {
  }

  /**
   * Splits a camel-case or digit-separated name into its words: "fooBarURLName2" gives
   * ["foo", "Bar", "URL", "Name", "2"]. Other characters only separate words.
   */
  public static String @NotNull [] nameToWords(@NotNull String name) {
    List<String> words = new ArrayList<>();
    int i = 0;
    int n = name.length();
    while (i < n) {
      char c = name.charAt(i);
      if (!Character.isLetterOrDigit(c)) {
        i++;
        continue;
      }
      int start = i;
      if (Character.isDigit(c)) {
        while (i < n && Character.isDigit(name.charAt(i))) i++;
      }
      else if (Character.isUpperCase(c)) {
        i++;
        if (i < n && Character.isUpperCase(name.charAt(i))) {
          // a run of capitals; its last one starts the next word when a lower-case letter follows
          while (i < n && Character.isUpperCase(name.charAt(i))) i++;
          if (i < n && Character.isLowerCase(name.charAt(i))) i--;
        }
        else {
          while (i < n && Character.isLowerCase(name.charAt(i))) i++;
        }
      }
      else {
        while (i < n && Character.isLetter(name.charAt(i)) && !Character.isUpperCase(name.charAt(i))) i++;
      }
      words.add(name.substring(start, i));
    }
    return words.toArray(new String[0]);
  }
}
