/* Stands in for com.tomash:androidcontacts: an e-mail address or phone number with its label. */
package com.tomash.androidcontacts.contactgetter.entity;

public class WithLabel {
    private final String mainData;
    private final String labelName;

    public WithLabel(String mainData, String labelName) {
        this.mainData = mainData;
        this.labelName = labelName;
    }

    public String getMainData() {
        return mainData;
    }

    public String getLabelName() {
        return labelName;
    }
}
