package com.tapfortap.sdk;

import android.location.Location;

import com.tapfortap.sdk.InfoHelpers.MutableVariable;
import com.tapfortap.sdk.TapForTap.Gender;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is a set of variables holding user information.<br/>
 * Variables that have been set can be added to a JSON object.
 */
public class UserInfo {

    private static final MutableVariable yearOfBirth = new MutableVariable("year_of_birth");
    private static final MutableVariable gender = new MutableVariable("gender");
    private static final MutableVariable location = new MutableVariable("location");
    private static final MutableVariable userAccountId = new MutableVariable("user_account_id");

    /**
     * Set the user's year of birth.
     *
     * @param yob year of birth
     */
    public static void setYearOfBirth(int yob) {
        // Stored as a decimal string, for example 1990 becomes "1990".
        UserInfo.yearOfBirth.setValue(String.valueOf(yob));
    }

    /**
     * Set the user's gender.
     *
     * @param g gender
     */
    public static void setGender(Gender g) {
        // Passing null throws NullPointerException.
        UserInfo.gender.setValue(g.getName());
    }

    /**
     * Set the user's location.
     *
     * @param l location
     */
    public static void setLocation(Location l) {
        // Latitude and longitude are joined by "x", for example "37.5x-122.1".
        UserInfo.location.setValue(l.getLatitude() + "x" + l.getLongitude());
    }

    /**
     * Set the user's account identifier.
     *
     * @param id account id
     */
    public static void setUserAccountId(String id) {
        UserInfo.userAccountId.setValue(id);
    }

    /**
     * Get the user's year of birth.
     *
     * @return {@link MutableVariable} containing year of birth
     */
    public static MutableVariable getYearOfBirth() {
        return yearOfBirth;
    }

    /**
     * Get the user's gender.
     *
     * @return {@link MutableVariable} containing gender
     */
    public static MutableVariable getGender() {
        return gender;
    }

    /**
     * Get the user's location.
     *
     * @return {@link MutableVariable} containing location
     */
    public static MutableVariable getLocation() {
        return location;
    }

    /**
     * Get the user's account identifier.
     *
     * @return {@link MutableVariable} containing user account id
     */
    public static MutableVariable getUserAccountId() {
        return userAccountId;
    }

    /**
     * Add variables contained here to the given JSONObject.
     *
     * @param json JSONObject
     *
     * @throws JSONException If adding a value to the JSON object fails.
     */
    static void addTo(JSONObject json) throws JSONException {
        yearOfBirth.addTo(json);
        gender.addTo(json);
        location.addTo(json);
        userAccountId.addTo(json);
    }
}
