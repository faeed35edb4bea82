/*
 * Builds the Swing dialog for extracting an interface from a Go type spec. The base dialog
 * receives the type spec followed by its methods: the interface's own methods if the spec is an
 * interface, otherwise the type's methods. getDeclarationInfos drops that first element and turns
 * each method into a row, checked only if it was among the methods selected at the start.
 * Validation copies the type spec, the rename mode and the new name into the info model before the
 * base checks run, and getRefactoringProcessor passes that same model to
 * GoExtractInterfaceProcessor.
 */
package com.selradex.refactor.extractInterface;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.refactor.GoNamesValidator;
import com.selradex.refactor.ui.GoDeclarationInfo;
import com.selradex.refactor.ui.GoRefactoringDialogWithDeclarations;
import com.google.common.annotations.VisibleForTesting;
import com.intellij.openapi.ui.ComponentValidator;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.ui.panel.PanelBuilder;
import com.intellij.openapi.ui.panel.PanelGridBuilder;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.classMembers.MemberInfoChangeListener;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.UI;
import com.intellij.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ItemEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@VisibleForTesting
public class GoExtractInterfaceDialog extends GoRefactoringDialogWithDeclarations<GoExtractInterfaceInfoModel> {
  /**
   * Holds the type spec being refactored and the methods that start out checked.
   */
  @NotNull private final TypeSpecWithSelectedMethods mySpecWithSelectedMethods;
  /**
   * Both fields stay null until createCenterPanel builds the components, which is why
   * doValidateAll and isRenameTypeSpec test for null.
   */
  private JRadioButton myRenameTypeSpecRadioButton;
  private JTextField myNewTypeNameField;

  GoExtractInterfaceDialog(@NotNull TypeSpecWithSelectedMethods specWithSelectedMethods) {
    super(getTypeSpecWithAllMethods(specWithSelectedMethods.myTypeSpec), specWithSelectedMethods.myTypeSpec.getProject());
    mySpecWithSelectedMethods = specWithSelectedMethods;
    // DialogWrapper.init builds the UI through createCenterPanel, which reads
    // mySpecWithSelectedMethods, so init has to run after that field is assigned.
    init();
  }

  @NotNull
  private static Collection<PsiElement> getTypeSpecWithAllMethods(GoTypeSpec typeSpec) {
    // The type spec must come first, because getDeclarationInfos skips exactly one leading element
    // to reach the methods.
    List<PsiElement> elements = ContainerUtil.newArrayList(typeSpec);
    elements.addAll(getMethods(typeSpec));
    return elements;
  }

  @VisibleForTesting
  @NotNull
  public static List<? extends GoNamedSignatureOwner> getMethods(@NotNull GoTypeSpec typeSpec) {
    // For an interface spec, the cast assumes its underlying type is a GoInterfaceType; for any
    // other spec, the methods declared on the type are returned.
    return GoTypeUtil.isInterface(typeSpec) ? ((GoInterfaceType)typeSpec.getSpecType().getContextlessUnderlyingType()).getMethods()
                                            : typeSpec.getMethods();
  }

  @Override
  @NotNull
  protected List<ValidationInfo> doValidateAll() {
    // Validation can be requested before the components exist; in that case it reports nothing.
    if (myRenameTypeSpecRadioButton != null && myNewTypeNameField != null) {
      GoTypeSpec typeSpec = getTypeSpec();
      String newTypeName = getNewTypeName();
      GoExtractInterfaceInfoModel model = getDeclarationInfoModel();
      // The model is updated before super.doValidateAll so that the base checks see the current
      // type, mode and name.
      model.setTypeSpec(typeSpec);
      model.setRenameTypeSpec(isRenameTypeSpec());
      model.setNewTypeName(newTypeName);
      List<ValidationInfo> infos = super.doValidateAll();
      // An empty name is reported only here, because validateType returns null for an empty
      // string, so the live field validator stays silent about it.
      if (StringUtil.isEmpty(newTypeName)) {
        String message = GoBundle.message("go.refactoring.extract.interface.empty.type.name.validation.message");
        infos.add(new ValidationInfo(message, myNewTypeNameField));
      }
      return infos;
    }
    return Collections.emptyList();
  }

  @Override
  @NotNull
  protected BaseRefactoringProcessor getRefactoringProcessor(@NotNull GoExtractInterfaceInfoModel model) {
    return new GoExtractInterfaceProcessor(getProject(), model, isOpenInEditor());
  }

  @Override
  @NotNull
  protected List<GoDeclarationInfo> getDeclarationInfos() {
    // the first declaration is the type spec itself, the rest are its methods
    return StreamEx.of(myDeclarations)
      .skip(1)
      .select(GoNamedElement.class)
      .map(GoDeclarationInfo::new)
      .peek(i -> setChecked(i))
      .toList();
  }

  private void setChecked(@NotNull GoDeclarationInfo info) {
    // A method is checked when the initially selected collection contains its declaration element.
    info.setChecked(mySpecWithSelectedMethods.mySelectedMethods.contains(info.getDeclaration()));
  }

  @Override
  @NotNull
  protected GoExtractInterfaceInfoModel createDeclarationInfoModel(@NotNull List<GoDeclarationInfo> infos) {
    return new GoExtractInterfaceInfoModel(infos);
  }

  @Override
  @NotNull
  protected JComponent createCenterPanel() {
    JComponent panel = super.createCenterPanel();
    PanelGridBuilder grid = UI.PanelFactory.grid();
    GoTypeSpec spec = getTypeSpec();
    grid.add(createSpecField(spec));
    createExtractRadioButtons();
    grid.add(createExtractedTypeNameField(spec));
    // Index 0 places the grid as the first child of the base panel, with the BorderLayout.CENTER
    // constraint.
    panel.add(grid.createPanel(), BorderLayout.CENTER, 0);
    return panel;
  }

