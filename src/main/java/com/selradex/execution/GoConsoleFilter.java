/*
 * Finds file positions in console lines and turns each into a hyperlink that opens the file at
 * that line and column. applyFilter runs the pattern over a line, resolves each matched path
 * through findFile, and shifts the match offsets by where the line starts in the whole console
 * text. findFile uses an absolute path as it is; a relative one is tried first under the working
 * directory, then under each source root that GoSdkUtil returns for the project and module, and
 * the first hit wins. The project, module and working directory URL are fixed at construction.
 */
package com.selradex.execution;

import com.selradex.sdk.GoSdkUtil;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns the file positions that the go tool, the compiler, tests and panics print
 * ("main.go:12", "./pkg/a.go:3:7: undefined: x", "\t/usr/lib/go/src/fmt/print.go:294 +0x1d")
 * into links to the file and line. Relative paths are looked up in the working directory, then
 * in the source roots of the module (GOROOT, GOPATH, module roots).
 */
public class GoConsoleFilter implements Filter {
  /**
   * Group 1 is the path: an optional drive letter, then characters other than whitespace, colons,
   * quotes, brackets and "=", ending in one of the listed extensions. Group 2 is the required line
   * and group 3 the optional column, so "./pkg/a.go:3:7: undefined" gives "./pkg/a.go", "3" and
   * "7".
   */
  private static final Pattern FILE_POSITION =
    Pattern.compile("((?:[A-Za-z]:)?[^\\s:\"'()\\[\\]<>=]+\\.(?:go|s|c|h|cc|cpp|tmpl|mod))(?::(\\d+))(?::(\\d+))?");

  @NotNull private final Project myProject;
  @Nullable private final Module myModule;
  @Nullable private final String myWorkingDirectoryUrl;

  public GoConsoleFilter(@NotNull Project project) {
    // The default working directory is the project base path in URL form, or an empty path when
    // the project has none.
    this(project, null, VfsUtilCore.pathToUrl(StringUtil.notNullize(project.getBasePath())));
  }

  public GoConsoleFilter(@NotNull Project project, @Nullable Module module, @Nullable String workingDirectoryUrl) {
    myProject = project;
    myModule = module;
    myWorkingDirectoryUrl = workingDirectoryUrl;
  }

  @Nullable
  @Override
  public Result applyFilter(@NotNull String line, int entireLength) {
    // entireLength counts the console text up to the end of this line, so this is the line's
    // start, and ResultItem offsets are absolute.
    int lineStart = entireLength - line.length();
    List<ResultItem> items = new ArrayList<>();
    Matcher matcher = FILE_POSITION.matcher(line);
    while (matcher.find()) {
      VirtualFile file = findFile(matcher.group(1));
      if (file == null || file.isDirectory()) continue;
      int lineNumber = Math.max(0, StringUtil.parseInt(matcher.group(2), 1) - 1);
      int column = matcher.group(3) != null ? Math.max(0, StringUtil.parseInt(matcher.group(3), 1) - 1) : 0;
      HyperlinkInfo link = project -> new OpenFileDescriptor(project, file, lineNumber, column).navigate(true);
      items.add(new ResultItem(lineStart + matcher.start(), lineStart + matcher.end(), link));
    }
    // Returning null when nothing matched leaves the line without links.
    return items.isEmpty() ? null : new Result(items);
  }

  @Nullable
  private VirtualFile findFile(@NotNull String path) {
    String systemIndependentPath = FileUtil.toSystemIndependentName(path);
    LocalFileSystem fileSystem = LocalFileSystem.getInstance();
    if (FileUtil.isAbsolute(systemIndependentPath)) {
      return fileSystem.findFileByPath(systemIndependentPath);
    }
    // "./pkg/a.go" becomes "pkg/a.go", so it can be appended to the working directory or looked up
    // under a root.
    String relativePath = StringUtil.trimStart(systemIndependentPath, "./");
    if (myWorkingDirectoryUrl != null) {
      VirtualFile file = fileSystem.findFileByPath(VfsUtilCore.urlToPath(myWorkingDirectoryUrl) + "/" + relativePath);
      if (file != null) return file;
    }
    // This runs only when the working directory lookup found nothing, so a file there wins over
    // one with the same relative path in a source root.
    for (VirtualFile root : GoSdkUtil.getSourcesPathsToLookup(myProject, myModule, null)) {
      VirtualFile file = root.findFileByRelativePath(relativePath);
      if (file != null) return file;
    }
    return null;
  }
}
