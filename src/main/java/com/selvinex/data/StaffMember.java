/*
 * Holds one staff member's ids, role, names, country, a float average, six numbered integer stats
 * and team, and passes it between components as a Parcelable. It is filled through chained
 * setters. memberId, memberNameShort, countryName and teamId have only a setter, so they are
 * carried only by the parcel and toString. writeToParcel and the protected Parcel constructor use
 * one shared order of twenty values.
 */
package com.selvinex.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Keeps the role only as ids plus a name, with no enum, and names its six ratings stat1 to stat6
 * by position only.
 */
public class StaffMember implements Parcelable {

    private int memberId;
    private int roleId;
    private int subRoleId;
    private String roleName;
    private String memberNameShort;
    private String memberNameLong;
    private String memberFirstName;
    private String memberMiddleName;
    private String memberLastName;
    private String countryCode;
    private String countryName;
    private float average;
    /**
     * The six stats are identified only by position. Both parcel methods keep them in order from
     * stat1 to stat6, so swapping two reads would swap their values without any error.
     */
    private int stat1;
    private int stat2;
    private int stat3;
    private int stat4;
    private int stat5;
    private int stat6;
    private int teamId;
    private String teamName;

    /**
     * Field-by-field construction path. Until a setter runs, ints are 0, average is 0.0 and
     * strings are null, and those defaults are parceled as they are.
     */
    public StaffMember() {
    }

    /**
     * Each setter returns this for chaining. memberId has no matching getter, so once set it is
     * only visible through toString and the parcel.
     */
    public StaffMember setMemberId(int memberId) {
        this.memberId = memberId;
        return this;
    }

    public int getRoleId() {
        return roleId;
    }

    public StaffMember setRoleId(int roleId) {
        this.roleId = roleId;
        return this;
    }

    public int getSubRoleId() {
        return subRoleId;
    }

