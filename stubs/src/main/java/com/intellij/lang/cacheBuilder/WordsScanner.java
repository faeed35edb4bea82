// Stand-in for the host: splits a file's text into the words that the word index keeps.
package com.intellij.lang.cacheBuilder;

public interface WordsScanner {
}
