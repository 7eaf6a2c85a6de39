package com.google.android.gms.identity.intents;

/**
 * Builds a UserAddressRequest; newBuilder hands it a new request, which build gives back.
 */
public final class UserAddressRequest$Builder {

    private final UserAddressRequest request;

    UserAddressRequest$Builder(UserAddressRequest request) {
        this.request = request;
    }

    public final UserAddressRequest build() {
        return request;
    }
}
