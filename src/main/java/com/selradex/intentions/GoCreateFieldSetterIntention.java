/*
 * Writes a Go setter method for a struct field into a GoTemplate, and is offered only when the
 * type has no method with the field's setter name. The emitted method takes a single parameter
 * named after the field and assigns it to receiver.field. As in the getter, the primary flag
 * decides whether the receiver is set up here or reused from an earlier accessor.
 */
package com.selradex.intentions;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoTypeSpec;
import com.selradex.refactor.template.GoTemplate;

import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GoCreateFieldSetterIntention extends GoCreateFieldAccessorIntention {
  @Override
  protected boolean canGenerateAccessor(@NotNull Set<String> existingMethodNames, @NotNull FieldInfo field) {
    // The check uses the setter name only, so an existing getter does not block this intention.
    return !existingMethodNames.contains(field.getSetterName());
  }

  @Override
  protected void generateAccessor(@NotNull GoTemplate template,
                                  @NotNull Set<String> existingMethods,
                                  @NotNull FieldInfo fieldInfo,
                                  @NotNull GoTypeSpec typeSpec,
                                  final boolean primary) {
    template.addTextSegment("func ");

    if (primary) {
      // The pointer flag is always true here, whereas the getter passes its own configurable flag.
      template.setupMethodReceiver(typeSpec, "RECEIVER_NAME", "RECEIVER_TYPE", true);
      template.addTextSegment(" ");
      template.addEndVariable();
    } else {
      template.setupSecondaryMethodReceiver("RECEIVER_NAME", "RECEIVER_TYPE");
    }

    // The parameter takes the field's own name, so the body reads receiver.field = field.
    template.addTextSegment(fieldInfo.getSetterName() + "(" + fieldInfo.getFieldName());
    template.addTextSegment(String.format(" %s) {\n\t\t", fieldInfo.getFieldType().getText()));
    template.addSecondaryVariable("RECEIVER_NAME");
    template.addTextSegment(String.format(".%s = %s", fieldInfo.getFieldName(), fieldInfo.getFieldName()));
    template.addTextSegment("\n}");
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
    return GoBundle.message("go.intention.create.field.setter.name");
  }
}
