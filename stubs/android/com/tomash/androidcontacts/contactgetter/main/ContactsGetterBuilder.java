/*
 * Stands in for com.tomash:androidcontacts (ContactsGetterBuilder), which no served registry has.
 * Reads the device's address book through ContactsContract: each contact's name, e-mail addresses
 * and phone numbers, as the app's contact sync calls it.
 */
package com.tomash.androidcontacts.contactgetter.main;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import com.tomash.androidcontacts.contactgetter.entity.ContactData;
import com.tomash.androidcontacts.contactgetter.entity.NameData;
import com.tomash.androidcontacts.contactgetter.entity.WithLabel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactsGetterBuilder {
    private final Context context;

    public ContactsGetterBuilder(Context context) {
        this.context = context;
    }

    /** Names, e-mail addresses and phone numbers are all read; there are no other fields here. */
    public ContactsGetterBuilder allFields() {
        return this;
    }

    /** One entry per device contact, in the order the provider returns their data rows. */
    public List<ContactData> buildList() {
        Map<Integer, ContactData> contacts = new LinkedHashMap<>();
        ContentResolver resolver = context.getContentResolver();
        String[] projection = {Data.CONTACT_ID, Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA3, Data.DATA5};
        try (Cursor cursor = resolver.query(Data.CONTENT_URI, projection, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(0);
                ContactData contact = contacts.get(id);
                if (contact == null) {
                    contact = new ContactData(id);
                    contacts.put(id, contact);
                }
                String mimeType = cursor.getString(1);
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    contact.setNameData(new NameData(cursor.getString(3), cursor.getString(4)));
                } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    contact.getEmailList().add(new WithLabel(cursor.getString(2),
                        Email.getTypeLabel(context.getResources(), cursor.getInt(3), cursor.getString(4)).toString()));
                } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    contact.getPhoneList().add(new WithLabel(cursor.getString(2),
                        Phone.getTypeLabel(context.getResources(), cursor.getInt(3), cursor.getString(4)).toString()));
                }
            }
        }
        return new ArrayList<>(contacts.values());
    }
}
