/*
 * Provides the shared dialog for Go refactorings that move selected declarations into a target
 * directory, file and package. The center panel shows a declaration selection table above three
 * inputs: a directory combo box, a file name field and a package field. Changing the directory
 * refreshes the file completion variants and the package field, and a Go file picked with the
 * browse button fills both the directory and the file inputs. Each input carries a
 * ComponentValidator, and doValidateAll first copies the current inputs into the declaration
 * model, then runs those validators and adds the checks for empty inputs. doAction validates first
 * and calls the subclass's refactoring processor only when no error remains.
 */
package com.selradex.refactor.ui;

import com.selradex.GoFileType;
import com.selradex.GoIcons;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.refactor.GoNamesValidator;
import com.selradex.sdk.GoPackageUtil;
import com.google.common.annotations.VisibleForTesting;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.fileChooser.FileChooserFactory;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.BrowseFolderRunnable;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.ComponentValidator;
import com.intellij.openapi.ui.TextComponentAccessor;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.ui.panel.PanelGridBuilder;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.classMembers.MemberInfoChangeListener;
import com.intellij.refactoring.ui.RefactoringDialog;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.ui.RecentsManager;
import com.intellij.ui.SimpleListCellRenderer;
import com.intellij.ui.TextFieldWithAutoCompletion;
import com.intellij.ui.components.JBBox;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.UI;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.SystemIndependent;
import org.jetbrains.annotations.TestOnly;

/**
 * Subclasses supply the title, the declaration infos, the model built from them and the processor
 * that performs the change. Model is the selection table's model, which receives the target
 * directory, file and package on every validation.
 */
public abstract class GoRefactoringDialogWithDeclarations<Model extends GoDeclarationInfoModel<?>> extends RefactoringDialog {
  /**
   * Elements being refactored. Here they are only used to seed the directory choices with the
   * directories that contain them.
   */
  protected final Collection<PsiElement> myDeclarations;
  /**
   * Virtual file system protocol that findDirectory uses to resolve typed paths. It is "file"
   * unless the test-only constructor passes another.
   */
  protected final String myProtocol;
  /**
   * This and the three input fields below are created in createCenterPanel and stay null until it
   * runs.
   */
  protected GoDeclarationSelectionPanel<Model> myDeclarationSelectionPanel;
  protected ComboBox<String> myDirectoryComboBox;
  protected TextFieldWithAutoCompletion<String> myFileTextField;
  protected TextFieldWithAutoCompletion<String> myPackageTextField;

  protected GoRefactoringDialogWithDeclarations(@NotNull Collection<PsiElement> declarations, @NotNull Project project) {
    this(declarations, project, "file");
  }

  @TestOnly
  protected GoRefactoringDialogWithDeclarations(@NotNull Collection<PsiElement> declarations,
                                                @NotNull Project project,
                                                @NotNull String protocol) {
    super(project, true, true);
    myDeclarations = declarations;
    myProtocol = protocol;
    setTitle(getRefactoringName());
  }

  @Override
  protected void doAction() {
    // The error list is set to empty before the new list is applied, so the new errors replace
    // whatever the previous attempt showed.
    List<ValidationInfo> infos = doValidateAll();
    setErrorInfoAll(Collections.emptyList());
    setErrorInfoAll(infos);
    if (!infos.isEmpty()) {
      // Focus moves to the first input, in directory, file, package order, that still has an
      // error. Errors not tied to a component, such as having no declaration selected, move no
      // focus.
      for (JComponent component : getComponentsToValidate()) {
        if (hasErrors(component)) {
          component.requestFocusInWindow();
          break;
        }
      }
    }
    else {
      // The directory is stored without a trailing slash, so "/src/pkg/" and "/src/pkg" become the
      // same recent entry. Recent entries are listed first in the combo box next time.
      RecentsManager.getInstance(getProject()).registerRecentEntry(getRecentDirectoriesKey(),
                                                                   StringUtil.trimEnd(getDirectoryPath(), '/'));
      Model model = getDeclarationInfoModel();
      invokeRefactoring(getRefactoringProcessor(model));
      FileDocumentManager.getInstance().saveAllDocuments();
    }
  }

  @NotNull
  protected abstract @Nls String getRefactoringName();

