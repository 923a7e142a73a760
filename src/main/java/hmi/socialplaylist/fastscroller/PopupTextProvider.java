package hmi.socialplaylist.fastscroller;

/**
 * Interface that provides a method to retrieve popup text for scroll dragging
 */
public interface PopupTextProvider {

    /**
     * Override this to provide custom text for the scrollbar popup.
     *
     * @param pos the position
     */
    public String getText(int pos);
}
