/*
 * Static helpers for Android runtime permissions. Below API 23 (M), both hasSelfPermission
 * overloads report true without checking, while verifyPermissions inspects the result codes of a
 * permission request.
 */
package com.tapfortap.sdk;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

public abstract class PermissionUtils {

    /**
     * True only when every code is PERMISSION_GRANTED; an empty array returns true.
     */
    public static boolean verifyPermissions(int[] grantResults){

        for (int result : grantResults){
            if (result != PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }
        return true;
    }

    public static boolean hasSelfPermission(Activity context, String[] permissions){

        // On releases before M the loop is skipped, so the result is true.
        if (isMNC()){
            for (String permission : permissions){
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED){
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean hasSelfPermission(Activity context, String permission){
        if (isMNC()){
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    public static boolean isMNC(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
