// Stand-in for the host: @Property, serialization options of a value or a bean class.
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.TYPE})
public @interface Property {
  /** The stored name, when it differs from the field name. */
  String externalName() default "";

  /** Whether a bean with nothing to store is an error (not checked here). */
  boolean assertIfNoBindings() default true;
}
