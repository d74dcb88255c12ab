/*
 * Rebuilds a User from a Parcel by reading four fields in a fixed sequence, and makes typed User
 * arrays for the Parcelable machinery.
 */
package com.jalsaza.universitystrategy.utils.contact;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 按 User.writeToParcel 的顺序读回 User
 */
class UserCreator implements Parcelable.Creator<User> {

    @Override
    public User createFromParcel(Parcel source) {
        // Parcel reads are positional, so swapping any two reads here shifts every later field
        // into the wrong member.
        User user = new User();
        user.nickname = source.readString();
        user.phone = source.readString();
        user.avatarResId = source.readInt();
        user.token = source.readString();
        return user;
    }

    @Override
    public User[] newArray(int size) {
        return new User[size];
    }
}
