/*
 * Holds seven boolean switches that steer how a struct-literal fill intention behaves. Builder
 * creates one instance up front and writes each setter's value straight into it; getOptions hands
 * back that same object rather than a copy. Any flag no setter touches keeps Java's default of
 * false. Intentions read the result through the is… getters.
 */
package com.selradex.intentions.expressions.structLiteral;

import org.jetbrains.annotations.NotNull;

public class GoFillStructOptions {
  /**
   * Like the other six flags, this starts as false until a Builder setter assigns it.
   */
  private boolean myAvailableOnEmptyLiteral;
  private boolean myAvailableWhenAllFieldsFilled;
  private boolean myEnforceMultiline;
  private boolean myRecursiveMode;
  private boolean myRemoveKeys;
  private boolean myInteractive;
  private boolean mySelectFields;

  public boolean isAvailableOnEmptyLiteral() {
    return myAvailableOnEmptyLiteral;
  }

  public boolean isAvailableWhenAllFieldsFilled() {
    return myAvailableWhenAllFieldsFilled;
  }

  // enforces a newline after left curly brace
  public boolean isEnforceMultiline() {
    return myEnforceMultiline;
  }

  // doesn't fill by one, fills all of them, recursively inside this one
  // "recursively" means "if nested struct literal is encountered, would be filled as well"
  public boolean isRecursiveMode() {
    return myRecursiveMode;
  }

  public boolean isRemoveKeys() {
    return myRemoveKeys;
  }

   public boolean isInteractive() {
    return myInteractive;
  }

  public boolean isSelectFields() {
    return mySelectFields;
  }

  @NotNull
  public static Builder build() {
    return new Builder();
  }

  static class Builder {
    /**
     * The builder owns this single instance and changes it in place; it is never replaced.
     */
    private final GoFillStructOptions myOptions;

    Builder() {
      myOptions = new GoFillStructOptions();
    }

    @NotNull
    Builder setAvailableOnEmptyLiteral(boolean availableOnEmptyLiteral) {
      myOptions.myAvailableOnEmptyLiteral = availableOnEmptyLiteral;
      return this;
    }

    @NotNull
    Builder setAvailableWhenAllFieldsFilled(boolean availableWhenAllFieldsFilled) {
      myOptions.myAvailableWhenAllFieldsFilled = availableWhenAllFieldsFilled;
      return this;
    }

    @NotNull
    Builder setEnforceMultiline(boolean enforceMultiline) {
      myOptions.myEnforceMultiline = enforceMultiline;
      return this;
    }

    @NotNull
    Builder setRecursiveMode(boolean recursiveMode) {
      myOptions.myRecursiveMode = recursiveMode;
      return this;
    }

    @NotNull
    Builder setRemoveKeys(boolean removeKeys) {
      myOptions.myRemoveKeys = removeKeys;
      return this;
    }

    @NotNull
    Builder setInteractive(boolean interactive) {
      myOptions.myInteractive = interactive;
      return this;
    }

    @NotNull
    Builder setSelectFields(boolean selectFields) {
      myOptions.mySelectFields = selectFields;
      return this;
    }

    @NotNull
    GoFillStructOptions getOptions() {
      return myOptions;
    }
  }
}
