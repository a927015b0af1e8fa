package dev.jaldalix.ktx

/**
 * Upper-cases the first letter of each space-separated word; for example "main street" becomes
 * "Main Street".
 */
fun String.capitalizeWords(): String = split(" ").joinToString(" ") { word -> word.replaceFirstChar { it.titlecase() } }
