/*
 * Empty subclass of Items that gives auth item lists their own type.
 */
package jp.quatenex.android.artist.ygfamily.model.auth;

import jp.quatenex.android.artist.ygfamily.model.Items;

public class AuthItems extends Items {
    
}
