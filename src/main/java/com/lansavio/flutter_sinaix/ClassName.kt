package com.lansavio.flutter_sinaix

/**
 * The qualified name of T, for log tags.
 */
inline fun <reified T : Any> className(): String = T::class.qualifiedName!!
