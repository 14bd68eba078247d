/*
 * Declares getters for a return type, type constructor, kind, access level and type parameters.
 */
package unnamed;

import java.util.List;

public interface NamedEntity {
    PlainType getReturnType();

    TypeParameterList getTypeConstructor();

    DescriptorKind getKind();

    AccessLevel getAccessLevel();

    List<TypeParameterEntry> getTypeParameters();
}
