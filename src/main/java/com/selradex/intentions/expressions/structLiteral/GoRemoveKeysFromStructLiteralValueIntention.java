/*
 * Defines an intention whose fixed options enable key removal and leave filling, multiline,
 * recursion, interaction and field selection off, and passes them to the shared fill-fields base.
 * The same bundle message serves as both display text and family name.
 */
package com.selradex.intentions.expressions.structLiteral;

import com.selradex.i18n.GoBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GoRemoveKeysFromStructLiteralValueIntention extends GoFillFieldsIntentionBase {

  /**
   * Built once and shared by every instance; it is offered when all fields are filled but not on
   * an empty literal.
   */
  private static final GoFillStructOptions OPTIONS = new GoFillStructOptions.Builder()
    .setAvailableOnEmptyLiteral(false)
    .setAvailableWhenAllFieldsFilled(true)
    .setEnforceMultiline(false)
    .setRecursiveMode(false)
    .setRemoveKeys(true)
    .setInteractive(false)
    .setSelectFields(false)
    .getOptions();

  public GoRemoveKeysFromStructLiteralValueIntention() {
    super(OPTIONS);
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getText() {
    return GoBundle.message("go.intention.remove.keys.from.struct.literal.value.name");
  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.intention.remove.keys.from.struct.literal.value.name");
  }

  @Override
  protected boolean isAvailableInCodeFragment() {
    return true;
  }
}
