/*
 * Supplies one format argument's value asynchronously from a Dlv value and its receiver variable;
 * the promised value may be null.
 */
package com.selradex.dlv;

import com.selradex.dlv.protocol.DlvApi;
import com.selradex.util.Value;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;

interface GoFmtSprintfArgument {
  @NotNull
  Promise<@Nullable Value> getValue(@NotNull DlvXValue v, @NotNull DlvApi.Variable receiver);
}
