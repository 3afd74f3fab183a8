// Stand-in for judopay's Judo settings: the merchant's judo id.
package com.judopay;

import java.io.Serializable;

public class Judo implements Serializable {
    public final String judoId;

    public Judo(String judoId) {
        this.judoId = judoId;
    }
}
