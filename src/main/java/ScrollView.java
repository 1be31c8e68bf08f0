/** The list scroller as FriendListScreen names it: the same object as Display2.scroller. */
public final class ScrollView extends Scroller {
}
