// Stand-in for the host: names the stored form of a settings field.
package com.intellij.configurationStore;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface Property {
  /** The name the field is stored under; the field's own name when empty. */
  String externalName() default "";
}
