/*
 * Builds the request for, and parses the response of, a GraphQL query that loads the agent with id
 * "me", its account's merge requests filtered to two statuses, and the agents it could be linked
 * to. Requests go through OperationRequestBodyComposer with the minified QUERY_DOCUMENT and no
 * variables. Responses go through SimpleOperationResponseParser, which calls responseFieldMapper
 * and so Data.invoke; each companion invoke then reads its RESPONSE_FIELDS by index and builds the
 * nested type below it, down Agent → Account → AccountMergeRequest → Agent1 and Agent →
 * PossibleLinkedAgent. Each marshaller writes the same fields back in the same index order, so the
 * field arrays, the constructors and the query text must change together.
 */
package com.aldevex

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.aldevex.fragment.AgentLinkInfo
import com.aldevex.type.AccountMergeRequestStatus
import com.aldevex.type.CustomType
import okio.ByteString

/**
 * Data is both the parsed and the wrapped type, because wrapData hands its input back unchanged.
 */
class AgentPossibleLinksQuery : Query<AgentPossibleLinksQuery.Data, AgentPossibleLinksQuery.Data, Operation.Variables> {
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES

  override fun composeRequestBody(): okio.ByteString = composeRequestBody(com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
  /**
   * The other parse overloads all funnel into this one; those without an adapters argument use
   * ScalarTypeAdapters.DEFAULT, so custom scalars such as DATETIME are then decoded by whatever
   * DEFAULT maps them to.
   */
  override fun parse(source: okio.BufferedSource, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = com.apollographql.apollo.api.internal.SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  override fun parse(byteString: okio.ByteString, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = parse(okio.Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: okio.BufferedSource): com.apollographql.apollo.api.Response<Data> = parse(source, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: okio.ByteString): com.apollographql.apollo.api.Response<Data> = parse(byteString, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)

  /**
   * The parser calls this mapper with a reader on the response's data object, so Data.invoke is
   * where every parse of this query starts.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { Data(it) }

  override fun name(): OperationName = OPERATION_NAME

  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument,
      scalarTypeAdapters)

  /**
   * This overload always embeds the query document and turns auto-persisting off, while the
   * three-argument form leaves both choices to the caller.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  data class Data(
    val agent: Agent?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller {
          // A null agent still writes the field, with a null value, instead of leaving it out.
          it.writeObject(RESPONSE_FIELDS[0], agent?.marshaller())
      }
    }

    companion object {
      /**
       * The argument map carries id "me", matching the literal in QUERY_DOCUMENT, and the true
       * flag marks the field optional, which is why Data.agent is nullable.
       */
      private val RESPONSE_FIELDS = arrayOf(ResponseField.forObject("agent", "agent", mapOf<String, Any>(
        "id" to "me"), true, null))

      operator fun invoke(reader: ResponseReader): Data {
        return Data(
            agent = reader.readObject<Agent>(RESPONSE_FIELDS[0]) { reader ->
              Agent(reader)
            }
          )
      }
    }
  }

  data class Agent(
    val __typename: String,
    val account: Account?,
    val possibleLinkedAgents: List<PossibleLinkedAgent?>?
  ) {
    fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller {
          it.writeString(RESPONSE_FIELDS[0], __typename)
          it.writeObject(RESPONSE_FIELDS[1], account?.marshaller())
          // The list lambda writes each element through its own marshaller, so a null element
          // becomes a null entry and a null list writes nothing from the lambda.
          it.writeList(RESPONSE_FIELDS[2], possibleLinkedAgents) { value, listItemWriter ->
            value?.forEach { item ->
              listItemWriter.writeObject(item?.marshaller())
            }
          }
        }
      }

    companion object {
      /**
       * The marshaller and invoke both address these entries by position (0 typename, 1 account, 2
       * possibleLinkedAgents), so reordering the array means updating both.
       */
      private val RESPONSE_FIELDS = arrayOf(ResponseField.forString("__typename", "__typename", null,
          false, null), ResponseField.forObject("account", "account", null, true, null),
          ResponseField.forList("possibleLinkedAgents", "possibleLinkedAgents", null, true, null))

      operator fun invoke(reader: ResponseReader): Agent {
          return Agent(
              __typename = reader.readString(RESPONSE_FIELDS[0])!!,
              account = reader.readObject<Account>(RESPONSE_FIELDS[1]) { reader ->
                Account(reader)
              },
              possibleLinkedAgents = reader.readList<PossibleLinkedAgent>(RESPONSE_FIELDS[2]) {
                  // Each list element is read as an object through its own reader, and
                  // PossibleLinkedAgent.invoke then reads its fragment from that reader.
                  reader -> 
                      reader.readObject<PossibleLinkedAgent> { PossibleLinkedAgent(it) }
                  }
            )
      }
    }
  }

