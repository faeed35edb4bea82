// Stand-in for the host: marks a language that may be injected into string literals.
package com.intellij.lang;

public interface InjectableLanguage {
}
