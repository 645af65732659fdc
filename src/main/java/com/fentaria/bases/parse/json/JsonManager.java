/*
 * Converts between JSON text and Java objects through one Gson instance per manager, for the
 * IJsonCallback methods and an array-list helper. List parsing takes two passes: the text is read
 * into generic JSON trees, then each element is bound to the requested class. parseArray uses
 * org.json instead and returns the raw elements of an array stored under one key.
 */
package com.fentaria.bases.parse.json;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**json解析管理类*/
public final class JsonManager implements IJsonCallback
{
    
    private static final String TAG = "JsonManager";
    
    private Gson gson = null;
    
    public JsonManager()
    {
        // The field is always null in a new instance, so this check always creates the Gson.
        if(gson == null)
        {
            gson = new Gson();
        }
    }
    
    
    public <T> ArrayList<T> jsonToArrayList(String pJson,Class<T> pTjo){
        // The anonymous TypeToken subclass keeps ArrayList<JsonObject> at runtime, which erasure
        // would otherwise lose.
        Type type=new TypeToken<ArrayList<JsonObject>>(){}.getType();
        ArrayList<JsonObject> jsonObjects=(ArrayList<JsonObject>)gson.fromJson(pJson, type);
        ArrayList<T> arrayList=new ArrayList<T>();
        for (JsonObject jsonObject : jsonObjects) { 
            arrayList.add(gson.fromJson(jsonObject, pTjo));
           }
        return arrayList;
    }
    

    /*****************************************************************************************************
     *   {@link IJsonCallback}
     ******************************************************************************************************/

    @Override
    public <T> String jsonToString(T pTje) {
        return gson.toJson(pTje);
    }

    @Override
    public <T> List<T> jsonToList(String pJson, Class<T> pTjo) {
        List<T>  tl = new ArrayList<T>();
        // getAsJsonArray throws if the text is not a JSON array, and an empty array yields an
        // empty list.
        for(JsonElement jsonElement : new JsonParser().parse(pJson).getAsJsonArray()){
            tl.add(gson.fromJson(jsonElement, pTjo));
        }
        return tl;
    }

    @Override
    public Object jsonToObject(String pJson, Class pJco) {
        return this.gson.fromJson(pJson, pJco);
    }

    public List<Object> parseArray(String json, String key) {
        List<Object> lObjectList = new ArrayList<Object>();

        try {
            JSONObject jSON = new JSONObject(json);
            // The value under key is read as text and then parsed again as an array. For example,
            // {"a":[1,2]} with key "a" gives [1, 2].
            String _string = jSON.getString(key);

            JSONArray array = new JSONArray(_string);
            for (int i = 0; i < array.length(); i++) {
                lObjectList.add(array.get(i));
            }
        } catch (JSONException e) {
            // A missing key or malformed text is only printed, and the caller gets the elements
            // gathered so far, usually an empty list.
            e.printStackTrace();
        }

        return lObjectList;
    }

}
