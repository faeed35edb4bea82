/*
 * Supplies the spellchecker with one bundled dictionary file name, go.dic, for it to load.
 */
package com.selradex.configuration;

import com.intellij.spellchecker.BundledDictionaryProvider;

public class GoBundledDictionaryProvider implements BundledDictionaryProvider {
  @Override
  public String[] getBundledDictionaries() {
    return new String[]{"go.dic"};
  }
}
