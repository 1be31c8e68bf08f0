/**
 * A story told page by page: each page shows in the message dialog, whose OK item runs
 * IfActionAdapter, which proceeds to the next page; the dialog closes after the last page's OK.
 */
final class StoryScreen {
  private final String[] pages;

  private int page = -1;

  StoryScreen(String[] pages) {
    this.pages = pages;
  }

  /** Shows the first page. */
  final void start() {
    this.page = -1;
    proceed(this);
  }

  /** Shows screen's next page; after the last one nothing more (the dialog closes itself after its OK). */
  static void proceed(StoryScreen screen) {
    ++screen.page;
    if(screen.page < screen.pages.length) {
      Display2.showDialog(screen.pages[screen.page], new IfActionAdapter(screen));
    }
  }
}
