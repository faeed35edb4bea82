/*
 * Plugs a Go module dependency diagram into the IntelliJ diagram framework. The element manager
 * and VFS resolver are created once per provider and returned on every request, while each call
 * for extras returns a new object. Each diagram gets its own data model, which receives the
 * project, an optional starting module and this provider.
 */
package com.selradex.diagram.vgo;

import com.selradex.i18n.GoBundle;
import com.selradex.vgo.project.VgoDependency;
import com.selradex.vgo.project.VgoModule;
import com.intellij.diagram.BaseDiagramProvider;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramElementManager;
import com.intellij.diagram.DiagramPresentationModel;
import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.diagram.extras.DiagramExtras;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ObjectUtils;

import org.intellij.lang.annotations.Pattern;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoDiagramProvider extends BaseDiagramProvider<VgoDependency> {
  @NotNull private static final String ID = "GO_MODULES";
  private final DiagramElementManager<VgoDependency> myElementManager = new VgoDependencyElementManager();
  private final DiagramVfsResolver<VgoDependency> myVfsResolver = new VgoDependencyVfsResolver();

  @Override
  @Pattern("[a-zA-Z0-9_-]*")
  public @NotNull String getID() {
    return ID;
  }

  @Override
  public @NotNull String getPresentableName() {
    return GoBundle.message("go.modules.dependency.diagram");
  }

  @Override
  public @NotNull DiagramElementManager<VgoDependency> getElementManager() {
    return myElementManager;
  }

  @Override
  public @NotNull DiagramVfsResolver<VgoDependency> getVfsResolver() {
    return myVfsResolver;
  }

  @Override
  public @NotNull DiagramExtras<VgoDependency> getExtras() {
    // Unlike the element manager and resolver, the extras object is not cached, so repeated calls
    // return distinct instances.
    return new VgoDiagramExtras();
  }

  @Override
  public @NotNull DiagramDataModel<VgoDependency> createDataModel(@NotNull Project project, @Nullable VgoDependency element, @Nullable VirtualFile file,
                                                                  @NotNull DiagramPresentationModel presentationModel) {
    // tryCast gives null when the element is null or is a dependency that is not a VgoModule, so
    // the data model then starts without a root module.
    return new VgoDependencyDataModel(project, ObjectUtils.tryCast(element, VgoModule.class), this);
  }
}
