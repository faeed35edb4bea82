/*
 * Looks up Go message text from the messages.GoBundle resource bundle, either at once through
 * message or deferred through messagePointer. Both methods pass the key and its parameters to one
 * shared DynamicBundle.
 */
package com.selradex.i18n;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class GoBundle {
   @NonNls
   public static final String BUNDLE = "messages.GoBundle";
   /**
    * The base name here is the same literal as BUNDLE, so the two must name the same bundle.
    */
   private static final DynamicBundle INSTANCE = new DynamicBundle(GoBundle.class, "messages.GoBundle");

   private GoBundle() {
   }

   @Nls
   @NotNull
   public static String message(@NotNull @PropertyKey(resourceBundle = "messages.GoBundle") String key, Object @NotNull ... params) {
      return INSTANCE.getMessage(key, params);
   }

   @NotNull
   public static Supplier<@Nls String> messagePointer(@PropertyKey(resourceBundle = "messages.GoBundle") @NotNull String key, Object @NotNull ... params) {
      // Returns a supplier rather than text, so the lookup happens only when the supplier is
      // called.
      return INSTANCE.getLazyMessage(key, params);
   }
}
