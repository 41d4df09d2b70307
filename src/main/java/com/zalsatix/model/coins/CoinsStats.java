/*
 * The credit balance returned after buying emoticons.
 */
package com.zalsatix.model.coins;

import java.io.Serializable;

public class CoinsStats implements Serializable {
    private int credits;

    public int getCredits() { return credits; }
}
