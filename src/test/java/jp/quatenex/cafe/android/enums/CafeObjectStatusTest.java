package jp.quatenex.cafe.android.enums;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import jp.quatenex.cafe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CafeObjectStatusTest {

    @Test
    public void hiddenStatusesMapToTheirMessage() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(0, CafeObjectStatus.NORMAL.getSpecialMessageResource());
        assertEquals(R.string.blinded_title, CafeObjectStatus.BLIND.getSpecialMessageResource());
        assertEquals(R.string.blinded_title, CafeObjectStatus.TOP_BLIND.getSpecialMessageResource());
        assertEquals(R.string.comment_deleted_title, CafeObjectStatus.DELETED.getSpecialMessageResource());
        assertEquals(R.string.comment_deleted_title, CafeObjectStatus.DELETED_BY_CAFE_ADMINISTRATOR.getSpecialMessageResource());
        assertEquals(context.getString(R.string.error_post_browsing_unavailable),
                context.getString(CafeObjectStatus.NO_AUTH.getSpecialMessageResource()));
    }

    @Test
    public void postListTypeFallsBackToCafe() {
        assertEquals(CafePostListType.MESSAGE, CafePostListType.fromType(CafePostListType.MESSAGE.getType()));
        assertEquals(CafePostListType.CAFE, CafePostListType.fromType(null));
        assertEquals(CafePostListType.CAFE, CafePostListType.fromType("unknown"));
    }
}
