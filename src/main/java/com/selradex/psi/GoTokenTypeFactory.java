/*
 * Builds a token type from a name, choosing the class by whether the name appears in NO_INTERN.
 */
package com.selradex.psi;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class GoTokenTypeFactory {
  private static final Set<String> NO_INTERN = Set.of(
    "bin",
    "char",
    "decimali",
    "float",
    "floati",
    "hex",
    "identifier",
    "int",
    "oct",
    "raw_string",
    "new line",
    "string");

  @NotNull
  public static GoTokenType createToken(@NotNull String tokenName) {
    // For example, "identifier" yields a plain GoTokenType, while "+=" yields a
    // GoInternedLeafTokenType whose getInternedChars returns "+=".
    if (NO_INTERN.contains(tokenName)) {
      return new GoTokenType(tokenName);
    }
    else {
      return new GoInternedLeafTokenType(tokenName);
    }
  }
}
