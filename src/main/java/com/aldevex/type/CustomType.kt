/*
 * Lists the custom GraphQL scalars with their schema type names and the Kotlin classes they map
 * to: Cursor and DateTime become Any, ID becomes String.
 */
package com.aldevex.type

import com.apollographql.apollo.api.ScalarType

enum class CustomType : ScalarType {
  CURSOR {
    override fun typeName(): String = "Cursor"

    override fun className(): String = "kotlin.Any"
  },
  DATETIME {
    override fun typeName(): String = "DateTime"

    override fun className(): String = "kotlin.Any"
  },
  ID {
    override fun typeName(): String = "ID"

    override fun className(): String = "kotlin.String"
  }
}
