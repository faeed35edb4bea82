// Stand-in for the host: @XCollection, how a collection is stored (the tag of each element).
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface XCollection {
  String elementName() default "";

  Style style() default Style.v1;

  enum Style {
    v1, v2
  }
}
