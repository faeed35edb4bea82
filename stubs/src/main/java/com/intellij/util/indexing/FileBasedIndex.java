// Stand-in for the host: file-based indexes, computed in memory by running each index's DataIndexer over the registered files.
package com.intellij.util.indexing;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.AdditionalLibraryRootsProvider;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.roots.SyntheticLibrary;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileBasedIndex {
  private static final FileBasedIndex INSTANCE = new FileBasedIndex();

  private final Map<ID<?, ?>, FileBasedIndexExtension<?, ?>> myExtensions = new ConcurrentHashMap<>();
  /** Registered file -> the projects it belongs to, in the order they registered it. */
  private final Map<VirtualFile, Set<Project>> myFiles = Collections.synchronizedMap(new LinkedHashMap<>());
  /** Index -> file -> the data computed for it and the file stamp it was computed at. */
  private final Map<ID<?, ?>, Map<VirtualFile, FileData<?, ?>>> myData = new ConcurrentHashMap<>();
  private final AtomicLong myRegistrations = new AtomicLong();
  /** Opened project -> its content and library files as its last walk registered them. */
  private final Map<Project, ProjectFiles> myProjects = new ConcurrentHashMap<>();
  private final ThreadLocal<Boolean> myRegistering = ThreadLocal.withInitial(() -> false);

  @NotNull
  public static FileBasedIndex getInstance() {
    return INSTANCE;
  }

  /** Called by the host for each index the descriptor registers. */
  public void registerExtension(@NotNull FileBasedIndexExtension<?, ?> extension) {
    myExtensions.put(extension.getName(), extension);
    myData.remove(extension.getName());
  }

  /** Called by the host for each file and directory of a project's content and libraries. */
  public void registerFile(@NotNull Project project, @NotNull VirtualFile file) {
    register(project, file);
    myRegistrations.incrementAndGet();
  }

  /**
   * Called by the host as it opens a project: the files of its content and of its libraries are registered at the
   * look-ups of its files, walked again when the roots or the folders changed (their data is computed as it is looked up).
   */
  public void registerProject(@NotNull Project project) {
    myProjects.put(project, new ProjectFiles());
  }

  /**
   * Registers the files of the opened project's content and libraries, unless already done at the same folder stamp and
   * roots; the files that its last walk registered and this one no longer reaches (an old SDK's) are dropped for it.
   * One walk of a project at a time, so a walk over older roots cannot undo a newer one.
   */
  private void registerProjectFiles(@Nullable Project project) {
    ProjectFiles files = project == null ? null : myProjects.get(project);
    if (files == null || myRegistering.get()) return;
    myRegistering.set(true);
    try {
      if (stamp(libraries(project)).equals(files.myStamp)) return;
      synchronized (files) {
        List<SyntheticLibrary> libraries = libraries(project);
        List<Object> stamp = stamp(libraries);
        if (stamp.equals(files.myStamp)) return;
        Set<VirtualFile> reached = new HashSet<>();
        for (SyntheticLibrary library : libraries) {
          for (VirtualFile root : library.getSourceRoots()) registerTree(project, root, library, reached);
        }
        for (VirtualFile file : files.myReached) {
          if (!reached.contains(file) && unregister(project, file)) myRegistrations.incrementAndGet();
        }
        files.myReached = reached;
        files.myStamp = stamp;
      }
    }
    finally {
      myRegistering.set(false);
    }
  }

  /** The folder stamp and the roots of the libraries. */
  @NotNull
  private static List<Object> stamp(@NotNull List<SyntheticLibrary> libraries) {
    List<Object> stamp = new ArrayList<>(List.of(VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS.getModificationCount()));
    for (SyntheticLibrary library : libraries) stamp.addAll(library.getSourceRoots());
    return stamp;
  }

  /** The project's content (less what is excluded) and each library the registered providers add to it. */
  @NotNull
  private static List<SyntheticLibrary> libraries(@NotNull Project project) {
    List<SyntheticLibrary> libraries = new ArrayList<>();
    libraries.add(new SyntheticLibrary() {
      @Override
      public @NotNull Collection<VirtualFile> getSourceRoots() {
        return List.of(ProjectRootManager.getInstance(project).getContentRoots());
      }

      @Override
      public @NotNull Condition<VirtualFile> getExcludeFileCondition() {
        return ProjectFileIndex.getInstance(project)::isExcluded;
      }
    });
    for (AdditionalLibraryRootsProvider provider : AdditionalLibraryRootsProvider.EP_NAME.getExtensionList()) {
      libraries.addAll(provider.getAdditionalProjectLibraries(project));
    }
    return libraries;
  }

  /** Registers the file, and each file below a folder, that the library holds (adding them to {@code reached}); hidden ones (".git") are left out. */
  private void registerTree(@NotNull Project project, @NotNull VirtualFile file, @NotNull SyntheticLibrary library,
                            @NotNull Set<VirtualFile> reached) {
    Condition<VirtualFile> condition = library.getExcludeFileCondition();
    boolean excluded = condition != null && condition.value(file);
    if (file.getName().startsWith(".") || library.getExcludedRoots().contains(file) || excluded && file.isDirectory()) return;
    if (!excluded && reached.add(file) && register(project, file)) myRegistrations.incrementAndGet();
    if (file.isDirectory()) for (VirtualFile child : file.getChildren()) registerTree(project, child, library, reached);
  }

  /** Adds the project to the file's; true when it was not there. */
  private boolean register(@NotNull Project project, @NotNull VirtualFile file) {
    synchronized (myFiles) {
      return myFiles.computeIfAbsent(file, f -> new CopyOnWriteArraySet<>()).add(project);
    }
  }

  /** Takes the project from the file's, and the file from the index when no project is left; true when it was there. */
  private boolean unregister(@NotNull Project project, @NotNull VirtualFile file) {
    synchronized (myFiles) {
      Set<Project> projects = myFiles.get(file);
      if (projects == null || !projects.remove(project)) return false;
      if (projects.isEmpty()) myFiles.remove(file);
      return true;
    }
  }

  /** Grows with each file registered or dropped, so that an index built over the registered files knows when to look again. */
  public long getRegistrationCount() {
    return myRegistrations.get();
  }

  /** The registered files of {@code project} (of every project when null). */
  @NotNull
  public List<VirtualFile> getRegisteredFiles(@Nullable Project project) {
    registerProjectFiles(project);
    List<VirtualFile> result = new ArrayList<>();
    synchronized (myFiles) {
      for (Map.Entry<VirtualFile, Set<Project>> entry : myFiles.entrySet()) {
        if (project == null || entry.getValue().contains(project)) result.add(entry.getKey());
      }
    }
    return result;
  }

  /** The registered files that {@code scope} contains. */
  @NotNull
  public List<VirtualFile> getRegisteredFiles(@NotNull GlobalSearchScope scope) {
    List<VirtualFile> result = new ArrayList<>();
    for (VirtualFile file : getRegisteredFiles(scope.getProject())) {
      if (file.isValid() && scope.contains(file)) result.add(file);
    }
    return result;
  }

  @NotNull
  public <K, V> List<V> getValues(@NotNull ID<K, V> indexId, @NotNull K dataKey, @NotNull GlobalSearchScope filter) {
    List<V> result = new ArrayList<>();
    processValues(indexId, dataKey, null, (file, value) -> {
      result.add(value);
      return true;
    }, filter);
    return result;
  }

  @NotNull
  public <K, V> Collection<VirtualFile> getContainingFiles(@NotNull ID<K, V> indexId, @NotNull K dataKey,
                                                          @NotNull GlobalSearchScope filter) {
    Set<VirtualFile> result = new LinkedHashSet<>();
    processValues(indexId, dataKey, null, (file, value) -> {
      result.add(file);
      return true;
    }, filter);
    return result;
  }

  public <K, V> boolean processValues(@NotNull ID<K, V> indexId, @NotNull K dataKey, @Nullable VirtualFile inFile,
                                      @NotNull ValueProcessor<? super V> processor, @NotNull GlobalSearchScope filter) {
    for (VirtualFile file : getRegisteredFiles(filter)) {
      if (inFile != null && !inFile.equals(file)) continue;
      Map<K, V> data = getData(indexId, file);
      if (data.containsKey(dataKey) && !processor.process(file, data.get(dataKey))) return false;
    }
    return true;
  }

  /** Passes each file in scope that holds all {@code dataKeys} (with values that {@code valueChecker} accepts). */
  public <K, V> boolean processFilesContainingAllKeys(@NotNull ID<K, V> indexId, @NotNull Collection<? extends K> dataKeys,
                                                      @NotNull GlobalSearchScope filter, @Nullable Condition<? super V> valueChecker,
                                                      @NotNull Processor<? super VirtualFile> processor) {
    for (VirtualFile file : getRegisteredFiles(filter)) {
      Map<K, V> data = getData(indexId, file);
      boolean all = true;
      for (K key : dataKeys) {
        if (!data.containsKey(key) || valueChecker != null && !valueChecker.value(data.get(key))) {
          all = false;
          break;
        }
      }
      if (all && !processor.process(file)) return false;
    }
    return true;
  }

  public <K> boolean getFilesWithKey(@NotNull ID<K, ?> indexId, @NotNull Set<? extends K> dataKeys,
                                     @NotNull Processor<? super VirtualFile> processor, @NotNull GlobalSearchScope filter) {
    for (VirtualFile file : getRegisteredFiles(filter)) {
      if (getData(indexId, file).keySet().containsAll(dataKeys) && !processor.process(file)) return false;
    }
    return true;
  }

  @NotNull
  public <K, V> Map<K, V> getFileData(@NotNull ID<K, V> indexId, @NotNull VirtualFile file, @NotNull Project project) {
    return getData(indexId, file);
  }

  @NotNull
  public <K> Collection<K> getAllKeys(@NotNull ID<K, ?> indexId, @NotNull Project project) {
    Set<K> result = new LinkedHashSet<>();
    for (VirtualFile file : getRegisteredFiles(project)) {
      if (file.isValid()) result.addAll(getData(indexId, file).keySet());
    }
    return result;
  }

  /** The data of {@code file} in the index, computed again when the file changed since. */
  @SuppressWarnings("unchecked")
  @NotNull
  private <K, V> Map<K, V> getData(@NotNull ID<K, ?> indexId, @NotNull VirtualFile file) {
    FileBasedIndexExtension<K, V> extension = (FileBasedIndexExtension<K, V>)myExtensions.get(indexId);
    if (extension == null) throw new IllegalStateException("File-based index not registered: " + indexId);
    Map<VirtualFile, FileData<?, ?>> files = myData.computeIfAbsent(indexId, id -> new ConcurrentHashMap<>());
    long stamp = file.getModificationStamp();
    FileData<K, V> data = (FileData<K, V>)files.get(file);
    if (data == null || data.myStamp != stamp) {
      Map<K, V> map = Collections.emptyMap();
      if ((!file.isDirectory() || extension.indexDirectories()) && extension.getInputFilter().acceptInput(file)) {
        map = extension.getIndexer().map(new FileContent(file, myFiles.getOrDefault(file, Set.of()).stream().findFirst().orElse(null)));
      }
      data = new FileData<>(stamp, map);
      files.put(file, data);
    }
    return data.myMap;
  }

  private static final class ProjectFiles {
    volatile List<Object> myStamp = List.of();
    Set<VirtualFile> myReached = Set.of();
  }

  private static final class FileData<K, V> {
    final long myStamp;
    final Map<K, V> myMap;

    FileData(long stamp, @NotNull Map<K, V> map) {
      myStamp = stamp;
      myMap = map;
    }
  }

  @FunctionalInterface
  public interface InputFilter {
    boolean acceptInput(@NotNull VirtualFile file);
  }

  @FunctionalInterface
  public interface ValueProcessor<V> {
    boolean process(@NotNull VirtualFile file, V value);
  }
}
