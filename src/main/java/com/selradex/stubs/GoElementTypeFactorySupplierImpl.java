/*
 * Builds one table from kind names to stub element types and hands out a lookup function over it.
 * The table is filled the first time the returned function is applied, through the nested holder
 * class, and is only read after that, so each element type object here is made once per loaded
 * class. Kinds that share an element type class, such as the type kinds or the var spec kinds,
 * differ only in the name and the tree element constructor passed in. Named kinds also get the
 * constructor of their stub class.
 */
package com.selradex.stubs;

import com.selradex.psi.GoConstDeclaration;
import com.selradex.psi.GoConstraintElem;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoTypeParameters;
import com.selradex.psi.GoVarDeclaration;
import com.selradex.psi.impl.GoArrayOrSliceTypeImpl;
import com.selradex.psi.impl.GoChannelTypeImpl;
import com.selradex.psi.impl.GoConstDeclarationImpl;
import com.selradex.psi.impl.GoConstDefinitionImpl;
import com.selradex.psi.impl.GoConstraintElemImpl;
import com.selradex.psi.impl.GoFieldDefinitionImpl;
import com.selradex.psi.impl.GoFunctionTypeImpl;
import com.selradex.psi.impl.GoInterfaceTypeImpl;
import com.selradex.psi.impl.GoLabelDefinitionImpl;
import com.selradex.psi.impl.GoMapTypeImpl;
import com.selradex.psi.impl.GoParTypeImpl;
import com.selradex.psi.impl.GoParamDefinitionImpl;
import com.selradex.psi.impl.GoParametersImpl;
import com.selradex.psi.impl.GoPointerTypeImpl;
import com.selradex.psi.impl.GoRangeClauseImpl;
import com.selradex.psi.impl.GoReceiverImpl;
import com.selradex.psi.impl.GoRecvStatementImpl;
import com.selradex.psi.impl.GoResultImpl;
import com.selradex.psi.impl.GoShortVarDeclarationImpl;
import com.selradex.psi.impl.GoSignatureImpl;
import com.selradex.psi.impl.GoSpecTypeImpl;
import com.selradex.psi.impl.GoStructTypeImpl;
import com.selradex.psi.impl.GoTypeDeclarationImpl;
import com.selradex.psi.impl.GoTypeImpl;
import com.selradex.psi.impl.GoTypeListImpl;
import com.selradex.psi.impl.GoTypeParamDefinitionImpl;
import com.selradex.psi.impl.GoTypeParametersImpl;
import com.selradex.psi.impl.GoVarDeclarationImpl;
import com.selradex.psi.impl.GoVarDefinitionImpl;
import com.selradex.psi.impl.GoVarSpecImpl;
import com.selradex.stubs.types.GoAnonymousFieldDefinitionStubElementType;
import com.selradex.stubs.types.GoConstSpecStubElementType;
import com.selradex.stubs.types.GoConstraintTermStubElementType;
import com.selradex.stubs.types.GoEmptyStubElementType;
import com.selradex.stubs.types.GoFunctionDeclarationStubElementType;
import com.selradex.stubs.types.GoImportSpecStubElementType;
import com.selradex.stubs.types.GoMethodDeclarationStubElementType;
import com.selradex.stubs.types.GoMethodSpecStubElementType;
import com.selradex.stubs.types.GoPackageClauseStubElementType;
import com.selradex.stubs.types.GoParameterDeclarationStubElementType;
import com.selradex.stubs.types.GoSimpleNamedStubElementType;
import com.selradex.stubs.types.GoTypeReferenceExpressionStubElementType;
import com.selradex.stubs.types.GoTypeSpecStubElementType;
import com.selradex.stubs.types.GoTypeStubElementType;
import com.selradex.stubs.types.GoVarSpecStubElementType;
import com.intellij.go.frontback.api.GoElementTypeFactorySupplier;
import com.intellij.psi.tree.IElementType;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Application service behind {@link GoElementTypeFactory}: makes the stub element type of each
 * element kind that is kept in stubs, once, and gives it by the kind's name.
 */
public final class GoElementTypeFactorySupplierImpl implements GoElementTypeFactorySupplier {
  /**
   * Holder class: the JVM runs its static initializer once, on the first read of TYPES, and class
   * initialization is thread-safe, so createTypes runs once without locks even if several threads
   * look up at the same moment.
   */
  private static final class Holder {
    static final Map<String, IElementType> TYPES = createTypes();
  }

  @NotNull
  @Override
  public Function<String, IElementType> getElementTypeFactory() {
    // The lambda reads Holder.TYPES only when applied, so calling getElementTypeFactory does not
    // build the table; an unknown name, or null, gives null from HashMap.get.
    return name -> Holder.TYPES.get(name);
  }

