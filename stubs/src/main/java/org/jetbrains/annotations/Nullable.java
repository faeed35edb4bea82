// Stand-in for the host: the annotation that the IDE platform ships, with the members that the code uses.
package org.jetbrains.annotations;

import java.lang.annotation.*;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE, ElementType.TYPE_USE, ElementType.TYPE, ElementType.CONSTRUCTOR, ElementType.PACKAGE})
public @interface Nullable {
  /** Why the value may be null. */
  String value() default "";
}
