// Stands in for the ra.genius.net HTTP library (not served by any registry).
package ra.genius.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class GBean {
    private final Map<String, Object> map = new LinkedHashMap<>();
    Exception exception;
    int httpStatus;

    public void put(String key, Object value) {
        map.put(key, value);
    }

    public Object get(String key) {
        return map.get(key);
    }

    public void putException(Exception e) {
        exception = e;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    @Override
    public String toString() {
        return "GBean{status=" + httpStatus + ", exception=" + exception + ", " + map + "}";
    }
}