  /**
   * Each entry is keyed by the type's toString(), so a name passed to the lookup must equal that
   * string, as with "CHANNEL_TYPE"; two types with the same string would leave only the later one
   * in the map.
   */
  @NotNull
  private static Map<String, IElementType> createTypes() {
    // A plain HashMap is enough: it is filled before Holder's initialization ends and only read
    // afterwards, and finishing class initialization makes its contents visible to every thread.
    Map<String, IElementType> types = new HashMap<>();
    add(types, new GoAnonymousFieldDefinitionStubElementType("ANONYMOUS_FIELD_DEFINITION"));
    // Every GoTypeStubElementType entry takes its kind name and the constructor of that kind's
    // tree element class; another type kind needs one more line of this shape.
    add(types, new GoTypeStubElementType("ARRAY_OR_SLICE_TYPE", GoArrayOrSliceTypeImpl::new));
    add(types, new GoTypeStubElementType("CHANNEL_TYPE", GoChannelTypeImpl::new));
    add(types, new GoEmptyStubElementType<GoConstraintElem>("CONSTRAINT_ELEM", GoConstraintElemImpl::new));
    add(types, new GoConstraintTermStubElementType("CONSTRAINT_TERM"));
    add(types, new GoEmptyStubElementType<GoConstDeclaration>("CONST_DECLARATION", GoConstDeclarationImpl::new));
    add(types, new GoSimpleNamedStubElementType<>("CONST_DEFINITION", GoConstDefinitionImpl::new, GoConstDefinitionStub::new, 3));
    add(types, new GoConstSpecStubElementType("CONST_SPEC"));
    add(types, new GoSimpleNamedStubElementType<>("FIELD_DEFINITION", GoFieldDefinitionImpl::new, GoFieldDefinitionStub::new));
    add(types, new GoFunctionDeclarationStubElementType("FUNCTION_DECLARATION"));
    add(types, new GoTypeStubElementType("FUNCTION_TYPE", GoFunctionTypeImpl::new));
    add(types, new GoImportSpecStubElementType("IMPORT_SPEC"));
    add(types, new GoTypeStubElementType("INTERFACE_TYPE", GoInterfaceTypeImpl::new));
    add(types, new GoSimpleNamedStubElementType<>("LABEL_DEFINITION", GoLabelDefinitionImpl::new, GoLabelDefinitionStub::new));
    add(types, new GoTypeStubElementType("MAP_TYPE", GoMapTypeImpl::new));
    add(types, new GoMethodDeclarationStubElementType("METHOD_DECLARATION"));
    add(types, new GoMethodSpecStubElementType("METHOD_SPEC"));
    add(types, new GoPackageClauseStubElementType("PACKAGE_CLAUSE"));
    add(types, new GoEmptyStubElementType<GoParameters>("PARAMETERS", GoParametersImpl::new));
    add(types, new GoParameterDeclarationStubElementType("PARAMETER_DECLARATION"));
    add(types, new GoSimpleNamedStubElementType<>("PARAM_DEFINITION", GoParamDefinitionImpl::new, GoParamDefinitionStub::new));
    add(types, new GoTypeStubElementType("PAR_TYPE", GoParTypeImpl::new));
    add(types, new GoTypeStubElementType("POINTER_TYPE", GoPointerTypeImpl::new));
    // RANGE_CLAUSE, RECV_STATEMENT, SHORT_VAR_DECLARATION and VAR_SPEC all use
    // GoVarSpecStubElementType and differ only in the name and the tree element they build.
    add(types, new GoVarSpecStubElementType("RANGE_CLAUSE", GoRangeClauseImpl::new));
    add(types, new GoSimpleNamedStubElementType<>("RECEIVER", GoReceiverImpl::new, GoReceiverStub::new));
    add(types, new GoVarSpecStubElementType("RECV_STATEMENT", GoRecvStatementImpl::new));
    add(types, new GoEmptyStubElementType<GoResult>("RESULT", GoResultImpl::new));
    add(types, new GoVarSpecStubElementType("SHORT_VAR_DECLARATION", GoShortVarDeclarationImpl::new));
    add(types, new GoEmptyStubElementType<GoSignature>("SIGNATURE", GoSignatureImpl::new));
    add(types, new GoTypeStubElementType("SPEC_TYPE", GoSpecTypeImpl::new));
    add(types, new GoTypeStubElementType("STRUCT_TYPE", GoStructTypeImpl::new));
    add(types, new GoTypeStubElementType("TYPE", GoTypeImpl::new));
    add(types, new GoEmptyStubElementType<GoTypeDeclaration>("TYPE_DECLARATION", GoTypeDeclarationImpl::new));
    add(types, new GoTypeStubElementType("TYPE_LIST", GoTypeListImpl::new));
    add(types, new GoEmptyStubElementType<GoTypeParameters>("TYPE_PARAMETERS", GoTypeParametersImpl::new));
    add(types, new GoSimpleNamedStubElementType<>("TYPE_PARAM_DEFINITION", GoTypeParamDefinitionImpl::new, GoTypeParamDefinitionStub::new));
    add(types, new GoTypeReferenceExpressionStubElementType("TYPE_REFERENCE_EXPRESSION"));
    add(types, new GoTypeSpecStubElementType("TYPE_SPEC"));
    add(types, new GoEmptyStubElementType<GoVarDeclaration>("VAR_DECLARATION", GoVarDeclarationImpl::new));
    add(types, new GoSimpleNamedStubElementType<>("VAR_DEFINITION", GoVarDefinitionImpl::new, GoVarDefinitionStub::new, 3));
    add(types, new GoVarSpecStubElementType("VAR_SPEC", GoVarSpecImpl::new));
    return types;
  }

  /**
   * Takes the key from the type itself rather than a separate argument, so the key and the type's
   * own text cannot disagree.
   */
  private static void add(@NotNull Map<String, IElementType> types, @NotNull IElementType type) {
    types.put(type.toString(), type);
  }
}
