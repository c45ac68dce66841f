package primitiveset;

import java.util.List;

import primitives.PrimitiveEntry;

/**
 * The primitives of a keyset; new data is made with the primary, and any entry may read old data.
 */
public final class PrimitiveSet {
    public final PrimitiveEntry primary;
    public final List<PrimitiveEntry> entries;

    public PrimitiveSet(PrimitiveEntry primary, List<PrimitiveEntry> entries) {
        this.primary = primary;
        this.entries = entries;
    }
}
