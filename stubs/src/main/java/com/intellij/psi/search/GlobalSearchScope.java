// Stand-in for the host: a set of files of a project, told by contains().
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GlobalSearchScope extends SearchScope {
  public static final GlobalSearchScope[] EMPTY_ARRAY = new GlobalSearchScope[0];

  public static final GlobalSearchScope EMPTY_SCOPE = new GlobalSearchScope(null) {
    @Override
    public boolean contains(@NotNull VirtualFile file) {
      return false;
    }
  };

  @Nullable private final Project myProject;

  protected GlobalSearchScope(@Nullable Project project) {
    myProject = project;
  }

  @Nullable
  public Project getProject() {
    return myProject;
  }

  @Override
  public abstract boolean contains(@NotNull VirtualFile file);

  @NotNull
  public GlobalSearchScope intersectWith(@NotNull GlobalSearchScope scope) {
    GlobalSearchScope self = this;
    return new GlobalSearchScope(myProject != null ? myProject : scope.getProject()) {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        return self.contains(file) && scope.contains(file);
      }
    };
  }

  @NotNull
  @Override
  public SearchScope intersectWith(@NotNull SearchScope scope) {
    if (scope instanceof GlobalSearchScope) return intersectWith((GlobalSearchScope)scope);
    return scope.intersectWith(this);
  }

  @NotNull
  public GlobalSearchScope uniteWith(@NotNull GlobalSearchScope scope) {
    return union(new GlobalSearchScope[]{this, scope});
  }

  /** A local scope is widened to the files that hold its elements. */
  @NotNull
  @Override
  public GlobalSearchScope union(@NotNull SearchScope scope) {
    if (scope instanceof GlobalSearchScope) return uniteWith((GlobalSearchScope)scope);
    return uniteWith(filesScope(myProject, Arrays.asList(((LocalSearchScope)scope).getVirtualFiles())));
  }

  @NotNull
  public static GlobalSearchScope union(GlobalSearchScope @NotNull [] scopes) {
    if (scopes.length == 0) return EMPTY_SCOPE;
    if (scopes.length == 1) return scopes[0];
    GlobalSearchScope[] copy = scopes.clone();
    return new GlobalSearchScope(copy[0].getProject()) {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        for (GlobalSearchScope scope : copy) {
          if (scope.contains(file)) return true;
        }
        return false;
      }
    };
  }

  @NotNull
  public static GlobalSearchScope notScope(@NotNull GlobalSearchScope scope) {
    return new GlobalSearchScope(scope.getProject()) {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        return !scope.contains(file);
      }
    };
  }

  /** Every file: the project's content and its libraries. */
  @NotNull
  public static GlobalSearchScope allScope(@NotNull Project project) {
    return new GlobalSearchScope(project) {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        // Every file passed in is contained, even one outside the project and its libraries,
        // unlike the IntelliJ Platform, whose allScope leaves such files out.
        return true;
      }
    };
  }

  /** The files under the project's base directory. */
  @NotNull
  public static GlobalSearchScope projectScope(@NotNull Project project) {
    String basePath = project.getBasePath();
    Path base = basePath != null ? Paths.get(basePath).toAbsolutePath().normalize() : null;
    return new GlobalSearchScope(project) {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        // Membership here is a path-prefix test on the base directory, unlike the platform, which
        // goes by content roots: content roots elsewhere fall outside, and excluded folders under
        // the base fall inside.
        return base != null && Paths.get(file.getPath()).toAbsolutePath().normalize().startsWith(base);
      }
    };
  }

  @NotNull
  public static GlobalSearchScope fileScope(@NotNull PsiFile psiFile) {
    VirtualFile file = psiFile.getOriginalFile().getVirtualFile();
    return new FilesScope(psiFile.getProject(), file != null ? Set.of(file) : Set.of());
  }

  @NotNull
  public static GlobalSearchScope filesScope(@Nullable Project project, @NotNull Collection<? extends VirtualFile> files) {
    return files.isEmpty() ? EMPTY_SCOPE : new FilesScope(project, files);
  }

  @NotNull
  public static GlobalSearchScope filesWithLibrariesScope(@NotNull Project project, @NotNull Collection<? extends VirtualFile> files) {
    // This stub holds only the given files, while the platform adds every library file too.
    return filesScope(project, files);
  }

  /** The files it names, and nothing else. */
  public static class FilesScope extends GlobalSearchScope {
    private final Set<VirtualFile> myFiles;

    public FilesScope(@Nullable Project project, @NotNull Collection<? extends VirtualFile> files) {
      super(project);
      myFiles = new LinkedHashSet<>(files);
    }

    @Override
    public boolean contains(@NotNull VirtualFile file) {
      return myFiles.contains(file);
    }
  }
}
