package com.selradex.dlv;

import com.selradex.execution.GoBuildingRunConfiguration;
import com.selradex.execution.testing.GoTestRunConfiguration;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoPsiTreeUtil;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.presentation.GoPsiPresentationBuilder;
import com.selradex.sdk.GoPackageUtil;
import com.selradex.util.GoUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiManager;
import com.intellij.psi.ResolveState;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xdebugger.XDebugSession;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Replaces dlv symbol strings (in the format of <code>package/path.funcname</code>)
 * with strings in go source-like format.
 * <p></p>
 * This entity is per debug session.
 */
public class DlvSymbolPrettier {
  /**
   * Project, module and session are fixed at construction; the caches below are valid only for
   * this session's module and run profile.
   */
  private final Project myProject;
  private final Module myModule;
  private final XDebugSession mySession;

  /**
   * Concurrent maps let several background threads prettify at once; each key's value is computed
   * once and then reused.
   */
  private final ConcurrentMap<String, String> myPrettyTypesCache;
  private final ConcurrentMap<DlvPackagePath, Set<String>> myPackageNames;
  private final ConcurrentMap<String, DlvStackFuncName> myFunctionsCache;

  DlvSymbolPrettier(@NotNull XDebugSession session) {
    myPrettyTypesCache = new ConcurrentHashMap<>();
    myPackageNames = new ConcurrentHashMap<>();
    myFunctionsCache = new ConcurrentHashMap<>();
    myProject = session.getProject();
    myModule = DlvUtil.getModule(session);
    mySession = session;
  }

  /**
   * Parses dlv function representation in the format of
   * <code>packagepath.funcname</code> or
   * <code>packagepath.(*Receiver.funcname)</code>,
   * returns corresponding <code>packagename.funcname</code> or
   * <code>packagename.(*Receiver.funcname)</code>, where
   * <code>packagename</code> is a shortest unambiguous representation of the package.
   * If such package is not unique (i.e. in GoPath there are two different directories
   * in different `src` dirs with the same name) or there is no such package, full
   * function path is returned.
   * <p></p>
   * In any case, a result is better than the input, so this method doesn't return null
   * for non-null input.
   *
   * @param dlvFunc string representation of the function in dlv format
   * @return meaningful go source-like result
   */
  @RequiresBackgroundThread
  @NotNull
  DlvStackFuncName prettifyFunc(@NotNull String dlvFunc) {
    // Resolving packages touches PSI and indexes, so this must never run on the event dispatch
    // thread.
    ApplicationManager.getApplication().assertIsNonDispatchThread();
    DlvStackFuncName name = myFunctionsCache.computeIfAbsent(dlvFunc, __ -> doPrettifyFunc(dlvFunc));
    return name;
  }

  @NotNull
  private DlvStackFuncName doPrettifyFunc(@NotNull String dlvFuncString) {
    // Input that does not parse as a dlv function is returned unchanged, with an empty package
    // path.
    DlvFunc dlvFunc = DlvFunc.parse(dlvFuncString);
    if (dlvFunc == null) {
      return new DlvStackFuncName(dlvFuncString, "");
    }

    Set<String> pkgNames = getPackageNames(dlvFunc.getDlvPackagePath());
    // getOnlyItem yields null for both zero and several candidate names, so an unknown or
    // ambiguous package falls back to the raw string.
    String pkgName = ContainerUtil.getOnlyItem(pkgNames);

    // For case when package is not unambiguous fallback to fully-qualified name.
    if (pkgName != null) {
      return new DlvStackFuncName(pkgName + "." + dlvFunc.getName(), dlvFunc.getDlvPackagePath().getPackagePath());
    }
    else {
      return new DlvStackFuncName(dlvFuncString, "");
    }
  }

  @RequiresBackgroundThread
  @NotNull
  String prettifyType(@NotNull String dlvType) {
    ApplicationManager.getApplication().assertIsNonDispatchThread();
    String s = myPrettyTypesCache.computeIfAbsent(dlvType, __ -> doPrettifyType(dlvType));
    return s;
  }

