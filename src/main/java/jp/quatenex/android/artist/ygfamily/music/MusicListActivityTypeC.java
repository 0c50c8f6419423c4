package jp.quatenex.android.artist.ygfamily.music;

/** 
 * 「Music」メイン画面(C)
 *
 */
public class MusicListActivityTypeC {}
