/*
 * Holds one device calendar's id, name, color, owner flag and account name, and lets it travel in
 * a Parcel through the CREATOR companion.
 */
package com.valvidex.calendar.notification.calendar_notification.calendar

import android.os.Parcel
import android.os.Parcelable

open class AvailableCalendar() : Parcelable {
    var id: String? = null
    var name: String? = null
    var color: Int? = null
    var isOwner: Boolean = true
    var accountName: String? = null

    /**
     * Fields are read in the same order writeToParcel writes them; changing one side alone
     * misaligns every later field.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        name = parcel.readString()
        // Color goes through writeValue and readValue so a null color survives the round trip;
        // anything that is not an Int reads back as null.
        color = parcel.readValue(Int::class.java.classLoader) as? Int
        isOwner = parcel.readByte() != 0.toByte()
        accountName = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeValue(color)
        parcel.writeByte(if (isOwner) 1 else 0)
        parcel.writeString(accountName)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "AvailableCalendar(id=$id, name=$name, color=$color, isOwner=$isOwner, accountName=$accountName)"
    }

    companion object CREATOR : Parcelable.Creator<AvailableCalendar> {
        override fun createFromParcel(parcel: Parcel): AvailableCalendar {
            return AvailableCalendar(parcel)
        }

        override fun newArray(size: Int): Array<AvailableCalendar?> {
            return arrayOfNulls(size)
        }
    }
}