  @Override
  @NotNull
  protected MemberInfoChangeListener<GoNamedElement, GoDeclarationInfo> getMemberInfoChangeListener() {
    // Any change to a member's checked state re-evaluates whether Preview is enabled.
    return e -> updatePreviewAction();
  }

  @NotNull
  private GoTypeSpec getTypeSpec() {
    return mySpecWithSelectedMethods.myTypeSpec;
  }

  @NotNull
  private static PanelBuilder createSpecField(@NotNull GoTypeSpec spec) {
    JTextField specField = new JTextField();
    specField.setEditable(false);
    specField.setText(spec.getQualifiedName());
    return UI.PanelFactory
      .panel(specField)
      .withLabel(RefactoringBundle.message("extract.interface.from"));
  }

  @NotNull
  private PanelBuilder createExtractRadioButtons() {
    Box box = Box.createHorizontalBox();
    JRadioButton extractInterfaceRadioButton = new JRadioButton();
    extractInterfaceRadioButton.setText(RefactoringBundle.message("extractSuper.extract", "interface"));
    // The default selection is set before the item listeners are attached, so updateDialog does
    // not run before the name field has been created.
    extractInterfaceRadioButton.setSelected(true);
    myRenameTypeSpecRadioButton = new JRadioButton();
    myRenameTypeSpecRadioButton.setText(GoBundle.message("go.refactoring.extract.interface.rename.type.and.use.interface.radio.button"));
    box.add(extractInterfaceRadioButton);
    box.add(myRenameTypeSpecRadioButton);
    box.add(Box.createHorizontalGlue());
    ButtonGroup buttonGroup = new ButtonGroup();
    buttonGroup.add(extractInterfaceRadioButton);
    buttonGroup.add(myRenameTypeSpecRadioButton);
    // A ButtonGroup toggle fires item events on both buttons, so updateDialog can run twice per
    // switch; both runs give the same label and preview state.
    extractInterfaceRadioButton.addItemListener(this::updateDialog);
    myRenameTypeSpecRadioButton.addItemListener(this::updateDialog);
    // Sets the initial Preview state as soon as the buttons exist.
    updatePreviewAction();
    return UI.PanelFactory.panel(box);
  }

  private void updateDialog(ItemEvent e) {
    // Finds the label that sits in the same parent as the name field and changes its text to match
    // the chosen mode; requireNonNull throws if that parent holds no JLabel.
    Container parent = myNewTypeNameField.getParent();
    JLabel label = UIUtil.uiChildren(parent).filter(JLabel.class).first();
    Objects.requireNonNull(label).setText(getClassNameLabelText());
    updatePreviewAction();
  }

  private void updatePreviewAction() {
    // Preview is enabled when renaming, or when at least one declaration needs a visibility
    // change; for example, extract mode with zero such declarations leaves it disabled.
    getPreviewAction().setEnabled(isRenameTypeSpec() || getDeclarationInfoModel().getDeclarationsToChangeVisibility().length > 0);
  }

  @NotNull
  private PanelBuilder createExtractedTypeNameField(@NotNull GoTypeSpec spec) {
    myNewTypeNameField = new JTextField();
    myNewTypeNameField.setText(spec.getName());
    // The name is pre-filled with the type's own name and selected, so typing replaces it.
    myNewTypeNameField.selectAll();

    // The validator is tied to the dialog's disposable, runs on every document change and starts
    // checking when the field loses focus.
    new ComponentValidator(getDisposable())
      .withValidator(() -> validateType(getNewTypeName()))
      .installOn(myNewTypeNameField)
      .andRegisterOnDocumentListener(myNewTypeNameField)
      .andStartOnFocusLost();

    return UI.PanelFactory
      .panel(myNewTypeNameField)
      .withLabel(getClassNameLabelText());
  }

  @Nullable
  protected ValidationInfo validateType(@NotNull String extractedTypeName) {
    // An empty name passes here, because doValidateAll reports emptiness against the same field.
    if (StringUtil.isEmpty(extractedTypeName)) {
      return null;
    }
    if (!GoNamesValidator.INSTANCE.isIdentifier(extractedTypeName, null)) {
      String message = GoBundle.message("go.refactoring.extract.interface.incorrect.type.name.validation.message");
      return new ValidationInfo(message, myNewTypeNameField);
    }
    return null;
  }

  @NotNull
  @NlsContexts.Label
  private String getClassNameLabelText() {
    // In rename mode the label asks for the type's new name; otherwise it uses the interface name
    // prompt.
    return isRenameTypeSpec() ? GoBundle.message("go.refactoring.extract.interface.rename.type.spec.label")
                              : RefactoringBundle.message("interface.name.prompt");
  }

  private boolean isRenameTypeSpec() {
    return myRenameTypeSpecRadioButton != null && myRenameTypeSpecRadioButton.isSelected();
  }

  @NotNull
  private String getNewTypeName() {
    return myNewTypeNameField.getText();
  }

  @Override
  @NotNull
  protected List<JComponent> getComponentsToValidate() {
    // Prepending the name field makes it the first component in the validation order.
    return ContainerUtil.prepend(super.getComponentsToValidate(), myNewTypeNameField);
  }

  @Override
  @Nullable
  public JComponent getPreferredFocusedComponent() {
    return myNewTypeNameField;
  }

  @Override
  @NotNull
  protected String getRefactoringName() {
    return RefactoringBundle.message("extract.interface.title");
  }

  @Override
  @NotNull
  protected String getRefactoringId() {
    return "GoExtractInterfaceDialog";
  }

  @Override
  @Nullable
  protected String getHelpId() {
    return "Extract_interface_";
  }
}