  @NotNull
  protected List<ValidationInfo> doValidateAll() {
    // Before createCenterPanel has built the inputs there is nothing to validate, so nothing is
    // reported.
    if (myDirectoryComboBox == null || myFileTextField == null || myPackageTextField == null) return Collections.emptyList();
    String directoryPath = getDirectoryPath();
    String fileName = getFileName();
    String packageName = getPackageName();
    Model declarationInfoModel = getDeclarationInfoModel();
    // The model is updated on every validation so that the table, repainted next, reflects the
    // current target.
    declarationInfoModel.setDirectoryPath(directoryPath);
    declarationInfoModel.setFileName(fileName);
    declarationInfoModel.setPackageName(packageName);
    myDeclarationSelectionPanel.getTable().repaint();
    List<ValidationInfo> infos = new ArrayList<>();
    for (JComponent component : getComponentsToValidate()) {
      // Each validator is enabled and rerun so its result is current even if the component never
      // lost focus. A null result means that input is valid.
      ComponentValidator.getInstance(component).ifPresent(validator -> {
        validator.enableValidation();
        validator.revalidate();
        ContainerUtil.addIfNotNull(infos, validator.getValidationInfo());
      });
    }
    // Empty inputs are reported here and not by the component validators, which return null for
    // empty text. An untouched field therefore shows no error while typing, but it still blocks
    // the action.
    if (!declarationInfoModel.hasDeclarationsToRefactor()) {
      infos.add(new ValidationInfo(GoBundle.message("go.refactoring.less.than.one.declaration.validation.message")));
    }
    if (StringUtil.isEmpty(directoryPath)) {
      infos.add(new ValidationInfo(GoBundle.message("go.refactoring.empty.target.directory.path.validation.message"), myDirectoryComboBox));
    }
    if (StringUtil.isEmpty(fileName)) {
      infos.add(new ValidationInfo(GoBundle.message("go.refactoring.empty.target.file.name.validation.message"), myFileTextField));
    }
    if (StringUtil.isEmpty(packageName)) {
      infos.add(new ValidationInfo(GoBundle.message("go.refactoring.empty.target.package.validation.message"), myPackageTextField));
    }
    return infos;
  }

  @NotNull
  protected List<JComponent> getComponentsToValidate() {
    // The order of this list decides which input doAction focuses first.
    return Arrays.asList(myDirectoryComboBox, myFileTextField, myPackageTextField);
  }

  protected Model getDeclarationInfoModel() {
    return myDeclarationSelectionPanel.getTable().getDeclarationInfoModel();
  }

  @NotNull
  protected abstract BaseRefactoringProcessor getRefactoringProcessor(@NotNull Model model);

  @NotNull
  private @SystemIndependent String getDirectoryPath() {
    // Reads the typed editor text, not the selected item, and converts separators, so "C:\src\pkg"
    // becomes "C:/src/pkg". This matches the '/' trimmed in doAction and the form that virtual
    // file paths use.
    return PathUtil.toSystemIndependentName((String)myDirectoryComboBox.getEditor().getItem());
  }

  @NotNull
  private String getFileName() {
    // "util.go" and "util" both give "util". The validators and lookups add ".go" back when they
    // search the directory.
    return StringUtil.trimEnd(myFileTextField.getText(), ".go");
  }

  @NotNull
  private String getPackageName() {
    return myPackageTextField.getText();
  }

