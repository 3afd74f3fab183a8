package base.newui;

/**
 * Distance and duration text of one route leg.
 */
public class Timeset {
    /**
     * Kept as display text; nothing here parses it or converts units.
     */
    private String Distances;
    private String Duration;

    public void setDistances(String distances) {
        Distances = distances;
    }

    public String getDuration() {
        return Duration;
    }

    public void setDuration(String duration) {
        Duration = duration;
    }
}
