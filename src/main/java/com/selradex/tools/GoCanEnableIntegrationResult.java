/*
 * Carries the answer to whether an external tool integration can be turned on, together with an
 * optional notification text explaining why. Default is the plain immutable holder, and its shared
 * TRUE and FALSE instances carry no reason.
 */
package com.selradex.tools;

import com.intellij.openapi.util.NlsContexts;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoCanEnableIntegrationResult {
  boolean canEnable();

  @Nullable
  @NlsContexts.NotificationContent
  String getReason();

  class Default implements GoCanEnableIntegrationResult {
    @NotNull
    public static final Default TRUE = new Default(true, null);

    @NotNull
    public static final Default FALSE = new Default(false, null);

    private final boolean myCanEnable;
    private final @Nullable @NlsContexts.NotificationContent String myReason;

    public Default(boolean canEnable, @Nullable @NlsContexts.NotificationContent String reason) {
      myCanEnable = canEnable;
      myReason = reason;
    }

    @Override
    public boolean canEnable() {
      return myCanEnable;
    }

    @Override
    public @Nullable String getReason() {
      return myReason;
    }

    @NotNull
    public static GoCanEnableIntegrationResult.Default of(boolean canEnable) {
      // Maps a bare boolean to one of the shared instances without a reason, so nothing is
      // allocated; use the constructor when a reason must travel with the answer.
      return canEnable ? TRUE : FALSE;
    }
  }
}