  data class Account(
    val __typename: String,
    val id: String?,
    val accountMergeRequests: List<AccountMergeRequest?>?
  ) {
    fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller {
          it.writeString(RESPONSE_FIELDS[0], __typename)
          // id uses the custom ID scalar, so it goes through writeCustom, and the cast to
          // CustomTypeField fails at runtime if entry 1 stops being a custom-type field.
          it.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
          it.writeList(RESPONSE_FIELDS[2], accountMergeRequests) { value, listItemWriter ->
            value?.forEach { item ->
              listItemWriter.writeObject(item?.marshaller())
            }
          }
        }
      }

    companion object {
      /**
       * The statuses argument is recorded as the text "[OPEN, REQUESTER_SNOOZED_EXPIRED]", the
       * same filter written into QUERY_DOCUMENT.
       */
      private val RESPONSE_FIELDS = arrayOf(ResponseField.forString("__typename", "__typename", null,
          false, null), ResponseField.forCustomType("id", "id", null, true, CustomType.ID, null),
          ResponseField.forList("accountMergeRequests", "accountMergeRequests", mapOf<String, Any>(
        "statuses" to "[OPEN, REQUESTER_SNOOZED_EXPIRED]"), true, null))

      operator fun invoke(reader: ResponseReader): Account {
          return Account(
              __typename = reader.readString(RESPONSE_FIELDS[0])!!,
              id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField),
              accountMergeRequests = reader.readList<AccountMergeRequest>(RESPONSE_FIELDS[2]) {
                  reader -> 
                      reader.readObject<AccountMergeRequest> { AccountMergeRequest(it) }
                  }
            )
      }
    }
  }

  data class AccountMergeRequest(
    val __typename: String,
    val status: AccountMergeRequestStatus?,
    val requestedAt: Any?,
    val confirmationLink: String?,
    val agent: Agent1?
  ) {
    fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller {
          it.writeString(RESPONSE_FIELDS[0], __typename)
          // The enum goes out as its rawValue string, the inverse of the fromRawValue call in
          // invoke.
          it.writeString(RESPONSE_FIELDS[1], status?.rawValue)
          it.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, requestedAt)
          it.writeString(RESPONSE_FIELDS[3], confirmationLink)
          it.writeObject(RESPONSE_FIELDS[4], agent?.marshaller())
        }
      }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(ResponseField.forString("__typename", "__typename", null,
          false, null), ResponseField.forEnum("status", "status", null, true, null),
          ResponseField.forCustomType("requestedAt", "requestedAt", null, true,
          CustomType.DATETIME, null), ResponseField.forString("confirmationLink",
          "confirmationLink", null, true, null), ResponseField.forObject("agent", "agent", null,
          true, null))

      operator fun invoke(reader: ResponseReader): AccountMergeRequest {
          return AccountMergeRequest(
              __typename = reader.readString(RESPONSE_FIELDS[0])!!,
              status = reader.readString(RESPONSE_FIELDS[1])?.let { AccountMergeRequestStatus.fromRawValue(it) },
              requestedAt = reader.readCustomType<Any>(RESPONSE_FIELDS[2] as
              ResponseField.CustomTypeField),
              confirmationLink = reader.readString(RESPONSE_FIELDS[3]),
              agent = reader.readObject<Agent1>(RESPONSE_FIELDS[4]) {
                  reader -> 
                      Agent1(reader)
                  }
            )
      }
    }
  }

  data class Agent1(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller {
          it.writeString(RESPONSE_FIELDS[0], __typename)
          // The fragment's fields are written into the same writer, not under a nested key,
          // matching invoke, which reads them from the same reader.
          fragments.marshaller().marshal(it)
        }
      }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(ResponseField.forString("__typename", "__typename", null,
          false, null), ResponseField.forString("__typename", "__typename", null, false, null))

      operator fun invoke(reader: ResponseReader): Agent1 {
          // The typename is read through entry 0 before the fragment, and Fragments.invoke then
          // reads the AgentLinkInfo fields from the same reader.
          val __typename = reader.readString(RESPONSE_FIELDS[0])!!
          // The fragment fields are read from the same object
          val fragments = Fragments(reader)
          return Agent1(
            __typename = __typename,
            fragments = fragments
          )
      }
    }

    data class Fragments(
      val agentLinkInfo: AgentLinkInfo
    ) {
      fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller {
          it.writeFragment(agentLinkInfo.marshaller())
        }
      }

      companion object {
        private val RESPONSE_FIELDS = arrayOf(ResponseField.forFragment("__typename", "__typename",
            null))

        operator fun invoke(reader: ResponseReader): Fragments {
            // The null last argument to forFragment passes no conditions, and the !! turns a null
            // fragment result into a NullPointerException, so every Agent1 carries an
            // AgentLinkInfo.
            val agentLinkInfo = reader.readFragment<AgentLinkInfo>(RESPONSE_FIELDS[0]) {
                reader -> AgentLinkInfo(reader) }!!
            return Fragments(
              agentLinkInfo = agentLinkInfo
            )
        }
      }
    }
  }

  data class PossibleLinkedAgent(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller {
          it.writeString(RESPONSE_FIELDS[0], __typename)
          // As in Agent1, the typename is written first and the AgentLinkInfo fields are then
          // written flat into the same object.
          fragments.marshaller().marshal(it)
        }
      }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(ResponseField.forString("__typename", "__typename", null,
          false, null), ResponseField.forString("__typename", "__typename", null, false, null))

      operator fun invoke(reader: ResponseReader): PossibleLinkedAgent {
          val __typename = reader.readString(RESPONSE_FIELDS[0])!!
          // The fragment fields are read from the same object
          val fragments = Fragments(reader)
          return PossibleLinkedAgent(
            __typename = __typename,
            fragments = fragments
          )
      }
    }

    data class Fragments(
      val agentLinkInfo: AgentLinkInfo
    ) {
      fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller {
          it.writeFragment(agentLinkInfo.marshaller())
        }
      }

      companion object {
        private val RESPONSE_FIELDS = arrayOf(ResponseField.forFragment("__typename", "__typename", null))

        operator fun invoke(reader: ResponseReader): Fragments {
            // A null fragment result fails here with a NullPointerException, so every
            // PossibleLinkedAgent that is built holds an AgentLinkInfo.
            val agentLinkInfo = reader.readFragment<AgentLinkInfo>(RESPONSE_FIELDS[0]) { reader ->
                AgentLinkInfo(reader) }!!
            return Fragments(
              agentLinkInfo = agentLinkInfo
            )
        }
      }
    }
  }

  companion object {
    /**
     * The document is minified once, when the companion is initialised; queryDocument returns this
     * string, and the composer puts it in the body when withQueryDocument is true. The
     * AgentLinkInfo fragment at the end defines the fields (id, names, office, photoUrl) that both
     * nested agent types read.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify("query AgentPossibleLinks {\n" +
        "  agent(id: \"me\") {\n" +
        "    __typename\n" +
        "    account {\n" +
        "      __typename\n" +
        "      id\n" +
        "      accountMergeRequests(statuses: [OPEN, REQUESTER_SNOOZED_EXPIRED]) {\n" +
        "        __typename\n" +
        "        status\n" +
        "        requestedAt\n" +
        "        confirmationLink\n" +
        "        agent {\n" +
        "          __typename\n" +
        "          ...AgentLinkInfo\n" +
        "        }\n" +
        "      }\n" +
        "    }\n" +
        "    possibleLinkedAgents {\n" +
        "      __typename\n" +
        "      ...AgentLinkInfo\n" +
        "    }\n" +
        "  }\n" +
        "}\n" +
        "fragment AgentLinkInfo on Agent {\n" +
        "  __typename\n" +
        "  id\n" +
        "  firstName\n" +
        "  lastName\n" +
        "  office {\n" +
        "    __typename\n" +
        "    officeName\n" +
        "  }\n" +
        "  photoUrl\n" +
        "}")

    /**
     * This fixed id is what operationId() returns to the composer and parser.
     */
    const val OPERATION_ID: String =
        "a2faeb95c02e6fb0a7fc7c4aed712c39e368b1140908ae6403208fce80480fb7"

    /**
     * The name returned here matches the operation name written in QUERY_DOCUMENT, and name()
     * exposes it.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String {
        return "AgentPossibleLinks"
      }
    }
  }
}
