/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package jp.quatenex.cafe.android.api.model.user;

public class ApprovalUserDetailModel {

}
