/*
 * Turns off spellchecking for plain-text elements of files named go.sum. isMyContext claims only
 * those elements, and for them getTokenizer returns the empty tokenizer, so no words are checked.
 */
package com.selradex.vgo.mod.inspections;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPlainText;
import com.intellij.spellchecker.tokenizer.SpellcheckingStrategy;
import com.intellij.spellchecker.tokenizer.Tokenizer;

import org.jetbrains.annotations.NotNull;

/**
 * Disables spellchecking in go.sum files.
 */
public class VgoSpellcheckingStrategy extends SpellcheckingStrategy {

    @NotNull
    @Override
    public Tokenizer getTokenizer(PsiElement element) {
        //noinspection ConstantConditions
        return EMPTY_TOKENIZER;
    }

    @Override
    public boolean isMyContext(@NotNull PsiElement element) {
        // Non-plain-text elements are not claimed, leaving them to other strategies.
        if (!(element instanceof PsiPlainText)) {
            return false;
        }

        PsiFile file = element.getContainingFile();
        // An element with no containing file yields a null name, which fails the equals test, so
        // it is not claimed.
        String fileName = file == null ? null : file.getName();
        return "go.sum".equals(fileName);
    }
}
