/*
 * Configures the base struct literal fill intention to fill all fields at once and recursively,
 * without a selection dialog; only the options and the localized title live here.
 */
package com.selradex.intentions.expressions.structLiteral;

import com.selradex.i18n.GoBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GoFillAllFieldsRecursivelyIntention extends GoFillFieldsIntentionBase {
  private static final GoFillStructOptions OPTIONS = new GoFillStructOptions.Builder()
    .setAvailableOnEmptyLiteral(true)
    .setAvailableWhenAllFieldsFilled(false)
    .setEnforceMultiline(true)
    .setRecursiveMode(true)
    .setRemoveKeys(false)
    .setInteractive(true)
    .setSelectFields(false)
    .getOptions();

  public GoFillAllFieldsRecursivelyIntention() {
    super(OPTIONS);
  }

  @Override
  public @NotNull @Nls(capitalization = Nls.Capitalization.Sentence) String getText() {
    return getFamilyName();
  }

  @Override
  public @Nls @NotNull String getFamilyName() {
    return GoBundle.message("go.intention.fill.all.fields.recursively.name");
  }
}