    public StaffMember setSubRoleId(int subRoleId) {
        this.subRoleId = subRoleId;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public StaffMember setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    /**
     * memberNameShort is also set-only. It still travels through the parcel and toString.
     */
    public StaffMember setMemberNameShort(String memberNameShort) {
        this.memberNameShort = memberNameShort;
        return this;
    }

    public String getMemberNameLong() {
        return memberNameLong;
    }

    public StaffMember setMemberNameLong(String memberNameLong) {
        this.memberNameLong = memberNameLong;
        return this;
    }

    public String getMemberFirstName() {
        return memberFirstName;
    }

    public StaffMember setMemberFirstName(String memberFirstName) {
        this.memberFirstName = memberFirstName;
        return this;
    }

    public String getMemberMiddleName() {
        return memberMiddleName;
    }

    public StaffMember setMemberMiddleName(String memberMiddleName) {
        this.memberMiddleName = memberMiddleName;
        return this;
    }

    public String getMemberLastName() {
        return memberLastName;
    }

    public StaffMember setMemberLastName(String memberLastName) {
        this.memberLastName = memberLastName;
        return this;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public StaffMember setCountryCode(String countryCode) {
        this.countryCode = countryCode;
        return this;
    }

    /**
     * countryName has no getter, so of the two country values only countryCode can be read back
     * directly.
     */
    public StaffMember setCountryName(String countryName) {
        this.countryName = countryName;
        return this;
    }

    public float getAverage() {
        return average;
    }

    public StaffMember setAverage(float average) {
        this.average = average;
        return this;
    }

    public int getStat1() {
        return stat1;
    }

    public StaffMember setStat1(int stat1) {
        this.stat1 = stat1;
        return this;
    }

    public int getStat2() {
        return stat2;
    }

    public StaffMember setStat2(int stat2) {
        this.stat2 = stat2;
        return this;
    }

    public int getStat3() {
        return stat3;
    }

    public StaffMember setStat3(int stat3) {
        this.stat3 = stat3;
        return this;
    }

    public int getStat4() {
        return stat4;
    }

    public StaffMember setStat4(int stat4) {
        this.stat4 = stat4;
        return this;
    }

    public int getStat5() {
        return stat5;
    }

    public StaffMember setStat5(int stat5) {
        this.stat5 = stat5;
        return this;
    }

    public int getStat6() {
        return stat6;
    }

    public StaffMember setStat6(int stat6) {
        this.stat6 = stat6;
        return this;
    }

    /**
     * teamId is set-only as well, while teamName has both a setter and a getter.
     */
    public StaffMember setTeamId(int teamId) {
        this.teamId = teamId;
        return this;
    }

    public String getTeamName() {
        return teamName;
    }

    public StaffMember setTeamName(String teamName) {
        this.teamName = teamName;
        return this;
    }

    @Override
    public String toString() {
        return "StaffMember{" +
                "memberId=" + memberId +
                ", roleId=" + roleId +
                ", subRoleId=" + subRoleId +
                ", roleName='" + roleName + '\'' +
                ", memberNameShort='" + memberNameShort + '\'' +
                ", memberNameLong='" + memberNameLong + '\'' +
                ", memberFirstName='" + memberFirstName + '\'' +
                ", memberMiddleName='" + memberMiddleName + '\'' +
                ", memberLastName='" + memberLastName + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", countryName='" + countryName + '\'' +
                ", average=" + average +
                ", stat1=" + stat1 +
                ", stat2=" + stat2 +
                ", stat3=" + stat3 +
                ", stat4=" + stat4 +
                ", stat5=" + stat5 +
                ", stat6=" + stat6 +
                ", teamId=" + teamId +
                ", teamName='" + teamName + '\'' +
                '}';
    }

    /**
     * A typed Creator, so createFromParcel returns StaffMember without a cast. It can call the
     * protected constructor because the anonymous class sits inside StaffMember.
     */
    public static final Creator<StaffMember> CREATOR = new Creator<StaffMember>() {
        @Override
        public StaffMember createFromParcel(Parcel in) {
            return new StaffMember(in);
        }

        @Override
        public StaffMember[] newArray(int size) {
            return new StaffMember[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order: member id, role id, sub-role id, role name, the five name strings, country
        // code and name, average, stat1 to stat6, team id, then team name. The constructor below
        // reads in this same order.
        dest.writeInt(this.memberId);
        dest.writeInt(this.roleId);
        dest.writeInt(this.subRoleId);
        dest.writeString(this.roleName);
        dest.writeString(this.memberNameShort);
        dest.writeString(this.memberNameLong);
        dest.writeString(this.memberFirstName);
        dest.writeString(this.memberMiddleName);
        dest.writeString(this.memberLastName);
        dest.writeString(this.countryCode);
        dest.writeString(this.countryName);
        // For an average of 6.5 and a stat1 of 12, the parcel holds the float 6.5 followed
        // directly by the int 12. Reading them in swapped order would reinterpret the 4-byte
        // values and misplace both.
        dest.writeFloat(this.average);
        dest.writeInt(this.stat1);
        dest.writeInt(this.stat2);
        dest.writeInt(this.stat3);
        dest.writeInt(this.stat4);
        dest.writeInt(this.stat5);
        dest.writeInt(this.stat6);
        dest.writeInt(this.teamId);
        dest.writeString(this.teamName);
    }

    /**
     * Protected, so code outside the package reaches it only through CREATOR or a subclass. Each
     * read mirrors the write at the same position in writeToParcel.
     */
    protected StaffMember(Parcel in) {
        this.memberId = in.readInt();
        this.roleId = in.readInt();
        this.subRoleId = in.readInt();
        this.roleName = in.readString();
        this.memberNameShort = in.readString();
        this.memberNameLong = in.readString();
        this.memberFirstName = in.readString();
        this.memberMiddleName = in.readString();
        this.memberLastName = in.readString();
        this.countryCode = in.readString();
        this.countryName = in.readString();
        this.average = in.readFloat();
        this.stat1 = in.readInt();
        this.stat2 = in.readInt();
        this.stat3 = in.readInt();
        this.stat4 = in.readInt();
        this.stat5 = in.readInt();
        this.stat6 = in.readInt();
        this.teamId = in.readInt();
        // teamName is last in both methods. A new field must go at the same position in
        // writeToParcel and here, for example after this line and after the matching write.
        this.teamName = in.readString();
    }
}
