// Stand-in for the host: the pieces an injected fragment is made of.
package com.intellij.psi.impl.source.tree.injected;

import com.intellij.psi.PsiLanguageInjectionHost;

import java.util.ArrayList;

public class Place extends ArrayList<PsiLanguageInjectionHost.Shred> {
}