  @Override
  @NotNull
  protected JComponent createCenterPanel() {
    Box box = JBBox.createVerticalBox();
    List<GoDeclarationInfo> infos = getDeclarationInfos();
    // The selection panel wraps the subclass's declaration infos and the model built from them,
    // and the table reports selection changes to the listener.
    myDeclarationSelectionPanel = new GoDeclarationSelectionPanel<>(infos, createDeclarationInfoModel(infos));
    myDeclarationSelectionPanel.getTable().addMemberInfoChangeListener(getMemberInfoChangeListener());
    box.add(myDeclarationSelectionPanel);
    box.add(Box.createVerticalStrut(10));
    // This order is required: the file field reads the directory combo box when it is built, and
    // the package field reads both.
    myDirectoryComboBox = createDirectoryComboBox();
    myFileTextField = createFileTextField();
    myPackageTextField = createPackageTextField();

    PanelGridBuilder builder = UI.PanelFactory.grid();
    builder.add(UI.PanelFactory.panel(myDirectoryComboBox).withLabel(RefactoringBundle.message("move.files.to.directory.label")));
    builder.add(UI.PanelFactory.panel(myFileTextField).withLabel(GoBundle.message("go.refactoring.file.label")));
    builder.add(UI.PanelFactory.panel(myPackageTextField).withLabel(RefactoringBundle.message("move.classes.destination.package.prompt")));
    JPanel panel = builder.createPanel();
    Dimension preferredSize = panel.getPreferredSize();
    // The panel may widen freely, but its height is capped at its preferred height, so the
    // vertical box does not stretch the inputs and leaves spare height to the table.
    panel.setMaximumSize(new Dimension(Integer.MAX_VALUE, preferredSize.height));
    box.add(panel);
    return box;
  }

  @NotNull
  protected MemberInfoChangeListener<GoNamedElement, GoDeclarationInfo> getMemberInfoChangeListener() {
    // By default selection changes are ignored; subclasses override this to react to them.
    return e -> {};
  }

  @NotNull
  protected abstract List<GoDeclarationInfo> getDeclarationInfos();

  @NotNull
  protected abstract Model createDeclarationInfoModel(@NotNull List<GoDeclarationInfo> infos);

  @NonNls
  @NotNull
  private String getRecentDirectoriesKey() {
    // The key is per refactoring id, so each refactoring keeps its own directory history.
    return getRefactoringId() + ".RECENT_KEY";
  }

  @NotNull
  private ComboBox<String> createDirectoryComboBox() {
    // A LinkedHashSet keeps recent entries first, then the directories of the declarations, and
    // drops duplicates while keeping the order.
    Set<String> directories = new LinkedHashSet<>();
    List<String> recentEntries = RecentsManager.getInstance(getProject()).getRecentEntries(getRecentDirectoriesKey());
    if (recentEntries != null) {
      directories.addAll(recentEntries);
    }
    // Declarations without a containing file are skipped.
    StreamEx.of(myDeclarations)
            .map(PsiElement::getContainingFile)
            .nonNull()
            .map(PsiFile::getContainingDirectory)
            .map(PsiDirectory::getVirtualFile)
            .map(VirtualFile::getPath)
            .forEach(directories::add);
    // The combo box has a preferred width of 300 and is editable, so any path can be typed, not
    // just a listed one.
    ComboBox<String> comboBox = new ComboBox<>(new CollectionComboBoxModel<>(new ArrayList<>(directories)), 300);
    comboBox.setEditable(true);
    comboBox.setRenderer(SimpleListCellRenderer.create((label, value, index) -> {
      label.setIcon(GoIcons.DIRECTORY);
      label.setText(value);
    }));
    // Selecting another directory keeps the typed file name, refreshes its completion variants and
    // recomputes the package.
    comboBox.addItemListener(event -> {
      updateFileTextField(null);
      updatePackageTextField();
    });
    initButtonAndCompletion(comboBox);
    return comboBox;
  }

  private void initButtonAndCompletion(@NotNull ComboBox<String> comboBox) {
    // The browse chooser accepts a Go file or a folder, and the accessor below splits a chosen
    // file into its directory and name.
    FileChooserDescriptor descriptor = FileChooserDescriptorFactory.createSingleFileOrFolderDescriptor(GoFileType.INSTANCE);
    String chooseDestDialogTitle = GoBundle.message("go.refactoring.file.chooser.dialog.title");
    TextComponentAccessor<ComboBox<String>> accessor = new TextComponentAccessor<ComboBox<String>>() {
      @Override
      public String getText(ComboBox<String> component) {
        return (String)component.getEditor().getItem();
      }

      @Override
      public void setText(ComboBox<String> component, @NotNull String text) {
        // Picking "/src/pkg/util.go" sets the directory to "/src/pkg" and the file field to
        // "util". Picking a folder only sets the path. The package is refreshed in both cases.
        String fileName = PathUtil.getFileName(text);
        if (fileName.endsWith(".go")) {
          String path = PathUtil.getParentPath(text);
          component.getEditor().setItem(path);
          updateFileTextField(FileUtil.getNameWithoutExtension(fileName));
        }
        else {
          component.getEditor().setItem(text);
        }
        updatePackageTextField();
      }
    };
    comboBox.initBrowsableEditor(new BrowseFolderRunnable<>(chooseDestDialogTitle, null, getProject(), descriptor, comboBox, accessor),
                                 getDisposable());

    // Typed-path completion in the editor offers folders only.
    FileChooserDescriptor chooserDescriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor();
    JTextField field = getComboBoxEditor(comboBox);
    FileChooserFactory.getInstance().installFileCompletion(field, chooserDescriptor, false, null);
    // The directory check runs as the text changes and when focus leaves the field.
    new ComponentValidator(getDisposable())
      .withValidator(() -> validateDirectory(getDirectoryPath()))
      .installOn(field)
      .andRegisterOnDocumentListener(field)
      .andStartOnFocusLost();
  }

