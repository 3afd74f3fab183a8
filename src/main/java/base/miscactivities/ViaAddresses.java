package base.miscactivities;

/**
 * A via point as sent to the dispatch service.
 */
public class ViaAddresses {
    /**
     * These names and their case are what the JSON is built from; keep them as they are.
     */
    public String Viaaddress;
    public String Viatype;
}
