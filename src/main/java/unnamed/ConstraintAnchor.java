/*
 * Models one attachment point on a widget's side or center, holding a link to another anchor along
 * with margin, gone margin, strength, priority and connection type. connectFull is where a link is
 * set or cleared, and it checks isValidConnection unless forced; connect calls it with a gone
 * margin of -1. getMargin picks the gap in use from the visibility of the owner and of the
 * target's owner. Each anchor owns a ResolutionNode from construction and creates its Resolution
 * on the first resetResolution call.
 */
package unnamed;

public class ConstraintAnchor {

    public static enum Side {
        NONE,
        LEFT,
        TOP,
        RIGHT,
        BOTTOM,
        BASELINE,
        CENTER,
        CENTER_X,
        CENTER_Y;
    }

    public static enum ConnectionType {
        RELAXED,
        STRICT;
    }

    public static enum Strength {
        NONE,
        STRONG,
        WEAK;
    }

    ConstraintAnchor target;

    public int margin = 0;

    /**
     * -1 means no gone margin is set; getMargin only uses values above -1.
     */
    int goneMargin = -1;

    private ResolutionNode resolutionNode = new ResolutionNode(this);

    Resolution resolution;

    /**
     * Starts as NONE, but reset sets STRONG, so a reset anchor differs from a freshly built one
     * here.
     */
    private Strength strength = Strength.NONE;

    private ConnectionType connectionType = ConnectionType.RELAXED;

    private int priority = 0;

    final Widget owner;

    final Side type;

    public ConstraintAnchor(Widget owner, Side type) {
        this.owner = owner;
        this.type = type;
    }

    public ResolutionNode getResolutionNode() {
        return this.resolutionNode;
    }

    public Resolution getResolution() {
        return this.resolution;
    }

    /**
     * Creates the Resolution on first use and reuses the same object afterwards; the solver
     * argument is not read.
     */
    public void resetResolution(Solver solver) {
        if (this.resolution == null) {
            this.resolution = new Resolution(Resolution.Type.UNRESTRICTED, null);
        } else {
            this.resolution.reset();
        }
    }

    public Widget getOwner() {
        return this.owner;
    }

    public Side getType() {
        return this.type;
    }

    /**
     * Example: margin 8 and goneMargin 0 with the target's owner gone gives 0; the same with
     * goneMargin -1 gives 8; a gone owner gives 0 whatever the margins.
     */
    public int getMargin() {
        // visibility 8 means the widget is gone
        if (this.owner.getVisibility() == 8) {
            return 0;
        }
        if (this.goneMargin > -1 && this.target != null && this.target.owner.getVisibility() == 8) {
            return this.goneMargin;
        }
        return this.margin;
    }

    public Strength getStrength() {
        return this.strength;
    }

    public ConstraintAnchor getTarget() {
        return this.target;
    }

    public int getPriority() {
        return this.priority;
    }

    /**
     * Clears the link and its values; the resolution node is reset, but the Resolution object is
     * kept.
     */
    public void reset() {
        this.target = null;
        this.margin = 0;
        this.goneMargin = -1;
        this.strength = Strength.STRONG;
        this.priority = 0;
        this.connectionType = ConnectionType.RELAXED;
        this.resolutionNode.reset();
    }

    public boolean connect(ConstraintAnchor toAnchor, int margin, Strength strength, int priority) {
        // Same as connectFull with no gone margin and the validity check applied.
        return this.connectFull(toAnchor, margin, -1, strength, priority, false);
    }

    /**
     * A null target unlinks the anchor and sets priority 2. Otherwise the link is made only when
     * forced or valid, and a rejected link leaves every field as it was. A margin of zero or below
     * is stored as 0 (for example, -5 becomes 0), while goneMargin is stored as given.
     */
    public boolean connectFull(ConstraintAnchor toAnchor, int margin, int goneMargin, Strength strength, int priority, boolean forceConnection) {
        boolean didConnect = true;
        if (toAnchor == null) {
            this.target = null;
            this.margin = 0;
            this.goneMargin = -1;
            this.strength = Strength.NONE;
            this.priority = 2;
        } else {
            if (forceConnection || this.isValidConnection(toAnchor)) {
                this.target = toAnchor;
                if (margin > 0) {
                    this.margin = margin;
                } else {
                    this.margin = 0;
                }
                this.goneMargin = goneMargin;
                this.strength = strength;
                this.priority = priority;
            } else {
                didConnect = false;
            }
        }
        return didConnect;
    }

    public boolean isConnected() {
        return this.target != null;
    }

    /**
     * Anchors of the same side type connect, except BASELINE, which needs both owners to have a
     * baseline. CENTER accepts any other type but BASELINE, CENTER_X and CENTER_Y. LEFT and RIGHT
     * accept either horizontal side, plus CENTER_X when the target's owner is a Guideline; TOP and
     * BOTTOM work the same way with CENTER_Y. BASELINE, CENTER_X, CENTER_Y and NONE accept no
     * other type.
     */
    public boolean isValidConnection(ConstraintAnchor anchor) {
        boolean isValid = false;
        if (anchor == null) {
            return false;
        }
        Side targetType = anchor.getType();
        if (targetType == this.type) {
            if (this.type != Side.BASELINE || (anchor.getOwner().hasBaseline() && this.getOwner().hasBaseline())) {
                return true;
            }
            return false;
        }
        switch (this.type) {
            case CENTER:
                return (targetType != Side.BASELINE) && (targetType != Side.CENTER_X) && (targetType != Side.CENTER_Y);
            case LEFT:
            case RIGHT:
                boolean isCompatibleHorizontalSide = targetType == Side.LEFT || targetType == Side.RIGHT;
                if (anchor.getOwner() instanceof Guideline) {
                    return isCompatibleHorizontalSide || targetType == Side.CENTER_X;
                }
                return isCompatibleHorizontalSide;
            case TOP:
            case BOTTOM:
                boolean isCompatibleVerticalSide = targetType == Side.TOP || targetType == Side.BOTTOM;
                if (anchor.getOwner() instanceof Guideline) {
                    return isCompatibleVerticalSide || targetType == Side.CENTER_Y;
                }
                return isCompatibleVerticalSide;
            case BASELINE:
            case CENTER_X:
            case CENTER_Y:
            case NONE:
                return isValid;
        }
        // Every current Side constant returns in the switch, so this is reached only by a constant
        // that has no case.
        throw new AssertionError(this.type.name());
    }

    @Override
    public String toString() {
        // Example: debug name "button" on a LEFT anchor gives "button:LEFT".
        return this.owner.getDebugName() + ":" + this.type.toString();
    }
}
