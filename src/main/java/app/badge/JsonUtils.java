/*
 * Converts JSON text to and from objects through one shared default Gson instance.
 */
package app.badge;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson conversions shared by the whole app.
 */
public class JsonUtils {

    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    /**
     * Takes a Type so that generic targets such as lists keep their element type.
     */
    public static <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
