package json

/** Reads the maps that arrive from the Flutter side. */
object JsonReader {
    fun readValue(key: String, map: Map<String, Any?>): Any? = map[key]

    /** Null when the key is absent or null, otherwise the parsed value. */
    fun readObject(map: Map<String, Any?>, key: String, parser: (Any?) -> Any?): Any? = map[key]?.let(parser)

    /** Empty when the key is absent or null, otherwise every element parsed. */
    fun readList(map: Map<String, Any?>, key: String, parser: (Any?) -> Any?): List<Any?> =
        (map[key] as List<*>?)?.map(parser) ?: emptyList()
}
