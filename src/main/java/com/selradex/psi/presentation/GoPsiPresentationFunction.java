package com.selradex.psi.presentation;

import com.intellij.psi.PsiElement;
import com.intellij.util.Function;

/**
 * Shorthand for {@code Function<PsiElement, String>}.
 */
public interface GoPsiPresentationFunction extends Function<PsiElement, String> {}
