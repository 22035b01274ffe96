/*
 * Holds one team member's ids, role, team, names, helmet, country, a float average and six integer
 * ratings, and passes it between components as a Parcelable. Callers build it with chained setters
 * that each return this, and Staff carries a list of these objects. writeToParcel and the Parcel
 * constructor share one fixed order of twenty-three values, so a field that is added or removed
 * must change in both methods at the same position.
 */
package com.selvinex.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds each information about each driver, or team staff member, or, actually,
 * everyone who is involved within team organization.
 *
 * @see Driver.StaffRole
 */
public class Driver implements Parcelable {

    private int staffId;
    /**
     * Role is kept as an enum next to the numeric roleId and subRoleId and the roleName text.
     * Nothing in this class keeps these four values consistent with each other, so whoever calls
     * the setters must.
     */
    private StaffRole role;
    private int roleId;
    private int subRoleId;
    private String roleName;
    private int teamId;
    private String teamName;
    private int memberId;
    private String memberNameShort;
    private String memberNameLong;
    private String memberFirstName;
    private String memberMiddleName;
    private String memberLastName;
    private String helmet;
    private String countryCode;
    private String countryName;
    /**
     * This is the only float field. It is parceled with writeFloat and readFloat, while the six
     * ratings that follow are ints.
     */
    private float average;
    private int concentration;
    private int coldness;
    private int intelligence;
    private int experience;
    private int setup;
    private int talent;

    /**
     * Empty constructor for building a Driver field by field. Each setter below stores its value
     * and returns this, so a full record can be built in one chained expression. Until a setter
     * runs, ints are 0, average is 0.0 and references are null.
     */
    public Driver() {
    }

    //region SETTERS
    public Driver setStaffId(int staffId) {
        this.staffId = staffId;
        return this;
    }

    public Driver setRole(StaffRole role) {
        this.role = role;
        return this;
    }

    public Driver setRoleId(int roleId) {
        this.roleId = roleId;
        return this;
    }

    public Driver setSubRoleId(int subRoleId) {
        this.subRoleId = subRoleId;
        return this;
    }

    public Driver setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public Driver setTeamId(int teamId) {
        this.teamId = teamId;
        return this;
    }

    public Driver setTeamName(String teamName) {
        this.teamName = teamName;
        return this;
    }

    public Driver setMemberId(int memberId) {
        this.memberId = memberId;
        return this;
    }

    public Driver setMemberNameShort(String memberNameShort) {
        this.memberNameShort = memberNameShort;
        return this;
    }

    public Driver setMemberNameLong(String memberNameLong) {
        this.memberNameLong = memberNameLong;
        return this;
    }

    public Driver setMemberFirstName(String memberFirstName) {
        this.memberFirstName = memberFirstName;
        return this;
    }

    public Driver setMemberMiddleName(String memberMiddleName) {
        this.memberMiddleName = memberMiddleName;
        return this;
    }

    public Driver setMemberLastName(String memberLastName) {
        this.memberLastName = memberLastName;
        return this;
    }

    public Driver setHelmet(String helmet) {
        this.helmet = helmet;
        return this;
    }

    public Driver setCountryCode(String countryCode) {
        this.countryCode = countryCode;
        return this;
    }

    public Driver setCountryName(String countryName) {
        this.countryName = countryName;
        return this;
    }

    public Driver setAverage(float average) {
        this.average = average;
        return this;
    }

    public Driver setConcentration(int concentration) {
        this.concentration = concentration;
        return this;
    }

    public Driver setColdness(int coldness) {
        this.coldness = coldness;
        return this;
    }

    public Driver setIntelligence(int intelligence) {
        this.intelligence = intelligence;
        return this;
    }

    public Driver setExperience(int experience) {
        this.experience = experience;
        return this;
    }

    public Driver setSetup(int setup) {
        this.setup = setup;
        return this;
    }

    public Driver setTalent(int talent) {
        this.talent = talent;
        return this;
    }
    //endregion

    //region GETTERS
    public int getStaffId() {
        return staffId;
    }

    public int getRoleId() {
        return roleId;
    }

