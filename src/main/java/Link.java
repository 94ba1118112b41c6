// A cell of a singly linked list of objects.
public final class Link {
    public GameState item;
    public Link next;

    /**
     * The cell goes in front of next, so lists grow by prepending.
     */
    public Link(GameState item, Link next) {
        this.item = item;
        this.next = next;
    }
}
