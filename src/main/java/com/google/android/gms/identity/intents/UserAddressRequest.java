package com.google.android.gms.identity.intents;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.List;
import java.util.Objects;

public final class UserAddressRequest implements SafeParcelable {
    public static final Parcelable.Creator CREATOR = new a();
    List UB;
    private final int versionCode;

    /**
     * Fixes the version at 1 and leaves UB null; newBuilder starts from this state.
     */
    UserAddressRequest() {
        this.versionCode = 1;
    }

    /**
     * Keeps the version that was passed in rather than forcing 1.
     */
    UserAddressRequest(int i, List list) {
        this.versionCode = i;
        this.UB = list;
    }

    public static UserAddressRequest$Builder newBuilder() {
        return new UserAddressRequest$Builder(Objects.requireNonNull(new UserAddressRequest()));
    }

    @Override
    public final int describeContents() {
        // Zero flags that the parcel holds no file descriptors.
        return 0;
    }

    public final int getVersionCode() {
        return this.versionCode;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        a.a(this, parcel, i);
    }
}
