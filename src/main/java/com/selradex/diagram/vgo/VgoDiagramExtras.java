/*
 * Supplies navigation and PSI data for nodes selected in the dependency diagram. Both kinds of
 * data start from the same lookup: the root directory of the first selected node that has one.
 * That lookup only happens when the diagram's data model belongs to a module that is part of an
 * IDE module. Any other data request goes to the default handling.
 */
package com.selradex.diagram.vgo;

import com.selradex.psi.impl.GoPackage;
import com.selradex.util.GoUtil;
import com.selradex.vgo.project.VgoDependency;
import com.selradex.vgo.project.VgoModule;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.extras.DiagramExtras;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoDiagramExtras extends DiagramExtras<VgoDependency> {
  
  @Nullable
  @Override
  public Object getData(@NotNull String dataId, @NotNull List<DiagramNode<VgoDependency>> list, @NotNull DiagramBuilder builder) {
    // Navigation opens the selected dependency's root in the editor.
    if (CommonDataKeys.NAVIGATABLE.is(dataId)) {
      VirtualFile file = getSelectedFile(list, builder);
      if (file != null) {
        return new OpenFileDescriptor(builder.getProject(), file);
      }
    }
    // A PSI element is given only when the root is a directory. It is the first Go package found
    // there, converted to PSI.
    if (CommonDataKeys.PSI_ELEMENT.is(dataId)) {
      VirtualFile file = getSelectedFile(list, builder);
      if (file != null && file.isDirectory()) {
        Project project = builder.getProject();
        GoPackage aPackage = ContainerUtil.getFirstItem(GoPackage.in(PsiManager.getInstance(project).findDirectory(file)));
        return aPackage != null ? aPackage.toPsi(project) : null;
      }
    }
    // Any other request, or a case where no file was found above, uses the base behaviour.
    return super.getData(dataId, list, builder);
  }

  @Nullable
  private static VirtualFile getSelectedFile(List<DiagramNode<VgoDependency>> list, @NotNull DiagramBuilder builder) {
    Project project = builder.getProject();
    DiagramDataModel<?> model = builder.getDataModel();
    // Diagrams backed by a different data model have no module to check against.
    if (!(model instanceof VgoDependencyDataModel)) return null;
    VgoModule vgoModule = ((VgoDependencyDataModel)model).getVgoModule();
    // Nothing is returned unless the diagram's module root belongs to an IDE module in this
    // project.
    Module module = vgoModule != null ? GoUtil.module(project, vgoModule.getRoot()) : null;
    if (module != null) {
      // Picks the first selected node whose element has a root. Nodes without a root are skipped.
      for (DiagramNode<VgoDependency> node : list) {
        VgoDependency element = node.getIdentifyingElement();
        VirtualFile file = element.getRoot();
        if (file != null) return file;
      }
    }
    return null;
  }
}
