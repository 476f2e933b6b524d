package cn.ralvolix.kuaiyl.view;

/**
 * An interface definition of a callback to be invoked when a
 * {@link SwipeMenu} is created.
 */
public interface SwipeMenuCreator {

    /**
     * Called with a newly created menu so the implementation can add its items.
     */
    void create(SwipeMenu menu);
}