  @Nullable
  @Contract("null -> null; !null -> !null")
  protected JTextField getComboBoxEditor(@Nullable ComboBox<String> comboBox) {
    return comboBox != null ? ((JTextField)comboBox.getEditor().getEditorComponent()) : null;
  }

  @Nullable
  protected ValidationInfo validateDirectory(String directoryPath) {
    // Empty paths are left to doValidateAll. A path that does not resolve to an existing directory
    // also passes, so only an existing read-only directory is rejected.
    if (StringUtil.isEmpty(directoryPath)) {
      return null;
    }
    PsiDirectory directory = findDirectory(directoryPath);
    if (directory != null && !directory.isWritable()) {
      return new ValidationInfo(GoBundle.message("go.refactoring.non.writable.directory.validation.message"), myDirectoryComboBox);
    }
    return null;
  }

  @NotNull
  private TextFieldWithAutoCompletion<String> createFileTextField() {
    TextFieldWithAutoCompletion.StringsCompletionProvider provider = new TextFieldWithAutoCompletion.StringsCompletionProvider(
      getFilesInDirectory(), null) {
      @Override
      protected Icon getIcon(@NotNull String item) {
        // Names ending in "_test", as shown without extension, get the test icon; all others get
        // the Go icon.
        return item.endsWith("_test") ? GoIcons.TEST_RUN : GoIcons.ICON;
      }
    };
    TextFieldWithAutoCompletion<String> field = new TextFieldWithAutoCompletion<>(getProject(), provider, true, null);
    new ComponentValidator(getDisposable())
      .withValidator(() -> validateFile(getDirectoryPath(), getFileName()))
      .installOn(field)
      .andRegisterOnDocumentListener(field)
      .andStartOnFocusLost();
    return field;
  }

  @Nullable
  protected ValidationInfo validateFile(@NotNull String directoryPath, @NotNull String fileName) {
    // For example, "util" in a directory that holds a read-only util.go is rejected, "util" whose
    // util.go is not a Go file is rejected, and a name with no existing file passes.
    if (StringUtil.isEmpty(fileName)) {
      return null;
    }
    if (!PathUtil.isValidFileName(fileName)) {
      return new ValidationInfo(GoBundle.message("go.refactoring.incorrect.file.name.validation.message"), myFileTextField);
    }
    PsiDirectory directory = findDirectory(directoryPath);
    if (directory != null) {
      PsiFile file = directory.findFile(fileName + ".go");
      if (file instanceof GoFile) {
        if (!file.isWritable()) {
          return new ValidationInfo(GoBundle.message("go.refactoring.non.writeable.file.validation.message"), myFileTextField);
        }
      }
      else if (file != null) {
        return new ValidationInfo(GoBundle.message("go.refactoring.non.go.file.validation.message"), myFileTextField);
      }
    }
    return null;
  }

  @NotNull
  private TextFieldWithAutoCompletion<String> createPackageTextField() {
    List<String> packages = getPackagesInDirectory();
    // getOnlyItem yields the package only when exactly one is known, so the field is prefilled
    // only when the choice is unambiguous.
    String text = ContainerUtil.getOnlyItem(packages);
    TextFieldWithAutoCompletion<String> field = TextFieldWithAutoCompletion.create(getProject(), packages, GoIcons.PACKAGE, true, text);
    new ComponentValidator(getDisposable())
      .withValidator(() -> validatePackage(getDirectoryPath(), getFileName(), getPackageName()))
      .installOn(field)
      .andRegisterOnDocumentListener(field)
      .andStartOnFocusLost();
    return field;
  }

