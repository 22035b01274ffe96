/*
 * Groups a team name with a list of Driver objects and parcels both. The list is written as a
 * generic list, and its elements are rebuilt through Driver's class loader.
 */
package com.selvinex.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Provides teams staff members data
 *
 * @see Driver
 */
public class Staff implements Parcelable {

    private String teamName;
    private ArrayList<Driver> members;

    /**
     * Empty constructor. teamName and members stay null until their setters run, and setMembers
     * stores the caller's list object itself.
     */
    public Staff() {
    }

    //region SETTERS
    public Staff setTeamName(String teamName) {
        this.teamName = teamName;
        return this;
    }

    public Staff setMembers(ArrayList<Driver> members) {
        this.members = members;
        return this;
    }
    //endregion

    //region GETTERS
    public String getTeamName() {
        return teamName;
    }

    public ArrayList<Driver> getMembers() {
        return members;
    }
    //endregion


    public Staff(Parcel in) {
        // Reads the name first and then the list, matching writeToParcel. The list is created
        // fresh here, so members is not null after this constructor.
        teamName = in.readString();
        members = new ArrayList<>();
        in.readList(members, Driver.class.getClassLoader());
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public Staff createFromParcel(Parcel in) {
            return new Staff(in);
        }

        @Override
        public Staff[] newArray(int size) {
            return new Staff[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(teamName);
        // writeList records each element's type before its data, which is why the reading side
        // passes a class loader that can find Driver.
        dest.writeList(members);
    }

    @Override
    public String toString() {
        return "Staff{" +
                "teamName='" + teamName + '\'' +
                ", members=" + members +
                '}';
    }
}
