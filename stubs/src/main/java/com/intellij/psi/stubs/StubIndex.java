// Stand-in for the host: stub indexes, kept in memory and built from the PSI of the registered files by the stub element types.
package com.intellij.psi.stubs;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.StubBuilder;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IStubFileElementType;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.Processor;
import com.intellij.util.indexing.FileBasedIndex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Index entries are built in memory from each file's PSI when a query runs, unlike the IntelliJ
 * platform's StubIndex, which reads stub indexes that its indexing has already stored on disk.
 */
public class StubIndex {
  private static final StubIndex INSTANCE = new StubIndex();

  /** File -> its index entries, with the stamps they were built at. */
  private final Map<VirtualFile, FileEntries> myFiles = new ConcurrentHashMap<>();
  /** Index -> key -> the files whose entries hold it, kept as each file's entries are built again. */
  private final Map<StubIndexKey<?, ?>, Map<Object, Set<VirtualFile>>> myHolders = new ConcurrentHashMap<>();
  /** Project -> its registered files in their order, all with entries built since the stamps held. */
  private final Map<Project, CheckedFiles> myChecked = new ConcurrentHashMap<>();

  @NotNull
  public static StubIndex getInstance() {
    // A static instance here; the platform gets StubIndex as an application service.
    return INSTANCE;
  }

  @NotNull
  public static <Key, Psi extends PsiElement> Collection<Psi> getElements(@NotNull StubIndexKey<Key, ? super Psi> indexKey,
                                                                          @NotNull Key key,
                                                                          @NotNull Project project,
                                                                          @Nullable GlobalSearchScope scope,
                                                                          @NotNull Class<Psi> requiredClass) {
    List<Psi> result = new ArrayList<>();
    INSTANCE.processElements(indexKey, key, project, scope, requiredClass, e -> {
      result.add(e);
      return true;
    });
    return result;
  }

  /** Passes each element of {@code requiredClass} put under {@code key} by a file in scope (in every file when scope is null). */
  public <Key, Psi extends PsiElement> boolean processElements(@NotNull StubIndexKey<Key, ? super Psi> indexKey,
                                                               @NotNull Key key,
                                                               @NotNull Project project,
                                                               @Nullable GlobalSearchScope scope,
                                                               @NotNull Class<Psi> requiredClass,
                                                               @NotNull Processor<? super Psi> processor) {
    for (VirtualFile file : holders(project, scope, indexKey, key)) {
      Map<Object, List<PsiElement>> entries = getEntries(project, file).get(indexKey);
      List<PsiElement> elements = entries != null ? entries.get(key) : null;
      if (elements == null) continue;
      for (PsiElement element : elements) {
        if (requiredClass.isInstance(element) && !processor.process(requiredClass.cast(element))) return false;
      }
    }
    return true;
  }

  @NotNull
  public <Key> Collection<Key> getAllKeys(@NotNull StubIndexKey<Key, ?> indexKey, @NotNull Project project) {
    Set<Key> result = new LinkedHashSet<>();
    processAllKeys(indexKey, project, k -> {
      result.add(k);
      return true;
    });
    return result;
  }

  @SuppressWarnings("unchecked")
  public <Key> boolean processAllKeys(@NotNull StubIndexKey<Key, ?> indexKey, @NotNull Project project,
                                      @NotNull Processor<? super Key> processor) {
    Set<Key> seen = new LinkedHashSet<>();
    for (VirtualFile file : files(project, null)) {
      Map<Object, List<PsiElement>> entries = getEntries(project, file).get(indexKey);
      if (entries == null) continue;
      for (Object key : entries.keySet()) {
        if (seen.add((Key)key) && !processor.process((Key)key)) return false;
      }
    }
    return true;
  }

  @NotNull
  private static List<VirtualFile> files(@NotNull Project project, @Nullable GlobalSearchScope scope) {
    List<VirtualFile> result = new ArrayList<>();
    for (VirtualFile file : FileBasedIndex.getInstance().getRegisteredFiles(project)) {
      if (file.isValid() && !file.isDirectory() && (scope == null || scope.contains(file))) result.add(file);
    }
    return result;
  }

  /**
   * The files in scope, in their order, that hold {@code key}: all the project's files are looked at again only when
   * files were registered, or the PSI or the folders changed, since they were last looked at.
   */
  @NotNull
  private List<VirtualFile> holders(@NotNull Project project, @Nullable GlobalSearchScope scope, @NotNull StubIndexKey<?, ?> indexKey,
                                    @NotNull Object key) {
    long psiStamp = PsiModificationTracker.MODIFICATION_COUNT.getModificationCount();
    long folderStamp = VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS.getModificationCount();
    long registrations = FileBasedIndex.getInstance().getRegistrationCount();
    CheckedFiles checked = myChecked.get(project);
    if (checked == null || checked.myPsiStamp != psiStamp || checked.myFolderStamp != folderStamp || checked.myRegistrations != registrations) {
      Map<VirtualFile, Integer> order = new HashMap<>();
      for (VirtualFile file : files(project, null)) {
        order.putIfAbsent(file, order.size());
        getEntries(project, file);
      }
      checked = new CheckedFiles(psiStamp, folderStamp, registrations, order);
      myChecked.put(project, checked);
    }
    Set<VirtualFile> holders = myHolders.getOrDefault(indexKey, Collections.emptyMap()).get(key);
    if (holders == null) return Collections.emptyList();
    List<VirtualFile> result = new ArrayList<>();
    for (VirtualFile file : holders.toArray(new VirtualFile[0])) {
      if (checked.myOrder.containsKey(file) && file.isValid() && !file.isDirectory() && (scope == null || scope.contains(file))) result.add(file);
    }
    result.sort(Comparator.comparing(checked.myOrder::get));
    return result;
  }

