/*
 * Carries out extract interface using the model's settings. Usages come from the model.
 * performRefactoring then prepares a target file, changes declaration visibility, appends a new
 * interface type built from the selected methods' signatures, and, when the source is an
 * interface, embeds the new one there. The interface must be built before the embedding step. That
 * step deletes the very method declarations whose names and signatures the builder reads.
 */
package com.selradex.refactor.extractInterface;

import com.selradex.formatter.GoFormatterUtil;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.refactor.GoRefactoringProcessorBase;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.selradex.refactor.util.GoReferenceConverter;
import com.selradex.util.GoUtil;
import com.selradex.vendor.GoVendoringUtil;
import com.intellij.ide.util.EditorHelper;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.usageView.BaseUsageViewDescriptor;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewDescriptor;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.Objects;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.VisibleForTesting;

@VisibleForTesting
public class GoExtractInterfaceProcessor extends GoRefactoringProcessorBase<GoExtractInterfaceInfoModel> {
  private static final Logger LOG = Logger.getInstance(GoExtractInterfaceProcessor.class);

  @VisibleForTesting
  public GoExtractInterfaceProcessor(@NotNull Project project, @NotNull GoExtractInterfaceInfoModel model, boolean openInEditor) {
    super(project, model, openInEditor);
  }

  @Override
  @NotNull
  protected UsageViewDescriptor createUsageViewDescriptor(UsageInfo @NotNull [] usages) {
    List<GoNamedElement> declarations = new SmartList<>();

    GoTypeSpec typeSpec = myModel.getTypeSpec();
    // The source spec appears in the usage view when it is renamed, or when it is an interface
    // that the embedding step will edit.
    if (myModel.isRenameTypeSpec() || GoTypeUtil.isInterface(typeSpec)) {
      declarations.add(typeSpec);
    }

    ContainerUtil.addAll(declarations, myModel.getDeclarationsToChangeVisibility());
    return new BaseUsageViewDescriptor(declarations.toArray(PsiElement.EMPTY_ARRAY));
  }

  @Override
  protected UsageInfo @NotNull [] findUsages() {
    return myModel.findUsages();
  }

  @Override
  protected void performRefactoring(UsageInfo @NotNull [] usages) {
    GoFile file = prepareFile();
    // If no target file can be prepared, nothing in this method is changed.
    if (file == null) return;

    changeDeclarationsVisibility(usages);
    createInterfaceAndOpenInEditor(file);
    embedInterfaceIfNecessary(file);
  }

  private void createInterfaceAndOpenInEditor(@NotNull GoFile file) {
    StringBuilder builder = new StringBuilder();
    for (GoNamedElement declaration : myModel.getDeclarationsToRefactor()) {
      // Every declaration is treated as a signature owner. A missing name or signature throws
      // instead of producing a broken method line.
      String methodName = Objects.requireNonNull(declaration.getName());
      GoSignature signature = Objects.requireNonNull(((GoNamedSignatureOwner)declaration).getSignature());
      String signatureText = GoReferenceConverter.on(signature, file).getText();
      // For example, a method Start with the signature text "(ctx context.Context) error" adds the
      // line "Start(ctx context.Context) error".
      builder.append(methodName).append(signatureText).append('\n');
    }

    String newTypeName = myModel.getNewTypeName();
    GoTypeDeclaration typeDeclaration = GoElementFactory.createTypeDeclaration(myProject, newTypeName, "interface", builder.toString());
    PsiElement addedDeclaration = file.add(typeDeclaration);
    GoFormatterUtil.reformat(addedDeclaration);
    // Adds a newline after the added declaration to separate it from whatever follows in the file.
    file.add(GoElementFactory.createNewLine(myProject));

    if (myOpenInEditor && addedDeclaration.isValid()) {
      // The editor is opened later, only if the new declaration is still valid at that point.
      ApplicationManager.getApplication().invokeLater(() -> EditorHelper.openInEditor(addedDeclaration));
    }
  }

  // When extracting from an interface, the source interface embeds the new one in place of the moved methods
  private void embedInterfaceIfNecessary(@NotNull GoFile file) {
    GoTypeSpec typeSpec = myModel.getTypeSpec();

    if (GoTypeUtil.isInterface(typeSpec)) {
      GoFile specFile = typeSpec.getContainingFile();
      // A type from another package can be embedded only if its name is exported, meaning
      // capitalised. For a lowercase name across packages, embedding is skipped and the methods
      // stay in the source interface.
      boolean samePackage = GoUtil.isDirectlyAccessible(specFile, file);
      String newTypeName = myModel.getNewTypeName();

      if (samePackage || StringUtil.isCapitalized(newTypeName)) {
        String prefix = "";
        if (!samePackage) {
          String importPath = file.getImportPath(GoVendoringUtil.isVendoringEnabled(file));
          prefix = GoRefactoringUtil.importPackageIfNeeded(specFile, StringUtil.notNullize(importPath));
        }

        // For example, the prefix "api" and the name Reader give "api.Reader". In the same
        // package, the name is used as is.
        String expected = prefix.isEmpty() ? newTypeName : prefix + "." + newTypeName;

        GoMethodSpec methodSpec = GoElementFactory.createMethodSpec(myProject, expected);
        GoInterfaceType interfaceType = (GoInterfaceType)typeSpec.getSpecType().getContextlessUnderlyingType();

        // The embedded interface becomes the first entry after the opening brace.
        interfaceType.addBefore(methodSpec, PsiTreeUtil.skipWhitespacesForward(interfaceType.getLbrace()));

        // Removes the moved methods from the source interface only after the embedded type has
        // been added.
        StreamEx.of(myModel.getDeclarationsToRefactor()).forEach(PsiElement::delete);
      }
    }
  }

  @Override
  @NotNull
  protected String getCommandName() {
    return RefactoringBundle.message("extract.interface.title");
  }

  @Override
  @NotNull
  protected Logger getLog() {
    return LOG;
  }
}
