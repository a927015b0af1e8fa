package com.aldevex

import com.apollographql.apollo.api.internal.ResponseReader

/**
 * Stored as a function value that only forwards the reader to CreateAccountMergeRequest2.map.
 */
val CreateAccountMergeRequestReader = { reader: ResponseReader -> CreateAccountMergeRequest2.map(reader) }
