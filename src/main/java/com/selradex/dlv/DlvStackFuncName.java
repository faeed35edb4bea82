/*
 * Holds an immutable pair of a function name and its package import path, both set once in the
 * constructor and read back unchanged through two getters.
 */
package com.selradex.dlv;

import com.intellij.openapi.util.NlsSafe;

import org.jetbrains.annotations.NotNull;

public class DlvStackFuncName {
    private final String myFuncName;
    private final String myPackageImportPath;
  
    public DlvStackFuncName(@NotNull String funcName, @NotNull String packageImportPath) {
      myFuncName = funcName;
      myPackageImportPath = packageImportPath;
    }
  
    /**
     * NlsSafe marks this name as text that may be shown in the UI without translation.
     */
    @NotNull
    @NlsSafe
    public String getFuncName() {
      return myFuncName;
    }
  
    @NotNull
    @NlsSafe
    public String getPackageImportPath() {
      return myPackageImportPath;
    }
  }
