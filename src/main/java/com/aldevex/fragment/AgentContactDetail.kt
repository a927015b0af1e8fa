/*
 * Maps one contact record from a GraphQL response to and from Kotlin objects, using Apollo's
 * ResponseReader and ResponseFieldMarshaller. Every class here pairs a private FIELDS table with
 * two members. The companion invoke walks a reader through FIELDS to build an instance, and
 * marshaller() writes the same slots back. The outer invoke hands each list item's nested reader
 * to the matching child type's invoke, and the outer marshaller calls each child's marshaller, so
 * the nesting of the classes follows the nesting of the response. Each type reads and writes its
 * own FIELDS by position, so those indexes are the contract that ties the members together.
 */
package com.aldevex.fragment

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.aldevex.type.CustomType

/**
 * Only __typename is non-null. Every other property, each list and each list element may be null
 * when the response omits or nulls it.
 */
data class AgentContactDetail(
  val __typename: String,
  val id: String?,
  val firstName: String?,
  val lastName: String?,
  val photoUrl: String?,
  val notes: String?,
  val activeSince: Any?,
  val sources: List<Source?>?,
  val contactPhoneNumbers: List<ContactPhoneNumber?>?,
  val contactEmailAddresses: List<ContactEmailAddress?>?,
  val savedListings: List<SavedListing?>?,
  val savedSearches: List<SavedSearch?>?
) {
  /**
   * Writes in FIELDS order. Each index used here must name the same field that invoke reads at
   * that index, or values land under the wrong response key.
   */
  fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke {
    it.writeString(FIELDS[0], __typename)
    // The cast only works because FIELDS[1] was built with forCustomType. Swapping it for
    // forString would throw ClassCastException here and in invoke.
    it.writeCustom(FIELDS[1] as ResponseField.CustomTypeField, id)
    it.writeString(FIELDS[2], firstName)
    it.writeString(FIELDS[3], lastName)
    it.writeString(FIELDS[4], photoUrl)
    it.writeString(FIELDS[5], notes)
    // activeSince is typed Any, so whatever value the DATETIME custom-type handling produced on
    // read is passed back unchanged.
    it.writeCustom(FIELDS[6] as ResponseField.CustomTypeField, activeSince)
    // If sources is null, the forEach is skipped and no item is written. A null element is passed
    // to writeObject as a null marshaller instead of being dropped, so list positions keep their
    // place.
    it.writeList(FIELDS[7], sources) { value, listItemWriter ->
      value?.forEach { listItemWriter.writeObject(it?.marshaller()) }
    }
    it.writeList(FIELDS[8], contactPhoneNumbers) { value, listItemWriter ->
      value?.forEach { listItemWriter.writeObject(it?.marshaller()) }
    }
    it.writeList(FIELDS[9], contactEmailAddresses) { value, listItemWriter ->
      value?.forEach { listItemWriter.writeObject(it?.marshaller()) }
    }
    it.writeList(FIELDS[10], savedListings) { value, listItemWriter ->
      value?.forEach { listItemWriter.writeObject(it?.marshaller()) }
    }
    it.writeList(FIELDS[11], savedSearches) { value, listItemWriter ->
      value?.forEach { listItemWriter.writeObject(it?.marshaller()) }
    }
  }

  /**
   * Nested types are plain nested classes, not inner ones. Inside them, the unqualified FIELDS
   * resolves to their own companion's table, not the outer one. In Source, FIELDS[1] is therefore
   * sourceType.
   */
  data class Source(
    val __typename: String,
    val sourceType: String?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke {
      it.writeString(FIELDS[0], __typename)
      it.writeString(FIELDS[1], sourceType)
    }

    companion object {
      /**
       * The arguments are response name, field name, arguments, optional flag and conditions.
       * false on __typename marks the one required field.
       */
      private val FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("sourceType", "sourceType", null, true, null)
      )

      /**
       * The !! throws NullPointerException when the reader yields no __typename. One malformed
       * source entry then fails the whole enclosing read instead of producing a partial object.
       */
      operator fun invoke(reader: ResponseReader): Source = Source(
          __typename = reader.readString(FIELDS[0])!!,
          sourceType = reader.readString(FIELDS[1])
        )
    }
  }

  /**
   * The layout matches ContactEmailAddress except at indexes 3 and 4. Here fieldName is at 3 and
   * phoneNumber at 4, so copying index-based code between the two needs care.
   */
  data class ContactPhoneNumber(
    val __typename: String,
    val id: String?,
    val editable: Boolean?,
    val fieldName: String?,
    val phoneNumber: String?,
    val sourceType: String?,
    val refId: String?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke {
      it.writeString(FIELDS[0], __typename)
      it.writeCustom(FIELDS[1] as ResponseField.CustomTypeField, id)
      it.writeBoolean(FIELDS[2], editable)
      it.writeString(FIELDS[3], fieldName)
      it.writeString(FIELDS[4], phoneNumber)
      it.writeString(FIELDS[5], sourceType)
      it.writeCustom(FIELDS[6] as ResponseField.CustomTypeField, refId)
    }

    companion object {
      private val FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, true, CustomType.ID, null),
        ResponseField.forBoolean("editable", "editable", null, true, null),
        ResponseField.forString("fieldName", "fieldName", null, true, null),
        ResponseField.forString("phoneNumber", "phoneNumber", null, true, null),
        ResponseField.forString("sourceType", "sourceType", null, true, null),
        ResponseField.forCustomType("refId", "refId", null, true, CustomType.ID, null)
      )

      /**
       * id and refId are ID custom types read as String, while editable is read as a nullable
       * Boolean.
       */
      operator fun invoke(reader: ResponseReader): ContactPhoneNumber = ContactPhoneNumber(
          __typename = reader.readString(FIELDS[0])!!,
          id = reader.readCustomType<String>(FIELDS[1] as ResponseField.CustomTypeField),
          editable = reader.readBoolean(FIELDS[2]),
          fieldName = reader.readString(FIELDS[3]),
          phoneNumber = reader.readString(FIELDS[4]),
          sourceType = reader.readString(FIELDS[5]),
          refId = reader.readCustomType<String>(FIELDS[6] as ResponseField.CustomTypeField)
        )
    }
  }

  /**
   * emailAddress is at index 3 and fieldName at 4, the reverse of ContactPhoneNumber's order. The
   * marshaller and invoke below both follow this order.
   */
  data class ContactEmailAddress(
    val __typename: String,
    val id: String?,
    val editable: Boolean?,
    val emailAddress: String?,
    val fieldName: String?,
    val sourceType: String?,
    val refId: String?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke {
      it.writeString(FIELDS[0], __typename)
      it.writeCustom(FIELDS[1] as ResponseField.CustomTypeField, id)
      it.writeBoolean(FIELDS[2], editable)
      it.writeString(FIELDS[3], emailAddress)
      it.writeString(FIELDS[4], fieldName)
      it.writeString(FIELDS[5], sourceType)
      it.writeCustom(FIELDS[6] as ResponseField.CustomTypeField, refId)
    }

    companion object {
      private val FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, true, CustomType.ID, null),
        ResponseField.forBoolean("editable", "editable", null, true, null),
        ResponseField.forString("emailAddress", "emailAddress", null, true, null),
        ResponseField.forString("fieldName", "fieldName", null, true, null),
        ResponseField.forString("sourceType", "sourceType", null, true, null),
        ResponseField.forCustomType("refId", "refId", null, true, CustomType.ID, null)
      )

      operator fun invoke(reader: ResponseReader): ContactEmailAddress = ContactEmailAddress(
          __typename = reader.readString(FIELDS[0])!!,
          id = reader.readCustomType<String>(FIELDS[1] as ResponseField.CustomTypeField),
          editable = reader.readBoolean(FIELDS[2]),
          emailAddress = reader.readString(FIELDS[3]),
          fieldName = reader.readString(FIELDS[4]),
          sourceType = reader.readString(FIELDS[5]),
          refId = reader.readCustomType<String>(FIELDS[6] as ResponseField.CustomTypeField)
        )
    }
  }

  /**
   * Listing appears only as an element of SavedListing.listings. It is read through SavedListing's
   * invoke, not from the outer record.
   */
  data class Listing(
    val __typename: String,
    val mlsNumber: String?,
    val uid: String?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke {
      it.writeString(FIELDS[0], __typename)
      it.writeString(FIELDS[1], mlsNumber)
      it.writeString(FIELDS[2], uid)
    }

    companion object {
      private val FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("mlsNumber", "mlsNumber", null, true, null),
        ResponseField.forString("uid", "uid", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): Listing = Listing(
          __typename = reader.readString(FIELDS[0])!!,
          mlsNumber = reader.readString(FIELDS[1]),
          uid = reader.readString(FIELDS[2])
        )
    }
  }

  /**
   * This is the only nested type that itself holds a list, which gives a second level of nesting
   * under the outer record.
   */
  data class SavedListing(
    val __typename: String,
    val name: String?,
    val sourceType: String?,
    val listings: List<Listing?>?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke {
      it.writeString(FIELDS[0], __typename)
      it.writeString(FIELDS[1], name)
      it.writeString(FIELDS[2], sourceType)
      // Same null handling as the outer lists: a null listings writes nothing, and a null Listing
      // element is written as a null object.
      it.writeList(FIELDS[3], listings) { value, listItemWriter ->
        value?.forEach { listItemWriter.writeObject(it?.marshaller()) }
      }
    }

    companion object {
      private val FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("name", "name", null, true, null),
        ResponseField.forString("sourceType", "sourceType", null, true, null),
        ResponseField.forList("listings", "listings", null, true, null)
      )

      /**
       * FIELDS[3] is the listings list. Each element arrives as its own item reader.
       */
      operator fun invoke(reader: ResponseReader): SavedListing = SavedListing(
          __typename = reader.readString(FIELDS[0])!!,
          name = reader.readString(FIELDS[1]),
          sourceType = reader.readString(FIELDS[2]),
          listings = reader.readList(FIELDS[3]) {
            // readObject gives the lambda a reader scoped to one listing object, so Listing.invoke
            // sees only that element's fields.
            it.readObject {
              Listing.invoke(it)
            }
          }
        )
    }
  }

  /**
   * refId is the one custom-typed field here, at index 2. It sits between plain string fields, so
   * both the write cast and the read cast depend on FIELDS[2] staying a forCustomType entry.
   */
  data class SavedSearch(
    val __typename: String,
    val name: String?,
    val refId: String?,
    val sourceType: String?,
    val criteriaDescription: String?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke {
      it.writeString(FIELDS[0], __typename)
      it.writeString(FIELDS[1], name)
      it.writeCustom(FIELDS[2] as ResponseField.CustomTypeField, refId)
      it.writeString(FIELDS[3], sourceType)
      it.writeString(FIELDS[4], criteriaDescription)
    }

    companion object {
      private val FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("name", "name", null, true, null),
        ResponseField.forCustomType("refId", "refId", null, true, CustomType.ID, null),
        ResponseField.forString("sourceType", "sourceType", null, true, null),
        ResponseField.forString("criteriaDescription", "criteriaDescription", null, true, null)
      )

      /**
       * As with the other nested types, only __typename is enforced with !!. All other fields are
       * copied through as returned, nulls included.
       */
      operator fun invoke(reader: ResponseReader): SavedSearch = SavedSearch(
          __typename = reader.readString(FIELDS[0])!!,
          name = reader.readString(FIELDS[1]),
          refId = reader.readCustomType<String>(FIELDS[2] as ResponseField.CustomTypeField),
          sourceType = reader.readString(FIELDS[3]),
          criteriaDescription = reader.readString(FIELDS[4])
        )
    }
  }

  companion object {
    /**
     * Entries 8 and 9 use different response and field names, for example contactPhoneNumbers over
     * phoneNumbers. The reader and writer key on the first name, so the JSON carries
     * contactPhoneNumbers while the schema field is phoneNumbers.
     */
    private val FIELDS: Array<ResponseField> = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forCustomType("id", "id", null, true, CustomType.ID, null),
      ResponseField.forString("firstName", "firstName", null, true, null),
      ResponseField.forString("lastName", "lastName", null, true, null),
      ResponseField.forString("photoUrl", "photoUrl", null, true, null),
      ResponseField.forString("notes", "notes", null, true, null),
      ResponseField.forCustomType("activeSince", "activeSince", null, true, CustomType.DATETIME, null),
      ResponseField.forList("sources", "sources", null, true, null),
      ResponseField.forList("contactPhoneNumbers", "phoneNumbers", null, true, null),
      ResponseField.forList("contactEmailAddresses", "emailAddresses", null, true, null),
      ResponseField.forList("savedListings", "savedListings", null, true, null),
      ResponseField.forList("savedSearches", "savedSearches", null, true, null)
    )

    /**
     * Reads the twelve FIELDS entries in index order and builds the whole nested tree in one pass.
     * Each list delegates element parsing to the matching nested invoke. A required __typename
     * that is missing at any depth aborts construction with NullPointerException.
     */
    operator fun invoke(reader: ResponseReader): AgentContactDetail = AgentContactDetail(
        __typename = reader.readString(FIELDS[0])!!,
        id = reader.readCustomType<String>(FIELDS[1] as ResponseField.CustomTypeField),
        firstName = reader.readString(FIELDS[2]),
        lastName = reader.readString(FIELDS[3]),
        photoUrl = reader.readString(FIELDS[4]),
        notes = reader.readString(FIELDS[5]),
        activeSince = reader.readCustomType<Any>(FIELDS[6] as ResponseField.CustomTypeField),
        sources = reader.readList(FIELDS[7]) {
          // A null element in the response list stays null in sources. The object reader is only
          // entered for non-null items, and only those reach Source.invoke.
          it.readObject {
            Source.invoke(it)
          }
        },
        contactPhoneNumbers = reader.readList(FIELDS[8]) {
          // Reads from the contactPhoneNumbers response key, which FIELDS[8] aliases from the
          // phoneNumbers field.
          it.readObject {
            ContactPhoneNumber.invoke(it)
          }
        },
        contactEmailAddresses = reader.readList(FIELDS[9]) {
          // Reads from the contactEmailAddresses response key, which FIELDS[9] aliases from the
          // emailAddresses field.
          it.readObject {
            ContactEmailAddress.invoke(it)
          }
        },
        savedListings = reader.readList(FIELDS[10]) {
          // SavedListing.invoke goes on to read its own nested listings list, so this call can
          // descend two object levels.
          it.readObject {
            SavedListing.invoke(it)
          }
        },
        savedSearches = reader.readList(FIELDS[11]) {
          // This is the last list, at index 11. Adding a field means appending a FIELDS entry and
          // updating both this read and the marshaller write at the same index.
          it.readObject {
            SavedSearch.invoke(it)
          }
        }
      )
  }
}
