package jp.quatenex.android.artist.ygfamily.model.store;

import jp.quatenex.android.artist.ygfamily.model.mix.MixItems;

/**
 * All three values, including price and quantity, are held as strings. Each getter returns null if
 * its field was never assigned.
 */
public class StoreItems extends MixItems {
    private static final long serialVersionUID = 3167693147285283196L;

    /**
     * string 선물 가격 €
     */
    private String store;

    /**
     * string 선물 상품 구입 URL
     */
    private String storeUrl;

    /**
     * string 선물 상품 수량
     */
    private String amount;

    public String getStore() {
        return store;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public String getAmount() {
        return amount;
    }

}
