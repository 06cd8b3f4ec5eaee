package unnamed;

/**
 * A solver variable: the resolved position of one anchor.
 */
public class Resolution {

    public enum Type {
        UNRESTRICTED,
        UNKNOWN
    }

    Type type;
    String name;

    public Resolution(Type type, String name) {
        this.type = type;
        this.name = name;
    }

    public void reset() {
        type = Type.UNKNOWN;
    }
}
