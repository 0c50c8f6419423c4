/*
 * Declares the public SnsListContainer class in the sns model package, with no members.
 */
package jp.quatenex.android.artist.ygfamily.sns.model;

public class SnsListContainer {
}
