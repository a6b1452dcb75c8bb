// Stand-in for the app host's runtime (io.dcloud.uts), which no registry serves: its console,
// Map, array literal and Number operators, as the module calls them.
package io.dcloud.uts

object console {
    fun log(vararg args: Any?) = println(args.joinToString(" "))

    fun error(vararg args: Any?) = System.err.println(args.joinToString(" "))
}

/** A map, empty or built from [key, value] pairs. */
class Map<K, V>(entries: List<List<Any?>> = listOf()) : LinkedHashMap<K, V>() {
    init {
        @Suppress("UNCHECKED_CAST")
        for (entry in entries) put(entry[0] as K, entry[1] as V)
    }
}

/** An array literal: a list of its arguments. */
fun <T> _uA(vararg items: T): MutableList<T> = mutableListOf(*items)

private fun Number.isWhole() = this is Int || this is Long || this is Short || this is Byte

operator fun Number.plus(other: Number): Number =
    if (isWhole() && other.isWhole()) toLong() + other.toLong() else toDouble() + other.toDouble()

operator fun Number.compareTo(other: Number): Int =
    if (isWhole() && other.isWhole()) toLong().compareTo(other.toLong())
    else toDouble().compareTo(other.toDouble())

fun Number.toString(radix: Int): String =
    if (isWhole()) java.lang.Long.toString(toLong(), radix) else toString()
