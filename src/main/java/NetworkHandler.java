/*
 * Receives server packets for the battle, mini-game, world and menu screens and routes each one by
 * its type code. register() installs one shared instance as ConnectionManager's handler.
 * handlePacket then reads each packet's fields from packet.getInput() in a fixed order and passes
 * them to screen singletons or static methods. readCharacter builds a Fighter from the same
 * stream. Any exception while reading or dispatching is printed, and the rest of that packet is
 * dropped.
 */
import java.io.IOException;

public final class NetworkHandler extends PacketWriter implements
		Connection {
	/**
	 * Creates the singleton if needed and registers it as the connection manager's handler
	 */
	public static void register() {
		// Later calls reuse the existing instance but set it as the handler again.
		if(instance == null) {
			instance = new NetworkHandler();
		}
		ConnectionManager.getInstance().handler = instance;
	}
	/**
	 * hang on to the instance we created
	 */
	public static NetworkHandler instance;
	
	public final void handlePacket(DataBuffer packet) {
		try {
			switch(packet.type) {
			case -69:
				Display2.showNotice(Texts.noticeText, new DismissAction());
				return;
			case -68: {
				byte result = packet.getInput().readByte();
				int fighterId = packet.getInput().readInt();
				BattleScreen.getInstance();
				Display2.hideLoading();
				Fighter fighter;
				// Loading is already hidden at this point. Result 0 shows a confirm prompt. Result
				// 1 records the fighter, sends request 11 and shows loading again. An unknown id
				// or any other result does nothing more.
				if((fighter = FighterRegistry.findById(fighterId)) != null) {
					if(result == 0) {
						Display2.showConfirm(new StringBuffer().append(Texts.fighterPromptStart).append(fighter.name).append(". ").append(Texts.fighterPromptEnd).toString(), new ConfirmFighterAction(fighterId));
						return;
					}
					if(result == 1) {
						BattleScreen.pendingFighterId = fighterId;
						Messenger.getInstance().sendRequest(11);
						Display2.showLoading();
						return;
					}
				}
				return;
			}
			case 51:
				BattleScreen.getInstance();
				BattleScreen.receiveFighter(readCharacter(packet));
				return;
			case 53: {
				int fighterId = packet.getInput().readInt();
				BattleScreen.getInstance();
				BattleScreen.receiveFighterId(fighterId);
				return;
			}
			case 54:
				ConnectionManager.handleStatusPacket(packet);
				return;
			case 55:
				ConnectionManager.handleMessagePacket(packet);
				return;
			case 57: {
				int fighterId = packet.getInput().readInt();
				byte status = packet.getInput().readByte();
				BattleScreen.getInstance();
				BattleScreen.receiveStatus(fighterId, status);
				return;
			}
			case 58: {
				int fromId = packet.getInput().readInt();
				int toId = packet.getInput().readInt();
				short code = packet.getInput().readShort();
				String text = "";
				// A UTF string follows only when the code is -1; the amount and kind come after it
				// in both cases.
				if(code == -1) {
					text = packet.getInput().readUTF();
				}
				int amount = packet.getInput().readInt();
				byte kind = packet.getInput().readByte();
				BattleScreen.getInstance().updateSituation(fromId, toId, code, text, amount, kind);
				return;
			}
			case 59: {
				int fromId = packet.getInput().readInt();
				int toId = packet.getInput().readInt();
				short code = packet.getInput().readShort();
				String text = "";
				short extra = 0;
				// Code -1 is followed by a UTF string and any other code by a short extra value,
				// never both.
				if(code == -1) {
					text = packet.getInput().readUTF();
				} else {
					extra = packet.getInput().readShort();
				}
				BattleScreen.getInstance().updateStruggle(fromId, toId, code, text, extra);
				return;
			}
			case 60: {
				// A count byte comes first, then that many position bytes; for example 3, 4, 0, 7
				// gives positions {4, 0, 7}.
				int[] positions = new int[packet.getInput().readByte()];
				for(int i = 0; i < positions.length; i++) {
					positions[i] = packet.getInput().readByte();
				}
				BattleScreen battleScreen = BattleScreen.getInstance();
				GridScreen.getInstance().setCellData(positions);
				GridScreen.getInstance().open(battleScreen);
				Display2.hideLoading();
				return;
			}
			case 78:
				WorldScreen.readEntries(packet);
				return;
			case 82: {
				int id = packet.getInput().readInt();
				MiniGameScreen.getInstance().addRope(id);
				return;
			}
			case 84: {
				int id = packet.getInput().readInt();
				short length = packet.getInput().readShort();
				MiniGameScreen.getInstance().onHooked(id, length);
				return;
			}
			case 85: {
				int id = packet.getInput().readInt();
				MiniGameScreen.getInstance().removeRope(id);
				return;
			}
			case 86: {
				boolean loaded = packet.getInput().readBoolean();
				String text = "";
				// When loaded is true no text follows, and text stays empty.
				if(!loaded) {
					text = packet.getInput().readUTF();
				}
				MiniGameScreen.getInstance().onLoaded(loaded, text);
				return;
			}
			case 87: {
				int id = packet.getInput().readInt();
				byte ropeType = packet.getInput().readByte();
				MiniGameScreen.getInstance();
				MiniGameScreen.spawnRope(id, ropeType);
				return;
			}
			case 88: {
				int id = packet.getInput().readInt();
				byte place = packet.getInput().readByte();
				byte status = packet.getInput().readByte();
				int score = packet.getInput().readInt();
				short duration = packet.getInput().readShort();
				MiniGameScreen.getInstance();
				MiniGameScreen.sendResult(id, place, status, score, duration);
				return;
			}
			case 91: {
				int id = packet.getInput().readInt();
				short index = packet.getInput().readShort();
				short total = packet.getInput().readShort();
				// A chunk-count byte, then for each chunk a short length and that many bytes.
				byte[][] chunks = new byte[packet.getInput().readByte()][];
				for(int i = 0; i < chunks.length; i++) {
					chunks[i] = new byte[packet.getInput().readShort()];
					packet.getInput().read(chunks[i]);
				}
				MiniGameScreen.getInstance().startSequence(id, index, total, chunks);
				return;
			}
			case 92:
				// The flag is stored in BattleScreen.optionEnabled, and the short value follows in
				// the packet only when the flag is true.
				if(BattleScreen.optionEnabled = packet.getInput().readBoolean()) {
					GameMidlet.instance.optionValue = packet.getInput().readShort();
					return;
				}
				return;
			case 93: {
				int first = packet.getInput().readInt();
				int second = packet.getInput().readInt();
				BattleScreen.getInstance().receiveValues(first, second);
				break;
			}
			case 80: MenuScreen.getInstance().receiveStatus(packet.getInput()); return;
			case 103: MapConfig.getInstance().readStock(packet.getInput()); return;
			case 90: MenuScreen.receiveDetails(packet.getInput()); return;
			default:
				return;
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Reads in order: int id, UTF name, a skill-count byte with one short per skill, short x and y
	 * (also kept as the home position), byte level, a byte subtracted from 100 for dodge, then
	 * short attack and defense.
	 */
	public static Fighter readCharacter(DataBuffer packet) throws IOException {
		Fighter fighter;
		fighter = new Fighter();
		fighter.id = packet.getInput().readInt();
		fighter.setName(packet.getInput().readUTF());
		byte skillCount = packet.getInput().readByte();
		for(int i = 0; i < skillCount; ++i) {
			fighter.addSkill(new Skill(packet.getInput().readShort()));
		}
		fighter.x = fighter.homeX = packet.getInput().readShort();
		fighter.y = fighter.homeY = packet.getInput().readShort();
		fighter.level = packet.getInput().readByte();
		// Example: a received 15 gives a dodge of 85.
		fighter.dodge = (byte)(100 - packet.getInput().readByte());
		fighter.attack = packet.getInput().readShort();
		fighter.defense = packet.getInput().readShort();
		
		return fighter;
	}
}
