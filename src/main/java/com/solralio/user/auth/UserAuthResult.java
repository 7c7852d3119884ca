/*
 * Parcelable authentication result holding a status code, a message and employee roles. Roles
 * cross the parcel as enum names, written after the base class fields and read back in that same
 * order.
 */
package com.solralio.user.auth;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.solralio.commerce.entities.Employee;
import com.solralio.utilities.BaseParcel;

import java.util.ArrayList;
import java.util.List;

public class UserAuthResult extends BaseParcel {

    private static final String TAG = UserAuthResult.class.getSimpleName();
    private final int mStatusType;
    private final String mMessage;
    private final Employee.Roles[] mRoles;


    public static final Parcelable.Creator<UserAuthResult> CREATOR = new ParcelCreator<UserAuthResult>() {
        public UserAuthResult[] newArray(int size) {
            return new UserAuthResult[size];
        }

        public UserAuthResult createFromParcel(Parcel in) {
            // If the base creator already returns a UserAuthResult it is used as is. Otherwise the
            // object is read from the parcel at the recommended version.
            BaseParcel bp = super.createFromParcel(in);
            if (bp != null && UserAuthResult.class.isInstance(bp)) {
                return (UserAuthResult) bp;
            }
            return new UserAuthResult(in, getRecommendedParcelVersion());
        }
    };

    public UserAuthResult(Parcel in, int version) {
        super(in, version);
        if (in != null) {
            mStatusType = in.readInt();
            mMessage = in.readString();
            mRoles = getEnumRoles(in.createStringArray());
        } else {
            // With no parcel, the result defaults to status 1, no message and null roles.
            mStatusType = 1;
            mMessage = null;
            mRoles = null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mStatusType);
        dest.writeString(mMessage);
        dest.writeStringArray(getStringRoles(mRoles));
    }

    protected static String[] getStringRoles(Employee.Roles[] roles) {
        // Null input gives an empty array and null entries are dropped, so null roles are written
        // as an empty array.
        if (roles == null || roles.length == 0) {
            return new String[0];
        }
        List<String> list = new ArrayList<>();
        for (Employee.Roles role : roles) {
            if (role != null) {
                list.add(role.name());
            }
        }

        return list.toArray(new String[0]);
    }

    /**
     * Empty names are skipped and unknown names are logged and skipped, so the result can be
     * shorter than the input; for example, three names with one blank yield at most two roles.
     */
    protected static Employee.Roles[] getEnumRoles(String[] roles) {
        if (roles == null || roles.length == 0) {
            return new Employee.Roles[0];
        }
        List<Employee.Roles> list = new ArrayList<>();
        for (String name : roles) {
            if (!TextUtils.isEmpty(name)) {
                try {
                    list.add(Employee.Roles.valueOf(name));
                } catch (IllegalArgumentException e) {
                    Log.d(TAG, "Error: " + name + " : " + e.getMessage());
                }
            }
        }

        return list.toArray(new Employee.Roles[0]);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
