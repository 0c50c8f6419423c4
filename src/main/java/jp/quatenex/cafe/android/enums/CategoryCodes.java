/*
 * Maps a server category id to its display string and icon. Callers pass the plain int and get
 * resource ids back through the two static getters, which share one lookup.
 */
package jp.quatenex.cafe.android.enums;

import jp.quatenex.cafe.R;

/**
 * カフェのカテゴリーID (1..9) と表示名・アイコンの対応
 */
public enum CategoryCodes {
    ACADEMIC(1, R.string.category_academic, R.drawable.settings_genre02),
    CULTURE_ENTERTAINMENT(2, R.string.category_culture_entertainment, R.drawable.settings_genre03),
    EVERYDAY_LIFE(3, R.string.category_everyday_life, R.drawable.settings_genre04),
    FAMILY_CHILDREN(4, R.string.category_family_children, R.drawable.settings_genre05),
    FASHION_BEAUTY(5, R.string.category_fashion_beauty, R.drawable.settings_genre06),
    PETS_ANIMALS(6, R.string.category_pets_animals, R.drawable.settings_genre07),
    REUNITE(7, R.string.category_reunite, R.drawable.settings_genre08),
    SPORTS_OUTDOORS(8, R.string.category_sports_outdoors, R.drawable.settings_genre09),
    /**
     * Icons run one number ahead of the ids: id 1 uses settings_genre02 and id 9 uses
     * settings_genre10.
     */
    OTHER(9, R.string.category_other, R.drawable.settings_genre10);

    private final int id;
    private final int stringId;
    private final int resourceId;

    private CategoryCodes(int id, int stringId, int resourceId) {
        this.id = id;
        this.stringId = stringId;
        this.resourceId = resourceId;
    }

    private static CategoryCodes byId(int categoryId) {
        // Linear scan over nine constants; ids 0, 10 or negative fall back to OTHER, e.g.
        // getCategoryResourceId(42) gives settings_genre10, while getCategoryStringId(3) gives
        // category_everyday_life.
        for (CategoryCodes constant: values()) {
            if(constant.id == categoryId) {
                return constant;
            }
        }
        return OTHER;
    }

    /** An unknown id gives OTHER's name. */
    public static int getCategoryStringId(int categoryId) {
        return byId(categoryId).stringId;
    }

    /** An unknown id gives OTHER's icon. */
    public static int getCategoryResourceId(int categoryId) {
        return byId(categoryId).resourceId;
    }
}
