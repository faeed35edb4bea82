// Stand-in for the host: RegExpCapability, a feature that a regular expression dialect has.
package org.intellij.lang.regexp;

public enum RegExpCapability {
  UNICODE_CATEGORY_SHORTHAND,
  CARET_NEGATED_PROPERTIES,
  EXTENDED_UNICODE_CHARACTER,
  OCTAL_NO_LEADING_ZERO,
  DANGLING_METACHARACTERS,
  POSIX_BRACKET_EXPRESSIONS
}
