// Stand-in for the host: the inspection profile, holding one instance of each inspection by its short name: the registered
// local inspections, the same instances that the host runs.
package com.intellij.codeInspection.ex;

import com.intellij.codeInspection.InspectionProfile;
import com.intellij.codeInspection.InspectionProfileEntry;
import com.intellij.ide.plugins.PluginDescriptorLoader;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.util.Consumer;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class InspectionProfileImpl implements InspectionProfile {
  private final Map<String, InspectionProfileEntry> myTools = new LinkedHashMap<>();

  public InspectionProfileImpl() {
    for (PluginDescriptorLoader.Extension extension : PluginDescriptorLoader.getExtensions("com.intellij.localInspection")) {
      if (!(extension.getInstance() instanceof InspectionProfileEntry tool)) continue;
      String shortName = extension.getAttribute("shortName");
      myTools.put(shortName != null ? shortName : tool.getShortName(), tool);
    }
  }

  /**
   * The element is ignored here, and the one shared instance is changed in place; IntelliJ's
   * profile uses the element to pick the tool settings for that element's scope.
   */
  @Override
  @SuppressWarnings("unchecked")
  public synchronized <T extends InspectionProfileEntry> void modifyToolSettings(@NotNull Key<T> shortNameKey,
                                                                                 @NotNull PsiElement psiElement,
                                                                                 @NotNull Consumer<? super T> toolConsumer) {
    InspectionProfileEntry tool = myTools.get(shortNameKey.toString());
    if (tool != null) toolConsumer.consume((T)tool);
  }
}
