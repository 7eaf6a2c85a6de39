/*
 * Builds a default request, writes it into a Parcel, rewinds the Parcel to position 0 and reads it
 * back through CREATOR, printing the version code before and after and the number of bytes
 * written. Without the rewind, createFromParcel would start reading past the written data.
 */
package com.google.android.gms.identity.intents;

import android.os.Parcel;

import com.quarino.tvplayer.StubRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * UserAddressRequest's example: builds a request, writes it to a Parcel and reads it back
 * through CREATOR.
 */
@RunWith(StubRunner.class)
public class UserAddressRequestExample {

    @Test
    public void run() {
        UserAddressRequest request = UserAddressRequest.newBuilder().build();
        System.out.println("built a request, version " + request.getVersionCode());
        Parcel parcel = Parcel.obtain();
        request.writeToParcel(parcel, 0);
        System.out.println("written to a Parcel: " + parcel.dataSize() + " bytes");
        parcel.setDataPosition(0);
        UserAddressRequest read = (UserAddressRequest) UserAddressRequest.CREATOR.createFromParcel(parcel);
        System.out.println("read back through CREATOR: version " + read.getVersionCode());
        parcel.recycle();
    }
}
