/*
 * Lets an IntentSender request travel in a Parcel: fields are written as sender, optional intent,
 * then the two ints, and CREATOR must read them back in that order.
 */
package app.intent

import android.content.Intent
import android.content.IntentSender
import android.os.Parcel
import android.os.Parcelable

/**
 * Parcelable request holding an [IntentSender], an optional [Intent] and two int values.
 */
class PendingIntentRequest(
    @JvmField val intentSender: IntentSender,
    @JvmField val intent: Intent?,
    @JvmField val flagsValues: Int,
    @JvmField val flagsMask: Int,
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(intentSender, flags)
        // A null intent is written as a null marker, not an error.
        dest.writeParcelable(intent, flags)
        dest.writeInt(flagsValues)
        dest.writeInt(flagsMask)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PendingIntentRequest> = F0.b_2(8)
    }
}
