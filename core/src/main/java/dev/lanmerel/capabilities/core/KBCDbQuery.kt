/*
 * Describes a SQL query with positional arguments. dbQuery builds one from varargs and leaves
 * entityClass at its default.
 */
package dev.lanmerel.capabilities.core

data class KBCDbQuery(
    val sql:      String,
    val args:     List<Any> = emptyList(),
    val entityClass: String = "",
)

fun dbQuery(sql: String, vararg args: Any): KBCDbQuery {
    return KBCDbQuery(sql = sql, args = args.toList())
}
