/*
 * Writes a Go getter method for a struct field into a GoTemplate, and is offered only when the
 * type has no method with the field's getter name. The emitted text is "func ", a receiver, the
 * method name and result type, then a body returning receiver.field. The primary flag decides
 * whether this accessor sets up the receiver or reuses one already set up by an earlier accessor
 * in the same template. The combined getter-and-setter intention calls it this way.
 */
package com.selradex.intentions;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoTypeSpec;
import com.selradex.refactor.template.GoTemplate;

import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GoCreateFieldGetterIntention extends GoCreateFieldAccessorIntention {
  /**
   * Passed straight to setupMethodReceiver; the no-arg constructor uses false and the combined
   * intention uses true.
   */
  private final boolean myPointerOnly;

  public GoCreateFieldGetterIntention() {
    this(false);
  }

  public GoCreateFieldGetterIntention(boolean pointerOnly) {
    myPointerOnly = pointerOnly;
  }

  @Override
  protected boolean canGenerateAccessor(@NotNull Set<String> existingMethodNames, @NotNull FieldInfo field) {
    // existingMethodNames holds the type's current method names, so a getter is never offered
    // twice under the same name.
    return !existingMethodNames.contains(field.getGetterName());
  }

  @Override
  protected void generateAccessor(@NotNull GoTemplate template,
                                  @NotNull Set<String> existingMethods,
                                  @NotNull FieldInfo fieldInfo,
                                  @NotNull GoTypeSpec typeSpec,
                                  boolean primary) {
    template.addTextSegment("func ");

    // Only the first accessor in a template creates the receiver variables; later ones reuse the
    // same variable names.
    if (primary) {
      template.setupMethodReceiver(typeSpec, "RECEIVER_NAME", "RECEIVER_TYPE", myPointerOnly);
      template.addTextSegment(" ");
      template.addEndVariable();
    } else {
      template.setupSecondaryMethodReceiver("RECEIVER_NAME", "RECEIVER_TYPE");
    }

    // For getter name "Name" and field type text "string" this appends "Name() string {\n".
    template.addTextSegment(String.format("%s() %s {\n", fieldInfo.getGetterName(), fieldInfo.getFieldType().getText()));
    template.addTextSegment("\t\treturn ");
    // Refers back to the RECEIVER_NAME variable instead of writing a fixed receiver name.
    template.addSecondaryVariable("RECEIVER_NAME");
    template.addTextSegment("." + fieldInfo.getFieldName());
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
    return GoBundle.message("go.intention.create.field.getter.name");
  }
}