  @Nullable
  protected ValidationInfo validatePackage(String directoryPath, String fileName, String packageName) {
    if (StringUtil.isEmpty(packageName)) {
      return null;
    }
    // The package name must be a valid Go identifier.
    if (!GoNamesValidator.INSTANCE.isIdentifier(packageName, null)) {
      return new ValidationInfo(GoBundle.message("go.refactoring.incorrect.package.name.validation.message"), myPackageTextField);
    }
    PsiDirectory directory = findDirectory(directoryPath);
    if (directory != null) {
      PsiFile file = directory.findFile(fileName + ".go");
      // If the target file already exists, the package entered must equal the package that file
      // declares.
      if (file instanceof GoFile && !packageName.equals(((GoFile)file).getPackageName())) {
        return new ValidationInfo(GoBundle.message("go.refactoring.different.package.name.validation.message"), myPackageTextField);
      }
    }
    return null;
  }

  private void updatePackageTextField() {
    List<String> packages = getPackagesInDirectory();
    String packageName = ContainerUtil.getOnlyItem(packages);
    // When several packages, or none, are known, the user's text is kept and only the completion
    // variants change.
    if (packageName != null) {
      myPackageTextField.setText(packageName);
    }
    myPackageTextField.setVariants(packages);
  }

  @NotNull
  private List<String> getPackagesInDirectory() {
    String directoryPath = getDirectoryPath();
    PsiDirectory directory = findDirectory(directoryPath);
    if (directory != null) {
      // An existing target Go file that declares a package decides the package alone.
      PsiFile file = directory.findFile(getFileName() + ".go");
      if (file instanceof GoFile) {
        String packageName = ((GoFile)file).getPackageName();
        if (packageName != null) {
          return Collections.singletonList(packageName);
        }
      }
      // Otherwise every package found in the existing directory is offered.
      return new ArrayList<>(GoPackageUtil.getAllPackagesInDirectory(directory, null, false));
    }
    // For a directory that does not exist yet, the last path segment, passed through
    // sanitizePackageName, becomes the only suggestion.
    return Collections.singletonList(GoPsiImplUtil.sanitizePackageName(PathUtil.getFileName(directoryPath)));
  }

  private void updateFileTextField(@Nullable String fileName) {
    // A null name keeps the current text and refreshes only the completion variants.
    if (fileName != null) {
      myFileTextField.setText(fileName);
    }
    myFileTextField.setVariants(getFilesInDirectory());
  }

  @NotNull
  private List<String> getFilesInDirectory() {
    String directoryPath = getDirectoryPath();
    PsiDirectory directory = findDirectory(directoryPath);
    // A path that does not resolve to a directory gives no file suggestions.
    return directory != null ? getFilesInDirectory(directory) : Collections.emptyList();
  }

  @VisibleForTesting
  protected List<String> getFilesInDirectory(@NotNull PsiDirectory directory) {
    // Only Go files are listed, with their extension removed, so "util.go" becomes "util".
    return StreamEx.of(directory.getFiles())
      .select(GoFile.class)
      .map(PsiFileImpl::getName)
      .map(FileUtil::getNameWithoutExtension)
      .toList();
  }

  @Nullable
  protected PsiDirectory findDirectory(@Nullable String directoryPath) {
    if (directoryPath != null) {
      // The path is resolved through the file system named by myProtocol, and then mapped to a PSI
      // directory in this project.
      VirtualFile virtualFile = VirtualFileManager.getInstance().getFileSystem(myProtocol).findFileByPath(directoryPath);
      if (virtualFile != null) {
        return PsiManager.getInstance(getProject()).findDirectory(virtualFile);
      }
    }
    return null;
  }

  @Nullable
  protected String getDimensionServiceKey() {
    // The key is the runtime class name, so each concrete dialog remembers its own size.
    return getClass().getName();
  }
}
