/*
 * Holds a payment card's number, CVV and expiry as text. SharedPrefrenceHelper stores it as JSON
 * under "cardModel", and removeCardModel deletes it.
 */
package base.miscutilities;

/**
 * The card saved for Pay Now.
 */
public class CardDetailsModel {
    /**
     * Every field is null until set, and as text the number and month keep any leading zero, such
     * as "07".
     */
    private String CardNumber;
    private String CVV;
    private String ExpiryMonth;
    private String ExpiryYear;

    public String getCardNumber() {
        return CardNumber;
    }

    public void setCardNumber(String cardNumber) {
        CardNumber = cardNumber;
    }

    public String getCVV() {
        return CVV;
    }

    public void setCVV(String CVV) {
        this.CVV = CVV;
    }

    public String getExpiryMonth() {
        return ExpiryMonth;
    }

    public void setExpiryMonth(String expiryMonth) {
        ExpiryMonth = expiryMonth;
    }

    public String getExpiryYear() {
        return ExpiryYear;
    }

    public void setExpiryYear(String expiryYear) {
        ExpiryYear = expiryYear;
    }
}
