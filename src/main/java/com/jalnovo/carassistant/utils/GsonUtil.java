package com.jalnovo.carassistant.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 名称：  Json解析工具类
 */
public class GsonUtil {
    /**
     * A single shared Gson instance is used for the simple toJson and fromJson calls.
     */
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clz) {
        return gson.fromJson(json, clz);
    }

    /**
     *
     * @param json 返回的Json字符串
     * @param clz 返回JavaBean类的数据类型
     * @param <T> 约定数据字段
     */
    public static <T> List<T> jsonToList(String json, Class<T> clz) {
        // The type is built from clz, so the elements come back as clz objects, as in fromJsonList.
        Type type = TypeToken.getParameterized(List.class, clz).getType();
        return new Gson().fromJson(json, type);
    }

    /**
     *  将Json数组逐个解析为指定类型的对象列表
     * @param result 返回值Json字符串
     * @param clz 返回JavaBean类的数据类型
     * @param <T> 约定数据字段
     */
    public static <T> List<T> fromJsonList(String result,Class<T> clz) {
        List<T> lst=new ArrayList<T>();
        // The result must be a JSON array at the top level; any other shape throws.
        JsonArray array=new JsonParser().parse(result).getAsJsonArray();
        Gson gson=new Gson();
        for(JsonElement elem : array){
            // Each element is converted with the concrete clz, so the list really holds T objects.
            lst.add(gson.fromJson(elem, clz));
        }
        return lst;
    }

    /**
     * 转成list中有map的
     * @param clz 返回JavaBean类的数据类型
     */
    public static <T> List<Map<String, T>> toListMap(String gsonString, Class<T> clz) {
        // The type is built from clz, so the map values come back as clz objects.
        Type type = TypeToken.getParameterized(List.class, TypeToken.getParameterized(Map.class, String.class, clz).getType()).getType();
        return new Gson().fromJson(gsonString, type);
    }


    /**
     * 转成map,并返回Map
     */
    public static <T> Map<String, T> toMap(String gsonString, Class<T> clz) {
        // As in toListMap, the values are parsed as clz objects.
        Type type = TypeToken.getParameterized(Map.class, String.class, clz).getType();
        return new Gson().fromJson(gsonString, type);
    }


}
