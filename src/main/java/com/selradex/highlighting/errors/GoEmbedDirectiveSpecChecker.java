/*
 * Validates go:embed directive comments. visitComment runs a chain of checks and returns after the
 * first one that fails. The chain covers directive syntax, SDK and target-version support, and
 * placement above a single top-level var. It then checks the var's type (string, byte slice or
 * embed.FS), whether path arguments are present, and whether there is only one path for string and
 * byte-slice vars. Each path then goes through checkPath. For string and byte-slice vars, a
 * missing import of embed is flagged, with MyImportEmbedPackageFix to add a blank import.
 */
package com.selradex.highlighting.errors;

import com.selradex.directiveComment.GoDirectiveComment;
import com.selradex.directiveComment.GoDirectiveCommentArgument;
import com.selradex.directiveComment.GoEmbedComment;
import com.selradex.documentation.GoDocumentationProvider;
import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.core.GoInspectionMessageWithI18n;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVarDeclaration;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVarSpec;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkVersion;
import com.selradex.sdk.GoTargetSdkVersionProvider;
import com.selradex.util.GoStdlibUtil;
import com.selradex.util.GoUtil;
import com.selradex.vgo.mod.quickfix.VgoAddOrUpdateGoVersionFix;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoEmbedDirectiveSpecChecker extends GoSpecCheckerBase {
  public GoEmbedDirectiveSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void visitComment(@NotNull PsiComment comment) {
    super.visitComment(comment);
    
    GoEmbedComment embedComment = GoEmbedComment.embedCommentFrom(comment);
    // A comment that is a directive named embed but not accepted as an embed comment is flagged as
    // bad path syntax only when it has exactly one argument. Every other comment is ignored.
    if (embedComment == null) {
      GoDirectiveComment directiveComment = GoDirectiveComment.directiveCommentFrom(comment);
      if (directiveComment != null && "embed".equals(directiveComment.getName())) {
        GoDirectiveCommentArgument argument = ContainerUtil.getOnlyItem(directiveComment.getArguments());
        if (argument != null) {
          myHolder.newErrorAnnotation((argument.getRange(comment)),
                                      GoInspectionMessageWithI18n.message("go.error.go.embed.invalid.syntax.of.paths"))
                  .create();
        }
      }
      return;
    }

    TextRange nameRange = embedComment.getPrefixAndNameRange(comment);
    Module module = GoUtil.module(comment);
    GoSdkService sdkService = GoSdkService.getInstance(comment.getProject());
    // When the module's SDK cannot handle the directive, only a warning is shown and no further
    // checks run.
    if (!sdkService.getSdk(module).supportsGoEmbedDirective()) {
      myHolder.newWarningAnnotation(nameRange, GoInspectionMessageWithI18n.message("go.error.go.embed.not.supported"))
              .create();
      return;
    }

    // A null target version means it is unknown, so this check is skipped. The fix raises the
    // declared version to the first one with embed support.
    GoSdkVersion targetSdkVersion = GoTargetSdkVersionProvider.getTargetGoSdkVersion(comment.getContainingFile());
    if (targetSdkVersion != null && !targetSdkVersion.supportsGoEmbedDirective()) {
      myHolder.newErrorAnnotation((nameRange), GoInspectionMessageWithI18n.message("go.error.go.embed.not.supported"))
              .withFix(new VgoAddOrUpdateGoVersionFix(GoSdkVersion.GO_1_16))
              .create();
      return;
    }
    
    // The directive must sit directly above either a var spec or a var declaration holding exactly
    // one spec. A grouped declaration with several specs leaves varSpec null.
    PsiElement element = GoDocumentationProvider.findCommentedElementBelow(comment, true);
    GoVarSpec varSpec = ObjectUtils.tryCast(element, GoVarSpec.class);
    if (varSpec == null) {
      GoVarDeclaration declaration = ObjectUtils.tryCast(element, GoVarDeclaration.class);
      varSpec = declaration != null ? ContainerUtil.getOnlyItem(declaration.getSpecList()) : null;
    }
    if (varSpec == null || !GoPsiUtil.isTopLevelDeclaration(varSpec)) {
      myHolder.newErrorAnnotation((nameRange),
                                  GoInspectionMessageWithI18n.message("go.error.go.embed.must.be.above.var.declaration"))
              .create();
      return;
    }
    
    // Exactly one name is allowed, so var a, b string is rejected.
    GoVarDefinition definition = ContainerUtil.getOnlyItem(varSpec.getDefinitionList());
    if (definition == null) {
      myHolder.newErrorAnnotation((nameRange),
                                  GoInspectionMessageWithI18n.message("go.error.go.embed.must.be.above.var.declaration"))
              .create();
      return;
    }
    GoType varType = definition.getGoType(null);
    // An unknown or unresolved type stops all later checks, so no type or path errors are guessed
    // from incomplete information.
    if (varType == null || GoTypeUtil.isNamedUnresolved(varType, comment)) {
      return;
    }
    // The byte-slice test looks at the underlying type, so a named type declared as []byte also
    // qualifies.
    boolean byteSliceOrString = GoTypeUtil.isString(varType, comment) ||
                                GoTypeUtil.isByteSlice(varType.getUnderlyingType(comment), comment);
    // Aliases are unwrapped first, so an alias of embed.FS is accepted.
    if (!byteSliceOrString && 
        !GoStdlibUtil.isStdLibType(GoTypeUtil.unwrapAlias(varType, comment), comment, "embed", "FS", false)) {
      myHolder.newErrorAnnotation((nameRange),
                                  GoInspectionMessageWithI18n.message("go.error.go.embed.var.has.wrong.type"))
              .create();
      return;
    }

    List<GoDirectiveCommentArgument> arguments = embedComment.getArguments();
    if (arguments.isEmpty()) {
      TextRange nameOnlyRange = embedComment.getNameRange(comment);
      // The range runs from the directive name to the end of the comment, and the marker is drawn
      // after the line end, where the missing path would go.
      TextRange range = TextRange.create(nameOnlyRange.getStartOffset(), comment.getTextRange().getEndOffset());
      myHolder.newErrorAnnotation(range, GoInspectionMessageWithI18n.message("go.error.go.embed.no.path.arguments"))
              .afterEndOfLine()
              .create();
      return;
    }
    // String and byte-slice vars take exactly one path, while embed.FS accepts several.
    if (byteSliceOrString && arguments.size() > 1) {
      myHolder.newErrorAnnotation(nameRange, GoInspectionMessageWithI18n.message("go.error.go.embed.single.path.expected"))
              .create();
      return;
    }

    // Every argument is checked, so problems in several paths are all reported.
    arguments.forEach(argument -> checkPath(argument, comment, byteSliceOrString));
    if (byteSliceOrString) {
      // The import check applies only to string and byte-slice vars.
      if (!importsEmbedPackage((GoFile)comment.getContainingFile())) {
        myHolder.newErrorAnnotation(nameRange, GoInspectionMessageWithI18n.message("go.error.go.embed.file.must.import.embed"))
                .withFix(new MyImportEmbedPackageFix(comment)).create();
      }
    }
  }

  /**
   * Checks run in order and stop at the first failure: an empty pattern, invalid elements,
   * unresolved segments, an empty directory, and finally a non-file target for string and
   * byte-slice vars.
   */
  private void checkPath(@NotNull GoDirectiveCommentArgument argument, @NotNull PsiComment comment, boolean byteSliceOrString) {
    // Patterns with wildcards are not checked at all.
    if (GoEmbedComment.hasWildcards(argument)) return;
    // A path that is empty once unquoted, such as two quotes with nothing between, is not a valid
    // pattern.
    if (GoEmbedComment.unquote(argument).getText().isEmpty()) {
      myHolder.newErrorAnnotation((argument.getRange(comment)), GoInspectionMessageWithI18n.message("go.error.go.embed.invalid.path.pattern"))
              .create();
      return;
    }
    if (hasInvalidParts(argument)) {
      myHolder.newErrorAnnotation((argument.getRange(comment)), GoInspectionMessageWithI18n.message("go.error.go.embed.invalid.path.elements"))
              .create();
      return;
    }

    List<FileReference> refs = GoEmbedComment.getReferences(comment, argument);
    // References with empty text are dropped, and if none are left the path is not checked
    // further.
    List<FileReference> nonEmpty = ContainerUtil.filter(refs, r -> !r.getText().isEmpty());
    if (nonEmpty.isEmpty()) return;
    List<FileReference> unresolved = ContainerUtil.filter(nonEmpty, r -> r.resolve() == null);
    // Every unresolved segment is marked, not just the first, and the target checks are skipped.
    if (!unresolved.isEmpty()) {
      for (FileReference ref : unresolved) {
        myHolder.newErrorAnnotation(ref.getAbsoluteRange(), GoInspectionMessageWithI18n.message("go.error.go.embed.unresolved.path"))
                .highlightType(ProblemHighlightType.ERROR)
                .create();
      }
      return;
    }

    // The last segment is the path's target, so the directory and file checks apply to it alone.
    FileReference lastRef = ContainerUtil.getLastItem(nonEmpty);
    if (lastRef != null) {
      PsiFileSystemItem resolved = lastRef.resolve();
      if (resolved instanceof PsiDirectory && ((PsiDirectory)resolved).getChildren().length == 0) {
        myHolder.newErrorAnnotation(lastRef.getAbsoluteRange(), GoInspectionMessageWithI18n.message("go.error.go.embed.empty.directory"))
                .create();
        return;
      }
      if (byteSliceOrString && !(resolved instanceof PsiFile)) {
        myHolder.newErrorAnnotation(lastRef.getAbsoluteRange(), GoInspectionMessageWithI18n.message("go.error.go.embed.path.must.resolve.to.file"))
                .create();
      }
    }
  }

  /**
   * Works on the raw argument text. It rejects absolute paths and any "." or ".." element at the
   * start, in the middle or at the end. For example, a/../b matches through "/../".
   */
  private static boolean hasInvalidParts(@NotNull GoDirectiveCommentArgument argument) {
    return StringUtil.startsWithChar(argument.getText(), '/') ||
           argument.getText().equals(".") || argument.getText().equals("..") ||
           argument.getText().startsWith("./") || argument.getText().startsWith("../") ||
           argument.getText().contains("/./") || argument.getText().contains("/../") ||
           argument.getText().endsWith("/.") || argument.getText().endsWith("/..");
  }

  /**
   * The import map is keyed by import name: the key "embed" covers a plain import, while blank and
   * dot imports fall under "_" and ".", so their paths are compared against embed.
   */
  private static boolean importsEmbedPackage(@NotNull GoFile file) {
    MultiMap<String, GoImportSpec> map = file.getImportMap();
    return map.containsKey("embed") ||
           ContainerUtil.exists(map.get("_"), i -> "embed".equals(i.getPath())) ||
           ContainerUtil.exists(map.get("."), i -> "embed".equals(i.getPath()));
  }

  /**
   * Quick fix attached to the directive comment. It adds a blank import of embed to the file.
   */
  static class MyImportEmbedPackageFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    private MyImportEmbedPackageFix(@NotNull PsiComment comment) {
      super(comment);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      GoFile goFile = (GoFile)file;
      // Checks again at run time, so applying the fix after the import already exists adds
      // nothing.
      if (!importsEmbedPackage(goFile)) {
        goFile.addImport("embed", "_");
      }
    }

    @Override
    public @NotNull String getText() {
      return name();
    }

    @Override
    public @NotNull String getFamilyName() {
      return name();
    }

    /**
     * The same localized string serves as both the fix text and its family name.
     */
    static @NotNull @IntentionName String name() {
      return GoBundle.message("go.fix.import.embed.package");
    }
  }
}
