package pellevan.saykit.unity

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * Converts between JSON elements and the remote config classes with one Gson.
 */
public object JsonUtility {
    @PublishedApi
    internal val gson: Gson = Gson()

    /** Reads element as T; T may be inferred from the property being assigned. */
    public inline fun <reified T> fromJsonElement(element: JsonElement): T =
        gson.fromJson(element, object : TypeToken<T>() {}.type)

    public fun serializeJsonElement(value: Any?, type: Type): JsonElement =
        gson.toJsonTree(value, type)
}
