package base.mainactivities;

import com.judopay.Judo;

/** Card-registration settings handed to com.judopay.RegisterCardActivity as extra "Judo". */
public class PaymentActivity {
    private static final String JUDO_ID = "YOUR_JUDO_ID";

    /**
     * Each call builds a new Judo for the fixed JUDO_ID, so callers never share one instance.
     */
    public static Judo getJudo() {
        return new Judo(JUDO_ID);
    }
}