    public int getSubRoleId() {
        return subRoleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getMemberNameShort() {
        return memberNameShort;
    }

    public String getMemberNameLong() {
        return memberNameLong;
    }

    public String getMemberFirstName() {
        return memberFirstName;
    }

    public String getMemberMiddleName() {
        return memberMiddleName;
    }

    public String getMemberLastName() {
        return memberLastName;
    }

    public String getHelmet() {
        return helmet;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public float getAverage() {
        return average;
    }

    public int getConcentration() {
        return concentration;
    }

    public int getColdness() {
        return coldness;
    }

    public int getIntelligence() {
        return intelligence;
    }

    public int getExperience() {
        return experience;
    }

    public int getSetup() {
        return setup;
    }

    public int getTalent() {
        return talent;
    }
    //endregion

    public Driver(Parcel in) {
        // Reads in the same order writeToParcel writes: ids and role, team, the five name strings,
        // helmet, country, average and the six ratings. If one read were left out, every later
        // field would take its predecessor's data; for example, dropping the helmet read would put
        // the helmet string into countryCode.
        staffId = in.readInt();
        // Cast back from readSerializable. The enum is restored by its constant name, as Java
        // serialization wrote it.
        role = (StaffRole) in.readSerializable();
        roleId = in.readInt();
        subRoleId = in.readInt();
        roleName = in.readString();
        teamId = in.readInt();
        teamName = in.readString();
        memberId = in.readInt();
        memberNameShort = in.readString();
        memberNameLong = in.readString();
        memberFirstName = in.readString();
        memberMiddleName = in.readString();
        memberLastName = in.readString();
        helmet = in.readString();
        countryCode = in.readString();
        countryName = in.readString();
        average = in.readFloat();
        concentration = in.readInt();
        coldness = in.readInt();
        intelligence = in.readInt();
        experience = in.readInt();
        setup = in.readInt();
        talent = in.readInt();
    }

    /**
     * Staff reads its members with Driver's class loader, and the framework finds this public
     * static CREATOR through that loader to rebuild each Driver.
     */
    public static final Creator CREATOR = new Creator() {
        public Driver createFromParcel(Parcel in) {
            return new Driver(in);
        }

        public Driver[] newArray(int size) {
            return new Driver[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(staffId);
        // The enum is written with Java serialization, between two ints, and must be read back
        // with readSerializable at the same position.
        dest.writeSerializable(role);
        dest.writeInt(roleId);
        dest.writeInt(subRoleId);
        dest.writeString(roleName);
        dest.writeInt(teamId);
        dest.writeString(teamName);
        dest.writeInt(memberId);
        dest.writeString(memberNameShort);
        dest.writeString(memberNameLong);
        dest.writeString(memberFirstName);
        dest.writeString(memberMiddleName);
        dest.writeString(memberLastName);
        dest.writeString(helmet);
        dest.writeString(countryCode);
        dest.writeString(countryName);
        // The average sits between countryName and concentration. For an average of 7.5 and a
        // concentration of 80, the parcel holds the float 7.5 and then the int 80, and the
        // constructor reads them with readFloat and then readInt.
        dest.writeFloat(average);
        dest.writeInt(concentration);
        dest.writeInt(coldness);
        dest.writeInt(intelligence);
        dest.writeInt(experience);
        dest.writeInt(setup);
        dest.writeInt(talent);
    }

    @Override
    public String toString() {
        // Prints every field, including those that have no getter, such as role, teamId, memberId
        // and countryName. This makes it the only way to see those values as text.
        return "Member{" +
                "staffId=" + staffId +
                ", role=" + role +
                ", roleId=" + roleId +
                ", subRoleId=" + subRoleId +
                ", roleName='" + roleName + '\'' +
                ", teamId=" + teamId +
                ", teamName='" + teamName + '\'' +
                ", memberId=" + memberId +
                ", memberNameShort='" + memberNameShort + '\'' +
                ", memberNameLong='" + memberNameLong + '\'' +
                ", memberFirstName='" + memberFirstName + '\'' +
                ", memberMiddleName='" + memberMiddleName + '\'' +
                ", memberLastName='" + memberLastName + '\'' +
                ", helmet='" + helmet + '\'' + ", countryCode='" + countryCode + '\'' +
                ", countryName='" + countryName + '\'' +
                ", average=" + average +
                ", concentration=" + concentration +
                ", coldness=" + coldness +
                ", intelligence=" + intelligence +
                ", experience=" + experience +
                ", setup=" + setup +
                ", talent=" + talent +
                '}';
    }

    /**
     * Roles a member can hold. Driver is one constant alongside the staff roles, so the same class
     * models drivers and other staff alike.
     */
    public enum StaffRole {
        Driver, General, Technical, Chassis, Mechel, Track, Tyres, Engine, Marketing, Psyco
    }
}
