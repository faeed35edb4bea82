/*
 * Base for advertisers that react to virtual file system changes. start subscribes this object to
 * file change events on the project message bus, and stop drops that subscription. Subclasses
 * handle each batch of events in after and can call isFromMyProject to skip files outside the
 * project content.
 */
package com.selradex.tools;

import com.selradex.GoPluginDisposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.util.messages.MessageBusConnection;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GoExternalToolAdvertiserBase implements GoExternalToolAdvertiser, BulkFileListener {
  @NotNull
  protected final Project myProject;
  @NotNull
  protected final ProjectRootManager myProjectRootManager;
  @Nullable
  private MessageBusConnection myVfsChangesConnection;

  public GoExternalToolAdvertiserBase(@NotNull Project project) {
    myProject = project;
    myProjectRootManager = ProjectRootManager.getInstance(project);
  }

  @Override
  public void start() {
    // The null guard makes repeated start calls keep a single subscription instead of stacking
    // listeners.
    if (myVfsChangesConnection == null) {
      // The connection is parented to the plugin disposable, so it is also closed when that
      // disposable is disposed, even if stop is never called.
      myVfsChangesConnection = myProject.getMessageBus().connect(GoPluginDisposable.getInstance(myProject));
      myVfsChangesConnection.subscribe(VirtualFileManager.VFS_CHANGES, this);
    }
  }

  @Override
  public void stop() {
    if (myVfsChangesConnection != null) {
      myVfsChangesConnection.disconnect();
      // Clearing the field lets a later start connect again.
      myVfsChangesConnection = null;
    }
  }

  public abstract void after(@NotNull List<? extends @NotNull VFileEvent> events);

  protected boolean isFromMyProject(@NotNull VirtualFile file) {
    // Asks the project file index, so a file outside the project's content roots gives false.
    return myProjectRootManager.getFileIndex().isInContent(file);
  }
}
