/*
 * Serializes a UserAddressRequest's version code and allowedCountrySpecifications inside a
 * safe-parcel object header, and rebuilds one from a Parcel. createFromParcel reads field headers
 * until the end recorded in the object header, keeps fields 1 and 2, skips any other field, then
 * checks that reading stopped exactly at that end.
 */
package com.google.android.gms.identity.intents;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes a UserAddressRequest to a Parcel as a safe parcel (field 1: version, field 2: list) and
 * reads it back.
 */
public final class UserAddressRequestCreator implements Parcelable.Creator {

    static void writeToParcel(UserAddressRequest request, Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, request.getVersionCode());
        // The false flag is passed through unchanged for the list field.
        SafeParcelWriter.writeList(parcel, 2, request.allowedCountrySpecifications, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // A missing field leaves version 0 or a null list in the rebuilt request.
        int version = 0;
        List list = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    version = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    list = new ArrayList();
                    // The creator's own class loader is used to load the list's elements.
                    SafeParcelReader.readList(parcel, header, list, getClass().getClassLoader());
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Throws if reading overran or stopped short of the object's recorded end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new UserAddressRequest(version, list);
    }

    @Override
    public final Object[] newArray(int size) {
        return new UserAddressRequest[size];
    }
}
