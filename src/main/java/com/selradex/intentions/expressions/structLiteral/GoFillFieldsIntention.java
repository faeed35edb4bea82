/*
 * Configures the base struct literal fill intention to let the user pick fields in a dialog before
 * filling; it also ranks itself low among the offered actions.
 */
package com.selradex.intentions.expressions.structLiteral;

import com.selradex.i18n.GoBundle;
import com.intellij.codeInsight.intention.PriorityAction;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GoFillFieldsIntention extends GoFillFieldsIntentionBase implements PriorityAction {
  private static final GoFillStructOptions OPTIONS = new GoFillStructOptions.Builder()
    .setAvailableOnEmptyLiteral(true)
    .setAvailableWhenAllFieldsFilled(false)
    .setEnforceMultiline(true)
    .setRecursiveMode(false)
    .setRemoveKeys(false)
    .setInteractive(true)
    .setSelectFields(true)
    .getOptions();

  public GoFillFieldsIntention() {
    super(OPTIONS);
  }

  @Override
  public @NotNull Priority getPriority() {
    return Priority.LOW;
  }

  @Override
  public @NotNull @Nls(capitalization = Nls.Capitalization.Sentence) String getText() {
    return getFamilyName();
  }

  @Override
  public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
    return GoBundle.message("go.intention.fill.fields.name");
  }
}
