package unnamed;

import org.json.JSONObject;

/**
 * A model that JsonLoader fills from a JSON object; implementations need a public no-argument
 * constructor.
 */
public interface JsonListSource {

    void addFromJson(JSONObject jObject, boolean manualAdd, boolean store, int mode);
}
