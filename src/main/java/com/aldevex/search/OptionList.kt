/*
 * Holds a search field's choices and answers the lookups an option picker needs: filtering by
 * text, finding by value or label, grouping shown items into sections and mapping indexes back.
 * Hidden items stay in the list and in its parcel. filteredItems, getSections and getItems leave
 * them out, while getOption, getLabels and indexOfValue count every item. The parcel holds the
 * item count, each item and then the section flag as 0 or 1.
 */
package com.aldevex.search

import android.os.Parcel
import android.os.Parcelable

/**
 * The options a search field offers, in their configured order.
 */
class OptionList(private val items: MutableList<OptionItem> = ArrayList()) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OptionList> {
            override fun createFromParcel(parcel: Parcel): OptionList {
                // This depends on each OptionItem reading back exactly what its writeToParcel
                // wrote; otherwise the next item and the flag after the items are misread.
                val count = parcel.readInt()
                val items = ArrayList<OptionItem>(count)
                repeat(count) {
                    items.add(OptionItem.CREATOR.createFromParcel(parcel))
                }
                return OptionList(items).apply { isSectionExclusive = parcel.readInt() != 0 }
            }

            override fun newArray(size: Int): Array<OptionList?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Counts hidden items too. getSections skips hidden items and keeps groups in first-seen
     * order, dropping repeats. When any group is set, items with an empty group form a section
     * named "". Example: groups "", A, A, B give the sections "", A, B.
     */
    fun count(): Int = items.size

    /**
     * The items that are not hidden and, when a filter is given, whose label contains it,
     * ignoring case.
     */
    fun filteredItems(filter: String?): List<OptionItem> =
        items.filter { !it.isHidden() && (filter.isNullOrEmpty() || it.toString().contains(filter, ignoreCase = true)) }

    fun findByValue(value: String?): OptionItem? = items.firstOrNull { it.getValue() == value }

    /**
     * Matches the option's label, ignoring case.
     */
    fun findByName(name: String?): OptionItem? = items.firstOrNull { it.getLabel().equals(name, ignoreCase = true) }

    /**
     * With sections, a choice is kept within one section (OptionSelectDialogFragment).
     */
    var isSectionExclusive: Boolean = false

    /**
     * The shown items' groups in order; null when no item has a group (the list has no sections).
     */
    fun getSections(): Set<String>? =
        items.filter { !it.isHidden() }.map { it.getGroup() }.toCollection(LinkedHashSet()).takeIf { groups -> groups.any { it.isNotEmpty() } }

    /**
     * The shown items of a section, or all shown items for null.
     */
    fun getItems(section: String?): Array<OptionItem> =
        items.filter { !it.isHidden() && (section == null || it.getGroup() == section) }.toTypedArray()

    /**
     * The section of the shown item at index, counting items in section order; null past the end.
     */
    fun getSectionName(index: Int): String? =
        (getSections()?.flatMap { getItems(it).toList() } ?: getItems(null).toList()).getOrNull(index)?.getGroup()

    /**
     * Indexes all items, hidden ones included, and throws past the end. It matches indexOfValue,
     * and getLabels offset by one, because nullOption takes label 0. It does not match
     * getSectionName, which counts shown items in section order. Example: with sections A and B
     * and shown items a1 (A), b1 (B), a2 (A), the items flatten to a1, a2, b1, so
     * getSectionName(1) is A.
     */
    fun getOption(index: Int): OptionItem = items[index]

    /**
     * The labels in order, after nullOption (the choice of no value).
     */
    fun getLabels(nullOption: String): Array<String> = arrayOf(nullOption) + items.map { it.toString() }

    /**
     * The index of the item whose number value is value; -1 when there is none.
     */
    fun indexOfValue(value: Int): Int = items.indexOfFirst { it.numberValue == value }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(items.size)
        items.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeInt(if (isSectionExclusive) 1 else 0)
    }
}
