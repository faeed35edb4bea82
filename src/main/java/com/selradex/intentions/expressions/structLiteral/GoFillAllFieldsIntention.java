/*
 * Configures the base struct literal fill intention to fill all fields at once, non-recursively
 * and without a selection dialog; the base class does all checks and edits.
 */
package com.selradex.intentions.expressions.structLiteral;

import com.selradex.i18n.GoBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GoFillAllFieldsIntention extends GoFillFieldsIntentionBase {
  /**
   * Select fields off makes the base start in a write action and fill with an always-true field
   * filter, so no dialog appears.
   */
  private static final GoFillStructOptions OPTIONS = new GoFillStructOptions.Builder()
    .setAvailableOnEmptyLiteral(true)
    .setAvailableWhenAllFieldsFilled(false)
    .setEnforceMultiline(true)
    .setRecursiveMode(false)
    .setRemoveKeys(false)
    .setInteractive(true)
    .setSelectFields(false)
    .getOptions();

  public GoFillAllFieldsIntention() {
    super(OPTIONS);
  }

  @Override
  public @NotNull @Nls(capitalization = Nls.Capitalization.Sentence) String getText() {
    return getFamilyName();
  }

  @Override
  public @Nls @NotNull String getFamilyName() {
    return GoBundle.message("go.intention.fill.all.fields.name");
  }
}
