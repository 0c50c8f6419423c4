/*
 * Removes cached list models from the shared BeanContainer by key, emptying each model's item list
 * before clearing the bean.
 */
package jp.quatenex.cafe.android.util;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.cafe.android.api.model.CafeListWithPostsModel;
import jp.quatenex.cafe.android.api.model.post.PostListModel;

public class BeanContainerUtil {
    private static BeanContainer container = BeanContainerImpl.instance();

    public static void removeUselessCafeModel(String key) {
        try {
            PostListModel beforeModel = (PostListModel)container.getNullableBean(key, PostListModel.class);
            // getNullableBean yields null when nothing is stored, and then only clearBean runs.
            if(beforeModel != null) {
                // Empties the list in place, so any other holder of this model also sees no items.
                beforeModel.getItems().clear();
            }
            container.clearBean(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeCafeListWithPostsModel(String key) {
        try {
            CafeListWithPostsModel beforeModel = (CafeListWithPostsModel) container.getNullableBean(key,
                CafeListWithPostsModel.class);
            if(beforeModel != null) {
                beforeModel.getItems().clear();
            }
            container.clearBean(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
