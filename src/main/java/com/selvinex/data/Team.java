/*
 * Holds a team summary: name and country, its driver, three averages, two standings, affiliate
 * data, six result counts, the name and level of four car parts, a sponsor and two colors. Values
 * are set through chained setters that each return this and read back through getters. The whole
 * record crosses component boundaries as a Parcelable. writeToParcel and the Parcel constructor
 * walk the thirty fields in one shared order, so any change to the field list must be made in both
 * at the same position.
 */
package com.selvinex.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Just a main statistics for each Team description
 */
public class Team implements Parcelable {

    private String teamName;
    private String countryCode;
    private int driverId;
    private String driverName;
    /**
     * Three float averages (driver, staff and hq), each parceled with writeFloat and read back
     * with readFloat in that order.
     */
    private float driverAverage;
    private float staffAverage;
    private float hqAverage;
    /**
     * Two standing positions kept as ints, one for the driver and one for the team, parceled in
     * that order right after the averages.
     */
    private int tournamentPositionDriver;
    private int tournamentPositionTeam;
    /**
     * The affiliate status is a bare int. This class gives its values no meaning and does not
     * check them against the affiliate name, id or expiration.
     */
    private int affiliateStatus;
    /**
     * The expiration is held as text and not parsed into a date here. It has a setter but no
     * getter, so it is carried only through the parcel and toString.
     */
    private String affiliateRequestExpiration;
    private String affiliateTeamName;
    private int affiliateTeamId;
    /**
     * Tournament result figures for the driver and the team, followed by four race counts. All six
     * are plain ints with no range check, so any value, negative ones included, passes through
     * unchanged.
     */
    private int resultsTournamentDriver;
    private int resultsTournamentTeam;
    private int resultsRacesWins;
    private int resultsRacesSeconds;
    private int resultsRacesThirds;
    private int resultsRacesPoles;
    /**
     * Each car part is stored as a name followed by its level. Both parcel methods keep this
     * name-then-level pairing for chassis, engine, tires and mechel, in that order.
     */
    private String chassisName;
    private int chassisLevel;
    private String engineName;
    private int engineLevel;
    private String tiresName;
    private int tiresLevel;
    private String mechelName;
    private int mechelLevel;
    private String sponsor;
    /**
     * Colors are kept as strings exactly as set; no format is checked or parsed here.
     */
    private String primaryColor;
    private String secondaryColor;

    /**
     * Field-by-field construction path. Each setter below returns this, so a whole Team can be
     * filled in one chained expression starting from new Team(). Unset ints read back as 0, floats
     * as 0.0 and strings as null, including after a parcel round trip.
     */
    public Team() {
    }

    //region SETTERS
    public Team setTeamName(String teamName) {
        this.teamName = teamName;
        return this;
    }

    public Team setCountryCode(String countryCode) {
        this.countryCode = countryCode;
        return this;
    }

    public Team setDriverId(int driverId) {
        this.driverId = driverId;
        return this;
    }

    public Team setDriverName(String driverName) {
        this.driverName = driverName;
        return this;
    }

    public Team setDriverAverage(float driverAverage) {
        this.driverAverage = driverAverage;
        return this;
    }

    public Team setStaffAverage(float staffAverage) {
        this.staffAverage = staffAverage;
        return this;
    }

    public Team setHqAverage(float hqAverage) {
        this.hqAverage = hqAverage;
        return this;
    }

    public Team setTournamentPositionDriver(int tournamentPositionDriver) {
        this.tournamentPositionDriver = tournamentPositionDriver;
        return this;
    }

    public Team setTournamentPositionTeam(int tournamentPositionTeam) {
        this.tournamentPositionTeam = tournamentPositionTeam;
        return this;
    }

    public Team setAffiliateStatus(int affiliateStatus) {
        this.affiliateStatus = affiliateStatus;
        return this;
    }

    public Team setAffiliateRequestExpiration(String affiliateRequestExpiration) {
        this.affiliateRequestExpiration = affiliateRequestExpiration;
        return this;
    }

    public Team setAffiliateTeamName(String affiliateTeamName) {
        this.affiliateTeamName = affiliateTeamName;
        return this;
    }

    public Team setAffiliateTeamId(int affiliateTeamId) {
        this.affiliateTeamId = affiliateTeamId;
        return this;
    }

    public Team setResultsTournamentDriver(int resultsTournamentDriver) {
        this.resultsTournamentDriver = resultsTournamentDriver;
        return this;
    }

