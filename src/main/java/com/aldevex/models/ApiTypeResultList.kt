package com.aldevex.models

/**
 * The items of one list answer of the server.
 */
class ApiTypeResultList<T>(val items: List<T>)
