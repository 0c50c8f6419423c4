/*
 * Common read view of a reply-like item: identity, owner, text, status, timestamps and linkable
 * users. It adds an isComment flag and a settable newly-added marker, and all implementations are
 * Parcelable.
 */
package jp.quatenex.cafe.android.api.model.post;

import android.os.Parcelable;

import java.util.List;

import jp.quatenex.cafe.android.api.model.user.UserModel;
import jp.quatenex.cafe.android.enums.CafeObjectStatus;

public interface RespondModel extends Parcelable {

    boolean isEmpty();

    long getId();

    UserModel getOwner();

    String getText();

    boolean isComment();

    void setNewlyAdded(boolean flag);

    boolean isNewlyAdded();

    CafeObjectStatus getStatus();

    long getCreated();

    long getModified();

    List<UserModel> getLinkableUsers();
}
