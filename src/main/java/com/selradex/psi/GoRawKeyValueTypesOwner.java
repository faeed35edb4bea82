/*
 * Treats the first raw type as the key and the second as the value, each null when the list is too
 * short.
 */
package com.selradex.psi;

import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.Nullable;

public interface GoRawKeyValueTypesOwner extends GoRawTypeListOwner {
  @Nullable
  default GoType getRawKeyType() {
    return ContainerUtil.getFirstItem(getRawTypeList());
  }

  @Nullable
  default GoType getRawValueType() {
    return ContainerUtil.getOrElse(getRawTypeList(), 1, null);
  }
}
