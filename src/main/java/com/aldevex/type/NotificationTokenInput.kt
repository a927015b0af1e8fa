/*
 * Builds the input for registering a notification token: device, environment, platform, token and
 * supported types are required, while account, customer and timezone are optional.
 */
package com.aldevex.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

data class NotificationTokenInput(
  val accountId: Input<String?> = Input.absent(),
  val customerId: Input<String?> = Input.absent(),
  val deviceId: String,
  val environment: String,
  val platform: String,
  val supportedNotificationTypes: List<String>,
  val timezone: Input<String?> = Input.absent(),
  val token: String
) : InputType {
  /**
   * Required fields are written unconditionally, whereas the three Input-wrapped fields are
   * written only when defined, either with a value or as an explicit null.
   */
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    if (accountId.defined) {
      writer.writeCustom("accountId", CustomType.ID, accountId.value)
    }
    if (customerId.defined) {
      writer.writeCustom("customerId", CustomType.ID, customerId.value)
    }
    writer.writeString("deviceId", deviceId)
    writer.writeString("environment", environment)
    writer.writeString("platform", platform)
    // The list is always written, so an empty supportedNotificationTypes is sent as an empty list
    // rather than left out.
    writer.writeList("supportedNotificationTypes") { listItemWriter ->
      supportedNotificationTypes.forEach { listItemWriter.writeString(it) }
    }
    if (timezone.defined) {
      writer.writeString("timezone", timezone.value)
    }
    writer.writeString("token", token)
  }
}
