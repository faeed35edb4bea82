// Stand-in for the host: marks a language that only lives inside files of another language.
package com.intellij.lang;

public interface DependentLanguage {
}
