/*
 * Holds filter sets parsed from JSON. addFromJson takes the "data" array and passes it to
 * addFromArray. addFromArray parses each object with FilterSetData.fromJson, sets a status and key
 * on entries whose status is -1, appends them, and then calls refresh. refresh rebuilds the list
 * only for type 2. It puts the current entries of type 2 first, then the non-built-in sets from
 * DownloadedFilters' built-in array, then downloaded sets whose name is not yet present, and
 * finally a closing entry made from -1 and a string resource. Other filter types keep the list
 * exactly as appended.
 */
package unnamed;

import com.fendaro.collage.R;
import com.fendaro.image.data.FilterSetData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterSetList extends ArrayList<FilterSetData> implements JsonListSource {

    public void addFromArray(JSONArray jArray, boolean manualAdd, boolean isProjectFilters, int filterType) {

        JSONObject jObject;
        if (jArray != null) {
            for (int i = 0; i < jArray.length(); i++) {
                // Elements that are not JSON objects give null and are skipped.
                jObject = jArray.optJSONObject(i);
                if (jObject != null) {
                    FilterSetData data = FilterSetData.fromJson(jObject, null, manualAdd);
                    // Only status -1 is changed: valid entries become 2 and get a name-and-id key,
                    // and others become 1.
                    if (data.status == -1) {
                        if (FilterUtils.isValid(data)) {
                            data.status = 2;
                            data.key = FilterUtils.createKey(data.name, data.id);
                        } else {
                            data.status = 1;
                        }
                    }
                    this.add(data);
                }
            }
        }
        // Runs even when jArray is null, so the list is still rebuilt for type 2.
        this.refresh(filterType);
    }

    @Override
    public void addFromJson(JSONObject jObject, boolean manualAdd, boolean isProjectFilters, int filterType) {
        // A missing or non-array "data" adds nothing and skips refresh.
        JSONArray jArray = jObject.optJSONArray("data");
        if (jArray != null) {
            addFromArray(jArray, manualAdd, isProjectFilters, filterType);
        }
    }

    public void refresh(int filterType) {
        switch (filterType) {
            case 2:
                FilterSetData[] datas = DownloadedFilters.getInstance().getBuiltInFilters();
                ArrayList<FilterSetData> arlist = new ArrayList<FilterSetData>();

                // Built from the current contents, so entries whose type is not 2 are dropped when
                // the list is replaced.
                for (FilterSetData fsd : this) {
                    if (fsd.type == 2) {
                        arlist.add(fsd);
                    }
                }

                for (FilterSetData fsd : datas) {
                    if (!fsd.isBuiltIn()) {
                        arlist.add(fsd);
                    }
                }
                // downloaded filters that are not listed yet
                ArrayList<FilterSetData> onlineDownload = new ArrayList<FilterSetData>();
                List<FilterSetData> onlineDownloadList = DownloadedFilters.getInstance().getDownloadedList();

                if (onlineDownloadList != null && onlineDownloadList.size() > 0) {

                    // Each downloaded set is checked by name against arlist only, not against
                    // earlier picks, so two downloaded sets with the same name are both added.
                    for (FilterSetData filterDownloaded : onlineDownloadList) {
                        boolean found = false;
                        for (FilterSetData filterRemote : arlist) {
                            if (filterRemote.name.equals(filterDownloaded.name)) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            onlineDownload.add(filterDownloaded);
                        }
                    }
                }
                arlist.addAll(onlineDownload);

                arlist.add(new FilterSetData(-1, R.string.cloud_supplies));
                // Clearing and then adding arlist replaces the whole contents in the new order.
                this.clear();
                this.addAll(arlist);
                break;
        }
    }
}
