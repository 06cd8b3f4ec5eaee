package unnamed;

import java.util.Arrays;
import java.util.List;

public class FeedbackConstants {
    /**
     * Output sizes in pixels, largest first: the first one that does not exceed the screen's
     * size is the device's default output size. Each is a size that the HD size test (GridHost)
     * renders and that the export task steps down from on an out-of-memory error.
     */
    public static final int[] sizeBuckets = {2560, 2048, 1660, 1080};

    /**
     * Save counts on which the share screen asks for a rating.
     */
    public static final List<Integer> RATE_PROMPT_COUNTS = Arrays.asList(3, 8, 20, 50);
}
