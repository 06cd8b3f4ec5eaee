package unnamed;

/**
 * Memory state of the running process.
 */
public class DeviceState {
    private static final DeviceState instance = new DeviceState();

    public static DeviceState getInstance() {
        return instance;
    }

    /**
     * True when less than 16 MB of the heap is left.
     */
    public boolean isLowMemory() {
        Runtime rt = Runtime.getRuntime();
        return rt.maxMemory() - (rt.totalMemory() - rt.freeMemory()) < 16 * 1024 * 1024;
    }
}
