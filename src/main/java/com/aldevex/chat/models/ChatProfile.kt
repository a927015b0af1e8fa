/*
 * Models a chat profile decoded by kotlinx.serialization from hyphenated JSON keys; every field
 * defaults to null, so absent keys still decode.
 */
package com.aldevex.chat.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChatProfile(
    @SerialName("profile-type")
    val profileType: String? = null,

    val name: Name? = null,

    @SerialName("php-session-id")
    val phpSessionId: String? = null,

    @SerialName("profile")
    val id: String? = null,

    @SerialName("verified-addrs")
    val verifiedAddresses: VerifiedAddress? = null,

    @SerialName("account-type")
    val accountType: String? = null
){
    /**
     * Only the first entry is used; an empty list or any missing link yields null.
     */
    fun getEmailAddress() = verifiedAddresses?.emailAddresses?.firstOrNull()?.address
    fun getSmsNumber() = verifiedAddresses?.smsNumbers?.firstOrNull()?.number

    fun getGivenName() = name?.givenName
    fun getSurname() = name?.surname
}
