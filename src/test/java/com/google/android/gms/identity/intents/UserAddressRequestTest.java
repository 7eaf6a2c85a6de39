/*
 * Checks that UserAddressRequest survives being written to and read back from a Parcel. It covers
 * both a request from the builder and one made with an explicit version and country list.
 */
package com.google.android.gms.identity.intents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.quarino.tvplayer.StubRunner;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(StubRunner.class)
public class UserAddressRequestTest {

    private static UserAddressRequest roundTrip(UserAddressRequest request) {
        Parcel parcel = Parcel.obtain();
        request.writeToParcel(parcel, 0);
        // Rewinds to the start, since writing leaves the position at the end and the read would
        // begin there.
        parcel.setDataPosition(0);
        UserAddressRequest read = (UserAddressRequest) UserAddressRequest.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return read;
    }

    @Test
    public void aRequestComesBackFromAParcelWithItsVersionAndList() {
        UserAddressRequest built = roundTrip(UserAddressRequest.newBuilder().build());
        // The builder's request comes back as version 1 with no country list.
        assertEquals(1, built.getVersionCode());
        assertNull(built.allowedCountrySpecifications);
        // An explicit version 3 and the list ES, MX come back unchanged and in order.
        UserAddressRequest read = roundTrip(new UserAddressRequest(3, Arrays.asList("ES", "MX")));
        assertEquals(3, read.getVersionCode());
        assertEquals(Arrays.asList("ES", "MX"), read.allowedCountrySpecifications);
    }
}
