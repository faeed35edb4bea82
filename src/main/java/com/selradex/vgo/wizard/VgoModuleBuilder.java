/*
 * Builds Go modules projects from the new-project wizard. When a module is created, a new project
 * stops indexing the whole GOPATH. A `go.mod` is then scheduled in the content root, and module
 * integration is switched on with the wizard's vendoring mode and environment. `createGoModFile`
 * writes a `module` line plus a `go` line when the SDK version is known.
 */
package com.selradex.vgo.wizard;

import com.selradex.GoIcons;
import com.selradex.i18n.GoBundle;
import com.selradex.project.GoModuleBuilderBase;
import com.selradex.project.GoProjectLibrariesService;
import com.selradex.psi.impl.GoPackage;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkVersion;
import com.selradex.vendor.GoVendoringUtil;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.selradex.vgo.configuration.VgoSettings;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiManager;
import com.intellij.util.ObjectUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoModuleBuilder extends GoModuleBuilderBase<VgoNewProjectSettings> {
  public VgoModuleBuilder() {
    super(new VgoProjectGeneratorPeer());
  }

  public VgoModuleBuilder(@NotNull VgoProjectGeneratorPeer peer, boolean isCreatingNewProject) {
    super(peer, isCreatingNewProject);
  }

  public String getPresentableName() {
    return GoBundle.message("go.modules.wizard.name");
  }

  @Override
  public Icon getNodeIcon() {
    return GoIcons.ICON;
  }

  @Override
  protected void moduleCreated(@NotNull Module module, boolean isCreatingNewProject) {
    // Turning off whole-GOPATH indexing applies only to a brand-new project, not to a module added
    // to an existing one.
    if (isCreatingNewProject) {
      GoProjectLibrariesService.getInstance(module.getProject()).setIndexEntireGopath(false);
    }
    vgoModuleCreated(module, getSettings(), isCreatingNewProject, getContentEntryPath());
  }
  
  @Override
  @Nls(capitalization = Nls.Capitalization.Sentence)
  public String getDescription() {
    return GoBundle.message("go.modules.wizard.description");
  }

  public static void vgoModuleCreated(@NotNull Module module,
                                      @NotNull VgoNewProjectSettings settings,
                                      boolean isCreatingNewProject,
                                      @Nullable String contentRoot) {
    // A null or empty content root skips `go.mod` creation entirely.
    if (!StringUtil.isEmpty(contentRoot)) {
      // The file is created later under a write action, because virtual file system changes
      // require write access. An `IOException` silently drops the `go.mod`.
      ApplicationManager.getApplication().invokeLater(() -> {
        WriteAction.run(() -> {
          try {
            VirtualFile directory = VfsUtil.createDirectoryIfMissing(contentRoot);
            if (directory != null) {
              createGoModFile(module, directory);
            }
          }
          catch (IOException ignored) {
          }
        });
      });
    }

    // Settings are applied for a new project or when integration is still off. Adding a module to
    // a project that already has integration keeps its existing settings.
    if (isCreatingNewProject || !VgoProjectSettings.getInstance(module.getProject()).isIntegrationEnabled()) {
      VgoProjectSettings vgoProjectSettings = VgoProjectSettings.getInstance(module.getProject());
      vgoProjectSettings.setIntegrationEnabled(true);
      vgoProjectSettings.setAutoVendoringMode(settings.vendoringMode);
      vgoProjectSettings.setEnvironment(settings.environment);
      // The wizard's environment variables are also added to the application-wide settings, not
      // only this project's.
      VgoSettings.getInstance().addEnvironmentVars(settings.environment);
    }
  }

  @NotNull
  public static VirtualFile createGoModFile(@NotNull Module module, @NotNull VirtualFile contentRootDirectoryVirtualFile)
    throws IOException {
    // `findDirectory` may return null; the overload below then falls back to the directory name
    // for the module path.
    PsiDirectory contentRootDirectory = PsiManager.getInstance(module.getProject()).findDirectory(contentRootDirectoryVirtualFile);
    return createGoModFile(module, contentRootDirectoryVirtualFile, contentRootDirectory);
  }

  @NotNull
  public static VirtualFile createGoModFile(@NotNull Module module,
                                             @NotNull VirtualFile contentRootDirectoryVirtualFile,
                                             @Nullable PsiDirectory contentRootDirectory) throws IOException {
    // The empty file is created first, with the module as requestor, and filled with content at
    // the end.
    VirtualFile goModFile = contentRootDirectoryVirtualFile.createChildData(module, "go.mod");
    // The import path is taken for the directory's package with an empty name, honouring the
    // module's vendoring setting.
    String packageName = contentRootDirectory == null
                         ? null
                         : GoPackage.in(contentRootDirectory, "").getImportPath(GoVendoringUtil.isVendoringEnabled(module));
    StringBuilder contents = new StringBuilder();
    // For example, a directory named "my app" with no import path yields the line "module my_app".
    packageName = ObjectUtils.notNull(packageName, contentRootDirectoryVirtualFile.getName());
    contents.append("module ")
      .append(packageName.replace(' ', '_'))
      .append('\n');

    GoSdk sdk = GoSdkService.getInstance(module.getProject()).getSdk(module);
    GoSdkVersion goSdkVersion = sdk.getMajorVersion();
    // An unknown or development SDK version adds no `go` directive; any other version is written
    // through its string form.
    if (goSdkVersion != GoSdkVersion.UNKNOWN && goSdkVersion != GoSdkVersion.GO_DEVEL) {
      contents.append("\ngo ")
        .append(goSdkVersion)
        .append('\n');
    }
    goModFile.setBinaryContent(contents.toString().getBytes(StandardCharsets.UTF_8));
    return goModFile;
  }
}
