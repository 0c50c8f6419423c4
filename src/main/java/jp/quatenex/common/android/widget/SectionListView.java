/*
 * A ListView plus the types its adapter groups rows by. Each row reports a Section, and a Section
 * is built from either a cafe or a category, carrying an id, a display text and a colour-set type;
 * only cafe-built sections fill cafe and type.
 */
package jp.quatenex.common.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import java.io.Serializable;

import jp.quatenex.cafe.android.api.model.cafe.CafeItemModel;
import jp.quatenex.cafe.android.api.model.cafe.CategoryItemModel;

/**
 * A list whose rows are grouped into sections (a cafe, or a category of cafes). The header rows are
 * inserted by the adapter from each row's SectionItem.getSection().
 */
public class SectionListView extends ListView {

	public SectionListView(Context context) {
		super(context);
	}

	public SectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A row that belongs to a section; null means no section.
	 */
	public interface SectionItem {
		Section getSection();
	}

	/**
	 * A cafe section (id, name and colour set of the cafe) or a category section (cafe stays null).
	 * Serializable because the models holding it are.
	 */
	public static class Section implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Public, and set only by the cafe factory; null for category sections.
		 */
		public CafeItemModel cafe;
		private CategoryItemModel category;
		private long id;
		private String text;
		/**
		 * The cafe's app colour-set type; stays 0 for category sections.
		 */
		private int type;

		public static Section fromCafe(CafeItemModel cafe) {
			Section section = new Section();
			section.cafe = cafe;
			// The cafe's category is copied too, so getCategory answers for both kinds of section.
			section.category = cafe.getCategory();
			section.id = cafe.getId();
			section.text = cafe.getName();
			section.type = cafe.getAppColorSetType();
			return section;
		}

		/**
		 * This overload builds a category section: cafe stays null and type stays 0.
		 */
		public static Section fromCafe(CategoryItemModel category) {
			Section section = new Section();
			section.category = category;
			section.id = category.getId();
			section.text = category.getName();
			return section;
		}

		public long getId() {
			return id;
		}

		public String getText() {
			return text;
		}

		public int getType() {
			return type;
		}

		public CategoryItemModel getCategory() {
			return category;
		}
	}
}
