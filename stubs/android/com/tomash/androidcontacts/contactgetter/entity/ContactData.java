/* Stands in for com.tomash:androidcontacts: one device contact (see ContactsGetterBuilder). */
package com.tomash.androidcontacts.contactgetter.entity;

import java.util.ArrayList;
import java.util.List;

public class ContactData {
    private final int id;
    private NameData nameData = new NameData("", "");
    private final List<WithLabel> emailList = new ArrayList<>();
    private final List<WithLabel> phoneList = new ArrayList<>();

    public ContactData(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public NameData getNameData() {
        return nameData;
    }

    public void setNameData(NameData nameData) {
        this.nameData = nameData;
    }

    public List<WithLabel> getEmailList() {
        return emailList;
    }

    public List<WithLabel> getPhoneList() {
        return phoneList;
    }
}
