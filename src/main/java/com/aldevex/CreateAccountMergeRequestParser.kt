/*
 * Adapts the CreateAccountMergeRequest constructor into a function value that builds one from a
 * ResponseReader.
 */
package com.aldevex

import com.apollographql.apollo.api.internal.ResponseReader

object CreateAccountMergeRequestParser : (ResponseReader) -> CreateAccountMergeRequest {
  override fun invoke(responseReader: ResponseReader): CreateAccountMergeRequest =
      CreateAccountMergeRequest(responseReader)
}
