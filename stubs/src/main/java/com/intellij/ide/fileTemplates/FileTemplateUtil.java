// Stand-in for the host: FileTemplateUtil, creates a file from a template.
package com.intellij.ide.fileTemplates;

import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;

import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public final class FileTemplateUtil {
  private static final Pattern VARIABLE = Pattern.compile("\\$\\{([A-Za-z_][A-Za-z0-9_]*)}|\\$([A-Za-z_][A-Za-z0-9_]*)");

  private FileTemplateUtil() {
  }

  /** The template text with ${NAME} and $NAME replaced by the properties; unknown names are kept as written. */
  public static @NotNull String mergeTemplate(@NotNull Properties attributes, @NotNull String text) {
    Matcher matcher = VARIABLE.matcher(text);
    StringBuilder result = new StringBuilder();
    while (matcher.find()) {
      String name = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
      String value = attributes.getProperty(name);
      matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
    }
    matcher.appendTail(result);
    return result.toString();
  }

  /**
   * Writes {@code fileName} (the template's extension is added when it has none) into the directory and
   * returns its PSI. FILE_NAME and NAME are set to the name without the extension.
   */
  public static @NotNull PsiElement createFromTemplate(@NotNull FileTemplate template,
                                                       @NotNull String fileName,
                                                       @NotNull Properties attributes,
                                                       @NotNull PsiDirectory directory) throws Exception {
    String suffix = "." + template.getExtension();
    String fullName = fileName.endsWith(suffix) ? fileName : fileName + suffix;
    Properties properties = new Properties(attributes);
    String baseName = fullName.substring(0, fullName.length() - suffix.length());
    properties.setProperty("FILE_NAME", baseName);
    properties.setProperty("NAME", baseName);
    String text = mergeTemplate(properties, template.getText());
    ThrowableComputable<PsiElement, Exception> create = () -> {
      VirtualFile file = directory.getVirtualFile().createChildData(FileTemplateUtil.class, fullName);
      file.setBinaryContent(text.getBytes(StandardCharsets.UTF_8));
      PsiElement psiFile = PsiManager.getInstance(directory.getProject()).findFile(file);
      if (psiFile == null) throw new IllegalStateException("No PSI for " + file.getPath());
      return psiFile;
    };
    return WriteAction.compute(create);
  }
}
