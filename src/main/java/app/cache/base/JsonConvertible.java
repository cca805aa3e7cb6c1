package app.cache.base;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonConvertible {
    /**
     * 将对象转换为JSON对象
     * 
     * @return JSONObject
     * @throws JSONException 如果JSON转换失败
     */
    JSONObject toJson() throws JSONException;
}
