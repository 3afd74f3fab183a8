/*
 * Holds a vehicle type's name and its passenger, hand luggage and luggage capacities. All are set
 * once in the constructor, and there are no setters.
 */
package base.miscutilities;

/**
 * A vehicle type from the dispatch sync, with its capacity as sent.
 */
public class VehicleModel {
    private String Name;
    /**
     * Capacities stay as the text received, so parse them before comparing them with counts.
     */
    private String TotalPassengers;
    private String TotalHandLuggages;
    private String TotalLuggages;

    public VehicleModel(String name, String totalPassengers, String totalHandLuggages, String totalLuggages) {
        Name = name;
        TotalPassengers = totalPassengers;
        TotalHandLuggages = totalHandLuggages;
        TotalLuggages = totalLuggages;
    }

    public String getName() {
        return Name;
    }

    public String getTotalPassengers() {
        return TotalPassengers;
    }

    public String getTotalHandLuggages() {
        return TotalHandLuggages;
    }

    public String getTotalLugages() {
        return TotalLuggages;
    }
}
