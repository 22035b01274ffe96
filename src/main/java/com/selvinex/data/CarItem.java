/*
 * Holds one car part, with its part type, two names, a level, two finance figures and a list of
 * CarUpgrade entries, and passes it between Android components as a Parcelable. Callers fill it
 * with chained setters that each return the same instance. writeToParcel and the Parcel
 * constructor must keep one shared field order. The nested upgrade list is written and read
 * through CarUpgrade's own parcel code.
 */
package com.selvinex.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CarItem implements Parcelable {

    private PartType type;
    private String typeName;
    private String itemName;
    private int itemLevel;
    private int financeAmount;
    private int financeTickets;
    /**
     * Upgrades for this part. setItems stores the caller's list object itself, so later changes
     * made through that reference also show in getItems.
     */
    private ArrayList<CarUpgrade> items;

    /**
     * Empty constructor used to build a CarItem field by field through the setters. Until a setter
     * runs, the ints are 0 and the references are null.
     */
    public CarItem() {
    }

    //region SETTERS
    public CarItem setType(PartType type) {
        this.type = type;
        return this;
    }

    public CarItem setTypeName(String typeName) {
        this.typeName = typeName;
        return this;
    }

    public CarItem setItemName(String itemName) {
        this.itemName = itemName;
        return this;
    }

    public CarItem setItemLevel(int itemLevel) {
        this.itemLevel = itemLevel;
        return this;
    }

    public CarItem setFinanceAmount(int financeAmount) {
        this.financeAmount = financeAmount;
        return this;
    }

    public CarItem setFinanceTickets(int financeTickets) {
        this.financeTickets = financeTickets;
        return this;
    }

    public CarItem setItems(ArrayList<CarUpgrade> items) {
        this.items = items;
        return this;
    }
    //endregion

    //region GETTERS
    public String getItemName() {
        return itemName;
    }

    public int getItemLevel() {
        return itemLevel;
    }

    public int getFinanceAmount() {
        return financeAmount;
    }

    public int getFinanceTickets() {
        return financeTickets;
    }

    public ArrayList<CarUpgrade> getItems() {
        return items;
    }
    //endregion

    public CarItem(Parcel in) {
        // Reads fields in the exact order writeToParcel writes them: type, the two names, level,
        // the two finance ints, then the list. Reading any two in swapped order would shift every
        // later value.
        type = (PartType) in.readSerializable();
        typeName = in.readString();
        itemName = in.readString();
        itemLevel = in.readInt();
        financeAmount = in.readInt();
        financeTickets = in.readInt();
        // A new list is created here before it is filled, so items is never null after this
        // constructor. readTypedList uses CarUpgrade.CREATOR to rebuild each element.
        items = new ArrayList<>();
        in.readTypedList(items, CarUpgrade.CREATOR);
    }

    public static final Creator CREATOR = new Creator() {
        public CarItem createFromParcel(Parcel in) {
            return new CarItem(in);
        }

        public CarItem[] newArray(int size) {
            return new CarItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum goes through Java serialization, which records the constant by name, so the
        // reading side needs a PartType with the same constant.
        dest.writeSerializable(type);
        dest.writeString(typeName);
        dest.writeString(itemName);
        dest.writeInt(itemLevel);
        dest.writeInt(financeAmount);
        dest.writeInt(financeTickets);
        // The list is written as typed entries, which matches only the readTypedList call with
        // CarUpgrade.CREATOR in the Parcel constructor.
        dest.writeTypedList(items);
    }

    @Override
    public String toString() {
        return "CarItem{type=" + type + ", typeName='" + typeName + '\'' + ", itemName='" + itemName + '\'' + ", itemLevel=" + itemLevel
                + ", financeAmount=" + financeAmount + ", financesTickets=" + financeTickets + ", items=" + items + '}';
    }

    /**
     * Part categories for a CarItem, parceled by constant name through writeSerializable.
     */
    public enum PartType {
        Engine, Chassis, Tires, Mechel
    }

}
