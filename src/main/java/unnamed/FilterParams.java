package unnamed;

/**
 * What a filter job works on: data is the IFilterInfo to apply.
 */
public class FilterParams {
    public Object source;
    public FilterTask.FilterProcessor processor;
    public Object data;
    public Object extra;

    public static FilterParams create(Object source, FilterTask.FilterProcessor processor, Object data, Object extra) {
        FilterParams fp = new FilterParams();
        fp.source = source;
        fp.processor = processor;
        fp.data = data;
        fp.extra = extra;
        return fp;
    }
}
