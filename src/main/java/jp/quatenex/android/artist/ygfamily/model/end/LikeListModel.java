/*
 * Holds likes shown LIKE_COUNT_PER_ROW to a row: get returns only the first item of each row, and
 * callers step through the rest with getNext. The user's own like, if set, is kept outside the
 * list as liked and takes the first slot of row 0, and a more marker takes one slot after the last
 * like. get, size and getNext all follow this same slot layout, so changing one means changing the
 * others.
 */
package jp.quatenex.android.artist.ygfamily.model.end;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import jp.quatenex.android.artist.ygfamily.common.CommonConstant;

public class LikeListModel<T extends EndDataModel> extends
        AbstractList<T> {

    /**
     * Likes other than liked, in order; null until the first add.
     */
    private List<T> list = null;

    private T more = null;
    
    private T liked;

    public void setMore(T more) {
        this.more = more;
    }

    public T getMore() {
        return more;
    }

    public boolean hasMore() {
        return more != null;
    }

    @Override
    public T get(int location) {

        T target = null;
        //내가 좋아요 눌렀다면 가장 첫번째로...
        if (list == null) {
            // With no list, liked alone can form a row, and otherwise null is returned.
            if (liked == null) {
                return null;
            } else {
                return liked;
            }
        } else {
            //내가 좋아요를 누른적이 있다면, get(0)에 따로 뽑아서 보여주어야함.
            if (liked == null) {
                // A row starts at LIKE_COUNT_PER_ROW * location; past the last like it is the more
                // marker. E.g. with 4 per row, 4 likes and a marker, row 1 starts at 4 > 3, so it
                // is the marker.
                if (more != null &&
                        (CommonConstant.LIKE_COUNT_PER_ROW * location) > (list.size() - 1)) {
                    target = more;
                } else {
                    target = (T) list.get(CommonConstant.LIKE_COUNT_PER_ROW * location);
                }
            } else {
                if(0 == location) {
                    target = liked;
                } else {
                    // liked fills slot 0, so every later row starts one index earlier in list: row
                    // 1 starts at LIKE_COUNT_PER_ROW - 1.
                    if (more != null &&
                            (CommonConstant.LIKE_COUNT_PER_ROW * location - 1) > (list.size() - 1)) {
                        target = more;
                    } else {
                        target = (T) list.get(CommonConstant.LIKE_COUNT_PER_ROW * location -1);
                    }
                }
            }

        }

        return target;
    }

    @Override
    public int size() {

        int size = 0;

        // Row count is the item count divided by the row width and rounded up, with liked and more
        // each counting as one item; e.g. with 4 per row, 3 likes plus liked give 3 / 4 + 1 = 1
        // row, and adding more gives 4 / 4 + 1 = 2.
        if (list != null && list.size() > 0) {
            if (liked == null) {
                if (more == null) {
                    size = ((list.size() - 1) / CommonConstant.LIKE_COUNT_PER_ROW) + 1;
                } else {
                    size = (list.size() / CommonConstant.LIKE_COUNT_PER_ROW) + 1;
                }
            } else {
                if (more == null) {
                    size = (list.size() / CommonConstant.LIKE_COUNT_PER_ROW) + 1;
                } else {
                    size = ((list.size() + 1) / CommonConstant.LIKE_COUNT_PER_ROW) + 1;
                }
            }
        } else {
            // An empty list still shows one row when liked is set.
            if (liked == null) {
                size = 0;
            } else {
                size = 1;
            }
        }

        return size;
    }

    @Override
    public void add(int location, T object) {

        if (list == null) {
            list = new ArrayList<T>();
        }

        list.add(location, object);
    }

    @Override
    public boolean add(T object) {

        if (list == null) {
            list = new ArrayList<T>();
        }

        return list.add(object);
    }

    @Override
    public void clear() {
        if (list != null) {
            list.clear();
        }
        // liked is left in place.
        this.more = null;
    }
    
    /**
     * Order is liked, then list, then the more marker. It returns null for an empty list or for
     * the last like with no marker, and a model not found in list also gets the marker.
     */
    public T getNext(T model) {
        
        T target = null;
        
        if (list != null && list.size() >= 1) {
            if (model == liked) {
                target = list.get(0);
            } else {
                int index = list.indexOf(model);
                if (index > -1 && (index +1) < list.size()) {
                    target = list.get(index + 1);
                } else if (more != null){
                    target = more;
                }
            }
        }
        
        return target;
    }

    /**
     * Removes and returns the first like whose name equals name, so name must not be null;
     * returning right after the remove keeps the loop from going on over the changed list.
     */
    public T removeLike(String name) {
        if (list != null) {

            for(T model : list) {
                if (name.equals(model.getName())) {
                    list.remove(model);
                    return model;
                }
            }

            return null;
        } else {
            return null;
        }
    }
    
    /**
     * Returns 1 if a non-null item was removed at which and 0 otherwise; which must be a valid
     * index in list.
     */
    public int removeLike(int which) {
        if (list != null) {
            T model = list.remove(which);
            if (model != null) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }
    
    public void setLiked(T model) {
        liked = model;
    }
    
    public T getLiked() {
        return liked;
    }
}
