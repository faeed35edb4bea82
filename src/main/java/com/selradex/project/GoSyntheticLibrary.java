/*
 * Abstract SyntheticLibrary subtype with no members; vendor libraries extend it.
 */
package com.selradex.project;

import com.intellij.openapi.roots.SyntheticLibrary;

public abstract class GoSyntheticLibrary extends SyntheticLibrary {}
