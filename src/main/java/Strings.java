/**
 * Text table: the labels, prompts and notices of the program (plain English), and the names of the
 * resource packs that screens load. Every member is read by some screen or item.
 */
public final class Strings {

  // resource names
  public static final String resourceName = "main";
  /**
   * Static final String constants are inlined into the classes that read them, so changing one
   * needs those classes compiled again.
   */
  public static final String RESOURCE_FILE = "match";
  public static final String miniGamePack = "fishing";

  /** Folder prefix of the loose images (ListPopup loads basePath() + "/race/popup/tile0.png"). */
  public static String basePath() {
    return "";
  }

  // the server list (StageScreen) and the connection
  public static String menuTitle = "Servers";
  /**
   * Fields that are not final can be reassigned at run time; every reader sees the current value.
   */
  public static String reloadLabel = "Reload";
  public static String cancelLabel = "Back";
  public static String serverLabel = "Server";
  public static String confirmMessage = "Connecting...";
  public static String hintMessage = "Loading the server list...";
  public static String closeNotice = "No server list could be loaded.";
  public static String waitMessage = "Please wait...";
  /**
   * waitMessage and pleaseWait are separate fields; changing one leaves the other as it is.
   */
  public static String pleaseWait = "Please wait...";
  public static String confirmLeave = "Leave the game and go back to the server list?";
  public static String connectionLost = "The connection to the server was lost.";
  public static String connectFailed = "Could not connect to the server.";
  public static String notConnected = "not connected";

  // common items
  public static String back = "Back";
  public static String select = "Select";
  public static String options = "Options";
  public static String view = "View";
  public static String close = "Close";
  public static String closeLabel = "Close";
  public static String okLabel = "OK";
  public static String labelOk = "OK";
  public static String labelBack = "Back";
  public static String castLabel = "Cast"; // MiniGameScreen's soft key that sends 82 (the line goes in)
  /**
   * Inlined constant, like the other final fields.
   */
  public static final String CENTERED_TITLE = "Notice";

  // tables and games
  public static String leaveNotice = "A player left the table.";
  public static String kickedNotice = "You were removed from the table.";
  public static final String PLAY_LABEL = "Play";
  public static final String RESULT_LABEL = "Back";
  public static final String RESULTS_TITLE = "Results";

  /** Drawn after each match-three player's name (MatchBoard), the phone's and the other's. */
  public static String getPlayerName() {
    return "";
  }

  // fishing
  public static String pullLabel = "Pull";
  public static String biteText = "A bite!";
  public static String missText = "It got away";
  public static String resultTitle = "Catch";

  // items, armies, stats
  public static String[] actionLabels = new String[] {"Use this item?", "Drop this item?", "Equip this item?", "Take this item off?"};
  /**
   * Read by index in this order.
   */
  public static String[] labels = new String[] {"Attack: ", "Defense: ", "Bonus"};
  public static String[] bonusLabels = new String[] {"Bonus: "};
  public static String[] infoLabels = new String[] {"Strength: "};
  public static String amountLabel = "Amount: ";
  public static String nameLabel = "Name: ";
  public static String typeZeroSuffix = " pieces";
  public static String typeOtherSuffix = " units";
  /**
   * The number in each name is part of the field name. Keep the names as they are.
   */
  public static String armyTypeLabel10 = "Infantry: ";
  public static String armyTypeLabel20 = "Cavalry: ";
  public static String armyTypeLabel40 = "Archers: ";
  public static String armyTypeLabel50 = "Siege: ";
  public static String detailLabel = "Details: ";
  public static String positionLabel = "Position: ";
  public static String detailPrefix = "Value: ";
  public static String valuePrefix = "You have: ";
  public static String unitSuffix = " gold";
  public static String wearLabel = "Condition: ";
  public static String prefixHigh = "Rare ";
  public static String prefixMid = "Fine ";
  public static String rankLabel = "Rank: ";
  public static String resourceLabel = "Gold: ";
  public static String levelPrefix = "Level ";
  public static String bonusPrefix = "Bonus: ";
  public static String promptUse = "Use this item?";

  // the shop (MapConfig) and the settings (SettingsScreen)
  public static String shopTitle = "Shop";
  public static String buyPrompt = "Buy ";
  /**
   * These labels end with ": " so the value can be appended straight after them.
   */
  public static String fullScreenLabel = "Full screen: ";
  public static String markersLabel = "Markers: ";
  public static String volumeLabel = "Volume: ";
  public static String soundLabel = "Sound: ";
  /**
   * Appended after the settings labels, as in "Sound: on".
   */
  public static String onLabel = "on";
  public static String offLabel = "off";
  public static String equipmentLabel = "Worn";
  public static String useLabel = "Use";
  public static String equipLabel = "Equip";
  public static String dropLabel = "Drop";
  public static String marchLabel = "March";

  public static String currencyUnit() {
    return "gold";
  }

  /**
   * Appended after a value.
   */
  public static String getSuffix() {
    return "%";
  }
}
