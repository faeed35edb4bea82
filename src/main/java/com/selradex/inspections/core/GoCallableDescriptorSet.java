package com.selradex.inspections.core;

import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.sdk.GoSdkUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Matches call expressions against a fixed set of descriptors.
 */
public class GoCallableDescriptorSet {
  private final Set<GoCallableDescriptor> myDescriptors;
  private final Set<String> myNames;

  public GoCallableDescriptorSet(@NotNull Set<GoCallableDescriptor> descriptors) {
    myDescriptors = descriptors;
    // Bare names are cached so that find can reject most calls before resolving them.
    myNames = ContainerUtil.map2Set(myDescriptors, GoCallableDescriptor::getName);
  }

  /**
   *
   * @param call call expression
   * @param mustBeStdCall whether callable described by this {@link GoCallableDescriptor} must be from std library 
   *                      (that is, it is in SDK's path)
   * @return matching descriptor
   */
  @Nullable
  public GoCallableDescriptor find(@NotNull GoCallExpr call, boolean mustBeStdCall) {
    GoReferenceExpression callRef = GoPsiUtil.getCallReference(call);
    String refName = callRef != null ? callRef.getIdentifier().getText() : null;
    // This cheap name check ensures resolve only runs for calls whose identifier matches some
    // descriptor.
    if (refName == null || !myNames.contains(refName)) {
      return null;
    }
    GoNamedSignatureOwner declaration = ObjectUtils.tryCast(callRef.resolve(), GoNamedSignatureOwner.class);
    // The version is always ignored here. Stored descriptors therefore need version-free import
    // paths, or they never match.
    GoCallableDescriptor descriptor = declaration != null ? GoCallableDescriptor.of(declaration, call, true) : null;
    // When std calls are required, the declaring file must lie in the SDK. A user function with
    // the same path and name is then rejected.
    if (descriptor != null && myDescriptors.contains(descriptor) && (!mustBeStdCall || GoSdkUtil.isInSdk(declaration.getContainingFile()))) {
      return descriptor;
    }
    return null;
  }
  
  /**
   * 
   * @param call call expression
   * @param mustBeStdCall whether callable described by this {@link GoCallableDescriptor} must be from std library 
   *                      (that is, it is in SDK's path)
   * @return whether current set of callables contains the called one
   */
  public boolean contains(@NotNull GoCallExpr call, boolean mustBeStdCall) {
    return find(call, mustBeStdCall) != null;
  }
}
