/*
 * Turns a response reader into this mutation's Data by delegating to Data's invoke factory.
 */
package com.aldevex

class DataParser : com.apollographql.apollo.api.internal.ResponseFieldMapper<DeleteNotificationTokenMutation.Data> {
  override fun map(responseReader: com.apollographql.apollo.api.internal.ResponseReader): DeleteNotificationTokenMutation.Data = DeleteNotificationTokenMutation.Data.invoke(responseReader)
}
