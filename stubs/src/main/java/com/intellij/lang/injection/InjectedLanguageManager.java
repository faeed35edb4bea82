// Stand-in for the host: answers questions about injected fragments. The registered language injectors are
// run on a host when its injected files are asked for; each place they name becomes a file of its language
// parsed from the host's decoded text there (with the prefix and suffix), which knows its host.
package com.intellij.lang.injection;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.LanguageInjector;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InjectedLanguageManager {
  private static final InjectedLanguageManager INSTANCE = new InjectedLanguageManager();
  private static final ExtensionPointName<LanguageInjector> INJECTORS = ExtensionPointName.create("com.intellij.languageInjector");
  private static final Map<PsiFile, PsiLanguageInjectionHost> ourHosts = Collections.synchronizedMap(new WeakHashMap<>());
  private static final Map<PsiFile, Integer> ourPrefixLengths = Collections.synchronizedMap(new WeakHashMap<>());

  @NotNull
  public static InjectedLanguageManager getInstance(@NotNull Project project) {
    return INSTANCE;
  }

  public boolean isInjectedFragment(@NotNull PsiFile file) {
    return ourHosts.containsKey(file);
  }

  @Nullable
  public PsiLanguageInjectionHost getInjectionHost(@NotNull PsiElement injectedElement) {
    PsiFile file = injectedElement.getContainingFile();
    return file == null ? null : ourHosts.get(file);
  }

  /** The text of an injected element with the host's escapes undone; outside injections, its own text. */
  @NotNull
  public String getUnescapedText(@NotNull PsiElement injectedNode) {
    return injectedNode.getText();
  }

  @NotNull
  public TextRange injectedToHost(@NotNull PsiElement injectedContext, @NotNull TextRange injectedTextRange) {
    return injectedTextRange;
  }

  /** The leaf of an injected file at an offset of the host's file, or null when no fragment there takes the offset in. */
  @Nullable
  public PsiElement findInjectedElementAt(@NotNull PsiFile hostFile, int hostDocumentOffset) {
    PsiLanguageInjectionHost host = PsiTreeUtil.getParentOfType(hostFile.findElementAt(hostDocumentOffset), PsiLanguageInjectionHost.class, false);
    List<Pair<PsiElement, TextRange>> files = host == null ? null : getInjectedPsiFiles(host);
    if (files == null) return null;
    int inHost = hostDocumentOffset - host.getTextRange().getStartOffset();
    for (Pair<PsiElement, TextRange> file : files) {
      if (!file.second.containsOffset(inHost)) continue;
      int prefix = ourPrefixLengths.getOrDefault((PsiFile)file.first, 0);
      return file.first.findElementAt(prefix + inHost - file.second.getStartOffset());
    }
    return null;
  }

  /** The files the registered injectors inject into a host, each with its range in the host; null when there are none. */
  @Nullable
  public List<Pair<PsiElement, TextRange>> getInjectedPsiFiles(@NotNull PsiElement host) {
    if (!(host instanceof PsiLanguageInjectionHost injectionHost) || !injectionHost.isValidHost()) return null;
    List<Pair<PsiElement, TextRange>> result = new ArrayList<>();
    for (LanguageInjector injector : INJECTORS.getExtensionList()) {
      injector.getLanguagesToInject(injectionHost, (language, range, prefix, suffix) -> {
        StringBuilder text = new StringBuilder(prefix == null ? "" : prefix);
        injectionHost.createLiteralTextEscaper().decode(range, text);
        if (suffix != null) text.append(suffix);
        PsiFile file = PsiFileFactory.getInstance(host.getProject()).createFileFromText(language, text);
        if (file == null) return;
        ourHosts.put(file, injectionHost);
        ourPrefixLengths.put(file, prefix == null ? 0 : prefix.length());
        result.add(Pair.create(file, range));
      });
    }
    return result.isEmpty() ? null : result;
  }
}
