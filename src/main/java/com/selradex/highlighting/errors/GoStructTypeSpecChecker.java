/*
 * Reports embedded struct fields that break the Go rules for embedding: a field not written as a
 * type name, a type whose underlying type is a pointer, and a pointer to an interface.
 * visitStructType passes each anonymous field to checkEmbeddedType. That method stops at the first
 * error it reports, so a field gets at most one annotation. The wrapper-type quick fix is added
 * only outside batch mode, while both pointer errors get a delete-pointer fix through withQuickFix
 * from the base class.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoInspectionMessageWithI18n;
import com.selradex.psi.GoAnonymousFieldDefinition;
import com.selradex.psi.GoFieldDeclaration;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.quickfix.GoCreateWrapperTypeQuickFix;
import com.selradex.quickfix.GoDeletePointerQuickFix;
import com.intellij.lang.annotation.AnnotationBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoStructTypeSpecChecker extends GoSpecCheckerBase {

  public GoStructTypeSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void visitStructType(@NotNull GoStructType structType) {
    for (GoFieldDeclaration field : structType.getFieldDeclarationList()) {
      GoAnonymousFieldDefinition anonymous = field.getAnonymousFieldDefinition();
      if (anonymous != null) {
        checkEmbeddedType(anonymous);
      }
    }
  }

  /**
   * Go Programming Language Specification
   * <p>
   * FieldDecl = (IdentifierList Type | EmbeddedField) [ Tag ] .
   * EmbeddedField = [ "*" ] TypeName .
   * Tag = string_lit .
   * <p>
   * A field declared with a type but no explicit field name is called an embedded field.
   * An embedded field must be specified as a type name `T` or as a pointer to a non-interface type name `*T`,
   * and `T` itself may not be a pointer type.
   */
  private void checkEmbeddedType(@NotNull GoAnonymousFieldDefinition anonymous) {
    // Without a type reference expression the field is not a type name, so its raw type's
    // presentation text goes into the error message.
    if (anonymous.getTypeReferenceExpression() == null) {
      GoType rawType = anonymous.getRawType();
      String typeText = rawType.getPresentationText();
      GoInspectionMessage message = GoInspectionMessageWithI18n.message("go.error.annotator.invalid.embedded.type", typeText);
      AnnotationBuilder annotation = myHolder.newErrorAnnotation(anonymous, message);
      // In batch mode the annotation carries only the message, with no wrapper-type fix.
      if (!myHolder.getOriginalHolder().isBatchMode()) {
        annotation = annotation.withFix(new GoCreateWrapperTypeQuickFix(rawType));
      }
      annotation.create();
      // Returning here skips the pointer checks below, which need a resolved type.
      return;
    }

    // A leading `*` is stripped once, so for `*T` the checks below look at T's underlying type.
    GoType type = getTypeUnwrappingAlias(anonymous);
    boolean isPointer = type instanceof GoPointerType;
    GoType unwrapped = isPointer ? ((GoPointerType)type).getType() : type;
    // A null type leaves underlyingType null, and then neither check below reports anything.
    GoType underlyingType = unwrapped != null ? unwrapped.getUnderlyingType(anonymous) : null;

    // Given `type P *int`, embedding P gives unwrapped P with pointer underlying type, an error.
    // Embedding `*P` strips the star to P and fails the same way.
    if (underlyingType instanceof GoPointerType) {
      GoType problemElement = anonymous.getType();
      GoInspectionMessage message = GoInspectionMessageWithI18n.message("go.error.annotator.embedded.type.cannot.be.a.pointer");
      withQuickFix(
        myHolder.newErrorAnnotation(problemElement, message),
        new GoDeletePointerQuickFix(), problemElement, message
      ).create();
      return;
    }

    if (isPointer && underlyingType instanceof GoInterfaceType) {
      GoType problemElement = anonymous.getType();
      GoInspectionMessage message = GoInspectionMessageWithI18n.message("go.error.annotator.embedded.type.cannot.be.a.pointer.to.interface");
      withQuickFix(
        myHolder.newErrorAnnotation(problemElement, message),
        new GoDeletePointerQuickFix(), problemElement, message
      ).create();
    }
  }

  /**
   * A pointer type is returned unchanged so the caller still sees isPointer for `*T`. Other types
   * go through GoTypeUtil.unwrapAliasIfNamed, and the result may be null.
   */
  @Nullable
  private static GoType getTypeUnwrappingAlias(@NotNull GoAnonymousFieldDefinition anonymous) {
    GoType type = anonymous.getType();
    return type instanceof GoPointerType ? type : GoTypeUtil.unwrapAliasIfNamed(type, anonymous);
  }
}
