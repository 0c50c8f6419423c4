package jp.quatenex.cafe.android.api.model;

import android.database.DataSetObservable;
import android.os.Parcel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import jp.quatenex.cafe.android.api.helper.JacksonIterater;
import jp.quatenex.cafe.android.api.helper.JacksonPopulatable;
import jp.quatenex.cafe.android.api.model.cafe.LightCafeModel;
import jp.quatenex.cafe.android.util.Logger;

import junit.framework.Assert;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * 개개의 카페, 그리고 그 카페의 포스트를 가지고 있는 모델
 */
public class CafeListWithPostsModel extends DataSetObservable implements
		JacksonPopulatable, AwareModified {

	private static final long serialVersionUID = 7411800843670485614L;

	/**
	 * Every mutator below calls notifyChanged; editing the list returned by getItems directly
	 * skips the observers.
	 */
	private List<CafeWithPostsModel> items = new LinkedList<CafeWithPostsModel>();

	private boolean modified = false;

	/**
	 * Full cafe list, requested one window at a time; setting it does not notify observers.
	 * footerCursor is transient, so Java serialization does not keep it.
	 */
	private List<LightCafeModel> managedCafeListLight = new ArrayList<LightCafeModel>();

	// managedCafeListLight 내의 footer 측 cursor 위치
	private transient int footerCursor = 0;

	public CafeListWithPostsModel() {
	}

	/**
	 * @return items
	 */
	public List<CafeWithPostsModel> getItems() {
		return items;
	}

	/**
	 * @param items
	 *            セットする items
	 */
	public void setItems(List<CafeWithPostsModel> items) {
		// Replaces the list object, so earlier getItems references no longer reflect this model.
		this.items = items;
		notifyChanged();
	}

	public List<LightCafeModel> getManagedCafeListLight() {
		return managedCafeListLight;
	}

	public void setManagedCafeListLight(
			List<LightCafeModel> managedCafeListLight) {
		this.managedCafeListLight = managedCafeListLight;
	}

	public int getCursor() {
		return footerCursor;
	}

	public void setCursor(int cursor) {
		this.footerCursor = cursor;
	}

	public void clear() {
		items.clear();
		notifyChanged();
	}

	public void remove(int position) {
		items.remove(position);
		notifyChanged();
	}

	public void add(CafeWithPostsModel item) {
		items.add(item);
		notifyChanged();
	}

	public void addAll(int position, Collection<CafeWithPostsModel> collection) {
		items.addAll(position, collection);
		notifyChanged();
	}

	public void addAll(Collection<CafeWithPostsModel> collection) {
		items.addAll(collection);
		notifyChanged();
	}

	public void writeToParcel(Parcel dest, int flags) {
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	@Override
	public boolean isSourceModified() {
		return modified;
	}

	@Override
	public void setSourceModified(boolean modified) {
		this.modified = modified;
	}

	@Override
	public void populate(JsonParser jp) throws JsonParseException, IOException {
		// Expects the parser on START_OBJECT; each pass reads a field name, then moves to its
		// value. Parsed items are appended to the existing ones.
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String key = jp.getCurrentName();

			jp.nextToken();
			if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
				parseObject(jp, key);
			} else if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
				parseArray(jp, key);
			} else {
				parseValue(jp, key);
			}
		}
	}

	private void parseObject(JsonParser jp, String key)
			throws JsonParseException, IOException {
		Logger.w("skipping \"" + key + "\"");
		jp.skipChildren();
	}

	private void parseArray(final JsonParser jp, String key)
			throws JsonParseException, IOException {
		// Each array element becomes one CafeWithPostsModel appended through add, which notifies
		// once per element; other arrays are skipped.
		if (key.equals("items")) {
			JacksonIterater.iterateArray(jp, new JacksonIterater.IteratorMethod() {
				@Override
				public void execute() throws JsonParseException, IOException {
					CafeListWithPostsModel.this.add(CafeWithPostsModel.valueOf(jp));
				}
			});
		} else {
			Logger.w("skipping \"" + key + "\"");
			jp.skipChildren();
		}
	}

	private void parseValue(JsonParser jp, String key)
			throws JsonParseException, IOException {
		Logger.w("skipping \"" + key + "\"");
		jp.skipChildren();
	}

	public boolean hasNext() {
		// True while the footer window has not reached the end of managedCafeListLight.
		return footerCursor < managedCafeListLight.size();
	}

	public void resetCursor() {
		footerCursor = 0;
	}

	public void incrementCursor(int inc) {
		// Clamped to the list size so hasNext turns false instead of running past the end.
		footerCursor = Math.min(footerCursor + inc,
				managedCafeListLight.size());
	}

	public List<LightCafeModel> getCafeListForHeaderRequest(int fetchSize) {
		// Header requests always start again from the first cafe.
		resetCursor();
		return getCafeListForFooterRequest(fetchSize);
	}

	public List<LightCafeModel> getCafeListForFooterRequest(int fetchSize) {
		// A negative cursor from setCursor reads from 0. The cursor is not advanced here; call
		// incrementCursor after a page loads. E.g. cursor 20, fetchSize 10, size 25 gives 20..24.
		int subStart = Math.max(0, footerCursor);
		int subEnd = Math
				.min(managedCafeListLight.size(), subStart + fetchSize);
		List<LightCafeModel> resultList = new ArrayList<LightCafeModel>();

		for (int i = subStart; i < subEnd; i++) {
			resultList.add(managedCafeListLight.get(i));
		}

		Logger.d("getCafListForFooterRequest : " + subStart + "~" + subEnd);

		return resultList;
	}

	/**
	 * Returns the LightCafeList for isolated request OR an empty list if no
	 * need to load centerPos.
	 * 
	 * @param centerPos
	 * @param fetchSize
	 * @return
	 */
	public List<LightCafeModel> getCafeListForIsolatedRequest(int centerPos,
			int fetchSize) {
		List<LightCafeModel> resultList = new ArrayList<LightCafeModel>();
		Logger.d("getCafeListForIsolatedRequest() : centerPos=" + centerPos
				+ ", fetchSize=" + fetchSize);

		// When centerPos is out of range or already loaded, nothing is requested.
		if (false == needLoading(centerPos)) {
			Logger.w("getCafeListForIsolatedRequest() : NO need to load centerPos. return empty list.");
			return resultList;
		}

		// left + right = fetchSize - 1 가 되도록 한다.
		// (자신의 현재 위치는 이 nLeft, nRight 갯수의 범위에 포함되지 않으므로 펫치사이즈에서 1 빼줌)
		int nLeft = fetchSize / 2;
		// The window is nLeft + 1 + nRight = fetchSize wide: fetchSize 5 gives 2 and 2, fetchSize
		// 4 gives 2 and 1.
		int nRight = (fetchSize - nLeft - 1);

		Logger.d("getCafeListForIsolatedRequest() : nLeft=" + nLeft
				+ ", nRight=" + nRight);

		int leftEnd = centerPos - nLeft, rightEnd = centerPos + nRight; // 기본값.
		int compensationLeft = 0, compensationRight = 0;

		Logger.d("getCafeListForIsolatedRequest() : (before) leftEnd="
				+ leftEnd);

		// 양쪽 끝이 unloaded가 아닌 상태에서는 좌우 보정을 진행한다.
		// 보정 가능한 방향이 있나만 보고 있어서 좌우가 모두 보정을 진행해야 하는 회색지대가 있다.
		if (needLoading(leftEnd) && needLoading(rightEnd)) {
			// NOP
		} else {
			// If an end is loaded or out of range, the window is shifted past the run of such
			// positions next to it. E.g. fetchSize 5, centerPos 0: positions -2 and -1 count,
			// compensationLeft is 2, and the window becomes 0..4.
			if (false == needLoading(leftEnd)) {
				// left 방향으로 additional request
				for (int i = leftEnd; i < centerPos; i++) {
					// Stops at centerPos at the latest, since centerPos is known to need loading.
					if (false == needLoading(i))
						compensationLeft++;
					else
						break;
				}
			} else if (false == needLoading(rightEnd)) {
				// right 방향으로 additional request
				for (int i = rightEnd; i > centerPos; i--) {
					// E.g. centerPos 10, fetchSize 5, with 11 and 12 loaded: compensationRight is
					// 2, leftEnd 8 becomes 6, and the window is 6..10.
					if (false == needLoading(i))
						compensationRight++;
					else
						break;
				}
			}

			Logger.d("getCafeListForIsolatedRequest() : compensationLeft="
					+ compensationLeft + ", compensationRight="
					+ compensationRight);

			// 보정치를 빼준다.
			if (compensationLeft > 0)
				leftEnd += compensationLeft;
			else if (compensationRight > 0)
				leftEnd -= compensationRight;
		}

		Logger.d("getCafeListForIsolatedRequest() : (after) leftEnd=" + leftEnd);

		// 리스트 re-constructon.
		// 현재는 from, fetch size만 가진다.
		for (int i = leftEnd; i < leftEnd + fetchSize; i++) {
			// The window is filtered again, so loaded and out-of-range positions are left out and
			// the result can be shorter than fetchSize.
			if (needLoading(i)) {
				resultList.add(managedCafeListLight.get(i));
			}
		}
		return resultList;
	}

	private boolean needLoading(int pos) {
		// Out-of-range positions count as not needing loading, which is what lets the window shift
		// at the ends of the list.
		return pos < 0 || pos >= managedCafeListLight.size() ? false
				: LightCafeModel.LoadStatus.NOT_LOADED == managedCafeListLight.get(pos)
						.getLoadStatus();
	}

	public List<LightCafeModel> getCafeListFilteredByLoadStatus(
			LightCafeModel.LoadStatus loadStatus) {
		List<LightCafeModel> resultList = new ArrayList<LightCafeModel>();

		for (LightCafeModel cafe : managedCafeListLight) {
			if (cafe.getLoadStatus() == loadStatus)
				resultList.add(cafe);
		}

		return resultList;
	}

	/**
	 * Algorithm : requested position은 항상 rawCafeList를 선회한다. (선회하여 돌아오는 것을 rawCafeList와
	 * 일치 한다는 추상적 의미에서) 여기서 난점은 requestedList 내의 포지션들이 이미 rawCafeList에 존재한다는 사실.
	 * 즉 requested 포지션들 중에는 현재 adapter에서 존재하는 포지션도 있고 원경 포지션도 있다. 그 중에서 why not
	 * requestedList의 첫번째 포지션과 ads list 안의 아이템 중 source list내에서 이것보다도 적은 index 내에서,
	 * 가장 큰 것의 다음 번째 인덱스를 구함으로써 해결된다. requested list의 첫째 position P와 ads
	 * list의 N번째 인덱스의 position P_N을 비교하여 P > P_N 이면 어찌됐든 이 인덱스는 rawCafeList 이상에
	 * 위치한다는 의미가 된다. 이 중에서 가장 큰 position P_N을 가진 ads list item의 index를 N으로 하면
	 * N+1 포지션에서 requestedList를 add해주면 해결된다. 사실 뿐만 아니라 requestedList에 추가적으로 로딩된
	 * 카페의 비쥬얼이 원하는 위치로 이동한다.
	 */
	public int getPositionToAdd(List<LightCafeModel> requested) {
		int maxInBound = -1;
		// requested must be non-empty and its first cafe must be in managedCafeListLight,
		// otherwise this throws.
		LightCafeModel firstItemOfRequest = requested.get(0);
		int requestIndex = managedCafeListLight.indexOf(firstItemOfRequest);

		Assert.assertTrue(requestIndex >= 0);

		for (int i = 0; i < items.size(); i++) {
			int positionInManagedCafeList = findPositionInManagedCafeListByCafeId(items
					.get(i).getCafe().getId());
			if (positionInManagedCafeList < requestIndex) {
				if (maxInBound < positionInManagedCafeList) {
					maxInBound = i;
				}
			}
		}

		// The result is an insertion index into items; it is 0 when nothing is counted before the
		// request.
		return maxInBound + 1;
	}

	public int findPositionInCafePostListByCafeId(long cafeId) {
		int result = -1;
		// Returns the first index whose cafe id matches, or -1 when none matches or when items is
		// null or empty.
		if (null == items || items.isEmpty()) {
			return result;
		}
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getCafe().getId() == cafeId) {
				result = i;
				break;
			}
		}
		return result;
	}

	public int findPositionInManagedCafeListByCafeId(long cafeId) {
		// Returns -1 when no cafe has this id; with duplicate ids the first match wins.
		int position = -1;
		for (int i = 0; i < managedCafeListLight.size(); i++) {
			if (managedCafeListLight.get(i).getCafeId() == cafeId) {
				position = i;
				break;
			}
		}
		return position;
	}

	public LightCafeModel getLightCafeAt(int position) {
		return managedCafeListLight.get(position);
	}
}