  /** The entries of {@code file}, built again when its PSI (another file, or changed since) or its content changed since. */
  @NotNull
  private Map<StubIndexKey<?, ?>, Map<Object, List<PsiElement>>> getEntries(@NotNull Project project, @NotNull VirtualFile file) {
    PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
    if (psiFile == null) return Collections.emptyMap();
    long psiStamp = psiFile.getModificationStamp();
    long fileStamp = file.getModificationStamp();
    FileEntries entries = myFiles.get(file);
    if (entries == null || entries.myPsiFile != psiFile || entries.myPsiStamp != psiStamp || entries.myFileStamp != fileStamp) {
      FileEntries old = entries;
      entries = new FileEntries(psiFile, psiStamp, fileStamp, index(psiFile));
      myFiles.put(file, entries);
      synchronized (myHolders) {
        if (old != null) {
          old.myEntries.forEach((indexKey, keys) -> keys.keySet().forEach(key -> myHolders.get(indexKey).get(key).remove(file)));
        }
        entries.myEntries.forEach((indexKey, keys) -> keys.keySet().forEach(
          key -> myHolders.computeIfAbsent(indexKey, k -> new ConcurrentHashMap<>()).computeIfAbsent(key, k -> ConcurrentHashMap.newKeySet()).add(file)));
      }
    }
    return entries.myEntries;
  }

  /** Builds the stub tree of the file and runs each stub's type's indexStub over it. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  @NotNull
  private static Map<StubIndexKey<?, ?>, Map<Object, List<PsiElement>>> index(@NotNull PsiFile file) {
    IElementType fileType = file.getNode() != null ? file.getNode().getElementType() : null;
    if (!(fileType instanceof IStubFileElementType)) return Collections.emptyMap();
    IStubFileElementType stubFileType = (IStubFileElementType)fileType;
    StubBuilder builder = stubFileType.getBuilder();
    StubElement root = builder.buildStubTree(file);
    Map<StubIndexKey<?, ?>, Map<Object, List<PsiElement>>> result = new HashMap<>();
    if (root instanceof PsiFileStub) stubFileType.indexStub((PsiFileStub)root, sink(root, result));
    indexChildren(root, result);
    return result;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static void indexChildren(@NotNull StubElement<?> parent, @NotNull Map<StubIndexKey<?, ?>, Map<Object, List<PsiElement>>> result) {
    for (StubElement<?> child : parent.getChildrenStubs()) {
      IElementType type = child.getStubType();
      if (type instanceof IStubElementType) ((IStubElementType)type).indexStub(child, sink(child, result));
      indexChildren(child, result);
    }
  }

  @NotNull
  private static IndexSink sink(@NotNull StubElement<?> stub, @NotNull Map<StubIndexKey<?, ?>, Map<Object, List<PsiElement>>> result) {
    return new IndexSink() {
      @Override
      public <Psi extends PsiElement, K> void occurrence(@NotNull StubIndexKey<K, Psi> indexKey, @NotNull K value) {
        PsiElement psi = stub.getPsi();
        if (psi == null) return;
        // Keeps the PSI element itself, whereas the platform's index records where each stub lies
        // in its file and finds the PSI only when queried.
        result.computeIfAbsent(indexKey, k -> new HashMap<>()).computeIfAbsent(value, v -> new ArrayList<>()).add(psi);
      }
    };
  }

  private static final class CheckedFiles {
    final long myPsiStamp;
    final long myFolderStamp;
    final long myRegistrations;
    final Map<VirtualFile, Integer> myOrder;

    CheckedFiles(long psiStamp, long folderStamp, long registrations, @NotNull Map<VirtualFile, Integer> order) {
      myPsiStamp = psiStamp;
      myFolderStamp = folderStamp;
      myRegistrations = registrations;
      myOrder = order;
    }
  }

  private static final class FileEntries {
    final PsiFile myPsiFile;
    final long myPsiStamp;
    final long myFileStamp;
    final Map<StubIndexKey<?, ?>, Map<Object, List<PsiElement>>> myEntries;

    FileEntries(@NotNull PsiFile psiFile, long psiStamp, long fileStamp, @NotNull Map<StubIndexKey<?, ?>, Map<Object, List<PsiElement>>> entries) {
      myPsiFile = psiFile;
      myPsiStamp = psiStamp;
      myFileStamp = fileStamp;
      myEntries = entries;
    }
  }
}