  @NotNull
  private String doPrettifyType(@NotNull String dlvType) {
    String typeForEditor = prepareTypeForEditor(dlvType);
    // A length change means a character was dropped or expanded, so offsets from the parsed type
    // could no longer be mapped back onto dlvType.
    if (typeForEditor == null || typeForEditor.length() != dlvType.length()) {
      return dlvType;
    }
    GoType type = GoElementFactory.createType(myProject, typeForEditor, null);
    // If the parser did not consume the whole text verbatim, PSI offsets would not line up with
    // dlvType, so the raw string is kept.
    if (type == null || !typeForEditor.equals(type.getText())) {
      return dlvType;
    }

    // Struct and interface bodies are omitted by the presentation builder below, so their inner
    // references need no rewriting.
    if (!(type instanceof GoStructType) && !(type instanceof GoInterfaceType)) {
      // References are traversed from last to first so that replacing one doesn't shift the offsets of the preceding ones
      List<GoTypeReferenceExpression> references = getTypeReferences(type);
      // Reference ranges are document offsets; subtracting this start turns them into indexes into
      // dlvType.
      int typeStart = type.getTextRange().getStartOffset();

      for (GoTypeReferenceExpression ref : references) {
        // One unresolvable reference aborts the rewrite and returns the raw string, rather than
        // showing a half-shortened type.
        if (!replaceWithShortReference(dlvType, ref, typeStart)) {
          return dlvType;
        }
      }
    }

    return GoPsiPresentationBuilder.create().withoutResolve().withoutStructureAndInterfaceContent()
      .withoutParameterNames().oneline().
      build(type);
  }

  private boolean replaceWithShortReference(@NotNull String dlvType, @NotNull GoTypeReferenceExpression typeRef, int typeStart) {
    TextRange range = typeRef.getTextRange().shiftLeft(typeStart);
    // Offsets come from the underscore-substituted copy; a range outside dlvType means it cannot
    // be read back from the original.
    if (!TextRange.from(0, dlvType.length()).contains(range)) {
      return false;
    }
    // The original dlv text is read here because the PSI text has underscores in place of
    // characters such as '/' and '.'.
    String origDlvType = range.substring(dlvType);
    // Unchanged text has nothing to shorten, and counts as success.
    if (origDlvType.equals(typeRef.getText())) {
      return true;
    }
    DlvNamedType dlvNamedType = DlvNamedType.parse(origDlvType);
    if (dlvNamedType == null) {
      return false;
    }

    Set<String> pkgNames = getPackageNames(dlvNamedType.getDlvPackagePath());
    String pkgName = ContainerUtil.getOnlyItem(pkgNames);

    if (pkgName == null) {
      return false;
    }

    // The name is parsed as a composite literal type, because a type reference cannot be created
    // on its own.
    String text = "package p; var a = " + pkgName + "." + dlvNamedType.getTypeName() + "{}";
    GoTypeReferenceExpression updatedRef = GoElementFactory.createElement(myProject, text, GoTypeReferenceExpression.class);
    if (updatedRef == null) {
      return false;
    }
    try {
      // The PSI type is edited in place; later, earlier-positioned references keep valid offsets
      // because the list runs from the end.
      typeRef.replace(updatedRef);
    }
    catch (IncorrectOperationException e) {
      return false;
    }

    return true;
  }

  @RequiresBackgroundThread
  @NotNull
  Set<String> getPackageNames(@NotNull DlvPackagePath dlvPackagePath) {
    ApplicationManager.getApplication().assertIsNonDispatchThread();
    // Package lookup needs indexes; in dumb mode the empty set makes callers fall back to full
    // paths, and nothing is cached.
    if (DumbService.isDumb(myProject)) {
      return Set.of();
    }
    Set<String> set = myPackageNames.computeIfAbsent(dlvPackagePath, __ -> computePackageNames(dlvPackagePath));
    return set;
  }

