package jp.quatenex.android.artist.ygfamily.store;

public class StoreListActivityTypeB {
}
