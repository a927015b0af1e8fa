/* Stands in for com.tomash:androidcontacts: a device contact's name (see ContactsGetterBuilder). */
package com.tomash.androidcontacts.contactgetter.entity;

public class NameData {
    private final String firstName;
    private final String surname;

    public NameData(String firstName, String surname) {
        this.firstName = firstName == null ? "" : firstName;
        this.surname = surname == null ? "" : surname;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getSurname() {
        return surname;
    }
}
