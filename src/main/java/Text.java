/**
 * Text table of the main menu, the room grid and the sound dialog (plain English).
 */
public final class Text {
  /**
   * The fields are static and not final, so any code can replace a label at run time, and each
   * reader sees the value current at that moment.
   */
  public static String back = "Back";
  public static String select = "Select";
  public static String noticeText = "You cannot do that now.";

  // main menu
  public static String optionsLabel = "Options";
  public static String modesLabel = "Modes";
  public static String playerLabel = "Player";
  public static String moreLabel = "More";
  public static String settingsLabel = "Settings";
  /**
   * The array is one shared instance: changing one of its elements changes that label for every
   * reader, while assigning a new array leaves earlier references on the old one.
   */
  public static String[] buttonLabels = new String[] {"Sit", "Wave", "Dance", "Sleep"};

  // more
  public static String infoLabel = "Info";
  public static String friendsLabel = "Friends";
  public static String statusLabel = "Status";
  public static String itemsLabel = "Items";
  public static String listLabel = "List";
  public static String storeLabel = "Store";

  // player
  public static String chatLabel = "Chat";
  public static String targetLabel = "Target";
  public static String inspectLabel = "Inspect";
  public static String leaveLabel = "Leave";
  public static String tradeLabel = "Trade";
  public static String duelLabel = "Duel";
  public static String followLabel = "Follow";

  // sound dialog: skip, play, play muted
  public static String[] soundChoices = new String[] {"Skip", "Play", "Play muted"};
  /**
   * This label is kept outside soundChoices, so that array still holds exactly three entries.
   */
  public static String soundOffLabel = "Sound off";
}
