package unnamed;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SymbolDescriptor  extends NamedEntity, AnnotatedEntity {
   boolean isExpect();

   boolean isSealed();

   boolean isInline();

   boolean isData();

   boolean isFun();

   @Override
   @NotNull
   PlainType getReturnType();

   @NotNull
   TypeRef getDefaultType();

   @NotNull
   SymbolDescriptor getOriginal();

   @NotNull
   Collection<SymbolDescriptor> getSubclasses();

   @NotNull
   Collection<ClassDescriptorRef> getConstructors();

   @NotNull
   ClassScope getNestedClasses();

   @Nullable
   ClassDescriptorRef getCompanionObject();

   @NotNull
   TypeRef getDefaultTypeValue();

   @Nullable
   SymbolDescriptor getCompanionDescriptor();

   @Override
   @NotNull
   TypeParameterList getTypeConstructor();

   @NotNull
   TypeRef getUnderlyingType();

   @NotNull
   TypeRef substituteType(@NotNull TypeArgument typeArgument);

   @Nullable
   OptionalRef<PlainType> getSuperTypeRef();

   @NotNull
   ReceiverRef getThisReceiver();

   @Override
   @NotNull
   DescriptorKind getKind();

   @Override
   @NotNull
   AccessLevel getAccessLevel();

   @Override
   @NotNull
   List<TypeParameterEntry> getTypeParameters();
}
