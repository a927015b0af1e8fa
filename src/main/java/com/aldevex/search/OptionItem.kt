/*
 * Holds one search option: a label, a value that falls back to the label, a number, type,
 * subtitle, group and match mode, plus mutable selected and hidden flags. Instances move between
 * Android components as a Parcelable and through kotlinx serialization, where the flags use the
 * keys isSelected and isHidden. CREATOR must read fields in exactly the order writeToParcel writes
 * them. Equality and hashing cover every field, including the mutable flags and group.
 */
package com.aldevex.search

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class OptionItem @JvmOverloads constructor(
    private val label: String?,
    private var value: String?,
    private val number: Int = -1,
    private val type: String? = null,
    private val subtitle: String? = null,
    private var group: String = "",
    private var matchType: MatchType? = MatchType.ANY,
    @SerialName("isSelected")
    private var selected: Boolean = false,
    @SerialName("isHidden")
    private var hidden: Boolean = false,
) : Parcelable {

    enum class MatchType {
        ANY, ALL
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OptionItem> {
            // Reads in writeToParcel's order. The int before matchType tells whether a name string
            // follows, so a 0 gives null and consumes no string. group uses !! because a non-null
            // group is always written.
            override fun createFromParcel(parcel: Parcel): OptionItem {
                return OptionItem(
                    label = parcel.readString(),
                    value = parcel.readString(),
                    number = parcel.readInt(),
                    type = parcel.readString(),
                    subtitle = parcel.readString(),
                    group = parcel.readString()!!,
                    matchType = if (parcel.readInt() != 0) MatchType.valueOf(parcel.readString()!!) else null,
                    selected = parcel.readInt() != 0,
                    hidden = parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<OptionItem?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Maps a null value to the label before construction, so the init fallback never fires on
         * this path.
         */
        @JvmStatic
        fun create(label: String, value: String?, number: Int, type: String?, subtitle: String?): OptionItem {
            return OptionItem(
                label = label,
                value = value ?: label,
                number = number,
                type = type,
                subtitle = subtitle
            )
        }
    }

    init {
        // Without an explicit value the label doubles as the value
        if (value == null) {
            value = label
        }
    }

    val displayValue: String? get() = value

    val hiddenFlag: Boolean get() = hidden

    /**
     * A null or non-numeric value gives 0.0; for example "2.5" gives 2.5 and "abc" gives 0.0.
     */
    val doubleValue: Double get() = value?.toDoubleOrNull() ?: 0.0

    /**
     * Parses value as an Int and falls back to number; value "7" gives 7, while value "Red" with
     * number 3 gives 3.
     */
    val numberValue: Int get() = value?.toIntOrNull() ?: number

    fun getLabel(): String? = label
    fun getTitle(): String? = label
    fun getSearchTerm(): String? = value
    fun getValue(): String? = value
    fun getNumber(): Int = number
    fun getType(): String? = type
    fun getSubtitle(): String? = subtitle
    fun getGroup(): String = group
    fun getMatchType(): MatchType? = matchType
    fun isSelected(): Boolean = selected
    fun setSelected(selected: Boolean) { this.selected = selected }
    fun isHidden(): Boolean = hidden
    fun setHidden(hidden: Boolean) { this.hidden = hidden }

    /**
     * Uses the label, then the value, then an empty string, so it never returns null.
     */
    override fun toString(): String {
        return label ?: value ?: ""
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(label)
        dest.writeString(value)
        dest.writeInt(number)
        dest.writeString(type)
        dest.writeString(subtitle)
        dest.writeString(group)
        // This presence flag lets createFromParcel know whether to read a matchType name next.
        dest.writeInt(if (matchType == null) 0 else 1)
        matchType?.let { dest.writeString(it.name) }
        dest.writeInt(if (selected) 1 else 0)
        dest.writeInt(if (hidden) 1 else 0)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OptionItem) return false

        return label == other.label &&
               value == other.value &&
               number == other.number &&
               type == other.type &&
               subtitle == other.subtitle &&
               group == other.group &&
               matchType == other.matchType &&
               selected == other.selected &&
               hidden == other.hidden
    }

    /**
     * Combines the same fields as equals. Toggling selected or hidden changes the hash, so an item
     * stored in a hash-based collection can no longer be found after a flag change.
     */
    override fun hashCode(): Int {
        var result = label?.hashCode() ?: 0
        result = 31 * result + (value?.hashCode() ?: 0)
        result = 31 * result + number
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (subtitle?.hashCode() ?: 0)
        result = 31 * result + group.hashCode()
        result = 31 * result + (matchType?.hashCode() ?: 0)
        result = 31 * result + (if (selected) 1 else 0)
        result = 31 * result + (if (hidden) 1 else 0)
        return result
    }

    /**
     * A null group is stored as an empty string, which keeps group non-null for writeToParcel and
     * the !! read in CREATOR.
     */
    fun updateGroup(group: String?, matchType: MatchType) {
        this.group = group ?: ""
        this.matchType = matchType
    }
}
