package com.selradex.refactor.rename;

import com.intellij.refactoring.rename.RenamePsiElementProcessor;

/**
 * Base of the rename steps for Go elements.
 */
public abstract class GoRenamePsiElementProcessor extends RenamePsiElementProcessor {
}
