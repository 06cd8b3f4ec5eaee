package unnamed;

import com.fendaro.base.common.Pair;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A request body that writes itself, with the headers that describe it.
 */
public interface RequestBody {
    Pair<String, String>[] getHeaders();

    void writeBody(OutputStream out) throws IOException;
}
