/*
 * Describes a GraphQL mutation that sends one PushNotificationInput variable and reads back a
 * nullable list of results, each with a __typename and five optional strings. The Apollo client
 * calls responseFieldMapper or parse to turn a response into Data, and Data hands each list item
 * to PushNotificationResult.read. The marshaller methods write the same structures back out.
 * Request bodies come from OperationRequestBodyComposer, which draws on queryDocument, name,
 * operationId and the variables object built from pushNotification at construction.
 */
package com.aldevex

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.aldevex.type.PushNotificationInput
import okio.ByteString

class PushNotificationMutation(
    val pushNotification: PushNotificationInput): Mutation<PushNotificationMutation.Data, PushNotificationMutation.Data, Operation.Variables> {

    /**
     * The document is minified once per class load. Its $pushNotification placeholder is bound to
     * the variable that the variables object writes under the same key, and the selected fields
     * must match responseFields in PushNotificationResult.
     */
    companion object{private val queryDocument: String = QueryDocumentMinifier.minify("mutation PushNotification(\$pushNotification: PushNotificationInput!) {\n"
                +"  pushNotification(pushNotification: \$pushNotification) {\n"
                +"    __typename\n"+"    deviceId\n"+"    platform\n"+"    environment\n"
                +"    status\n"+"    error\n"+"  }\n"+"}")
        private val operationName: OperationName = object: OperationName {
            override fun name(): String {
                return "PushNotification"
            }
        }
    }

    data class PushNotificationResult (
        val __typename: String,
        val deviceId: String?,
        val platform: String?,
        val environment: String?,
        val status: String?,
        val error: String?
    ) {
        /**
         * Writes the six fields by index into the companion's responseFields, so reordering that
         * array would put values under the wrong keys.
         */
        fun marshaller(): ResponseFieldMarshaller = object: ResponseFieldMarshaller {
            private val responseField = responseFields
            override fun marshal(marshaller_new: ResponseWriter) {
                marshaller_new.writeString(responseField[0], __typename)
                marshaller_new.writeString(responseField[1], deviceId)
                marshaller_new.writeString(responseField[2], platform)
                marshaller_new.writeString(responseField[3], environment)
                marshaller_new.writeString(responseField[4], status)
                marshaller_new.writeString(responseField[5], error)
            }
        }

        /**
         * Prints the label PushNotification rather than the class name, unlike the default
         * data-class output.
         */
        override fun toString(): String =
            "PushNotification(__typename=$__typename, deviceId=$deviceId, platform=$platform, environment=$environment, status=$status, error=$error)"

        companion object {
            private val responseFields: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("deviceId", "deviceId", null, true, null),
                ResponseField.forString("platform", "platform", null, true, null),
                ResponseField.forString("environment", "environment", null, true, null),
                ResponseField.forString("status", "status", null, true, null),
                ResponseField.forString("error", "error", null, true, null)
            )
            /**
             * Only __typename is forced non-null with !!, so a response missing it throws; the
             * other five fields stay null when absent.
             */
            fun read(reader: ResponseReader): PushNotificationResult {
                return PushNotificationResult(
                    __typename = reader.readString(responseFields[0])!!,
                    deviceId = reader.readString(responseFields[1]),
                    platform = reader.readString(responseFields[2]),
                    environment = reader.readString(responseFields[3]),
                    status = reader.readString(responseFields[4]),
                    error = reader.readString(responseFields[5])
                )
            }
        }
    }
    data class Data (
        val pushNotification: List<PushNotificationResult?>?
    ): Operation.Data {
        override fun marshaller(): ResponseFieldMarshaller = object: ResponseFieldMarshaller {
            private val responseField = responseFields
            override fun marshal(marshaller_new: ResponseWriter) {
                // The forEach runs only for a non-null list, and a null element passes null to
                // writeObject because item?.marshaller() yields null.
                marshaller_new.writeList(responseField[0], pushNotification) {
                    pushNotification, listItemWriter ->
                    pushNotification?.forEach { pushNotification ->
                        listItemWriter.writeObject(pushNotification?.marshaller())
                    }
                }
            }
        }
        companion object {
            /**
             * The argument map ties the pushNotification field argument to the operation variable
             * of the same name, so the field resolves with the value supplied in variables.
             */
            private val responseFields: Array<ResponseField> = arrayOf(
                ResponseField.forList("pushNotification", "pushNotification",
                    mapOf("pushNotification" to mapOf("kind" to "Variable", "variableName" to "pushNotification")), true, null)
            )
            /**
             * Each list element is read as an object through PushNotificationResult.read, and the
             * whole list is null when the response has no pushNotification entry.
             */
            fun read(reader: ResponseReader): Data {
                return Data(
                    pushNotification = reader.readList(responseFields[0]) { listItemReader ->
                        listItemReader.readObject { reader ->
                            PushNotificationResult.read(reader)
                        }
                    }
                )
            }
        }
    }
    class DataMapper: ResponseFieldMapper<Data> {
        override fun map(responseReader: ResponseReader): Data {
            return Data.read(responseReader)
        }
    }

    override fun responseFieldMapper(): ResponseFieldMapper<Data> {
        return PushNotificationMutation.DataMapper()
    }

    override fun queryDocument(): String = queryDocument

    /**
     * Uses autoPersistQueries false and withQueryDocument true, so the full queryDocument text is
     * sent. The three-argument overload below lets callers choose other settings.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString {
        return OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)
    }

    /**
     * Returns the data unchanged, because Data is both the response type and the wrapped type in
     * the Mutation signature.
     */
    override fun wrapData(data: Data?): Data? = data

    override fun variables(): Operation.Variables = variables

    override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): okio.ByteString = com.apollographql.apollo.api.internal.OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)
    /**
     * Falls back to ScalarTypeAdapters.DEFAULT, as the single-argument parse overloads below also
     * do.
     */
    override fun composeRequestBody(): okio.ByteString = composeRequestBody(com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
    override fun parse(source: okio.BufferedSource, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = com.apollographql.apollo.api.internal.SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
    /**
     * The ByteString is written into a new okio Buffer so that it can be read through the
     * BufferedSource path.
     */
    override fun parse(byteString: okio.ByteString, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = parse(okio.Buffer().write(byteString), scalarTypeAdapters)
    override fun parse(source: okio.BufferedSource): com.apollographql.apollo.api.Response<Data> = parse(source, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
    override fun parse(byteString: okio.ByteString): com.apollographql.apollo.api.Response<Data> = parse(byteString, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)

    override fun name(): OperationName = operationName

    /**
     * A constant identifier that the composer can send in place of the document when
     * autoPersistQueries is true.
     */
    override fun operationId(): String = "3fac500f7f4ca76f676f471948031878cd6cc8d199ff1c0671e8dd4a26967279"

    /**
     * Equality and hashCode depend only on pushNotification, so two mutations with equal inputs
     * behave as the same key in maps or caches.
     */
    override fun equals(other: Any?): Boolean {
        if  (this === other) return true
        if (other !is PushNotificationMutation) return false
        return pushNotification == other.pushNotification
    }

    override fun hashCode(): Int = pushNotification.hashCode()

    override fun toString(): String = "PushNotificationMutation(pushNotification=$pushNotification)"

    @Transient
    private val variables: Operation.Variables = object: Operation.Variables() {
        override fun marshaller(): InputFieldMarshaller {
            return object : InputFieldMarshaller{
                override fun marshal(writer: InputFieldWriter){
                    // Hands the input object's fields to its own marshaller under the key
                    // pushNotification, which matches the $pushNotification placeholder in the
                    // document.
                    writer.writeObject("pushNotification", pushNotification.marshaller())
                }
            }
        }
        // Exposes the raw input object, not a marshalled form, under the same key the marshaller
        // uses.
        override fun valueMap(): Map<String, Any?> {
            return mutableMapOf<String, Any?>("pushNotification" to pushNotification)
        }
    }
}
