/*
 * Holds the data for the inspection of FailNow-style calls in goroutines: a check on parameter
 * types and a table that maps testing.common methods to replacements that report without exiting.
 */
@file:JvmName("GoVetFailNowInNotTestGoroutineInspectionKt")

package com.selradex.inspections.vet

import com.selradex.inspections.core.GoCallableDescriptorSet
import com.selradex.inspections.core.GoMethodDescriptor
import com.selradex.psi.GoParamDefinition
import com.selradex.util.GoStdlibUtil

fun isTestingTOrTestingB(param: GoParamDefinition): Boolean {
  // A parameter whose type cannot be resolved counts as not matching.
  val goType = param.getGoType(null) ?: return false
  return GoStdlibUtil.isTestingT(goType, param) || GoStdlibUtil.isTestingB(goType, param)
}

/**
 * An empty value means no replacement exists, and the inspection then offers no fix.
 */
val FAIL_NOW_FUNCTIONS_MAP = mapOf(
  GoMethodDescriptor.of("(*testing.common).FailNow") to "Fail",
  GoMethodDescriptor.of("(*testing.common).Fatal") to "Error",
  GoMethodDescriptor.of("(*testing.common).Fatalf") to "Errorf",
  GoMethodDescriptor.of("(*testing.common).Skip") to "",
  GoMethodDescriptor.of("(*testing.common).Skipf") to "",
  GoMethodDescriptor.of("(*testing.common).SkipNow") to "",
)

val FAIL_NOW_FUNCTIONS = GoCallableDescriptorSet(FAIL_NOW_FUNCTIONS_MAP.keys)