  @NotNull
  private Set<String> computePackageNames(@NotNull DlvPackagePath dlvPackagePath) {
    String packagePath = dlvPackagePath.getPackagePath();
    // An empty path has no package, so the result is empty and callers fall back to the raw
    // string.
    if (StringUtil.isEmpty(packagePath)) {
      return Set.of();
    }
    else if ("main".equals(packagePath) && !dlvPackagePath.isTestPackage()) {
      // "main" outside a test package is taken as is, without an index lookup.
      return Set.of("main");
    }
    else if ("command-line-arguments".equals(packagePath)) {
      GoTestRunConfiguration runConfiguration = ObjectUtils.tryCast(mySession.getRunProfile(), GoTestRunConfiguration.class);
      if (runConfiguration != null && runConfiguration.getKind() == GoBuildingRunConfiguration.Kind.FILE) {
        List<String> paths = runConfiguration.getFilePaths();
        PsiManager psiManager = PsiManager.getInstance(myProject);
        // TreeSet removes duplicates, so several files in one package give one name, which
        // getOnlyItem can use.
        Set<String> result = new TreeSet<>();
        for (String path : paths) {
          VirtualFile vfile = VirtualFileManager.getInstance().findFileByNioPath(Path.of(path));
          GoFile file = (GoFile)ObjectUtils.tryCast(vfile != null ? psiManager.findFile(vfile) : null, GoFile.class);
          String packageName = file != null ? file.getPackageName() : null;
          if (packageName != null) {
            result.add(packageName);
          }
        }
        return result;
      }
    }
    Collection<GoPackage> packages = GoPackageUtil.findByImportPath(packagePath, myProject, myModule, ResolveState.initial());
    // A dlv test package maps to the "_test" suffix, e.g. package foo becomes foo_test.
    List<String> packageNames = ContainerUtil.map(packages, p -> p.getName() + (dlvPackagePath.isTestPackage() ? "_test" : ""));
    return new TreeSet<>(packageNames);
  }

  @NotNull
  private static List<GoTypeReferenceExpression> getTypeReferences(@NotNull GoType type) {
    List<GoTypeReferenceExpression> result =
      GoPsiTreeUtil.goTraverser().withRoot(type).filter(GoTypeReferenceExpression.class).toList();
    result =
      ContainerUtil.sorted(result, (o1, o2) -> Comparing.compare(o2.getTextRange().getStartOffset(), o1.getTextRange().getStartOffset()));
    return result;
  }

  /**
   * Returns transcription of the string <code>dlvType</code>
   * by replacing all characters that are neither identifier characters
   * nor type punctuation with underscores.
   *
   * @param dlvType raw dlv's type representation
   * @return transcripted type representation,
   * or <code>null</code> if it contains a <code>&lt;</code> that doesn't start a channel arrow.
   */
  @Nullable
  private static String prepareTypeForEditor(@NotNull String dlvType) {
    // These are the punctuation characters of Go type syntax; every other non-identifier character
    // becomes '_', keeping the length the same.
    String keep = "*{}[]() ,;";
    StringBuilder result = new StringBuilder();

    for (int i = 0; i < dlvType.length(); i++) {
      char c = dlvType.charAt(i);
      if (GoUtil.isValidGoIdentifierCharacter(c)) {
        result.append(c);
      }
      else if (keep.indexOf(c) >= 0) {
        result.append(c);
      }
      else if (c == '<') {
        // A "<-" pair is copied and the index skips the '-' so that the output length still equals
        // the input length.
        boolean startOfArrow = i < dlvType.length() - 1 && dlvType.charAt(i + 1) == '-';
        if (!startOfArrow) {
          // A '<' that does not start "<-" cannot be substituted without misleading the parser, so
          // the caller keeps the raw type.
          return null;
        }
        result.append(c);
        result.append(dlvType.charAt(i + 1));
        i++;
      }
      else {
        result.append('_');
      }
    }
    return result.toString();
  }
}
