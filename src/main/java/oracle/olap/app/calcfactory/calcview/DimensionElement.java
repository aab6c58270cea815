package oracle.olap.app.calcfactory.calcview;

import oracle.olap.app.olapmetadata.Dimension;

/**
 * Combo entry for a dimension, shown by name; equal to another entry or a String of that name.
 */
class DimensionElement {
    final Dimension dim;

    DimensionElement(Dimension dim) {
        this.dim = dim;
    }

    @Override
    public String toString() {
        return dim.getName();
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && toString().equals(obj.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
