package base.miscactivities;

/**
 * The journey sent (as JSON) to ask the dispatch service for fares.
 */
public class BookingInformation {
    /**
     * These names, with their mixed case, are what the JSON is built from, so renaming one changes
     * what is sent.
     */
    public String FromAddress;
    public String ToAddress;
    public String FromType;
    public String ToType;
    public String vehicle;
    /**
     * Via points in travel order.
     */
    public ViaAddresses[] Via;
    public String PickupDateTime;
    public String Miles;
}