    public Team setResultsTournamentTeam(int resultsTournamentTeam) {
        this.resultsTournamentTeam = resultsTournamentTeam;
        return this;
    }

    public Team setResultsRacesWins(int resultsRacesWins) {
        this.resultsRacesWins = resultsRacesWins;
        return this;
    }

    public Team setResultsRacesSeconds(int resultsRacesSeconds) {
        this.resultsRacesSeconds = resultsRacesSeconds;
        return this;
    }

    public Team setResultsRacesThirds(int resultsRacesThirds) {
        this.resultsRacesThirds = resultsRacesThirds;
        return this;
    }

    public Team setResultsRacesPoles(int resultsRacesPoles) {
        this.resultsRacesPoles = resultsRacesPoles;
        return this;
    }

    public Team setChassisName(String chassisName) {
        this.chassisName = chassisName;
        return this;
    }

    public Team setChassisLevel(int chassisLevel) {
        this.chassisLevel = chassisLevel;
        return this;
    }

    public Team setEngineName(String engineName) {
        this.engineName = engineName;
        return this;
    }

    public Team setEngineLevel(int engineLevel) {
        this.engineLevel = engineLevel;
        return this;
    }

    public Team setTiresName(String tiresName) {
        this.tiresName = tiresName;
        return this;
    }

    public Team setTiresLevel(int tiresLevel) {
        this.tiresLevel = tiresLevel;
        return this;
    }

    public Team setMechelName(String mechelName) {
        this.mechelName = mechelName;
        return this;
    }

    public Team setMechelLevel(int mechelLevel) {
        this.mechelLevel = mechelLevel;
        return this;
    }

    public Team setSponsor(String sponsor) {
        this.sponsor = sponsor;
        return this;
    }

    public Team setPrimaryColor(String primaryColor) {
        this.primaryColor = primaryColor;
        return this;
    }

    public Team setSecondaryColor(String secondaryColor) {
        this.secondaryColor = secondaryColor;
        return this;
    }
    //endregion

