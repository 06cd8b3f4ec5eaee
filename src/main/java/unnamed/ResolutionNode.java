package unnamed;

/**
 * Resolution state of one anchor in the direct resolution pass.
 */
public class ResolutionNode {
    final ConstraintAnchor anchor;
    float resolvedOffset;
    boolean resolved;

    public ResolutionNode(ConstraintAnchor anchor) {
        this.anchor = anchor;
    }

    public void reset() {
        resolved = false;
        resolvedOffset = 0;
    }
}
