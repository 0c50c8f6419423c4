/*
 * Exposes top-level comment nodes as one flat row list: each node counts as getSize() rows,
 * meaning itself, its optional more marker and its replies, and get walks the nodes to find the
 * row. Reply operations are forwarded to the parent node, which creates its own child list and
 * sets the parent link. The more field here belongs to the list as a whole and is not counted in
 * size or get.
 */
package jp.quatenex.android.artist.ygfamily.model.end;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class CommentListModel<T extends EndDataModel> extends
        AbstractList<T> {

    /**
     * Holds only top-level nodes and is created on the first add, so it is null until then.
     */
    private List<T> list = null;

    private T more = null;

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
        int index = location;
        
        // Subtracts each node's row count until a node covers the index; e.g. nodes of 3 and 1
        // rows, location 3: 3 is not above 3, index becomes 0, and the second node returns itself.
        // An index past the end returns null.
        for (T o : list) {
            if (o.getSize() > index) {
                target = (T) o.get(index);
                break;
            }
            
            index -= o.getSize();
        }
        
        return target;
    }

    @Override
    public int size() {
        
        int size = 0;
        
        // A list that was never filled counts as zero rows.
        if (this.list != null) {
            for (T tmp : list) {
                size += tmp.getSize();
            }
        }
        
        return size;
    }

    @Override
    public boolean add(T object) {

        if (list == null) {
            list = new ArrayList<T>();
        }

        return list.add(object);
    }

    @Override
    public void add(int location, T object) {

        if (list == null) {
            list = new ArrayList<T>();
        }

        list.add(location, object);
    }
    
    public void removeComment(T object) {
        if (list != null) {
            list.remove(object);
        }
    }
    
    /**
     * Removes the reply from its parent's child list, so object must have had its parent set by
     * EndDataModel.add.
     */
    public void removeCommentReply(T object) {
        object.getParent().remove(object);
    }
    
    /**
     * The parent inserts the child and sets the child's parent link.
     */
    public void addReply(T parent, int position, T child) {
        parent.add(position, child);
    }
    
    public void addReply(T parent, T child) {
        parent.add(child);
    }
    
    public void setReplyMore(T parent, T more) {
        parent.setMore(more);
    }
    
    public void removeReplyMore(T parent) {
        parent.setMore(null);
    }

    @Override
    public void clear() {
        if (list != null) {
            list.clear();
        }
        this.more = null;
    }
}
