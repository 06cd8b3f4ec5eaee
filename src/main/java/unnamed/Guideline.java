package unnamed;

/**
 * A widget that is only a line; anchors on its sides also accept center connections.
 */
public class Guideline extends Widget {
    public Guideline(String debugName) {
        super(debugName);
    }
}
