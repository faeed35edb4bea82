// Stand-in for the host: @Presentation, names the class that tells how objects of the annotated class are shown.
package com.intellij.ide.presentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Presentation {
  Class<? extends PresentationProvider> provider() default PresentationProvider.class;
}
