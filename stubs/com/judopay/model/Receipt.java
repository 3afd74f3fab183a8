// Stand-in for judopay's Receipt: the registered card's token and its consumer.
package com.judopay.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Only the card token, end date, last four digits and the consumer token and reference are kept,
 * whereas judopay's Receipt also carries the transaction's result, amount and ids.
 */
public class Receipt implements Parcelable {
    private final CardDetails cardDetails;
    private final Consumer consumer;

    public Receipt(String token, String formattedEndDate, String lastFour, String consumerToken, String yourConsumerReference) {
        cardDetails = new CardDetails(token, formattedEndDate, lastFour);
        consumer = new Consumer(consumerToken, yourConsumerReference);
    }

    public CardDetails getCardDetails() {
        return cardDetails;
    }

    public Consumer getConsumer() {
        return consumer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardDetails.token);
        dest.writeString(cardDetails.formattedEndDate);
        dest.writeString(cardDetails.lastFour);
        dest.writeString(consumer.consumerToken);
        dest.writeString(consumer.yourConsumerReference);
    }

    public static final Creator<Receipt> CREATOR = new Creator<Receipt>() {
        @Override
        public Receipt createFromParcel(Parcel in) {
            return new Receipt(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public Receipt[] newArray(int size) {
            return new Receipt[size];
        }
    };

    public static class CardDetails {
        private final String token, formattedEndDate, lastFour;

        CardDetails(String token, String formattedEndDate, String lastFour) {
            this.token = token;
            this.formattedEndDate = formattedEndDate;
            this.lastFour = lastFour;
        }

        public String getToken() {
            return token;
        }

        public String getFormattedEndDate() {
            return formattedEndDate;
        }

        public String getLastFour() {
            return lastFour;
        }
    }

    public static class Consumer {
        private final String consumerToken, yourConsumerReference;

        Consumer(String consumerToken, String yourConsumerReference) {
            this.consumerToken = consumerToken;
            this.yourConsumerReference = yourConsumerReference;
        }

        public String getConsumerToken() {
            return consumerToken;
        }

        public String getYourConsumerReference() {
            return yourConsumerReference;
        }
    }
}
