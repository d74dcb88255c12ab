/*
 * Parcels a user's nickname, phone, avatar drawable id and token; the avatar defaults to the
 * launcher icon until changed.
 */
package com.jalsaza.universitystrategy.utils.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalsaza.universitystrategy.R;

public class User implements Parcelable {
    String nickname;
    String phone;
    int avatarResId = R.drawable.ic_launcher;
    String token;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel data is positional, so UserCreator must read these four values back in exactly
        // this order.
        dest.writeString(this.nickname);
        dest.writeString(this.phone);
        dest.writeInt(this.avatarResId);
        dest.writeString(this.token);
    }

    /**
     * Rebuilding a User from a Parcel is delegated to UserCreator rather than done here.
     */
    public static final Parcelable.Creator<User> CREATOR = new UserCreator();
}
