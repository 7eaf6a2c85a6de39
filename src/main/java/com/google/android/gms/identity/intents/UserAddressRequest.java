/*
 * Holds a parcelable request made of a version code and a list of allowed country specifications.
 * Parceling goes through UserAddressRequestCreator, both to write and, through CREATOR, to read
 * back. newBuilder wraps a fresh version-1 request in a Builder, whose build returns that same
 * object.
 */
package com.google.android.gms.identity.intents;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.List;

public final class UserAddressRequest implements SafeParcelable {
    /**
     * Android reads this static field by name to recreate instances when unparceling.
     */
    public static final Parcelable.Creator CREATOR = new UserAddressRequestCreator();
    List allowedCountrySpecifications;
    private final int versionCode;

    /**
     * Fixes the version at 1 and leaves the country list null; newBuilder starts from this state.
     */
    UserAddressRequest() {
        this.versionCode = 1;
    }

    /**
     * Keeps the given list reference without copying it, so later changes to that list show
     * through.
     */
    UserAddressRequest(int versionCode, List allowedCountrySpecifications) {
        this.versionCode = versionCode;
        this.allowedCountrySpecifications = allowedCountrySpecifications;
    }

    public static Builder newBuilder() {
        return new Builder(new UserAddressRequest());
    }

    @Override
    public final int describeContents() {
        // Zero signals that the parceled contents hold no file descriptors.
        return 0;
    }

    public final int getVersionCode() {
        return this.versionCode;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        UserAddressRequestCreator.writeToParcel(this, parcel, flags);
    }

    /**
     * Builds a UserAddressRequest; newBuilder hands it a new request, which build gives back.
     */
    public static final class Builder {

        private final UserAddressRequest request;

        Builder(UserAddressRequest request) {
            this.request = request;
        }

        /**
         * Each call returns the one wrapped instance, so repeated builds share a single object.
         */
        public final UserAddressRequest build() {
            return request;
        }
    }
}
