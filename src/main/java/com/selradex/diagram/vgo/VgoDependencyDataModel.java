/*
 * Builds the dependency graph for one Go module by running `go mod graph` in the module root and
 * turning each output line into an edge between two nodes. Nodes live in a map keyed by the module
 * coordinate string and are created the first time an edge names them, so every line mentioning
 * the same coordinate shares one node. `refreshDataModel` clears nodes and edges, collects new
 * edges from the process's stdout as it arrives, and asks the diagram builder to redraw once the
 * command succeeds. `rebuild` and `dispose` clear the same shared state.
 */
package com.selradex.diagram.vgo;

import com.selradex.util.GoExecutor;
import com.selradex.vgo.project.VgoDependency;
import com.selradex.vgo.project.VgoDependencyImpl;
import com.selradex.vgo.project.VgoModule;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramEdgeBase;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramNodeBase;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.DiagramRelationships;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.containers.FactoryMap;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoDependencyDataModel extends DiagramDataModel<VgoDependency> {
  /**
   * Filled only by the process listener in `refreshDataModel`, and emptied by `cleanUp`.
   */
  private final Collection<VgoDependencyEdge> myEdges = new HashSet<>();
  private final VgoModule myVgoModule;
  private final Map<String, VgoDependencyNode> myNodes;

  public VgoDependencyDataModel(@NotNull Project project,
                                @Nullable VgoModule vgoModule,
                                @NotNull DiagramProvider<VgoDependency> provider) {
    super(project, provider);
    myVgoModule = vgoModule;
    // The main module is printed without a version, so its key matches its import path and its
    // node wraps the `VgoModule` itself. Every other key is split into path and version by
    // `dependency`.
    myNodes = FactoryMap.create(key -> {
      return vgoModule != null && key.equals(vgoModule.getImportPath())
             ? new VgoDependencyNode(vgoModule)
             : new VgoDependencyNode(dependency(key));
    });
  }

  @Nullable
  public VgoModule getVgoModule() {
    return myVgoModule;
  }

  @NotNull
  @Override
  public Collection<? extends DiagramNode<VgoDependency>> getNodes() {
    return myNodes.values();
  }

  @NotNull
  @Override
  public Collection<? extends DiagramEdge<VgoDependency>> getEdges() {
    return myEdges;
  }

  @NotNull
  @Override
  public String getNodeName(@NotNull DiagramNode<VgoDependency> node) {
    return StringUtil.notNullize(node.getTooltip());
  }

  @Override
  public void refreshDataModel() {
    // With no module there is no directory to run the command in, so the model is left as it is.
    if (myVgoModule == null) return;
    // Clears old results first, so edges from an earlier run do not mix with the new output.
    cleanUp();
    Project project = getProject();
    @NlsSafe String presentableName = "go mod graph (" + myVgoModule.getImportPath() + ")";
    GoExecutor.in(project, null)
      .disablePty()
      .withPresentableName(presentableName)
      .withParameters("mod", "graph")
      .withWorkDirectory(myVgoModule.getRoot().getPath())
      .withProcessListener(new ProcessAdapter() {
        @Override
        public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
          if (outputType == ProcessOutputTypes.STDOUT) {
            // Each stdout chunk is treated as one "from to" line. Any chunk that does not split
            // into exactly two tokens is ignored.
            List<String> split = StringUtil.split(event.getText().trim(), " ");
            if (split.size() == 2) {
              // `myNodes.get` creates both endpoint nodes on demand, so an edge never points at a
              // missing node.
              myEdges.add(new VgoDependencyEdge(myNodes.get(split.get(0)), myNodes.get(split.get(1))));
            }
          }
        }
      })
      .showNotifications(false, false)
      .executeWithProgress(true, true, (r) -> {
        // Redraws only after a successful run while the project is still open. On failure, edges
        // already collected stay in the model but are not redrawn here.
        if (r.status == GoExecutor.ExecutionResult.Status.SUCCEEDED && !project.isDisposed()) {
          DiagramBuilder builder = getBuilder();
          if (!Disposer.isDisposed(builder)) {
            builder.update();
          }
        }
      });
  }

  @Override
  public void rebuild(VgoDependency element) {
    // Drops the current graph before the base rebuild runs.
    cleanUp();
    super.rebuild(element);
  }

  @Nullable
  @Override
  public DiagramNode<VgoDependency> addElement(VgoDependency element) {
    // Elements cannot be added by hand. Nodes come only from the command output.
    return null;
  }

  @Override
  public @NotNull ModificationTracker getModificationTracker() {
    return PsiManager.getInstance(getProject()).getModificationTracker();
  }

  @Override
  public void dispose() {
    cleanUp();
  }

  private void cleanUp() {
    myEdges.clear();
    myNodes.clear();
  }

  @NotNull
  private static VgoDependency dependency(@NotNull String coordinates) {
    return new VgoDependencyImpl(StringUtil.substringBeforeLast(coordinates, "@"),
                                 StringUtil.notNullize(StringUtil.substringAfterLast(coordinates, "@")),
                                 null, null, null, null);
  }

  /**
   * The node's tooltip is the import path, which `getNodeName` also uses as the node's name.
   */
  private final class VgoDependencyNode extends DiagramNodeBase<VgoDependency> {
    private final VgoDependency myDependency;

    private VgoDependencyNode(@NotNull VgoDependency dependency) {
      super(getProvider());
      myDependency = dependency;
    }

    @NotNull
    @Override
    public String getTooltip() {
      return myDependency.getImportPath();
    }

    @Nullable
    @Override
    public Icon getIcon() {
      return AllIcons.Nodes.Package;
    }

    @NotNull
    @Override
    public VgoDependency getIdentifyingElement() {
      return myDependency;
    }
  }

  /**
   * Always a dependency relationship, pointing from the first coordinate on a graph line to the
   * second.
   */
  private static final class VgoDependencyEdge extends DiagramEdgeBase<VgoDependency> {
    private VgoDependencyEdge(@NotNull VgoDependencyNode source, @NotNull VgoDependencyNode target) {
      super(source, target, DiagramRelationships.DEPENDENCY);
    }
  }
}
