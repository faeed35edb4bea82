/*
 * Supplies the offsets where method up/down navigation stops in Go files. The stops are the file's
 * top-level types, constants, vars, functions and methods, collected into one list and converted
 * to offsets.
 */
package com.selradex.go;

import com.selradex.psi.GoFile;
import com.intellij.codeInsight.navigation.MethodNavigationOffsetProvider;
import com.intellij.codeInsight.navigation.MethodUpDownUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.JBIterable;

import org.jetbrains.annotations.Nullable;

public class GoMethodNavigationOffsetProvider implements MethodNavigationOffsetProvider {
  @Override
  public int @Nullable [] getMethodNavigationOffsets(PsiFile file, int caretOffset) {
    if (file instanceof GoFile) {
      return MethodUpDownUtil.offsetsFromElements(JBIterable.<PsiElement>from(((GoFile)file).getTypes())
                                                    .append(((GoFile)file).getConstants())
                                                    .append(((GoFile)file).getVars())
                                                    .append(((GoFile)file).getFunctions())
                                                    .append(((GoFile)file).getMethods())
                                                    .toList());
    }
    // For any file that is not a Go file, null means this provider gives no offsets.
    return null;
  }
}
