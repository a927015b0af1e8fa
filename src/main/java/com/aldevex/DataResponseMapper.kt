/*
 * Lets the mutation's `responseFieldMapper()` read its response by handing the reader straight to
 * `Data.map`; each call creates a new mapper.
 */
package com.aldevex

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class DataResponseMapper : ResponseFieldMapper<CreateContactForParagonMutation.Data> {
  override fun map(responseReader: ResponseReader): com.aldevex.CreateContactForParagonMutation.Data =
      CreateContactForParagonMutation.Data.map(responseReader)
}
