/*
 * Shows the declarations of Go files as child nodes in the project view when members are shown.
 * modify swaps each Go file node for a GoFileNode, whose children are one GoElementNode per
 * declaration in the file. A GoElementNode for a type spec expands further into struct fields or
 * interface method specs. calcPresentation builds each node's label and optional location into a
 * GoElementNodePresentation, and getTypeSortWeight gives each kind of node its sort weight.
 */
package com.selradex.tree;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoConstDefinition;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.presentation.GoPsiPresentationBuilder;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.TreeStructureProvider;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.nodes.BasePsiNode;
import com.intellij.ide.projectView.impl.nodes.NestingTreeNode;
import com.intellij.ide.projectView.impl.nodes.PsiFileNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.IndexNotReadyException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTreeStructureProvider implements TreeStructureProvider {
  @Override
  public @NotNull Collection<AbstractTreeNode<?>> modify(@NotNull AbstractTreeNode<?> parent,
                                                         @NotNull Collection<AbstractTreeNode<?>> children,
                                                         ViewSettings settings) {
    // With members hidden, file nodes need no children of their own, so the original collection is
    // passed through untouched.
    if (!settings.isShowMembers()) return children;
    // Each child keeps its position: only a PsiFileNode whose value is a GoFile is replaced, and
    // any other node is returned as is.
    return ContainerUtil.map(children, child -> {
      @SuppressWarnings("Convert2MethodRef")
      PsiFile value = ObjectUtils.doIfCast(child, PsiFileNode.class, node -> node.getValue());
      boolean isGoFile = value instanceof GoFile;
      return isGoFile
             ? new GoFileNode(parent.getProject(), value, (PsiFileNode)child, settings)
             : child;
    });
  }

  /**
   * Keeps the node it replaces so that node's nested children can still be listed under the new
   * one.
   */
  private static final class GoFileNode extends PsiFileNode {
    private final PsiFileNode myChild;

    private GoFileNode(Project project, PsiFile value, PsiFileNode child, ViewSettings settings) {
      super(project, value, settings);
      this.myChild = child;
    }

    /**
     * Returning false means a double-click on a Go file is not used to expand the node.
     */
    @Override
    public boolean expandOnDoubleClick() {
      return false;
    }

    @Override
    public Collection<AbstractTreeNode<?>> getChildrenImpl() {
      PsiFile element = getValue();
      if (element instanceof GoFile) {
        ViewSettings settings = getSettings();
        // Declarations are listed by kind, not by where they appear in the file: types, then
        // constants, vars, functions and methods. Each one is wrapped with this node's settings.
        StreamEx<AbstractTreeNode<?>> nodes = StreamEx.<GoNamedElement>of(((GoFile)element).getTypes())
          .append(((GoFile)element).getConstants())
          .append(((GoFile)element).getVars())
          .append(((GoFile)element).getFunctions())
          .append(((GoFile)element).getMethods())
          .map(o -> new GoElementNode(o, settings));
        // keep the nested files of the original node in front of the declarations
        if (myChild instanceof NestingTreeNode) return nodes.prepend(myChild.getChildrenImpl()).toList();
        return nodes.toList();
      }
      // Used only if the value is no longer a GoFile, in which case the default file children are
      // shown.
      return super.getChildrenImpl();
    }
  }

  public static class GoElementNode extends BasePsiNode<GoNamedElement> {
    public GoElementNode(GoNamedElement value, ViewSettings viewSettings) {
      super(value.getProject(), value, viewSettings);
    }

    @Override
    protected Collection<AbstractTreeNode<?>> getChildrenImpl() {
      GoNamedElement element = getValue();
      // Only type specs have children. A struct gives its field definitions and an interface gives
      // its method specs. Any other underlying type, such as a named int, gives an empty list, as
      // does every non-type element.
      if (element instanceof GoTypeSpec) {
        final List<AbstractTreeNode<?>> result = new ArrayList<>();
        GoTypeSpec typeSpec = (GoTypeSpec)element;
        GoType type = typeSpec.getSpecType().getType();
        final ViewSettings settings = getSettings();
        if (type instanceof GoStructType) {
          result.addAll(ContainerUtil.map(((GoStructType)type).getFieldDefinitions(), node -> new GoElementNode(node, settings)));
        }
        else if (type instanceof GoInterfaceType) {
          for (GoMethodSpec m : ((GoInterfaceType)type).getMethodSpecList()) {
            result.add(new GoElementNode(m, settings));
          }
        }
        return result;
      }
      else {
        return Collections.emptyList();
      }
    }

    @Override
    protected void updateImpl(@NotNull PresentationData data) {
      GoNamedElement value = getValue();
      if (value == null) return;

      GoElementNodePresentation presentation = calcPresentation(value);
      // In unit test mode the location is folded into the text after a space, so a test can check
      // one string. For example, text "f()" with location L becomes "f() L", and a null location
      // adds nothing.
      if (!ApplicationManager.getApplication().isUnitTestMode()) {
        data.setPresentableText(presentation.getPresentationText());
        data.setLocationString(StringUtil.notNullize(presentation.getLocation()));
      }
      else {
        String locationSuffix = presentation.getLocation() != null ? " " + presentation.getLocation() : "";
        data.setPresentableText(presentation.getPresentationText() + locationSuffix);
      }
      data.setIcon(value.getIcon(0));
    }

    @Override
    public int getTypeSortWeight(boolean sortByType) {
      // The checks run in order and the first match wins: type specs 10, methods 13, functions 15,
      // constants 20. Everything else, such as vars and fields, gets 30. When sorting by type is
      // off, every node weighs 0.
      if (!sortByType) return 0;

      GoNamedElement value = getValue();
      if (value instanceof GoTypeSpec) return 10;
      if (value instanceof GoMethodDeclaration) return 13;
      if (value instanceof GoFunctionDeclaration) return 15;
      if (value instanceof GoConstDefinition) return 20;
      return 30;
    }

    @NotNull
    public static GoElementNodePresentation calcPresentation(@NotNull GoNamedElement value) {
      if (value instanceof GoNamedSignatureOwner) {
        GoNamedSignatureOwner signatureOwner = (GoNamedSignatureOwner)value;
        StringBuilder builder = new StringBuilder();
        builder.append(StringUtil.defaultIfEmpty(signatureOwner.getName(), "?"));
        GoSignature signature = signatureOwner.getSignature();
        if (signature == null) return new GoElementNodePresentation(builder.toString(), null);
        GoPsiPresentationBuilder presentationBuilder =
          GoPsiPresentationBuilder.create().withoutResolve().withoutStructureAndInterfaceContent().withoutParameterNames();
        String parameters = presentationBuilder.build(signature.getParameters());
        builder.append("(").append(StringUtil.notNullize(parameters)).append(")");
        String returnType = presentationBuilder.build(signature.getResult());
        if (StringUtil.isNotEmpty(returnType)) {
          builder.append(":").append(returnType);
        }
        String presentableText = builder.toString();
        if (signatureOwner instanceof GoMethodDeclaration) {
          String receiverText = presentationBuilder.build(((GoMethodDeclaration)signatureOwner).getReceiverType());
          String locationString = GoBundle.message("go.structure.view.method.location", StringUtil.defaultIfEmpty(receiverText, "?"));
          return new GoElementNodePresentation(presentableText, locationString);
        }

        return new GoElementNodePresentation(presentableText, null);
      }

      // Elements without a signature show their name, or an empty string if it is null, with
      // ":type" added when a type is known. For example, a var x of type int gives "x:int".
      GoType type = calcType(value);
      String typeText = type == null ? null : type.getPresentationText();
      String name = StringUtil.notNullize(value.getName());
      return new GoElementNodePresentation(name + (typeText != null ? ":" + typeText : ""), null);
    }

    @Nullable
    private static GoType calcType(@NotNull GoNamedElement value) {
      // Struct and interface specs return null, so their label is the bare name and their contents
      // appear only as child nodes.
      if (value instanceof GoTypeSpec) {
        GoType inner = ((GoTypeSpec)value).getSpecType().getType();
        return inner instanceof GoInterfaceType || inner instanceof GoStructType ? null : inner;
      }
      // The type lookup can throw IndexNotReadyException while indexing runs. That exception is
      // swallowed, so the node shows only its name until it is next updated.
      try {
        return value.getGoType(null);
      }
      catch (IndexNotReadyException ignore) {
      }
      return null;
    }
  }

  /**
   * Immutable pair of label text and an optional location, where a null location means none is
   * shown.
   */
  public static class GoElementNodePresentation {
    @NlsSafe @NotNull private final String myPresentationText;
    @Nls @Nullable
    private final String myLocation;

    GoElementNodePresentation(@NotNull @NlsSafe String presentationText, @Nullable @Nls String location) {
      myPresentationText = presentationText;
      myLocation = location;
    }

    @NotNull
    @NlsSafe
    public String getPresentationText() {
      return myPresentationText;
    }

    @Nullable
    @Nls
    public String getLocation() {
      return myLocation;
    }
  }
}
