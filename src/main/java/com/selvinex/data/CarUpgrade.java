/*
 * Holds one upgrade step, with its level, name and two price figures. It is built through chained
 * setters and travels as a Parcelable, both on its own and inside a CarItem's upgrade list.
 */
package com.selvinex.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stores information about each Upgrade, upgrade level, price for upgrade, and its name.
 *
 * @see CarItem
 * @see CarItem.PartType
 */
public class CarUpgrade implements Parcelable {

    private int level;
    private String name;
    private int priceAmount;
    private int priceTickets;

    /**
     * Empty constructor for building field by field. Unset ints stay 0 and the name stays null,
     * and a parcel carries those defaults through unchanged.
     */
    public CarUpgrade() {
    }

    //region SETTERS
    public CarUpgrade setLevel(int level) {
        this.level = level;
        return this;
    }

    public CarUpgrade setName(String name) {
        this.name = name;
        return this;
    }

    public CarUpgrade setPriceAmount(int priceAmount) {
        this.priceAmount = priceAmount;
        return this;
    }

    public CarUpgrade setPriceTickets(int priceTickets) {
        this.priceTickets = priceTickets;
        return this;
    }
    //endregion

    //region GETTERS
    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public int getPriceAmount() {
        return priceAmount;
    }

    public int getPriceTickets() {
        return priceTickets;
    }
    //endregion

    public CarUpgrade(Parcel in) {
        // The read order must match writeToParcel exactly: level, name, priceAmount, priceTickets.
        // CarItem's readTypedList reaches this constructor through CREATOR for every element.
        level = in.readInt();
        name = in.readString();
        priceAmount = in.readInt();
        priceTickets = in.readInt();
    }

    /**
     * CarItem passes this field to readTypedList to rebuild each list element, so it must stay
     * public, static and named CREATOR.
     */
    public static final Creator CREATOR = new Creator() {
        public CarUpgrade createFromParcel(Parcel in) {
            return new CarUpgrade(in);
        }

        public CarUpgrade[] newArray(int size) {
            return new CarUpgrade[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(level);
        dest.writeString(name);
        dest.writeInt(priceAmount);
        dest.writeInt(priceTickets);
    }

    @Override
    public String toString() {
        return "CarUpgrade{level=" + level + ", name='" + name + '\'' + ", priceAmount=" + priceAmount + ", priceTickets=" + priceTickets + '}';
    }

}
