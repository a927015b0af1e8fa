/*
 * Checks two generated GraphQL operations against their wire format without a server. Each test
 * builds the operation, serializes its request body and parses that with Gson, then reads the
 * operation name, the query document and the variables. The last test also feeds a canned JSON
 * answer into the mutation's parser and reads fields through its fragment.
 */
package com.aldevex

import com.aldevex.type.UpdateContactInput
import com.apollographql.apollo.api.Input
import com.google.gson.JsonParser
import okio.ByteString.Companion.encodeUtf8
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ApolloOperationsTest {

    @Test
    fun queryWithVariablesComposesTheRequestBody() {
        val body = ContactsForAgentIdQuery("agent-7", Input.optional("cursor-50")).composeRequestBody().utf8()
        val json = JsonParser.parseString(body).asJsonObject

        assertEquals("ContactsForAgentId", json["operationName"].asString)
        val document = json["query"].asString
        // The backslashes keep Kotlin from treating $agentId and $cursor as string templates.
        assertTrue(document.startsWith("query ContactsForAgentId(\$agentId: ID!, \$cursor: Cursor = null) {"))
        assertTrue(document.contains("fragment ShortAgent on Agent {"))
        assertFalse("the document is minified", document.contains("\n"))
        val variables = json["variables"].asJsonObject
        assertEquals("agent-7", variables["agentId"].asString)
        assertEquals("cursor-50", variables["cursor"].asString)
    }

    @Test
    fun undefinedCursorIsLeftOutOfTheVariables() {
        // Input.absent marks the cursor as not given at all, unlike the optional value in the
        // first test.
        val body = ContactsForAgentIdQuery("agent-7", Input.absent()).composeRequestBody().utf8()
        val variables = JsonParser.parseString(body).asJsonObject["variables"].asJsonObject

        // Only agentId appears, so an absent input is dropped from the map rather than sent as
        // null.
        assertEquals(setOf("agentId"), variables.keySet())
    }

    @Test
    fun mutationAnswerParsesIntoData() {
        val mutation = UpdateContactMutation(UpdateContactInput(id = Input.optional("c-1"), hidden = Input.optional(true), sourceType = "HOMESPOTTER"))
        val variables = JsonParser.parseString(mutation.composeRequestBody().utf8()).asJsonObject["variables"].asJsonObject
        assertEquals("c-1", variables["input"].asJsonObject["id"].asString)
        assertTrue(variables["input"].asJsonObject["hidden"].asBoolean)

        // Every object carries __typename, which the parser uses to match the fragments the answer
        // is read through.
        val answer = """{"data":{"updateContact":{"__typename":"UpdateContactPayload","contact":{"__typename":"Contact",
            "id":"c-1","firstName":"Ann","lastName":"Lee","photoUrl":null,"notes":"likes porches","activeSince":null,
            "sources":[{"__typename":"ContactSource","sourceType":"HOMESPOTTER"}],
            "contactPhoneNumbers":[{"__typename":"ContactPhoneNumber","id":"p-1","editable":true,"fieldName":"mobile",
              "phoneNumber":"555-0100","sourceType":"HOMESPOTTER","refId":null}],
            "contactEmailAddresses":[],"savedListings":[],"savedSearches":[]}}}}"""

        val response = mutation.parse(answer.encodeUtf8())

        assertFalse(response.hasErrors())
        // Each !! asserts that a level of the answer is present; the contact's fields are reached
        // through its agentContactDetail fragment.
        val detail = response.data!!.updateContact!!.contact!!.fragments.agentContactDetail
        assertEquals("Ann", detail.firstName)
        assertEquals("likes porches", detail.notes)
        assertEquals("555-0100", detail.contactPhoneNumbers!![0]!!.phoneNumber)
        assertEquals("HOMESPOTTER", detail.sources!![0]!!.sourceType)
    }
}
