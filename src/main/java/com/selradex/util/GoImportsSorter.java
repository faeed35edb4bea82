/*
 * Reorders and regroups the import specs of a Go file's PSI tree according to its code-style
 * settings, and finds where a new import should be inserted. The specs of each declaration are
 * split into groups separated by blank lines. Each group is then split into subgroups by rank:
 * stdlib, plain paths, dotted paths, appengine, local. Each group that needs changes is rebuilt by
 * generating sorted text, parsing it into a scratch declaration and copying its children in before
 * the old range, which is then deleted. When the single-declaration setting is on, specs of later
 * declarations are first added to the first one. Leading and trailing comments of a spec are
 * written out with it and deleted with it.
 */
package com.selradex.util;

import com.selradex.GoTypes;
import com.selradex.documentation.GoDocumentationProvider;
import com.selradex.formatter.settings.GoCodeStyleSettings;
import com.selradex.formatter.settings.GoCodeStyleSettings.ImportSorting;
import com.selradex.formatter.settings.GoCodeStyleSettings.LocalGroupMode;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportDeclaration;
import com.selradex.psi.GoImportList;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.vendor.GoVendoringUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiParserFacade;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.codeStyle.CodeEditUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoImportsSorter {

  private static final Logger LOG = Logger.getInstance(GoImportsSorter.class);

  /**
   * Orders specs by import path and breaks ties by alias name, so "fmt" comes before "os" and two
   * imports of one path are ordered by their names.
   */
  private static final Comparator<GoImportSpec> COMPARATOR =
    (o1, o2) -> {
      int comparePath = Comparing.compare(o1.getPath(), o2.getPath());
      if (comparePath != 0) return comparePath;
      return Comparing.compare(o1.getName(), o2.getName());
    };

  @NotNull private final GoFile myFile;
  @NotNull private final ImportSorting mySortingType;
  /**
   * Paths counted as stdlib even when no SDK source directory resolves; forFile passes an empty
   * set.
   */
  @NotNull private final Set<String> myPredefinedSdkImportPaths;
  private final boolean myGroupStdlib;
  private final boolean mySingleDeclaration;
  /**
   * Used only together with myGroupStdlib: stdlib specs scattered over several blank-line groups
   * are then pulled into a single group.
   */
  private final boolean mySingleStdlibSubGroup;
  private final boolean myCreateLocalGroup;
  private final LocalGroupMode myLocalGroupMode;
  private final Set<String> myLocalPackagePrefixes;

  /**
   * Reads every option from the file's code-style settings and passes no predefined SDK paths, so
   * stdlib detection rests on the SDK source directory alone.
   */
  @NotNull
  public static GoImportsSorter forFile(@NotNull GoFile file) {
    GoCodeStyleSettings settings = GoCodeStyleSettings.getSettings(file);
    return new GoImportsSorter(file, settings.IMPORT_SORTING, settings.GROUP_STDLIB_IMPORTS, settings.MOVE_ALL_IMPORTS_IN_ONE_DECLARATION,
                               settings.MOVE_ALL_STDLIB_IMPORTS_IN_ONE_GROUP, Collections.emptySet(), settings.CREATE_LOCAL_GROUP,
                               settings.LOCAL_GROUP_MODE, settings.LOCAL_PACKAGE_PREFIXES);
  }

  public GoImportsSorter(@NotNull GoFile file,
                         @NotNull ImportSorting sortingType,
                         boolean groupStdlib,
                         boolean singleDeclaration,
                         boolean singleStdlibSubGroup,
                         @NotNull Set<String> predefinedSdkPaths,
                         boolean createLocalGroup,
                         @NotNull LocalGroupMode localGroupMode,
                         @Nullable String localPackagePrefixes) {
    myPredefinedSdkImportPaths = predefinedSdkPaths;
    myFile = file;
    mySortingType = sortingType;
    myGroupStdlib = groupStdlib;
    mySingleDeclaration = singleDeclaration;
    mySingleStdlibSubGroup = singleStdlibSubGroup;
    myCreateLocalGroup = createLocalGroup;
    myLocalGroupMode = localGroupMode;
    // The comma-separated setting becomes a set of trimmed prefixes, e.g. "a.com/x, b" gives
    // {"a.com/x", "b"}; a null or empty setting gives an empty set.
    myLocalPackagePrefixes = !StringUtil.isEmpty(localPackagePrefixes)
                             ? new HashSet<>(ContainerUtil.map(StringUtil.split(localPackagePrefixes, ","), prefix -> prefix.trim()))
                             : Collections.emptySet();
  }

  public void sortImports() {
    // Nothing is done when sorting is off or there are no imports; otherwise declarations are
    // either merged first or each sorted where it stands.
    if (mySortingType == ImportSorting.NONE || myFile.getImports().isEmpty()) return;
    if (mySingleDeclaration) {
      moveImportSpecsInOneDeclarationAndSort();
    }
    else {
      sortImportsInDeclarations();
    }
  }

  @Nullable
  public NewImportInfo findBeforeAnchorForNewImport(@NotNull String importPath) {
    // Only the first declaration with at least one spec is examined, because every path through
    // the loop body for such a declaration returns.
    if (mySortingType == ImportSorting.NONE || myFile.getImports().isEmpty()) return null;
    Collection<GoImportDeclaration> declarations = getImportDeclarationsListWithoutCImport(myFile.getImportList());
    if (declarations.isEmpty()) return null;
    Project project = myFile.getProject();
    GoImportSpec newImport = GoElementFactory.createImportSpec(myFile, importPath, null);
    VirtualFile sdkHome = GoSdkService.getInstance(project).getSdk(GoUtil.module(myFile)).getSrcDir();
    int rank = rankImport(newImport, sdkHome);
    for (GoImportDeclaration declaration : declarations) {
      if (!declaration.getImportSpecList().isEmpty()) {
        for (List<GoImportSpec> imports : importGroups(declaration)) {
          for (List<GoImportSpec> subGroup : splitToSubGroups(imports)) {
            GoImportSpec firstImport = ContainerUtil.getFirstItem(subGroup);
            if (firstImport == null) continue;
            int subGroupRank = rankImport(firstImport, sdkHome);
            // The new import ranks before this subgroup, so it goes before the subgroup's first
            // spec (or that spec's leading comment) as a group of its own; e.g. "fmt" (rank 0)
            // before a subgroup starting with "github.com/x" (rank 2).
            if (rank < subGroupRank) {
              return new NewImportInfo(declaration, beforeAnchor(declaration, firstImport), true);
            }
            else if (rank == subGroupRank) {
              for (GoImportSpec anImport : subGroup) {
                if (COMPARATOR.compare(anImport, newImport) > 0) {
                  return new NewImportInfo(declaration, beforeAnchor(declaration, anImport), false);
                }
              }
              PsiElement anchor = afterAnchor(ContainerUtil.getLastItem(subGroup));
              return new NewImportInfo(declaration, anchor != null ? anchor.getNextSibling() : null, false);
            }
          }
        }
        // The new import outranks every subgroup, so a null anchor tells the caller to append it
        // at the end as a new group.
        return new NewImportInfo(declaration, null, true);
      }
    }
    return null;
  }

  @NotNull
  public List<? extends PsiElement> getUnsortedElements() {
    GoImportList importList = myFile.getImportList();
    List<GoImportDeclaration> importDeclarationList = getImportDeclarationsListWithoutCImport(importList);
    if (importList == null || mySortingType == ImportSorting.NONE || importDeclarationList.isEmpty()) {
      return ContainerUtil.emptyList();
    }
    // When merging is required, every spec of every declaration counts, taken from the unfiltered
    // declaration list.
    if (mySingleDeclaration && importDeclarationList.size() > 1) {
      //noinspection ConstantConditions
      return importList.getImportDeclarationList().stream()
        .flatMap(e -> e.getImportSpecList().stream())
        .collect(Collectors.toList());
    }
    List<PsiElement> result = new SmartList<>();
    for (GoImportDeclaration declaration : importDeclarationList) {
      List<List<GoImportSpec>> importGroups = importGroups(declaration);
      // If stdlib specs in a declaration need regrouping, only those specs are returned and no
      // later declaration is examined.
      List<GoImportSpec> regroupedSdkImports = regroupAndGetSdkImportsIfNeeded(importGroups);
      if (!regroupedSdkImports.isEmpty()) {
        //noinspection ConstantConditions
        return regroupedSdkImports;
      }
      for (List<GoImportSpec> imports : importGroups) {
        // Otherwise each blank-line group that fails isSorted contributes all of its specs.
        if (!isSorted(imports)) {
          result.addAll(imports);
        }
      }
    }
    //noinspection ConstantConditions
    return result;
  }

  /**
   * Removes every SDK spec from the given groups (dropping groups left empty) and returns them
   * when they must be gathered into one group. The result is empty when the option is off, when
   * nothing can be classified, or when the SDK specs already form one contiguous sorted group.
   */
  private List<GoImportSpec> regroupAndGetSdkImportsIfNeeded(@NotNull List<List<GoImportSpec>> importGroups) {
    if (myGroupStdlib && mySingleStdlibSubGroup) {
      VirtualFile sdkHome = GoSdkService.getInstance(myFile.getProject()).getSdk(GoUtil.module(myFile)).getSrcDir();
      // Without an SDK source directory or predefined paths no spec can be recognised as stdlib.
      if (sdkHome == null && myPredefinedSdkImportPaths.isEmpty()) {
        return Collections.emptyList();
      }
      else {
        boolean regrouped = false;
        List<GoImportSpec> sdkGroup = new SmartList<>();
        for (List<GoImportSpec> group : importGroups) {
          boolean sdkGroupBefore = false;
          GoImportSpec firstSpec = ContainerUtil.getFirstItem(group);
          // Once SDK specs have been collected, a group that begins with a non-SDK spec or after a
          // blank line means those specs are not contiguous. For example, groups ["fmt"] and
          // ["os"] trigger regrouping when "os" is reached.
          if (!regrouped && !sdkGroup.isEmpty() && firstSpec != null) {
            GoImportSpec lastSdkSpec = sdkGroup.get(sdkGroup.size() - 1);
            sdkGroupBefore = !isSdkImport(firstSpec, sdkHome) || hasEmptyLineBetween(lastSdkSpec, firstSpec, true);
          }
          boolean sdkImports = false;
          boolean nonSdkImports = false;
          for (Iterator<GoImportSpec> iterator = group.iterator(); iterator.hasNext(); ) {
            GoImportSpec spec = iterator.next();
            if (isSdkImport(spec, sdkHome)) {
              iterator.remove();
              sdkGroup.add(spec);
              sdkImports = true;
            }
            else {
              nonSdkImports = true;
            }
          }
          // A group holding SDK specs needs regrouping if it also holds other specs, e.g. ["fmt",
          // "github.com/x", "os"], or if it follows earlier SDK specs across a break.
          if (sdkImports && (sdkGroupBefore || nonSdkImports)) {
            regrouped = true;
          }
        }
        importGroups.removeIf(List::isEmpty);
        return !regrouped && isSorted(sdkGroup) ? Collections.emptyList() : sdkGroup;
      }
    }
    else {
      return Collections.emptyList();
    }
  }

  /**
   * Walks siblings from element1 toward element2 and counts newlines in whitespace. It returns
   * true once more than one newline has been seen, or at any sibling that is not whitespace, a
   * comment or a semicolon. With commentResetsEmptyLines, in "a\n// c\nb" the comment resets the
   * count to zero, so the two single newlines do not form a blank line. Without the reset they add
   * up to two.
   */
  private static boolean hasEmptyLineBetween(@NotNull PsiElement element1, @NotNull PsiElement element2, boolean commentResetsEmptyLines) {
    int newLineCount = 0;
    for (PsiElement element = element1.getNextSibling(); element != null && element != element2; element = element.getNextSibling()) {
      if (element instanceof PsiWhiteSpace) {
        newLineCount += StringUtil.countChars(element.getText(), '\n');
        if (newLineCount > 1) {
          return true;
        }
      }
      else if (element instanceof PsiComment) {
        if (commentResetsEmptyLines) {
          newLineCount = 0;
        }
      }
      else if (element.getNode().getElementType() != GoTypes.SEMICOLON) {
        return true;
      }
    }
    return false;
  }

  @NotNull
  private static List<GoImportDeclaration> getImportDeclarationsListWithoutCImport(@Nullable GoImportList importList) {
    if (importList == null) return Collections.emptyList();
    List<GoImportDeclaration> importDeclarations = ContainerUtil.filter(importList.getImportDeclarationList(), declaration -> {
      List<GoImportSpec> specList = declaration.getImportSpecList();
      if (specList.size() == 1) {
        GoImportSpec spec = ContainerUtil.getFirstItem(specList);
        return spec == null || !spec.isCImport();
      }
      else {
        return true;
      }
    });
    return importDeclarations;
  }

  @NotNull
  private static List<List<GoImportSpec>> importGroups(@NotNull GoImportDeclaration declaration) {
    List<GoImportSpec> imports = declaration.getImportSpecList();
    // Zero or one spec yields a single group, which is empty when the declaration has no specs.
    if (imports.size() <= 1) return new SmartList<List<GoImportSpec>>(imports);
    List<List<GoImportSpec>> result = new ArrayList<>();
    List<GoImportSpec> currentList = new SmartList<>();
    GoImportSpec prevImport = null;
    for (GoImportSpec anImport : imports) {
      if (prevImport != null) {
        if (hasEmptyLineBetween(prevImport, anImport, false) && !currentList.isEmpty()) {
          result.add(currentList);
          currentList = new SmartList<>();
        }
      }
      currentList.add(anImport);
      prevImport = anImport;
    }
    if (!currentList.isEmpty()) {
      result.add(currentList);
    }
    return result;
  }

  /**
   * Fewer than two specs are sorted. Specs of more than one rank are not sorted, since each rank
   * needs its own blank-line subgroup. Otherwise adjacent pairs are compared, so ["os", "fmt"] is
   * unsorted.
   */
  private boolean isSorted(@NotNull List<GoImportSpec> importsGroup) {
    if (importsGroup.size() < 2) {
      return true;
    }
    if (splitToSubGroups(importsGroup).size() > 1) {
      return false;
    }
    for (int i = 1; i < importsGroup.size(); i++) {
      if (COMPARATOR.compare(importsGroup.get(i - 1), importsGroup.get(i)) > 0) {
        return false;
      }
    }
    return true;
  }

  /**
   * Sorts each remaining declaration separately, then marks the whole import list for reformatting
   * so spacing is normalised after the edits.
   */
  private void sortImportsInDeclarations() {
    GoImportList importList = myFile.getImportList();
    Collection<GoImportDeclaration> declarations = getImportDeclarationsListWithoutCImport(importList);
    if (declarations.isEmpty()) return;
    for (GoImportDeclaration declaration : declarations) {
      sortImportDeclaration(declaration);
    }
    if (importList != null) {
      CodeEditUtil.markToReformat(importList.getNode(), true);
    }
  }

  /**
   * Copies every spec of the later declarations into the first by path and alias, deleting each
   * later declaration after its specs are copied, and then sorts the merged declaration.
   */
  private void moveImportSpecsInOneDeclarationAndSort() {
    GoImportList importList = myFile.getImportList();
    if (importList == null) {
      return;
    }

    List<GoImportDeclaration> declarations = getImportDeclarationsListWithoutCImport(importList);
    GoImportDeclaration declaration = ContainerUtil.getFirstItem(declarations);
    if (declaration == null) return;
    for (GoImportDeclaration oldDeclaration : declarations) {
      if (declaration != oldDeclaration) {
        for (GoImportSpec importSpec : oldDeclaration.getImportSpecList()) {
          GoImportSpec newImportSpec = declaration.addImportSpec(importSpec.getPath(), importSpec.getAlias(), null);
          // The declaration holding the newly added spec becomes the target for later additions
          // and the final sort.
          GoImportDeclaration newDeclaration = PsiTreeUtil.getParentOfType(newImportSpec, GoImportDeclaration.class);
          if (newDeclaration != null) {
            declaration = newDeclaration;
          }
          else {
            LOG.error("Cannot create import declaration. ImportList: " + importList.getText());
          }
        }
        oldDeclaration.delete();
      }
    }
    CodeEditUtil.markToReformat(importList.getNode(), true);

    sortImportDeclaration(declaration);
  }

  /**
   * Regrouped stdlib specs are written first. A blank line is inserted before the first spec (or
   * its leading comment), the sorted stdlib specs are added before that blank line, and their
   * originals are deleted.
   */
  private void sortImportDeclaration(@NotNull GoImportDeclaration declaration) {
    List<List<GoImportSpec>> importGroups = importGroups(declaration);
    List<GoImportSpec> regroupedSdkImports = regroupAndGetSdkImportsIfNeeded(importGroups);
    if (!regroupedSdkImports.isEmpty()) {
      GoImportSpec firstItem = ContainerUtil.getFirstItem(declaration.getImportSpecList());
      if (firstItem != null) {
        PsiElement newLine = declaration.addBefore(GoElementFactory.createNewLine(declaration.getProject(), 2),
                                                   beforeAnchor(declaration, firstItem));
        sortAndReplaceSubGroup(regroupedSdkImports, declaration, newLine);
        for (GoImportSpec sdkImport : regroupedSdkImports) {
          // The deleted range spans leading and trailing comments, whose text was already copied
          // into the new specs above.
          declaration.deleteChildRange(beforeAnchor(declaration, sdkImport), afterAnchor(sdkImport));
        }
      }
    }
    for (List<GoImportSpec> imports : importGroups) {
      // After regrouping every remaining group is rebuilt; otherwise only unsorted groups of two
      // or more specs are.
      if (!regroupedSdkImports.isEmpty() || imports.size() >= 2 && !isSorted(imports)) {
        GoImportSpec firstImport = ContainerUtil.getFirstItem(imports);
        GoImportSpec lastImport = ContainerUtil.getLastItem(imports);
        if (firstImport == null || lastImport == null) continue;
        PsiElement firstElement = beforeAnchor(declaration, firstImport);
        PsiElement lastElement = afterAnchor(lastImport);
        // New elements are added before firstElement first, so the old range is still intact and
        // can then be deleted as a whole.
        sortAndReplace(imports, declaration, firstElement);
        declaration.deleteChildRange(firstElement, lastElement);
      }
    }
  }

  /**
   * Writes the rank subgroups in ascending rank order, each before the same anchor, with a blank
   * line between consecutive ones, so they end up in that order ahead of the old range.
   */
  private void sortAndReplace(@NotNull List<GoImportSpec> imports, @NotNull GoImportDeclaration declaration, @NotNull PsiElement anchor) {
    Collection<List<GoImportSpec>> subGroups = splitToSubGroups(imports);
    boolean isFirst = true;
    for (List<GoImportSpec> subGroup : subGroups) {
      if (!isFirst) {
        PsiElement newLine = PsiParserFacade.SERVICE.getInstance(declaration.getProject()).createWhiteSpaceFromText("\n\n");
        declaration.addBefore(newLine, anchor);
      }
      isFirst = false;
      sortAndReplaceSubGroup(subGroup, declaration, anchor);
    }
  }

  @NotNull
  private Collection<List<GoImportSpec>> splitToSubGroups(@NotNull List<GoImportSpec> importsGroup) {
    if (!requireGrouping()) return Collections.singletonList(importsGroup);
    VirtualFile sdkHome = GoSdkService.getInstance(myFile.getProject()).getSdk(GoUtil.module(myFile)).getSrcDir();
    Collection<List<GoImportSpec>> values =
      importsGroup.stream()
        .collect(Collectors.groupingBy(importSpec -> rankImport(importSpec, sdkHome), () -> new TreeMap<>(Comparing::compare),
                                       Collectors.toList()))
        .values();

    return values;
  }

  // Lower ranks are placed first: stdlib, plain paths, dotted paths, appengine, local packages.
  private int rankImport(@NotNull GoImportSpec importSpec, @Nullable VirtualFile sdkHome) {
    // Without grouping every spec gets the same rank, so nothing is split.
    if (!requireGrouping()) return 1;
    String importSpecPath = importSpec.getPath();

    // Checks run in a fixed order: a stdlib match wins over a local match, and a local match wins
    // over the appengine and dot tests. Under goimports, "appengine/x" ranks 3 and
    // "golang.org/x/net" ranks 2 unless it is local.
    if (myGroupStdlib && isSdkImport(importSpec, sdkHome)) {
      return 0;
    }

    if (myCreateLocalGroup && isLocalImport(importSpec)) {
      return 4;
    }

    if (mySortingType == ImportSorting.GOIMPORTS) {
      if (importSpecPath.startsWith("appengine")) {
        return 3;
      }
      if (StringUtil.containsChar(importSpecPath, '.')) {
        return 2;
      }
    }

    return 1;
  }

  private boolean requireGrouping() {
    // Grouping is needed for goimports-style sorting or when either grouping option is on.
    return mySortingType == ImportSorting.GOIMPORTS || myGroupStdlib || myCreateLocalGroup;
  }

  private boolean isSdkImport(@NotNull GoImportSpec importSpec, @Nullable VirtualFile sdkHome) {
    // Predefined paths are checked first, so a spec can be recognised as stdlib while sdkHome is
    // null.
    return myPredefinedSdkImportPaths.contains(importSpec.getPath()) ||
           sdkHome != null && GoSdkUtil.isSdkImport(importSpec, sdkHome);
  }

  private boolean isLocalImport(@NotNull GoImportSpec importSpec) {
    // Prefix mode is a plain string match, so prefix "foo" also matches "foobar/x".
    if (myLocalGroupMode == LocalGroupMode.PREFIX) {
      String importPath = importSpec.getPath();
      return ContainerUtil.exists(myLocalPackagePrefixes, prefix -> importPath.startsWith(prefix));
    }
    else {
      // Otherwise the import counts as local when a package it resolves to has a directory inside
      // project content with the same vendor directory as the importing file; two nulls count as
      // equal. The content roots of all Go modules bound the vendor lookup.
      VirtualFile importSpecFile = importSpec.getContainingFile().getVirtualFile();
      VirtualFile importSpecDir = importSpecFile != null ? importSpecFile.getParent() : null;
      Project project = importSpec.getProject();
      Set<VirtualFile> rootDirs = new HashSet<>();
      for (Module module : GoSdkUtil.getGoModules(project)) {
        ContainerUtil.addAll(rootDirs, ModuleRootManager.getInstance(module).getContentRoots());
      }
      VirtualFile currentFileVendorDir = GoVendoringUtil.findVendorDir(importSpecDir, importSpecFile, rootDirs);
      ProjectFileIndex index = ProjectFileIndex.getInstance(project);
      for (GoPackage goPackage : importSpec.resolve(GoPsiImplUtil.createContextOnElement(myFile))) {
        for (VirtualFile directory : goPackage.getDirectories()) {
          if (index.isInContent(directory)) {
            if (Objects.equals(currentFileVendorDir, GoVendoringUtil.findVendorDir(directory, directory, rootDirs))) {
              return true;
            }
          }
        }
      }
      return false;
    }
  }

  private static void sortAndReplaceSubGroup(@NotNull List<GoImportSpec> importsSubGroup,
                                             @NotNull GoImportDeclaration declaration,
                                             @NotNull PsiElement anchor) {
    // Sorts the list in place, then builds "(", one line per spec with its leading comments on
    // lines above and its trailing comments after it, and ")", and parses that as a new
    // declaration.
    importsSubGroup.sort(COMPARATOR);

    StringBuilder newText = new StringBuilder("(\n");
    for (GoImportSpec anImport : importsSubGroup) {
      List<PsiComment> upperComments = GoDocumentationProvider.getUpperComments(anImport);
      if (!upperComments.isEmpty()) {
        StringUtil.join(upperComments, e -> e.getText(), "\n", newText);
        newText.append("\n");
      }
      newText.append(anImport.getText());
      StringUtil.join(GoDocumentationProvider.getAfterComments(anImport), e -> e.getText(), " ", newText);
      newText.append("\n");
    }
    newText.append(")");

    if (newText.length() > 0) {
      String newImportDeclarationText = newText.toString();
      GoImportDeclaration newDeclaration = GoElementFactory.createImportDeclaration(declaration.getProject(), newImportDeclarationText);
      PsiElement lparen = newDeclaration.getLparen();
      PsiElement rparen = newDeclaration.getRparen();
      LOG.assertTrue(rparen != null && lparen != null, "Something impossible happened. New text: " + newImportDeclarationText);
      // Copies everything between the parentheses, including the newlines after "(" and before
      // ")", in before the anchor.
      declaration.addRangeBefore(lparen.getNextSibling(), rparen.getPrevSibling(), anchor);
    }
  }

  /**
   * A spec's extent starts at its first leading comment when that comment is a child of this
   * declaration, and otherwise at the spec itself; a non-null spec always gives a non-null result.
   */
  @Contract("_, !null -> !null")
  @Nullable
  private static PsiElement beforeAnchor(@NotNull GoImportDeclaration declaration, @Nullable GoImportSpec spec) {
    if (spec == null) return null;
    PsiComment firstComment = ContainerUtil.getFirstItem(GoDocumentationProvider.getUpperComments(spec));
    return firstComment != null && firstComment.getParent() == declaration ? firstComment : spec;
  }

  @Nullable
  private static PsiElement afterAnchor(@Nullable GoImportSpec spec) {
    if (spec == null) return null;
    PsiComment lastComment = ContainerUtil.getLastItem(GoDocumentationProvider.getAfterComments(spec));
    //noinspection ConstantConditions
    return ObjectUtils.notNull(lastComment, spec);
  }

  /**
   * Insertion point from findBeforeAnchorForNewImport: a null anchor means append at the end of
   * the declaration, and newGroup means the import starts a group of its own.
   */
  public static final class NewImportInfo {
    @NotNull public final GoImportDeclaration declaration;
    @Nullable public final PsiElement anchor;
    public final boolean newGroup;

    private NewImportInfo(@NotNull GoImportDeclaration declaration, @Nullable PsiElement anchor, boolean newGroup) {
      this.declaration = declaration;
      this.anchor = anchor;
      this.newGroup = newGroup;
    }
  }
}
