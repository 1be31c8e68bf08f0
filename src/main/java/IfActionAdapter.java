/**
 * An Action that advances the StoryScreen it was given by calling StoryScreen.proceed on it.
 */
final class IfActionAdapter implements Action {
   private StoryScreen screen;

   IfActionAdapter(StoryScreen screen) {
      this.screen = screen;
   }

   public final void execute() {
      StoryScreen.proceed(this.screen);
   }
}
