// Stand-in for the host: names the dictionary files (.dic resources) a plug-in brings for the spell checker.
package com.intellij.spellchecker;

public interface BundledDictionaryProvider {
  String[] getBundledDictionaries();
}
