/*
 * Builds Go source text with tab indentation tracked by a depth counter. The block methods open a
 * brace or parenthesis, raise the depth while the runnable appends the body, then lower it and
 * close at the outer level. Body lines must call indent themselves, because the builder only
 * indents in indent and at closing tokens.
 */
package com.selradex.execution.testing.creator;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class GoStringBuilder {
  private final StringBuilder myOut = new StringBuilder();
  private int myIndent;

  public void declareStructType(@NotNull String name, @NotNull Runnable r) {
    block("type " + name + " struct", r);
  }

  public GoStringBuilder block(@NotNull Runnable r) {
    return block(r, true);
  }

  public GoStringBuilder parenBlock(@NotNull Runnable r) {
    return blockWithTokens("()", r, true);
  }

  public GoStringBuilder block(@NotNull @NonNls String prefix, @NotNull Runnable r) {
    return block(prefix, r, true);
  }

  public GoStringBuilder block(@NotNull @NonNls String prefix, @NotNull Runnable r, boolean addNewLine) {
    return indent(prefix).block(r, addNewLine);
  }

  private GoStringBuilder block(@NotNull Runnable r, boolean addNewLine) {
    return blockWithTokens("{}", r, addNewLine);
  }

  /**
   * For block("func f()", r), the output is "func f(){\n", then the body at depth+1, then "}\n" at
   * the original depth; the prefix supplies any space before the brace.
   */
  private GoStringBuilder blockWithTokens(@NotNull String openCloseTokens, @NotNull Runnable r, boolean addNewLine) {

    // The token string must be exactly an opening and a closing character, such as "{}" or "()".
    assert openCloseTokens.length() == 2;

    myIndent++;
    myOut.append(openCloseTokens.charAt(0)).append("\n");
    r.run();
    myIndent--;
    indent();
    myOut.append(openCloseTokens.charAt(1));
    if (addNewLine) myOut.append("\n");
    return this;
  }

  public GoStringBuilder indent() {
    // Writes one tab per open block, so code at depth 2 starts with two tabs.
    myOut.append("\t".repeat(myIndent));
    return this;
  }

  public GoStringBuilder indent(@NonNls String s) {
    indent();
    return append(s);
  }

  public GoStringBuilder append(@NonNls String s) {
    myOut.append(s);
    return this;
  }

  @Override
  public String toString() {
    return myOut.toString();
  }
}
