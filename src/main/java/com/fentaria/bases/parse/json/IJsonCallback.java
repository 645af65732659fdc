/*
 * Declares JSON conversions: one value to text, and text to a typed list or one object.
 */
package com.fentaria.bases.parse.json;

import java.util.List;

/**json解析的接口类*/
public interface IJsonCallback {
    
    public <T> String jsonToString(T pTje);
    public <T> List<T> jsonToList(String pJson, Class<T> pTjo);
    public Object jsonToObject(String pJson, Class pJco);
}
