/*
 * Mirrors a device thing model for the scene screens: the top level holds lists of properties,
 * services and events, and each service or event holds its own property list. Property and
 * Attribute can be parcelled, Attribute nesting its properties through Property's CREATOR, while
 * DataType has no parcel code and is written inline by Property. Each list starts empty, so a
 * section never set reads as an empty list, not null, unless a setter passes null.
 */
package com.belderix.bta.page.scene.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A device's thing model ("abilityDsl"), parsed with fastjson: its properties, and its services
 * and events, each of which lists the properties (parameters) it carries.
 */
public class DeviceTSL {
    private List<Property> properties = new ArrayList<>();
    /**
     * Services and events share the Attribute shape, told apart only by the list they sit in.
     */
    private List<Attribute> services = new ArrayList<>();
    private List<Attribute> events = new ArrayList<>();

    public List<Property> getProperties() {
        return properties;
    }

    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }

    public List<Attribute> getServices() {
        return services;
    }

    public void setServices(List<Attribute> services) {
        this.services = services;
    }

    public List<Attribute> getEvents() {
        return events;
    }

    public void setEvents(List<Attribute> events) {
        this.events = events;
    }

    /**
     * Type of a property's value ("int", "float", "double", "enum", "bool", "text", "date",
     * "struct") and its specs: min/max/step/unit for numbers, value -> description for enum and
     * bool, length for text.
     */
    public static class DataType {
        private String type;
        /**
         * The values must be types a Parcel can write and read back, since Property sends this map
         * through writeMap and readHashMap.
         */
        private HashMap<String, Object> specs = new HashMap<>();

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public HashMap<String, Object> getSpecs() {
            return specs;
        }

        public void setSpecs(HashMap<String, Object> specs) {
            this.specs = specs;
        }
    }

    /**
     * A property of the model, or a parameter of a service or event, with its value type.
     */
    public static class Property implements Parcelable {
        private String identifier;
        private String name;
        private DataType dataType;

        public Property() {
        }

        /**
         * Reads identifier, name, a presence byte, and only when that byte is nonzero the type and
         * the specs map, mirroring writeToParcel.
         */
        protected Property(Parcel in) {
            identifier = in.readString();
            name = in.readString();
            // The flag tells a missing dataType from a present one; when it is 0, dataType stays
            // null after reading.
            if (in.readByte() != 0) {
                dataType = new DataType();
                dataType.setType(in.readString());
                // readHashMap needs a class loader to rebuild values of app types; the loader of
                // Property's class is passed.
                dataType.setSpecs(in.readHashMap(getClass().getClassLoader()));
            }
        }

        /**
         * Also used by Attribute to rebuild its nested property list.
         */
        public static final Creator<Property> CREATOR = new Creator<Property>() {
            @Override
            public Property createFromParcel(Parcel in) {
                return new Property(in);
            }

            @Override
            public Property[] newArray(int size) {
                return new Property[size];
            }
        };

        public String getIdentifier() {
            return identifier;
        }

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public DataType getDataType() {
            return dataType;
        }

        public void setDataType(DataType dataType) {
            this.dataType = dataType;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(identifier);
            dest.writeString(name);
            // Presence byte first, so the reader knows whether type and specs follow.
            dest.writeByte((byte) (dataType != null ? 1 : 0));
            if (dataType != null) {
                dest.writeString(dataType.getType());
                dest.writeMap(dataType.getSpecs());
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            // Leaves out the data type.
            return "Property{identifier='" + identifier + "', name='" + name + "'}";
        }
    }

    /**
     * A service or an event, with the properties it carries.
     */
    public static class Attribute implements Parcelable {
        private String identifier;
        private String name;
        private List<Property> properties = new ArrayList<>();

        public Attribute() {
        }

        /**
         * Reads in the order writeToParcel writes: identifier, name, then the property list.
         */
        protected Attribute(Parcel in) {
            identifier = in.readString();
            name = in.readString();
            // createTypedArrayList rebuilds each entry with Property.CREATOR; a list written as
            // null comes back as null.
            properties = in.createTypedArrayList(Property.CREATOR);
        }

        public static final Creator<Attribute> CREATOR = new Creator<Attribute>() {
            @Override
            public Attribute createFromParcel(Parcel in) {
                return new Attribute(in);
            }

            @Override
            public Attribute[] newArray(int size) {
                return new Attribute[size];
            }
        };

        public String getIdentifier() {
            return identifier;
        }

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<Property> getProperties() {
            return properties;
        }

        public void setProperties(List<Property> properties) {
            this.properties = properties;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(identifier);
            dest.writeString(name);
            // Each Property writes itself through its own writeToParcel, so its layout, presence
            // byte included, nests here unchanged.
            dest.writeTypedList(properties);
        }

        @Override
        public int describeContents() {
            // 0: nothing here holds a file descriptor.
            return 0;
        }
    }
}
