package jp.quatenex.android.artist.ygfamily.music;

/** 
 * 「Music」メイン画面(A)
 *
 */
public class MusicListActivityTypeA {}
