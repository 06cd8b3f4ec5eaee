package unnamed;

/**
 * Base type of the bitmap filters.
 */
public abstract class BaseFilter {
}
