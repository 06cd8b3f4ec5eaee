package unnamed;

/**
 * The solver that anchors reset their resolution against.
 */
public class Solver {
}