    //region GETTERS
    public String getTeamName() {
        return teamName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getDriverId() {
        return driverId;
    }

    public String getDriverName() {
        return driverName;
    }

    public float getDriverAverage() {
        return driverAverage;
    }

    public float getStaffAverage() {
        return staffAverage;
    }

    public float getHqAverage() {
        return hqAverage;
    }

    public int getTournamentPositionDriver() {
        return tournamentPositionDriver;
    }

    public int getTournamentPositionTeam() {
        return tournamentPositionTeam;
    }

    public int getAffiliateStatus() {
        return affiliateStatus;
    }

    public String getAffiliateTeamName() {
        return affiliateTeamName;
    }

    public int getAffiliateTeamId() {
        return affiliateTeamId;
    }

    public int getResultsTournamentDriver() {
        return resultsTournamentDriver;
    }

    public int getResultsTournamentTeam() {
        return resultsTournamentTeam;
    }

    public int getResultsRacesWins() {
        return resultsRacesWins;
    }

    public int getResultsRacesSeconds() {
        return resultsRacesSeconds;
    }

    public int getResultsRacesThirds() {
        return resultsRacesThirds;
    }

    public int getResultsRacesPoles() {
        return resultsRacesPoles;
    }

    public String getChassisName() {
        return chassisName;
    }

    public int getChassisLevel() {
        return chassisLevel;
    }

    public String getEngineName() {
        return engineName;
    }

    public int getEngineLevel() {
        return engineLevel;
    }

    public String getTiresName() {
        return tiresName;
    }

    public int getTiresLevel() {
        return tiresLevel;
    }

    public String getMechelName() {
        return mechelName;
    }

    public int getMechelLevel() {
        return mechelLevel;
    }

    public String getSponsor() {
        return sponsor;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public String getSecondaryColor() {
        return secondaryColor;
    }
    //endregion

    public Team(Parcel in) {
        // The read order mirrors writeToParcel exactly. If one read were left out, every later
        // field would take its predecessor's data; for example, without the chassisName read,
        // chassisLevel would be read from the bytes written for chassisName.
        teamName = in.readString();
        countryCode = in.readString();
        driverId = in.readInt();
        driverName = in.readString();
        driverAverage = in.readFloat();
        staffAverage = in.readFloat();
        hqAverage = in.readFloat();
        tournamentPositionDriver = in.readInt();
        tournamentPositionTeam = in.readInt();
        // The affiliate block is read as an int status, two strings, then an int id, the same
        // mixed order writeToParcel uses.
        affiliateStatus = in.readInt();
        affiliateRequestExpiration = in.readString();
        affiliateTeamName = in.readString();
        affiliateTeamId = in.readInt();
        resultsTournamentDriver = in.readInt();
        resultsTournamentTeam = in.readInt();
        resultsRacesWins = in.readInt();
        resultsRacesSeconds = in.readInt();
        resultsRacesThirds = in.readInt();
        resultsRacesPoles = in.readInt();
        // The part pairs come back as a string then an int, four times over: chassis, engine,
        // tires, mechel.
        chassisName = in.readString();
        chassisLevel = in.readInt();
        engineName = in.readString();
        engineLevel = in.readInt();
        tiresName = in.readString();
        tiresLevel = in.readInt();
        mechelName = in.readString();
        mechelLevel = in.readInt();
        sponsor = in.readString();
        primaryColor = in.readString();
        secondaryColor = in.readString();
    }

    /**
     * Public static CREATOR is the field Android looks up to rebuild a Team from a parcel.
     * newArray supplies correctly typed arrays when Team values are parceled as an array.
     */
    public static final Creator CREATOR = new Creator() {
        public Team createFromParcel(Parcel in) {
            return new Team(in);
        }

        public Team[] newArray(int size) {
            return new Team[size];
        }
    };

    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the order the Parcel constructor reads: identity and driver, three averages,
        // two positions, the affiliate block, six result counts, four part name-and-level pairs,
        // the sponsor and the two colors.
        dest.writeString(teamName);
        dest.writeString(countryCode);
        dest.writeInt(driverId);
        dest.writeString(driverName);
        dest.writeFloat(driverAverage);
        dest.writeFloat(staffAverage);
        dest.writeFloat(hqAverage);
        dest.writeInt(tournamentPositionDriver);
        dest.writeInt(tournamentPositionTeam);
        dest.writeInt(affiliateStatus);
        dest.writeString(affiliateRequestExpiration);
        dest.writeString(affiliateTeamName);
        dest.writeInt(affiliateTeamId);
        dest.writeInt(resultsTournamentDriver);
        dest.writeInt(resultsTournamentTeam);
        dest.writeInt(resultsRacesWins);
        dest.writeInt(resultsRacesSeconds);
        dest.writeInt(resultsRacesThirds);
        dest.writeInt(resultsRacesPoles);
        dest.writeString(chassisName);
        dest.writeInt(chassisLevel);
        dest.writeString(engineName);
        dest.writeInt(engineLevel);
        dest.writeString(tiresName);
        dest.writeInt(tiresLevel);
        dest.writeString(mechelName);
        dest.writeInt(mechelLevel);
        dest.writeString(sponsor);
        dest.writeString(primaryColor);
        dest.writeString(secondaryColor);
    }

    @Override
    public String toString() {
        // Prints all thirty fields, including affiliateRequestExpiration, which has no getter, so
        // this is the readable way to inspect that value.
        return "Team{" +
                "teamName='" + teamName + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", driverId=" + driverId +
                ", driverName='" + driverName + '\'' +
                ", driverAverage=" + driverAverage +
                ", staffAverage=" + staffAverage +
                ", hqAverage=" + hqAverage +
                ", tournamentPositionDriver=" + tournamentPositionDriver +
                ", tournamentPositionTeam=" + tournamentPositionTeam +
                ", affiliateStatus=" + affiliateStatus +
                ", affiliateRequestExpiration='" + affiliateRequestExpiration + '\'' +
                ", affiliateTeamName='" + affiliateTeamName + '\'' +
                ", affiliateTeamId=" + affiliateTeamId +
                ", resultsTournamentDriver=" + resultsTournamentDriver +
                ", resultsTournamentTeam=" + resultsTournamentTeam +
                ", resultsRacesWins=" + resultsRacesWins +
                ", resultsRacesSeconds=" + resultsRacesSeconds +
                ", resultsRacesThirds=" + resultsRacesThirds +
                ", resultsRacesPoles=" + resultsRacesPoles +
                ", chassisName='" + chassisName + '\'' +
                ", chassisLevel=" + chassisLevel +
                ", engineName='" + engineName + '\'' +
                ", engineLevel=" + engineLevel +
                ", tiresName='" + tiresName + '\'' +
                ", tiresLevel=" + tiresLevel +
                ", mechelName='" + mechelName + '\'' +
                ", mechelLevel=" + mechelLevel +
                ", sponsor='" + sponsor + '\'' +
                ", primaryColor='" + primaryColor + '\'' +
                ", secondaryColor='" + secondaryColor + '\'' +
                '}';
    }

}
