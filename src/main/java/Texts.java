/**
 * Text table of the card table, the text panel, the world notices and the stats panel (plain English).
 */
public final class Texts {
  public static String back = "Back";
  public static String ok = "OK";
  public static String cancelLabel = "Cancel";
  public static String passLabel = "Pass";
  public static String confirmText = "Pass this turn?";
  public static String emptyText = "Skipped";
  public static String invalidText = "Not a valid play";
  /**
   * Appended directly after a player's name, hence the leading apostrophe.
   */
  public static String turnText = "'s turn";
  public static String hitText = "Place ";
  public static String noticeText = "Notice from the server.";
  public static String fighterPromptStart = "Invitation from ";
  public static String fighterPromptEnd = "Accept?";

  /** Names of the kinds of plays (MoveChooser.classify). */
  public static String[] kindTexts = new String[] {"Single", "Straight", "Pair", "Three of a kind", "Three pairs in a row", "Four pairs in a row", "Four of a kind"};

  /**
   * Read by index in this order.
   */
  public static String[] statLabels = new String[] {"Id: ", "State", "Type", "Subtype", "Priority", "Alignment"};

  /**
   * Appended after chip amounts.
   */
  public static String getUnitSuffix() {
    return "chips";
  }
}
