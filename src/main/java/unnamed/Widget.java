package unnamed;

/**
 * A laid-out element of the constraint solver: it owns the anchors on its sides.
 */
public class Widget {
    int visibility = 0;
    boolean hasBaseline;
    private String debugName;

    public Widget(String debugName) {
        this.debugName = debugName;
    }

    /**
     * Android visibility: 0 visible, 4 invisible, 8 gone.
     */
    public int getVisibility() {
        return visibility;
    }

    public boolean hasBaseline() {
        return hasBaseline;
    }

    public String getDebugName() {
        return debugName;
    }
}
