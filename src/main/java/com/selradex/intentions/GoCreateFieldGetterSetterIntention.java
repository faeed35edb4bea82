/*
 * Writes the missing getter, the missing setter, or both into one template, and is offered when at
 * least one of the two is absent. The getter is built with pointerOnly true and is written before
 * the setter. Only the first accessor written takes the primary role, so the second one reuses its
 * receiver variables. Fresh getter and setter instances are created on each call, and the set of
 * existing methods is never updated here.
 */
package com.selradex.intentions;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoTypeSpec;
import com.selradex.refactor.template.GoTemplate;
import com.intellij.codeInsight.intention.HighPriorityAction;

import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GoCreateFieldGetterSetterIntention extends GoCreateFieldAccessorIntention implements HighPriorityAction {
  @Override
  protected boolean canGenerateAccessor(@NotNull Set<String> existingMethodNames, @NotNull FieldInfo field) {
    // If the getter name is already taken but the setter name is not, this still returns true, and
    // only the setter is written.
    return new GoCreateFieldGetterIntention(true).canGenerateAccessor(existingMethodNames, field) ||
           new GoCreateFieldSetterIntention().canGenerateAccessor(existingMethodNames, field);
  }

  @Override
  protected void generateAccessor(@NotNull GoTemplate template,
                                  @NotNull Set<String> existingMethods,
                                  @NotNull FieldInfo fieldInfo,
                                  @NotNull GoTypeSpec typeSpec,
                                  final boolean primary) {
    GoCreateFieldGetterIntention getter = new GoCreateFieldGetterIntention(true);
    GoCreateFieldSetterIntention setter = new GoCreateFieldSetterIntention();
    boolean generated = false;

    if (getter.canGenerateAccessor(existingMethods, fieldInfo)) {
      getter.generateAccessor(template, existingMethods, fieldInfo, typeSpec, primary);
      generated = true;
    }

    if (setter.canGenerateAccessor(existingMethods, fieldInfo)) {
      // A blank line separates the two methods, but only when a getter was actually written before
      // the setter.
      if (generated) template.addTextSegment("\n\n");
      // The setter is primary only if the caller passed primary and no getter was written. When
      // primary is true and the getter was written, the setter gets false and uses the secondary
      // receiver set up by the getter.
      setter.generateAccessor(template, existingMethods, fieldInfo, typeSpec, primary && !generated);
    }
  }

  @Override
  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  public String getText() {
    return getFamilyName();
  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.intention.create.field.getter.and.setter.name");
  }
}
