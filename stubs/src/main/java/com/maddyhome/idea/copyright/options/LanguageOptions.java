// Stand-in for the host: LanguageOptions, how a copyright notice is written as a comment in a language.
package com.maddyhome.idea.copyright.options;

public class LanguageOptions {
  public boolean block = true;
  public boolean prefixLines = true;

  public boolean isBlock() {
    return block;
  }
}
