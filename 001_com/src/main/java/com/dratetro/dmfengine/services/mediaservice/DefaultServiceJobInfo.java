/*
 * Holds job settings and results in a map keyed by MSkey. setValue refuses null values, and the
 * single-argument getValue throws NoSuchFieldError when a key is missing, while the two-argument
 * form returns a fallback. toDMSParameters turns each non-transient entry into a string pair for
 * DMS. clone copies the entries into a new map, and the values themselves are shared between the
 * two objects.
 */
package com.dratetro.dmfengine.services.mediaservice;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import com.dratetro.dmfengine.services.mediaservice.IMediaService.STATUS;

public class DefaultServiceJobInfo implements IMediaServiceJobInfo {

    /**
     * Values stored through setValue or setValueNotEmpty are never null, so a null lookup means
     * the key is absent.
     */
    protected HashMap<MSkey, Object> infoMap = new HashMap<MSkey, Object>();

    public Map<String, String> toDMSParameters() {
        Map<String, String> result = new HashMap<String, String>(infoMap.size());
        Set<Map.Entry<MSkey,Object>> set = infoMap.entrySet();
        Iterator<Map.Entry<MSkey, Object>> it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<MSkey,Object> e = it.next();
            // Keys and values are converted with toString, so a STATUS value becomes its text.
            if (e.getKey().isTransient() == false) {
                // transient parameters are not sent to DMS
                result.put(e.getKey().toString(), e.getValue().toString());
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return infoMap.toString();
    }

    @Override
    public IMediaServiceJobInfo clone() {
        DefaultServiceJobInfo result = new DefaultServiceJobInfo();
        // Only the map is new; both objects refer to the same value objects.
        result.infoMap.putAll(infoMap);
        return result;
    }

    public String getJobMessage() {
        return (String) getValue(JOB_DETAILS);
    }

    public STATUS getJobStatus() throws NoSuchFieldError {
        return (STATUS) getValue(JOB_STATUS);
    }

    public Object getValue(MSkey key) throws NoSuchFieldError {
        Object result = infoMap.get(key);
        // A missing key is an error here; callers that can cope with absence use the two-argument
        // form.
        if (result == null) {
            throw new NoSuchFieldError(key.toString());
        }
        return result;
    }

    /**
     * Because setValue refuses null, the default is returned exactly when the key was never set.
     */
    public Object getValue(MSkey key, Object defaultValue) {
        Object result = infoMap.get(key);
        if (result == null) {
            return defaultValue;
        }
        return result;
    }

    public void setValue(MSkey key, Object value) {
        if (value == null) {
            throw new IllegalArgumentException(key.toString() + " cannot be null");
        }

        infoMap.put(key, value);
    }

    public void setValueNotEmpty(MSkey key, String value) {
        // Unlike setValue, the empty string is also rejected.
        if (value == null || value.length() == 0) {
            throw new IllegalArgumentException(key.toString() + " cannot be null or empty");
        }
        infoMap.put(key, value);
    }

}
