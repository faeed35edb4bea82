// Stand-in for the host: RegExpMatchResult, how a sample text fared against a regular expression.
package org.intellij.lang.regexp;

public enum RegExpMatchResult {
  MATCHES, FOUND, NO_MATCH, TIMEOUT, BAD_REGEXP
}
