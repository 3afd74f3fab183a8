/*
 * Holds the values kept for a registered card: token, end date, last four digits, and consumer
 * token and reference. SharedPrefrenceHelper saves it as JSON under "cardJudoModel", so these
 * field names are the stored keys.
 */
package base.miscutilities;

/**
 * The token of a card registered with the card service.
 */
public class CardJudoModel {
    /**
     * All fields stay null until set, and getCardJudoModel returns null rather than an empty model
     * when none was saved.
     */
    private String Token;
    private String EndDate;
    private String LastFour;
    private String ConsumerToken;
    private String ConsumerReference;

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public String getLastFour() {
        return LastFour;
    }

    public void setLastFour(String lastFour) {
        LastFour = lastFour;
    }

    public String getConsumerToken() {
        return ConsumerToken;
    }

    public void setConsumerToken(String consumerToken) {
        ConsumerToken = consumerToken;
    }

    public String getConsumerReference() {
        return ConsumerReference;
    }

    public void setConsumerReference(String consumerReference) {
        ConsumerReference = consumerReference;
    }
}
