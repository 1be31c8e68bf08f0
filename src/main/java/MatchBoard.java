/*
 * Runs one match of an eight-by-eight tile-swapping game between two fighters. It lays out the
 * board and side bars, and each frame it animates swaps, falling tiles and particle effects. It
 * turns pointer drags and direction keys into swaps and draws the board, health and energy bars
 * and the turn timer. A local swap is animated at once; when it lands, update either undoes it
 * (neither cell lines up three) or sends the pair to the server, while server messages come in
 * through applySwap, applyTurnResult, autoPlay, restoreMatch and showResults. State is shared
 * through the board's SpriteActor fields, reused as tile type, rest height, vertical speed and
 * flags, and through busy and swapping, which block new swaps until animations settle.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Match screen for the tile puzzle game.
 *
 * <p>This screen owns the board state, local animations, score popups and the
 * turn results that arrive from the server.</p>
 */
public final class MatchBoard extends GameScene {

    public static MatchBoard instance;
    /**
     * Lazily creates the shared scene on the first call; because the constructor loads the sprite
     * sheet, that first call also does resource loading.
     */
    public static MatchBoard getInstance() {
        if (instance == null) {
            instance = new MatchBoard();
            return instance;
        }
        return instance;
    }

    /**
     * Event codes carried by the two menu items and handled in onMessage: the first toggles a swap
     * origin at the cursor, the second leaves the match.
     */
    private static final int EVENT_START_MATCH = 20;
    private static final int EVENT_RETURN_TO_MENU = 21;

    /**
     * playingState is the item shown while the local player may swap; several checks compare
     * middleItem against it to decide whether input or a timeout belongs to a live local turn.
     */
    private MenuItem playingState;
    private MenuItem resultState;
    private SpriteSheet sprites;

    /**
     * Cells are stored row-major, so a cell index is row * 8 + col (index 26 is row 3, col 2).
     * Each SpriteActor is reused: angle holds the tile type (-1 cleared, -2 an empty top slot
     * awaiting a new tile), x and y its board-relative position, layer its rest y, spriteHeight
     * its vertical speed, visible whether it is still dropping, moving whether a swap tween runs,
     * and flipped a removal mark.
     */
    private SpriteActor[][] board = new SpriteActor[8][8];
    private int boardX;
    private int boardY;
    /**
     * gemWidth is the pixel size of one cell; gemWidthByte holds the same value as a byte and is
     * used only for the tile-strip offsets in paintBoard.
     */
    private int gemWidth;
    private byte gemWidthByte;
    private int leftBarX;
    private int rightBarX;
    private int barWidth;
    /**
     * Fighter countdown state: -1 idle, a count from 20 or 30 downward while the attack pause
     * runs, -2 while the attacker walks back to its bar. While it is not -1 in an active match,
     * updateLayout keeps boardX unchanged.
     */
    private byte turnCountdown;

    /**
     * effects holds three kinds of SpriteActor: flashes (hitPoints above 0), falling sparks
     * (visible set) and homing particles that steer toward a target; update moves them and
     * drawEffects picks the frame by the same tests.
     */
    private Vector effects;
    /**
     * swapping is set by trySwap and cleared once the swapped tiles land; busy is set while board
     * tiles drop and cleared when none is still falling. Both block new swaps.
     */
    private boolean swapping;
    private boolean busy;
    /**
     * swapTarget and cursor are cell indices; swapTarget is -1 when no swap origin is selected.
     */
    private int swapTarget;
    /**
     * comboTimer is -1 when off; while running it rises by 2 each frame and clears a square that
     * grows from the board centre.
     */
    private int comboTimer;
    private int cursor;

    /**
     * Owner id whose fighter plays animation 10 when the countdown ends; startMatch and onLeave
     * set it to -1.
     */
    public int activePlayer;
    private boolean menuOpen;
    /**
     * specialReady stretches the countdown from 20 to 30 frames and switches the countdown icon;
     * update clears it when the countdown ends.
     */
    public boolean specialReady;
    /**
     * Marks that the local player starts a fresh turn, so once the board settles update either
     * offers the swap menu or reports that no move exists.
     */
    private boolean playerTurnPending;

    /**
     * Pattern tables for hasPossibleMove: for pattern i, moveOffsetsA[i] gives the column offsets
     * and moveOffsetsB[i] the row offsets of the two cells that must share the checked cell's
     * type. The pair tables do the same for canMatchAt with six patterns.
     */
    private int[][] moveOffsetsA;
    private int[][] moveOffsetsB;
    private int[][] pairOffsetsA;
    private int[][] pairOffsetsB;

    private boolean dragging;
    /**
     * Popups reuse SpriteActor: angle is the tile type, hitPoints the frames left, direction the
     * count shown, and layer the owner id, which picks the side it is drawn on.
     */
    private Vector scorePopups;
    /**
     * pendingReset and cascading let a local turn re-check the board after each drop: cascading
     * makes update call resolveMatches when tiles settle, and pendingReset ends the turn through
     * leaveMatch once a check finds nothing.
     */
    private boolean pendingReset;
    private boolean cascading;

    /**
     * Markers start at -1 or false, meaning no selection, no combo, no countdown and no animation
     * in progress.
     */
    public MatchBoard() {
        this.cursor = 0;
        this.playerTurnPending = false;
        this.dragging = false;
        this.swapTarget = -1;
        this.comboTimer = -1;
        this.turnCountdown = -1;
        this.swapping = false;
        this.busy = false;
        this.activePlayer = -1;
        this.specialReady = false;
        this.menuOpen = false;
        this.effects = new Vector();
        this.scorePopups = new Vector();
        this.pendingReset = false;
        this.cascading = false;
        // Sixteen patterns in which one swap completes three in a line. Pattern 0 compares cells
        // (row, col+1) and (row, col-2): with X at col, col+1 and col-2, moving the col-2 tile
        // into col-1 makes three.
        this.moveOffsetsA = new int[][]{{1, -2}, {1, -1}, {1, -1}, {1, 3}, {1, 2}, {1, 2}, {0, 0}, {0, -1}, {0, 1}, {0, 0}, {0, -1}, {0, 1}, {-1, 1}, {-1, 1}, {-1, -1}, {1, 1}};
        this.moveOffsetsB = new int[][]{{0, 0}, {0, -1}, {0, 1}, {0, 0}, {0, -1}, {0, 1}, {1, 3}, {1, 2}, {1, 2}, {1, -2}, {1, -1}, {1, -1}, {-1, -1}, {1, 1}, {-1, 1}, {-1, 1}};
        // Six patterns: the cell ends a row run on the right, ends a column run at the bottom,
        // starts a row run, starts a column run, or sits in the middle horizontally or vertically.
        // Pattern 0 compares (row, col-1) and (row, col-2).
        this.pairOffsetsA = new int[][]{{-1, -2}, {0, 0}, {1, 2}, {0, 0}, {-1, 1}, {0, 0}};
        this.pairOffsetsB = new int[][]{{0, 0}, {-1, -2}, {0, 0}, {1, 2}, {0, 0}, {-1, 1}};
        this.playingState = new MenuItem(Strings.PLAY_LABEL, EVENT_START_MATCH);
        this.resultState = new MenuItem(Strings.RESULT_LABEL, EVENT_RETURN_TO_MENU);
        // The sprite sheet is loaded between ResourceLoader.init and dispose; its frames are 11
        // pixels square times the scale.
        ResourceLoader.init(Strings.RESOURCE_FILE);
        this.sprites = SpriteSheet.load("st", 11 * ItemScreen.scale, 11 * ItemScreen.scale);
        ResourceLoader.dispose();
    }
    
    /**
     * The start event toggles the swap origin: it selects the cursor only during a live, idle
     * local turn with nothing selected, and any other press while not swapping clears the
     * selection. The superclass still receives every event.
     */
    public final void onMessage(int event, int item) {
        switch (event) {
            case EVENT_START_MATCH:
                if (!this.swapping) {
                    if (this.swapTarget == -1 && this.middleItem == this.playingState && this.currentPlayer == GameMidlet.localPlayer.id && !this.busy) {
                        this.swapTarget = this.cursor;
                        break;
                    } else {
                        this.swapTarget = -1;
                        break;
                    }
                }
                break;
            case EVENT_RETURN_TO_MENU:
                leaveMatch();
                break;
        }
        super.onMessage(event, item);
    }
    
    /**
     * Sends a request through NetworkSender and hides the turn controls; it runs when the local
     * turn times out, from the return item, and when a local turn finds no more matches.
     */
    private void leaveMatch() {
        NetworkSender.getInstance().sendRequest();
        this.currentPlayer = -1;
        this.middleItem = NO_MENU;
        this.rightItem = null;
    }
    
    /**
     * Cells are 24 pixels times the scale on screens taller than 250, otherwise 16. The board is
     * eight cells wide and centred: on a 240-wide screen with 24-pixel cells, boardX = (240 - 192)
     * / 2 = 24. Recentring is skipped while a fighter countdown runs in an active match, so the
     * board does not jump mid-attack.
     */
    public final void updateLayout() {
        super.updateLayout();
        if (Display2.screenHeight > 250) {
            this.gemWidth = 24 * ItemScreen.scale;
            this.gemWidthByte = (byte) (24 * ItemScreen.scale);
        } else {
            this.gemWidth = 16;
            this.gemWidthByte = 16;
        }
        this.barWidth = 40 * ItemScreen.scale;
        if (this.turnCountdown == -1 || !GameScene.active) {
            this.boardX = (Display2.screenWidth - (this.gemWidth << 3)) / 2;
        }
        // Half a cell plus 2 leaves room for the half-cell frame drawGrid paints around the board;
        // screens narrower than 160 drop that margin.
        this.boardY = this.gemWidth / 2 + 2;
        if (Display2.screenWidth < 160) {
            this.boardY = 0;
        }
    }
    
    /**
     * updateLayout must run before layoutPlayers, which reads boardX, gemWidth and barWidth, and
     * before fillBoard, which places tiles by gemWidth. When the local player moves first,
     * playerTurnPending makes update offer the swap menu only after the drop-in animation settles.
     * The deadline is now plus turnSeconds in milliseconds, so 30 seconds adds 30000.
     */
    public final void startMatch(int activePlayer, int turnSeconds, byte[][] grid) {
        GameScreen.createFadeImage();
        clearTurn();
        this.menuOpen = false;
        this.currentPlayer = activePlayer;
        GameScene.turnSeconds = turnSeconds;
        this.middleItem = null;
        this.rightItem = null;
        this.activePlayer = -1;
        GameScene.deadline = System.currentTimeMillis() + (long) (GameScene.turnSeconds * 1000);
        if (GameMidlet.localPlayer.id == this.currentPlayer) {
            this.playerTurnPending = true;
        }
        updateLayout();
        layoutPlayers();
        GameScene.active = true;
        this.swapTarget = -1;
        fillBoard(grid);
        Display2.flushDisplay();
    }
    
    /**
     * Places each owned fighter near the screen bottom, the local one at leftBarX and the other at
     * rightBarX, and resets its fall and animation state. Example with a 320-high, 240-wide
     * screen, scale 1, 24-pixel cells and 40-wide bars: boardStart 24 and boardWidth 192 give
     * leftBarX 24 + 15 + 40 = 79 and rightBarX 24 + 192 - 15 - 40 = 161.
     */
    public final void layoutPlayers() {
        Renderer.getInstance().clear();
        int boardStart = this.boardX;
        int boardWidth = this.gemWidth << 3;
        // Short screens ignore the board width and spread the fighters over the screen minus 25
        // pixels on each side.
        if (Display2.screenHeight < 250) {
            boardWidth = Display2.screenWidth - 50;
            boardStart = 25;
        }
        for (int i = 0; i < GameScene.playerCount; i++) {
            Fighter actor = (Fighter) GameScene.players.elementAt(i);
            if (actor.owner == -1) {
                continue;
            }
            if (actor.owner != GameMidlet.localPlayer.id) {
                OpponentSetup.prepare(actor);
            }
            actor.y = Display2.screenHeight - Display2.playBottom - ItemScreen.labelFontHeight / 2;
            actor.targetY = actor.y;
            // boardStart moves left of the board by a bar and margin, clamped to 0, only when the
            // fighter sits higher than the board height; the assignment is inside the condition,
            // so otherwise it keeps its earlier value.
            if (actor.y < (this.gemWidth << 3) && (boardStart = this.boardX - this.barWidth - 15 * ItemScreen.scale) < 0) {
                boardStart = 0;
            }
            if (Display2.screenWidth < 160) {
                actor.y = Display2.screenHeight - 10;
                actor.targetY = actor.y;
            }
            if (Display2.sideMode == 0 && Display2.screenHeight > 200) {
                actor.y -= 10;
                actor.targetY = actor.y;
            }
            if (actor.owner == GameMidlet.localPlayer.id) {
                this.leftBarX = boardStart + 15 * ItemScreen.scale + this.barWidth;
                actor.x = this.leftBarX;
                actor.targetX = this.leftBarX;
                actor.velX = 0;
                actor.homeVelX = 0;
            } else {
                this.rightBarX = boardStart + boardWidth - 15 * ItemScreen.scale - this.barWidth;
                actor.x = this.rightBarX;
                actor.targetX = this.rightBarX;
                // Only the opponent starts with a horizontal velocity; the local fighter stays in
                // place.
                actor.velX = FighterDefaults.startVelocity;
                actor.homeVelX = actor.velX;
            }
            actor.fallTimer = 0;
            actor.animState = 0;
            actor.setState(actor.animState);
        }
    }
    
    /**
     * Creates a fresh actor per cell at its rest position, records that rest y in layer, then
     * lifts it above the board with an upward speed so update drops it in. Within each row the
     * speed runs from -20 at col 7 to -13 at col 0, and col 7 starts highest, at -(7 * gemWidth +
     * 24). busy stays set until every tile has landed, which blocks swaps.
     */
    private void fillBoard(byte[][] grid) {
        this.busy = true;
        for (int row = 7; row >= 0; row--) {
            int delay = 20;
            for (int col = 7; col >= 0; col--) {
                this.board[row][col] = new SpriteActor(col * this.gemWidth, row * this.gemWidth, grid[row][col]);
                this.board[row][col].layer = this.board[row][col].y;
                this.board[row][col].spriteHeight = -delay;
                delay--;
                this.board[row][col].visible = true;
                this.board[row][col].y = -(col * this.gemWidth + 24);
            }
        }
    }
    
    /**
     * Checks the turn deadline and tweens swapped tiles. Only when no tween runs does it drop
     * falling tiles. It then runs the combo sweep, effects, fighter countdown, bar animations and
     * popup lifetimes.
     */
    public final void update() {
        super.update();
        if (!GameScene.active && !GameScene.paused) {
            idleFrame();
            return;
        }
        // GameScene.now is refreshed only while a deadline is set, and paintBoard's timer reads
        // it. Expiry ends the turn only when the local player holds the swap menu.
        if (GameScene.deadline != 0 && (GameScene.now = System.currentTimeMillis()) > GameScene.deadline) {
            GameScene.deadline = 0;
            if (this.currentPlayer == GameMidlet.localPlayer.id && this.middleItem == this.playingState) {
                leaveMatch();
            }
        }
        boolean moving = false;
        boolean landed = false;
        // Each moving tile halves its gap to the target each frame and snaps once a half step
        // would be at most 1. A 24-pixel gap goes 12, 6, 3, then snaps; the next frame finds it on
        // target, clears moving and reports landed.
        for (int index = 63; index >= 0; index--) {
            int state;
            if (this.board[index / 8][index % 8] == null || this.board[index / 8][index % 8].moving != 1) {
                continue;
            }
            SpriteActor cell = this.board[index / 8][index % 8];
            if (cell.x == cell.targetX && cell.y == cell.targetY) {
                state = -1;
            } else if (Math.abs((cell.targetX - cell.x) / 2) <= 1 && Math.abs((cell.targetY - cell.y) / 2) <= 1) {
                cell.x = cell.targetX;
                cell.y = cell.targetY;
                state = 0;
            } else {
                if (cell.x != cell.targetX) {
                    cell.x += (cell.targetX - cell.x) / 2;
                }
                if (cell.y != cell.targetY) {
                    cell.y += (cell.targetY - cell.y) / 2;
                }
                state = MathUtil.distance(cell.x, cell.y, cell.targetX, cell.targetY) <= cell.frameIndex / 5 ? 2 : 1;
            }
            if (state == -1) {
                this.board[index / 8][index % 8].moving = 0;
                landed = true;
                continue;
            }
            moving = true;
        }
        // A swap has finished landing. If neither cell now lines up three, the local swap is
        // undone by exchanging cursor and target and swapping again; swapping is cleared just
        // after, so the return trip lands without repeating this check. A kept local swap is sent
        // to the server as a pair; a remote swap sends nothing.
        if (landed && this.swapping) {
            if (!canMatchAt(this.cursor) && !canMatchAt(this.swapTarget) && this.currentPlayer == GameMidlet.localPlayer.id) {
                int swap = this.cursor;
                this.cursor = this.swapTarget;
                this.swapTarget = swap;
                trySwap();
                this.middleItem = this.playingState;
                this.rightItem = this.resultState;
            } else if (this.currentPlayer == GameMidlet.localPlayer.id) {
                NetworkSender.getInstance().sendPair(this.swapTarget, this.cursor);
            }
            this.swapping = false;
            this.swapTarget = -1;
        }
        // Drop physics run only after all tweens stop: x moves by speed, which shrinks by 1 per
        // frame toward ±1, y moves by spriteHeight, and gravity adds 2 to it. Reaching the rest y
        // in layer clamps the tile and clears visible.
        if (!moving) {
            boolean falling = false;
            for (int index = 63; index >= 0; index--) {
                if (this.board[index / 8][index % 8] == null || !this.board[index / 8][index % 8].visible) {
                    continue;
                }
                this.board[index / 8][index % 8].x += this.board[index / 8][index % 8].speed;
                if (this.board[index / 8][index % 8].speed > 1 || this.board[index / 8][index % 8].speed < -1) {
                    this.board[index / 8][index % 8].speed -= this.board[index / 8][index % 8].speed / MathUtil.abs(this.board[index / 8][index % 8].speed);
                }
                this.board[index / 8][index % 8].y += this.board[index / 8][index % 8].spriteHeight;
                this.board[index / 8][index % 8].spriteHeight += 2;
                if (this.board[index / 8][index % 8].y >= this.board[index / 8][index % 8].layer) {
                    this.board[index / 8][index % 8].y = this.board[index / 8][index % 8].layer;
                    this.board[index / 8][index % 8].visible = false;
                    continue;
                }
                falling = true;
            }
            // Once everything has landed, a local turn either re-checks for chain matches
            // (cascading) or, at the start of a fresh turn, offers the menu and restarts the clock
            // if a move exists, or tells the server it cannot move.
            if (!falling && this.busy) {
                if (this.currentPlayer == GameMidlet.localPlayer.id) {
                    if (!this.playerTurnPending) {
                        if (this.cascading) {
                            resolveMatches();
                        }
                    } else if (hasPossibleMove()) {
                        this.middleItem = this.playingState;
                        this.rightItem = this.resultState;
                        GameScene.deadline = System.currentTimeMillis() + (long) (GameScene.turnSeconds * 1000);
                    } else {
                        NetworkSender.getInstance().sendStop();
                    }
                    this.playerTurnPending = false;
                }
                this.busy = false;
            }
        }
        // Fires at comboTimer 0, 10, 20, 30 and 40. At 10 it clears rows and columns 3 to 4, at 20
        // rows 2 to 5, at 40 the whole board; at 0 the range is empty. Cleared cells get -1, so
        // later passes hand type -1 to spawnAttackEffects, which ignores it. At 50 the columns
        // collapse.
        if (this.comboTimer != -1) {
            if (this.comboTimer % 10 == 0) {
                for (int row = 4 - this.comboTimer / 10; row < 4 + this.comboTimer / 10; row++) {
                    for (int col = 4 - this.comboTimer / 10; col < 4 + this.comboTimer / 10; col++) {
                        spawnAttackEffects(this.board[row][col].x + 12, this.board[row][col].y + 12, this.board[row][col].angle);
                        this.board[row][col].angle = -1;
                    }
                }
            }
            this.comboTimer += 2;
            if (this.comboTimer >= 50) {
                dropTiles();
                this.comboTimer = -1;
            }
        }
        // Flashes live two updates: hitPoints goes 1, 2, then 3 removes them. Visible sparks fly
        // under a gravity of 1 and are removed below the display; their layer counts up to 19 as
        // an animation frame.
        for (int index = 0; index < this.effects.size(); index++) {
            SpriteActor effect = (SpriteActor) this.effects.elementAt(index);
            if (effect.hitPoints > 0) {
                effect.hitPoints++;
                if (effect.hitPoints == 3) {
                    this.effects.removeElementAt(index--);
                    continue;
                }
            }
            if (effect.visible) {
                effect.x += effect.speed;
                if (effect.speed > 1 || effect.speed < -1) {
                    effect.speed -= effect.speed / MathUtil.abs(effect.speed);
                }
                effect.y += effect.spriteHeight;
                effect.spriteHeight++;
                if (effect.moving == 1 && effect.layer < 19) {
                    effect.layer++;
                }
                if (effect.y + this.boardY > Display2.displayHeight) {
                    this.effects.removeElementAt(index--);
                }
                continue;
            }
            // For homing particles spriteHeight is the heading and direction the speed. Far from
            // the wanted heading the particle turns by turnRate in the sign chosen at spawn;
            // within 10 it locks on and gains 2 speed per frame. Steps are speed times cos and sin
            // shifted right by 10, and the particle is removed once the target is closer than one
            // step.
            int desiredAngle = MathUtil.angle(effect.targetX - effect.x, -(effect.targetY - effect.y));
            if (MathUtil.abs(desiredAngle - effect.spriteHeight) > 10) {
                effect.spriteHeight -= effect.turnRate * effect.moving;
                effect.spriteHeight = MathUtil.normalizeAngle(effect.spriteHeight);
            } else {
                effect.spriteHeight = desiredAngle;
                effect.direction += 2;
            }
            // layer cycles 1 to 4 here as the frame counter drawEffects reads.
            if (effect.layer >= 4) {
                effect.layer = 0;
            }
            effect.layer++;
            int moveX = effect.direction * MathUtil.cos(effect.spriteHeight) >> 10;
            int moveY = -(effect.direction * MathUtil.sin(effect.spriteHeight)) >> 10;
            if (MathUtil.distance(effect.x, effect.y, effect.targetX, effect.targetY) >= effect.direction) {
                effect.x += moveX;
                effect.y += moveY;
            } else {
                this.effects.removeElementAt(index--);
            }
        }
        // A fighter with actionTimer -1 within 10 pixels of its target drives turnCountdown. From
        // -1 it alerts the other fighter and starts 20 frames, or 30 with specialReady; counting
        // down past 0 sets -2 and sends the fighter back to its bar; arriving at -2 ends the
        // countdown and sets the poses.
        for (int playerIndex = 0; playerIndex < 2; playerIndex++) {
            Fighter player = (Fighter) GameScene.players.elementAt(playerIndex);
            if (player.actionTimer == -1 && MathUtil.abs(player.targetX - player.x) < 10) {
                if (this.turnCountdown == -2) {
                    this.turnCountdown = -1;
                    player.actionTimer = 0;
                    if (player.owner == this.activePlayer) {
                        player.playAnim((byte) 10);
                        player.pose = 10;
                    } else {
                        player.animState = 0;
                        if (this.activePlayer != -1) {
                            player.pose = 9;
                        }
                    }
                    this.specialReady = false;
                    if (player.owner == GameMidlet.localPlayer.id) {
                        player.homeVelX = 0;
                    }
                } else if (player.actionTimer == -1) {
                    // Every sixth frame a grounded waiting fighter emits sparks one fighter height
                    // above its y.
                    if (player.grounded && Display2.frameCounter % 6 == 3) {
                        spawnBurst(player.x, player.y - player.height, 0);
                    }
                    if (this.turnCountdown == -1) {
                        for (int otherIndex = 0; otherIndex < 2; otherIndex++) {
                            Fighter other = (Fighter) GameScene.players.elementAt(otherIndex);
                            if (other.owner != player.owner) {
                                other.pose = 20;
                                other.animState = 4;
                                other.alerted = true;
                                player.alerted = true;
                            }
                        }
                        this.turnCountdown = 20;
                        if (this.specialReady) {
                            this.turnCountdown = 30;
                        }
                    } else if (this.turnCountdown >= 0) {
                        this.turnCountdown--;
                        if (this.turnCountdown == -1) {
                            this.turnCountdown = -2;
                            if (player.owner == GameMidlet.localPlayer.id) {
                                player.targetX = this.leftBarX;
                            } else {
                                player.targetX = this.rightBarX;
                            }
                        }
                    }
                }
            }
            // The shown hp moves toward hp + hpDelta by maxHp / 100 + 1 per frame, capped at what
            // is left. With maxHp 250 the step is 3, so a delta of 7 goes 3, 3, 1. Energy uses the
            // same step, also taken from maxHp.
            if (player.hpDelta > 0) {
                int change = player.maxHp / 100 + 1;
                if (player.hpDelta - change < 0) {
                    change = player.hpDelta;
                }
                player.hpDelta -= change;
                player.hp += change;
            } else if (player.hpDelta < 0) {
                int change = player.maxHp / 100 + 1;
                if (player.hpDelta + change > 0) {
                    change = -player.hpDelta;
                }
                player.hp -= change;
                player.hpDelta += change;
            }
            if (player.energyDelta > 0) {
                int change = player.maxHp / 100 + 1;
                if (player.energyDelta - change < 0) {
                    change = player.energyDelta;
                }
                player.energyDelta -= change;
                player.energy += change;
            } else if (player.energyDelta < 0) {
                int change = player.maxHp / 100 + 1;
                if (player.energyDelta + change > 0) {
                    change = -player.energyDelta;
                }
                player.energy -= change;
                player.energyDelta += change;
            }
        }
        // Each popup loses one frame of life per update and is dropped at 0.
        for (int index = 0; index < this.scorePopups.size(); index++) {
            SpriteActor popup = (SpriteActor) this.scorePopups.elementAt(index);
            popup.hitPoints--;
            if (popup.hitPoints <= 0) {
                this.scorePopups.removeElementAt(index--);
            }
        }
    }
    
    /**
     * Tests every cell against the sixteen patterns, counting a pattern only when both partner
     * cells lie on the board; the first hit returns true. It reads every cell's type, so the board
     * must be filled.
     */
    private boolean hasPossibleMove() {
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                for (int i = 0; i < this.moveOffsetsA.length; i++) {
                    if (row + this.moveOffsetsB[i][0] >= 0 && row + this.moveOffsetsB[i][0] < 8 && row + this.moveOffsetsB[i][1] >= 0 && row + this.moveOffsetsB[i][1] < 8 && col + this.moveOffsetsA[i][0] >= 0 && col + this.moveOffsetsA[i][0] < 8 && col + this.moveOffsetsA[i][1] >= 0 && col + this.moveOffsetsA[i][1] < 8 && this.board[row][col].angle == this.board[row + this.moveOffsetsB[i][0]][col + this.moveOffsetsA[i][0]].angle && this.board[row][col].angle == this.board[row + this.moveOffsetsB[i][1]][col + this.moveOffsetsA[i][1]].angle) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Types 0 and 4 give a spark burst at the tile, types 5 and -1 nothing. Types 1 to 3 add a
     * flash and homing particles (one for type 1, three otherwise) aimed at the current player's
     * fighter, or beside its bar when it has bonus turns, at its hp fill end, or at its energy
     * fill end. x and y are board-relative and get boardX and boardY added.
     */
    private void spawnAttackEffects(int x, int y, int type) {
        Fighter actor;
        int targetX;
        int targetY;
        if (type != -1 && (actor = GameScene.findPlayer(this.currentPlayer)) != null) {
            targetX = 0;
            targetY = 0;
            switch (type) {
                case 0:
                    spawnBurst(x + this.boardX, y + this.boardY, 0);
                    return;
                case 1:
                    targetX = actor.x;
                    targetY = actor.y - actor.height / 2;
                    if (actor.bonusTurns > 0) {
                        if (actor.owner == GameMidlet.localPlayer.id) {
                            targetX = this.leftBarX - 20 - 7;
                        } else {
                            targetX = this.rightBarX + 7 + 20;
                        }
                        targetY = actor.y - 22;
                    }
                    break;
                case 2:
                    if (actor.owner == GameMidlet.localPlayer.id) {
                        // The local aim is leftBarX - 20 - barWidth plus the filled width, which
                        // with scale 1 is the end of the fill drawn in paintBoard. With barWidth
                        // 40, leftBarX 79 and hp 60 of 120: 79 - 20 - 40 + 20 = 39.
                        targetX = this.leftBarX - 20 - this.barWidth + actor.hp * this.barWidth / actor.maxHp;
                    } else {
                        targetX = this.rightBarX + (this.barWidth - actor.hp * this.barWidth / actor.maxHp) + 20 - actor.hp * this.barWidth / actor.maxHp;
                    }
                    targetY = actor.y - 2 - 10 * ItemScreen.scale;
                    break;
                case 3:
                    if (actor.owner == GameMidlet.localPlayer.id) {
                        targetX = this.leftBarX - 20 - this.barWidth + actor.energy * this.barWidth / actor.maxEnergy;
                    } else {
                        targetX = this.rightBarX + (this.barWidth - actor.energy * this.barWidth / actor.maxEnergy) + 20 - actor.energy * this.barWidth / actor.maxEnergy;
                    }
                    targetY = actor.y - 5 * ItemScreen.scale;
                    break;
                case 4:
                    spawnBurst(x + this.boardX, y + this.boardY, 4);
                    return;
                case 5:
                    return;
            }
            SpriteActor effect = new SpriteActor(x + this.boardX, y + this.boardY);
            effect.hitPoints = 1;
            this.effects.addElement(effect);
            for (int index = 0; index < (type != 1 ? 3 : 1); index++) {
                effect = new SpriteActor(x + this.boardX, y + this.boardY);
                effect.frameIndex = (short) type;
                effect.layer = MathUtil.randomInt(3);
                // Each particle starts 10 pixels off the spawn point, sideways to the target
                // direction when moving is nonzero or straight toward it otherwise, with a random
                // start speed in direction and a random turn rate.
                effect.speed = MathUtil.angle(targetX - x, -(targetY - y));
                effect.moving = (byte) MathUtil.randomRange(-1, 1);
                effect.spriteHeight = MathUtil.normalizeAngle(effect.speed + effect.moving * 90);
                int moveX = 10 * MathUtil.cos(effect.spriteHeight) >> 10;
                int moveY = -(10 * MathUtil.sin(effect.spriteHeight)) >> 10;
                effect.targetX = (short) targetX;
                effect.targetY = (short) targetY;
                effect.x += moveX;
                effect.y += moveY;
                effect.layer = 0;
                effect.direction = (byte) (MathUtil.randomInt(4) + 4);
                effect.turnRate = (short) (10 + MathUtil.randomInt(5));
                this.effects.addElement(effect);
            }
        }
    }
    
    /**
     * Adds a flash and three sparks with random sideways speed and an upward kick; sparks have
     * visible set, so update moves them as falling particles and drawEffects draws sheet frames
     * for them. Type -1 adds nothing.
     */
    private void spawnBurst(int x, int y, int type) {
        if (type != -1) {
            SpriteActor effect = new SpriteActor(x, y);
            effect.hitPoints = 1;
            this.effects.addElement(effect);
            for (int index = 0; index < 3; index++) {
                int direction = MathUtil.randomRange(-1, 1);
                effect = new SpriteActor(x, y);
                effect.visible = true;
                effect.layer = MathUtil.randomInt(3);
                effect.speed = direction * (MathUtil.randomInt(100) / 10);
                effect.spriteHeight = -MathUtil.randomInt(100) / 10;
                effect.direction = (byte) type;
                effect.moving = 1;
                effect.hitPoints = 0;
                this.effects.addElement(effect);
            }
        }
    }
    
    /**
     * Reports whether the tile at cell now sits in a line of three in any direction. It answers
     * false while no swap origin is set or tiles are dropping.
     */
    private boolean canMatchAt(int cell) {
        if (this.swapTarget == -1 || this.busy) {
            return false;
        }
        for (int i = 0; i < this.pairOffsetsA.length; i++) {
            if (cell / 8 + this.pairOffsetsB[i][0] >= 0 && cell / 8 + this.pairOffsetsB[i][0] < 8 && cell / 8 + this.pairOffsetsB[i][1] >= 0 && cell / 8 + this.pairOffsetsB[i][1] < 8 && cell % 8 + this.pairOffsetsA[i][0] >= 0 && cell % 8 + this.pairOffsetsA[i][0] < 8 && cell % 8 + this.pairOffsetsA[i][1] >= 0 && cell % 8 + this.pairOffsetsA[i][1] < 8 && this.board[cell / 8][cell % 8].angle == this.board[cell / 8 + this.pairOffsetsB[i][0]][cell % 8 + this.pairOffsetsA[i][0]].angle && this.board[cell / 8][cell % 8].angle == this.board[cell / 8 + this.pairOffsetsB[i][1]][cell % 8 + this.pairOffsetsA[i][1]].angle) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * A press inside the board picks the cursor cell, then a drag over half a cell pairs it with a
     * neighbour and swaps. Example: 16-pixel cells, board at (8, 10), press at (45, 60): col (45 -
     * 8) / 16 = 2, row (60 - 10) / 16 = 3, cursor 26. Presses are taken only while no swap origin
     * is set.
     */
    public final void handleInput() {
        super.handleInput();
        if (Display2.pointerPressed && Display2.pointerInside(this.boardX, this.boardY, this.gemWidth << 3, this.gemWidth << 3) && this.swapTarget == -1) {
            Display2.pointerPressed = false;
            this.dragging = true;
            int col = (Display2.pointerX - this.boardX) / this.gemWidth;
            this.cursor = ((Display2.pointerY - this.boardY) / this.gemWidth << 3) + col;
        }
        if (!this.swapping && !this.busy && this.middleItem == this.playingState && this.middleItem != NO_MENU && this.dragging) {
            if (Display2.isDragging) {
                int dx = Display2.dragX();
                int dy = Display2.dragY();
                // dragX below minus half a cell pairs the cell with its right neighbour, above
                // half a cell with its left; dragY does the same with the cell below or above.
                // Each guard stops at the board edge.
                if (dx < -this.gemWidth / 2) {
                    if (this.cursor % 8 < 7) {
                        this.swapTarget = this.cursor++;
                        this.dragging = false;
                        trySwap();
                    }
                } else if (dx > this.gemWidth / 2) {
                    if (this.cursor % 8 > 0) {
                        this.swapTarget = this.cursor--;
                        this.dragging = false;
                        trySwap();
                    }
                } else if (dy < -this.gemWidth / 2) {
                    if (this.cursor / 8 < 7) {
                        this.swapTarget = this.cursor;
                        this.cursor += 8;
                        this.dragging = false;
                        trySwap();
                    }
                } else if (dy > this.gemWidth / 2 && this.cursor >= 8) {
                    this.swapTarget = this.cursor;
                    this.cursor -= 8;
                    this.dragging = false;
                    trySwap();
                }
            }
            if (Display2.pointerReleased) {
                Display2.pointerReleased = false;
                this.dragging = false;
            }
        }
        // Keys 2, 4, 6 and 8 step the cursor up, left, right and down by one cell, staying on the
        // board, then try a swap, which happens only if a swap origin was selected first. One key
        // is handled per call.
        if (GameScene.active && this.middleItem != NO_MENU) {
            if (Display2.isKeyDown(2)) {
                if (!this.swapping && !this.busy) {
                    if (this.cursor >= 8) {
                        this.cursor -= 8;
                    }
                    trySwap();
                    return;
                }
                return;
            }
            if (Display2.isKeyDown(4)) {
                if (!this.swapping && !this.busy) {
                    if (this.cursor % 8 > 0) {
                        this.cursor--;
                    }
                    trySwap();
                    return;
                }
                return;
            }
            if (Display2.isKeyDown(6)) {
                if (!this.swapping && !this.busy) {
                    if (this.cursor % 8 < 7) {
                        this.cursor++;
                    }
                    trySwap();
                    return;
                }
                return;
            }
            if (Display2.isKeyDown(8) && !this.swapping && !this.busy) {
                if (this.cursor / 8 < 7) {
                    this.cursor += 8;
                }
                trySwap();
            }
        }
    }
    
    /**
     * Exchanges the two actors' positions and types but not their targets, so each slot now shows
     * the other's tile at the other's place and the tween slides it home. Hides the menu until
     * update decides whether to keep or undo the swap. Does nothing while busy or without a swap
     * origin.
     */
    private void trySwap() {
        if (this.swapTarget != -1 && !this.busy) {
            this.middleItem = NO_MENU;
            this.rightItem = null;
            this.swapping = true;
            this.dragging = false;
            SpriteActor a = this.board[this.cursor / 8][this.cursor % 8];
            SpriteActor b = this.board[this.swapTarget / 8][this.swapTarget % 8];
            int x = a.x;
            int y = a.y;
            short t = a.angle;
            a.x = b.x;
            a.y = b.y;
            a.angle = b.angle;
            b.x = x;
            b.y = y;
            b.angle = t;
            b.moving = (byte) 1;
            a.moving = (byte) 1;
        }
    }

    /**
     * Marks every horizontal or vertical run of three or more equal types, skipping empty top
     * slots. Example: a row starting 3, 3, 3, 5: at cell 0 the probe finds two equal cells, so
     * cells 0 to 2 are marked; at cell 1 the run is 1 and nothing new is marked. Marks go to the
     * server with the board; when none is found, a pending local turn ends.
     */
    private void resolveMatches() {
        boolean matched = false;
        for (int i = 0; i < 64; i++) {
            int row = i / 8;
            int col = i % 8;
            if (this.board[row][col].angle == -2) {
                continue;
            }
            int run = 0;
            int probe = i + 1;
            // The probe stops at the row's end, so runs never wrap into the next row.
            while (probe % 8 < 8 && probe < 64 && probe / 8 == i / 8 && this.board[i / 8][i % 8].angle == this.board[probe / 8][probe % 8].angle) {
                run++;
                probe++;
            }
            if (run > 1) {
                for (int j = i; j < i + run + 1; j++) {
                    this.board[j / 8][j % 8].flipped = true;
                    matched = true;
                }
            }
            run = 0;
            probe = i + 8;
            while (probe < 64 && probe % 8 == i % 8 && this.board[i / 8][i % 8].angle == this.board[probe / 8][probe % 8].angle) {
                run++;
                probe += 8;
            }
            if (run > 1) {
                // run + 1 << 3 is (run + 1) * 8, so the loop steps down the column over run + 1
                // cells.
                for (int j = i; j < i + (run + 1 << 3); j += 8) {
                    this.board[j / 8][j % 8].flipped = true;
                    matched = true;
                }
            }
        }
        if (matched) {
            NetworkSender.getInstance().sendMarks(this.board);
        } else if (this.pendingReset) {
            this.pendingReset = false;
            leaveMatch();
        }
    }

    /**
     * Collapses each column: scanning bottom up, each cleared cell (-1) pulls every cell above it
     * down one row, each taking the type and on-screen y of the cell above and its own rest y;
     * cells not already dropping get upward kicks of 4, 5 and so on up the column. The top slot
     * becomes empty (-2) and starts 24 pixels higher. row++ rechecks the same row, so with rows 5
     * and 6 cleared row 6 shifts twice and rows 0 and 1 end empty.
     */
    private void dropTiles() {
        for (int col = 0; col < 8; col++) {
            for (int row = 7; row >= 0; row--) {
                if (this.board[(row * 8 + col) / 8][(row * 8 + col) % 8].angle == -1) {
                    int start = row * 8 + col;
                    int delay = 4;
                    this.busy = true;
                    for (int cell = start; cell / 8 > 0; cell -= 8) {
                        this.board[cell / 8][cell % 8].angle = this.board[(cell - 8) / 8][(cell - 8) % 8].angle;
                        this.board[cell / 8][cell % 8].layer = (cell / 8) * this.gemWidth;
                        if (!this.board[cell / 8][cell % 8].visible) {
                            this.board[cell / 8][cell % 8].spriteHeight = -delay;
                            delay++;
                            this.board[cell / 8][cell % 8].visible = true;
                        }
                        this.board[cell / 8][cell % 8].y = this.board[(cell - 8) / 8][(cell - 8) % 8].y;
                    }
                    this.board[0][start % 8].angle = -2;
                    this.board[0][start % 8].layer = 0;
                    if (!this.board[0][start % 8].visible) {
                        this.board[0][start % 8].spriteHeight = -delay;
                        this.board[0][start % 8].visible = true;
                        this.board[0][start % 8].y = 0;
                    }
                    this.board[0][start % 8].y -= 24;
                    row++;
                }
            }
        }
    }
    
    /**
     * The board is drawn first, so anything the superclass paints lies on top of it.
     */
    public final void onPaint(Graphics g) {
        paintBoard(g);
        super.onPaint(g);
    }
    
    /**
     * Inside the active match everything up to the clip reset is drawn translated to the board
     * origin, since tile positions are board-relative.
     */
    public final void paintBoard(Graphics g) {
        super.paintBoard(g);
        if (!GameScene.active) {
            drawSideBars(g);
            return;
        }
        Display2.resetClip(g);
        g.translate(this.boardX, this.boardY);
        // Score popups line up under the board 17 pixels apart: the local player's from the left
        // edge rightward, the opponent's from the right edge leftward. Each shows a 16-pixel icon
        // chosen by type * 16 and its count.
        if (AnimationRegistry.getAnimation((short) 876).id != -1) {
            for (int i = 0; i < this.scorePopups.size(); i++) {
                SpriteActor popup = (SpriteActor) this.scorePopups.elementAt(i);
                int popupX = i * 17 - this.gemWidth / 2 + 8;
                if (popup.layer != GameMidlet.localPlayer.id) {
                    popupX = (this.gemWidth << 3) - i * 17 + this.gemWidth / 2 - 8;
                }
                int frameY = popup.angle << 4;
                int popupY = (this.gemWidth << 3) + this.gemWidth;
                g.drawRegion(AnimationRegistry.getAnimation((short) 876).image, 0, frameY, 16, 16, 0, popupX, popupY, 3);
                Display2.labelFont.drawText(g, String.valueOf(popup.direction), popupX, (this.gemWidth << 3) + this.gemWidth - ItemScreen.labelFontHeight / 2, 2);
            }
        }
        g.setClip(-this.gemWidth / 2, -this.gemWidth / 2, (this.gemWidth << 3) + this.gemWidth, (this.gemWidth << 3) + this.gemWidth);
        // The cursor frame blinks off one frame in ten on the local turn, and alternates to its
        // second row every 3 frames while a swap origin is selected.
        if (this.cursor >= 0 && this.board[this.cursor / 8][this.cursor % 8] != null && (this.currentPlayer != GameMidlet.localPlayer.id || Display2.frameCounter % 10 != 5)) {
            ImageRegion selectedRegion = AnimationRegistry.getAnimation((short) (Display2.screenHeight > 250 ? 878 : 879));
            if (selectedRegion.id != -1) {
                int frameY = (this.swapTarget != -1 && Display2.frameCounter % 6 < 3 ? 1 : 0) * this.gemWidth;
                g.drawRegion(selectedRegion.image, 0, frameY, this.gemWidth, this.gemWidth, 0, this.board[this.cursor / 8][this.cursor % 8].x, this.board[this.cursor / 8][this.cursor % 8].y, 0);
            }
        }
        ImageRegion tiles = AnimationRegistry.getAnimation((short) (Display2.screenHeight > 250 ? 875 : 876));
        if (tiles.id != -1) {
            for (int row = 0; row < 8; row++) {
                for (int col = 0; col < 8; col++) {
                    // Types below 0 (cleared or empty) are not drawn; a type picks its row in the
                    // tile strip.
                    if (this.board[row][col] == null || this.board[row][col].angle < 0) {
                        continue;
                    }
                    g.drawRegion(tiles.image, 0, this.board[row][col].angle * this.gemWidthByte, this.gemWidthByte, this.gemWidthByte, 0, this.board[row][col].x, this.board[row][col].y, 0);
                }
            }
        }
        Display2.resetClip(g);
        if (Display2.screenWidth > 160) {
            drawSideBars(g);
        }
        // Fill offsets persist across players; only the local player resets them.
        int hpOffset = 0;
        int energyOffset = 0;
        for (int index = 0; index < 2; index++) {
            Fighter actor = (Fighter) GameScene.players.elementAt(index);
            // The countdown icon shows above a waiting fighter while turnCountdown is not -1,
            // alternating between two frames every 3 frames.
            if (this.turnCountdown != -1 && actor.actionTimer == -1 && actor.animState == 0) {
                ImageRegion iconRegion = AnimationRegistry.getAnimation((short) (this.specialReady ? 882 : 881));
                if (iconRegion.id != -1) {
                    g.drawRegion(iconRegion.image, 0, 48 * ItemScreen.scale * (Display2.frameCounter % 6 < 3 ? 0 : 1), 48 * ItemScreen.scale, 48 * ItemScreen.scale, 0, actor.x, actor.y - actor.height / 2, 3);
                }
            }
            int barX;
            int energyGainOffset;
            int hpGainOffset;
            int valueOffset;
            int anchor;
            int bonusIconOffset;
            int bonusTextOffset;
            if (actor.owner == GameMidlet.localPlayer.id) {
                barX = this.leftBarX - (10 + 10 * ItemScreen.scale + this.barWidth);
                hpOffset = 0;
                energyGainOffset = 0;
                hpGainOffset = 0;
                energyOffset = 0;
                valueOffset = -2;
                anchor = 1;
                bonusIconOffset = this.barWidth - 7;
                bonusTextOffset = this.barWidth - 16 * ItemScreen.scale;
                if (Display2.screenWidth > 160) {
                    Display2.labelFont.drawText(g, actor.getName() + " " + Strings.getPlayerName(), barX + this.barWidth, actor.y, 1);
                }
            } else {
                // The opponent's bars fill from the right edge: with barWidth 40 and hp 30 of 120,
                // the fill is 10 wide and starts 30 in.
                barX = this.rightBarX + 10 + 10 * ItemScreen.scale;
                hpOffset += this.barWidth - actor.hp * this.barWidth / actor.maxHp;
                energyOffset += this.barWidth - actor.energy * this.barWidth / actor.maxEnergy;
                hpGainOffset = this.barWidth - (actor.hp + actor.hpDelta) * this.barWidth / actor.maxHp;
                energyGainOffset = this.barWidth - (actor.energy + actor.energyDelta) * this.barWidth / actor.maxEnergy;
                valueOffset = this.barWidth + 2;
                bonusIconOffset = 8;
                anchor = 0;
                bonusTextOffset = 16 * ItemScreen.scale;
                if (Display2.screenWidth > 160) {
                    Display2.labelFont.drawText(g, actor.getName() + " " + Strings.getPlayerName(), barX, actor.y, 0);
                }
            }
            Display2.labelFont.drawText(g, String.valueOf(actor.hp), barX + valueOffset, actor.y - (ItemScreen.labelFontHeight << 1) + 3 * ItemScreen.scale - ItemScreen.labelFontHeight / 2, anchor);
            Display2.labelFont.drawText(g, String.valueOf(actor.energy), barX + valueOffset, actor.y - ItemScreen.labelFontHeight + 3 * ItemScreen.scale - ItemScreen.labelFontHeight / 2, anchor);
            // The bonus icon shows steadily while bonus turns remain, or blinks while bonusTimer
            // runs. bonusTimer falls only on frames when it is drawn, so a value of 20 lasts about
            // 40 frames.
            if ((actor.bonusTurns > 0 && actor.bonusTimer <= 0) || (actor.bonusTimer > 0 && Display2.frameCounter % 6 < 3)) {
                AnimationRegistry.drawAnimation(g, 880, barX + bonusIconOffset, actor.y - ItemScreen.labelFontHeight * 3, 3);
                Display2.labelFont.drawText(g, String.valueOf(actor.bonusTurns), barX + bonusTextOffset, actor.y - ItemScreen.labelFontHeight * 3 - ItemScreen.labelFontHeight / 2, anchor);
                if (actor.bonusTimer > 0) {
                    actor.bonusTimer--;
                }
            }
            // Both bar backgrounds flash while hp is changing; a pending hp gain is drawn wider
            // behind the current fill.
            if (actor.hpDelta != 0 && Display2.frameCounter % 6 >= 3) {
                g.setColor(1908254);
            } else {
                g.setColor(0);
            }
            g.fillRect(barX, actor.y - (ItemScreen.labelFontHeight << 1), this.barWidth, 6 * ItemScreen.scale);
            g.fillRect(barX, actor.y - ItemScreen.labelFontHeight, this.barWidth, 6 * ItemScreen.scale);
            if (actor.hpDelta > 0) {
                g.setColor(16583178);
                g.fillRect(barX + hpGainOffset, actor.y - 4 - 10 * ItemScreen.scale, (actor.hp + actor.hpDelta) * this.barWidth / actor.maxHp, 6 * ItemScreen.scale);
            }
            if (actor.hpDelta != 0 && Display2.frameCounter % 6 >= 3) {
                g.setColor(16734553);
            } else {
                g.setColor(16711680);
            }
            g.fillRect(barX + hpOffset, actor.y - (ItemScreen.labelFontHeight << 1), actor.hp * this.barWidth / actor.maxHp, 6 * ItemScreen.scale);
            g.setColor(14137273);
            g.drawRect(barX, actor.y - (ItemScreen.labelFontHeight << 1), this.barWidth, 6 * ItemScreen.scale);
            g.drawRect(barX, actor.y - ItemScreen.labelFontHeight, this.barWidth, 6 * ItemScreen.scale);
            if (actor.energyDelta > 0) {
                g.setColor(3771903);
                g.fillRect(barX + energyGainOffset, actor.y - ItemScreen.labelFontHeight + 1, (actor.energy + actor.energyDelta) * this.barWidth / actor.maxEnergy, 6 * ItemScreen.scale - 1);
            }
            // The energy fill flashes while energy changes or while the fighter is grounded.
            if ((actor.energyDelta != 0 || actor.grounded) && Display2.frameCounter % 6 >= 3) {
                g.setColor(6799871);
            } else {
                g.setColor(299247);
            }
            g.fillRect(barX + energyOffset, actor.y - ItemScreen.labelFontHeight + 1, actor.energy * this.barWidth / actor.maxEnergy, 6 * ItemScreen.scale - 1);
        }
        Display2.resetClip(g);
        // remaining is negative while time is left, so negating it shows the seconds left: 12500
        // ms before the deadline gives -12 and "12". With no deadline the string stays empty.
        String timer = "";
        if (GameScene.deadline != 0) {
            long remaining = (GameScene.now - GameScene.deadline) / 1000L;
            timer = timer + (-remaining);
        }
        Display2.timerFont.drawText(g, timer, this.boardX + (this.gemWidth << 3) / 2, this.boardY + (this.gemWidth << 3) + Display2.timerFont.getHeight() + 2, 2);
        drawEffects(g);
    }

    /**
     * Paints a 10 by 10 checkerboard starting one cell up and left of the board, clipped to a
     * half-cell margin so only half of the outer ring shows, then a double outline around that
     * margin.
     */
    public final void drawGrid(Graphics g) {
        g.setClip(this.boardX - this.gemWidth / 2, this.boardY - this.gemWidth / 2, (this.gemWidth << 3) + this.gemWidth + 1, (this.gemWidth << 3) + this.gemWidth + 1);
        for (int row = 0; row < 10; row++) {
            for (int col = 0; col < 10; col++) {
                if (col % 2 == row % 2) {
                    g.setColor(5197647);
                } else {
                    g.setColor(2697513);
                }
                g.fillRect(this.boardX - this.gemWidth + row * this.gemWidth, this.boardY + col * this.gemWidth - this.gemWidth, this.gemWidth, this.gemWidth);
            }
        }
        g.setColor(0);
        g.drawRect(this.boardX - this.gemWidth / 2, this.boardY - this.gemWidth / 2, (this.gemWidth << 3) + this.gemWidth, (this.gemWidth << 3) + this.gemWidth);
        g.drawRect(this.boardX - this.gemWidth / 2 + 1, this.boardY - this.gemWidth / 2 + 1, (this.gemWidth << 3) + this.gemWidth - 2, (this.gemWidth << 3) + this.gemWidth - 2);
    }
    
    /**
     * Flashes use one animation, sparks use sheet frame layer / 5 (0 to 3 as layer runs to 19),
     * and homing particles frame layer / 2 + 1.
     */
    private void drawEffects(Graphics g) {
        for (int index = 0; index < this.effects.size(); index++) {
            SpriteActor effect = (SpriteActor) this.effects.elementAt(index);
            if (effect.hitPoints > 0) {
                AnimationRegistry.drawAnimation(g, 877, effect.x, effect.y, 3);
            } else if (effect.visible) {
                this.sprites.drawFrame(effect.layer / 5, effect.x, effect.y, 0, 3, g);
            } else if (effect.direction >= 0) {
                this.sprites.drawFrame(effect.layer / 2 + 1, effect.x, effect.y, 0, 3, g);
            }
        }
    }

    /**
     * Applies a server turn: removed cells are marked, tallied into popups on tall displays and
     * cleared with effects; then columns collapse and the new tile types are written. New types
     * must come after dropTiles, because their indices refer to the collapsed board. Cells still
     * marked by resolveMatches are cleared too. Out-of-range indices are skipped.
     */
    public final void applyTurnResult(byte[] removedCells, Bubble[] newTiles, byte combo, Vector result) {
        for (int i = 0; i < removedCells.length; i++) {
            if (!isBoardCell(removedCells[i])) {
                continue;
            }
            this.board[removedCells[i] / 8][removedCells[i] % 8].flipped = true;
            if (Display2.displayHeight > 300) {
                boolean found = false;
                // A popup for a type already listed gains 20 frames and one count; a new one
                // starts at 40 frames with a count of 1 on the current player's side.
                for (int k = 0; k < this.scorePopups.size(); k++) {
                    SpriteActor popup = (SpriteActor) this.scorePopups.elementAt(k);
                    if (popup.angle == this.board[removedCells[i] / 8][removedCells[i] % 8].angle) {
                        popup.hitPoints += 20;
                        found = true;
                        popup.direction++;
                        break;
                    }
                }
                if (!found) {
                    SpriteActor popup = new SpriteActor();
                    popup.angle = this.board[removedCells[i] / 8][removedCells[i] % 8].angle;
                    popup.hitPoints = 40;
                    popup.direction = 1;
                    popup.layer = this.currentPlayer;
                    this.scorePopups.addElement(popup);
                }
            }
        }
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                if (this.board[row][col].flipped) {
                    this.board[row][col].flipped = false;
                    spawnAttackEffects(this.board[row][col].x + 12, this.board[row][col].y + 12, this.board[row][col].angle);
                    this.board[row][col].angle = -1;
                }
            }
        }
        dropTiles();
        for (int i = 0; i < newTiles.length; i++) {
            int index = newTiles[i].cellIndex;
            if (!isBoardCell(index)) {
                continue;
            }
            this.board[index / 8][index % 8].angle = newTiles[i].tileType;
        }
        if (combo > 1) {
            Display2.showMessage("Combo x" + combo, Display2.messageX, Display2.messageY, 1, 20);
        }
        if (result.size() > 0) {
            for (int i = 0; i < result.size(); i++) {
                Display2.showMessage((String) result.elementAt(i), Display2.messageX, Display2.messageY + 40, 1, i * 30);
            }
        }
        // Every fighter gets pose 4. For each other fighter with a pending hit, the current
        // player's fighter heads toward it unless its actionTimer is already -1; setting
        // actionTimer to -1 starts the countdown in update, and a target with bonus turns blinks
        // its icon.
        for (int index = 0; index < 2; index++) {
            Fighter actor = (Fighter) GameScene.players.elementAt(index);
            actor.pose = 4;
            if (actor.owner == this.currentPlayer || actor.pendingHit <= 0) {
                continue;
            }
            Fighter attacker = GameScene.findPlayer(this.currentPlayer);
            if (attacker.actionTimer != -1) {
                attacker.moveTo(actor.x, actor.y);
            }
            attacker.actionTimer = -1;
            if (actor.bonusTurns > 0) {
                actor.bonusTimer = 20;
            }
        }
        Display2.flushDisplay();
    }
    
    /**
     * Server echo of a swap, ignored while results are shown. The local swap is already on screen,
     * so it checks for matches at once and sets pendingReset and cascading so that later drops
     * re-check and the turn ends when a check finds nothing. A remote swap is validated and
     * replayed; with playerId -1 it animates but swapping is cleared, so landing neither undoes
     * nor sends it.
     */
    public final void applySwap(int playerId, int firstCell, int secondCell) {
        if (!this.menuOpen) {
            Fighter actor = GameScene.findPlayer(playerId);
            if (actor != null && actor.animState == 4) {
                actor.animState = 0;
            }
            if (playerId == GameMidlet.localPlayer.id) {
                this.pendingReset = true;
                resolveMatches();
                this.cascading = true;
            } else {
                if (!isBoardCell(firstCell) || !isBoardCell(secondCell)) {
                    return;
                }
                this.middleItem = NO_MENU;
                this.rightItem = null;
                this.swapTarget = firstCell;
                this.cursor = secondCell;
                trySwap();
                if (playerId == -1) {
                    this.swapping = false;
                    this.swapTarget = -1;
                }
            }
        }
    }
    
    // Picks a swap that lines up three equal tiles and performs it for the local player.
    public final void autoPlay(int playerId) {
        // Starts the next turn: resets the clock and sets the current player. For the local player
        // with a move available it shows the menu and searches for a swap; with none it tells the
        // server. For anyone else it hides the menu and clears pendingReset.
        if (!this.menuOpen) {
            this.swapTarget = -1;
            GameScene.deadline = System.currentTimeMillis() + (long) (GameScene.turnSeconds * 1000);
            this.currentPlayer = playerId;
            this.cascading = false;
            if (this.currentPlayer == GameMidlet.localPlayer.id) {
                if (hasPossibleMove()) {
                    this.rightItem = this.resultState;
                    this.middleItem = this.playingState;
                    short[] grid = new short[100];
                    int index = 0;
                    // grid is a column scan, each column from bottom to top, so index is col * 8 +
                    // (7 - row) and neighbours in the scan are vertical neighbours on the board.
                    for (int col = 0; col <= 7; col++) {
                        for (int row = 7; row >= 0; row--) {
                            grid[index] = this.board[row][col].angle;
                            index++;
                        }
                    }
                    for (int pos = 10; pos <= 12; pos++) {
                        if (grid[pos] == grid[pos + 1]) {
                            int[] candidates = {pos - 9, pos - 6, pos - 2, pos + 3, pos + 7, pos + 10};
                            for (int k = 0; k <= 5; k++) {
                                if (grid[candidates[k]] == grid[pos]) {
                                    // Each hit overwrites cursor and swapTarget, so the last match
                                    // found wins.
                                    this.cursor = toCellIndex(candidates[k]);
                                    if (k % 2 == 0) {
                                        this.swapTarget = toCellIndex(pos - 1);
                                    } else {
                                        this.swapTarget = toCellIndex(pos + 2);
                                    }
                                }
                            }
                        }
                    }
                    for (int pos = 18; pos <= 20; pos++) {
                        if (grid[pos] == grid[pos + 1]) {
                            int[] candidates = {pos - 9, pos - 6, pos - 2, pos + 3, pos + 7, pos + 10};
                            for (int k = 0; k <= 5; k++) {
                                if (grid[candidates[k]] == grid[pos]) {
                                    this.cursor = toCellIndex(candidates[k]);
                                    if (k % 2 == 0) {
                                        this.swapTarget = toCellIndex(pos - 1);
                                    } else {
                                        this.swapTarget = toCellIndex(pos + 2);
                                    }
                                }
                            }
                        }
                    }
                    for (int pos = 26; pos <= 28; pos++) {
                        if (grid[pos] == grid[pos + 1]) {
                            int[] candidates = {pos - 9, pos - 6, pos - 2, pos + 3, pos + 7, pos + 10};
                            for (int k = 0; k <= 5; k++) {
                                if (grid[candidates[k]] == grid[pos]) {
                                    this.cursor = toCellIndex(candidates[k]);
                                    if (k % 2 == 0) {
                                        this.swapTarget = toCellIndex(pos - 1);
                                    } else {
                                        this.swapTarget = toCellIndex(pos + 2);
                                    }
                                }
                            }
                        }
                    }
                    for (int pos = 34; pos <= 36; pos++) {
                        if (grid[pos] == grid[pos + 1]) {
                            int[] candidates = {pos - 9, pos - 6, pos - 2, pos + 3, pos + 7, pos + 10};
                            for (int k = 0; k <= 5; k++) {
                                if (grid[candidates[k]] == grid[pos]) {
                                    this.cursor = toCellIndex(candidates[k]);
                                    if (k % 2 == 0) {
                                        this.swapTarget = toCellIndex(pos - 1);
                                    } else {
                                        this.swapTarget = toCellIndex(pos + 2);
                                    }
                                }
                            }
                        }
                    }
                    for (int pos = 42; pos <= 44; pos++) {
                        if (grid[pos] == grid[pos + 1]) {
                            int[] candidates = {pos - 9, pos - 6, pos - 2, pos + 3, pos + 7, pos + 10};
                            for (int k = 0; k <= 5; k++) {
                                if (grid[candidates[k]] == grid[pos]) {
                                    this.cursor = toCellIndex(candidates[k]);
                                    if (k % 2 == 0) {
                                        this.swapTarget = toCellIndex(pos - 1);
                                    } else {
                                        this.swapTarget = toCellIndex(pos + 2);
                                    }
                                }
                            }
                        }
                    }
                    for (int pos = 50; pos <= 52; pos++) {
                        if (grid[pos] == grid[pos + 1]) {
                            int[] candidates = {pos - 9, pos - 6, pos - 2, pos + 3, pos + 7, pos + 10};
                            for (int k = 0; k <= 5; k++) {
                                if (grid[candidates[k]] == grid[pos]) {
                                    this.cursor = toCellIndex(candidates[k]);
                                    if (k % 2 == 0) {
                                        this.swapTarget = toCellIndex(pos - 1);
                                    } else {
                                        this.swapTarget = toCellIndex(pos + 2);
                                    }
                                }
                            }
                        }
                    }
                    // grid2 is a row-major copy, so its indices are already cell indices and need
                    // no conversion; it finds horizontal pairs, and a hit here replaces the choice
                    // from the column scan.
                    short[] grid2 = new short[100];
                    int index2 = 0;
                    for (int row = 0; row <= 7; row++) {
                        for (int col = 0; col <= 7; col++) {
                            grid2[index2] = this.board[row][col].angle;
                            index2++;
                        }
                    }
                    for (int pos = 10; pos <= 12; pos++) {
                        if (grid2[pos] == grid2[pos + 1]) {
                            int[] candidates = {pos - 9, pos - 6, pos - 2, pos + 3, pos + 7, pos + 10};
                            for (int k = 0; k <= 5; k++) {
                                if (grid2[candidates[k]] == grid2[pos]) {
                                    this.cursor = candidates[k];
                                    if (k % 2 == 0) {
                                        this.swapTarget = pos - 1;
                                    } else {
                                        this.swapTarget = pos + 2;
                                    }
                                }
                            }
                        }
                    }
                    for (int pos = 18; pos <= 20; pos++) {
                        if (grid2[pos] == grid2[pos + 1]) {
                            int[] candidates = {pos - 9, pos - 6, pos - 2, pos + 3, pos + 7, pos + 10};
                            for (int k = 0; k <= 5; k++) {
                                if (grid2[candidates[k]] == grid2[pos]) {
                                    this.cursor = candidates[k];
                                    if (k % 2 == 0) {
                                        this.swapTarget = pos - 1;
                                    } else {
                                        this.swapTarget = pos + 2;
                                    }
                                }
                            }
                        }
                    }
                    for (int pos = 26; pos <= 28; pos++) {
                        if (grid2[pos] == grid2[pos + 1]) {
                            int[] candidates = {pos - 9, pos - 6, pos - 2, pos + 3, pos + 7, pos + 10};
                            for (int k = 0; k <= 5; k++) {
                                if (grid2[candidates[k]] == grid2[pos]) {
                                    this.cursor = candidates[k];
                                    if (k % 2 == 0) {
                                        this.swapTarget = pos - 1;
                                    } else {
                                        this.swapTarget = pos + 2;
                                    }
                                }
                            }
                        }
                    }
                    for (int pos = 34; pos <= 36; pos++) {
                        if (grid2[pos] == grid2[pos + 1]) {
                            int[] candidates = {pos - 9, pos - 6, pos - 2, pos + 3, pos + 7, pos + 10};
                            for (int k = 0; k <= 5; k++) {
                                if (grid2[candidates[k]] == grid2[pos]) {
                                    this.cursor = candidates[k];
                                    if (k % 2 == 0) {
                                        this.swapTarget = pos - 1;
                                    } else {
                                        this.swapTarget = pos + 2;
                                    }
                                }
                            }
                        }
                    }
                    for (int pos = 42; pos <= 44; pos++) {
                        if (grid2[pos] == grid2[pos + 1]) {
                            int[] candidates = {pos - 9, pos - 6, pos - 2, pos + 3, pos + 7, pos + 10};
                            for (int k = 0; k <= 5; k++) {
                                if (grid2[candidates[k]] == grid2[pos]) {
                                    this.cursor = candidates[k];
                                    if (k % 2 == 0) {
                                        this.swapTarget = pos - 1;
                                    } else {
                                        this.swapTarget = pos + 2;
                                    }
                                }
                            }
                        }
                    }
                    for (int pos = 50; pos <= 52; pos++) {
                        if (grid2[pos] == grid2[pos + 1]) {
                            int[] candidates = {pos - 9, pos - 6, pos - 2, pos + 3, pos + 7, pos + 10};
                            for (int k = 0; k <= 5; k++) {
                                if (grid2[candidates[k]] == grid2[pos]) {
                                    this.cursor = candidates[k];
                                    if (k % 2 == 0) {
                                        this.swapTarget = pos - 1;
                                    } else {
                                        this.swapTarget = pos + 2;
                                    }
                                }
                            }
                        }
                    }
                    // If neither scan found a pattern, swapTarget is still -1 and trySwap does
                    // nothing, leaving the menu for manual play.
                    this.dragging = false;
                    this.trySwap();
                    return;
                }
                NetworkSender.getInstance().sendStop();
            } else {
                this.pendingReset = false;
                this.middleItem = null;
                this.rightItem = null;
            }
        }
    }
    
    /**
     * Rebuilds the board for a resumed match with the same drop-in animation as startMatch, but
     * with no layout or clock reset.
     */
    public final void restoreMatch(int activePlayer, byte[][] grid) {
        this.currentPlayer = activePlayer;
        if (activePlayer == GameMidlet.localPlayer.id) {
            this.playerTurnPending = true;
        }
        fillBoard(grid);
    }
    
    /**
     * Deactivates the scene so update only runs idleFrame, shows the chat menu and resets every
     * fighter.
     */
    public final void onLeave() {
        super.onLeave();
        GameScene.active = false;
        this.menuOpen = false;
        ChatMenu.getInstance().onShow();
        this.activePlayer = -1;
        for (int index = 0; index < GameScene.players.size(); index++) {
            Fighter actor = (Fighter) GameScene.players.elementAt(index);
            actor.reset();
            actor.pose = 4;
        }
    }

    /**
     * Fills the results sheet: width is the widest line plus 20, at least 176, and at least 240
     * times the scale on screens 240 or wider; it is centred and placed 10 pixels above
     * playBottom. menuOpen then makes applySwap and autoPlay ignore server messages until onLeave
     * or startMatch clears it.
     */
    public final void showResults(Vector resultLines) {
        ChatMenu sheet = ChatMenu.getInstance();
        String title = "";
        sheet.title = title;
        sheet.panelY = Display2.measure.measure(sheet.title) + 20 * ItemScreen.scale;
        if (sheet.panelY < 50 + 20 * ItemScreen.scale) {
            sheet.panelY = 50 + 20 * ItemScreen.scale;
        }
        sheet.lines = resultLines;
        sheet.height = sheet.lines.size() * ItemScreen.smallFontHeight + (ItemScreen.screenWidthUnit << 1) + 10 + SelectionMenu.headerHeight;
        sheet.panelWidth = 0;
        for (int i = 0; i < sheet.lines.size(); i++) {
            String item = (String) sheet.lines.elementAt(i);
            if (Display2.measure.measure(item) + 20 > sheet.panelWidth) {
                sheet.panelWidth = Display2.measure.measure(item) + 20;
            }
        }
        if (sheet.panelWidth < 176) {
            sheet.panelWidth = 176;
        }
        if (Display2.screenWidth >= 240) {
            if (sheet.panelWidth < 240 * ItemScreen.scale) {
                sheet.panelWidth = 240 * ItemScreen.scale;
            }
        }
        sheet.x = (Display2.screenWidth - sheet.panelWidth) / 2;
        sheet.y = Display2.displayHeight - Display2.playBottom - sheet.height - 10;
        ChatMenu.getInstance().middleItem = new MenuItem(Strings.RESULTS_TITLE, -1, this);
        this.middleItem = RESULTS_MENU;
        send(3, 0);
        this.rightItem = null;
        this.currentPlayer = -1;
        GameScene.resetPlayers();
        this.leftItem = null;
        this.menuOpen = true;
    }
    
    /**
     * Overwrites every tile type without animation; the board must already hold actors from
     * fillBoard.
     */
    public final void setBoard(byte[][] grid) {
        for (int row = 7; row >= 0; row--) {
            for (int col = 7; col >= 0; col--) {
                this.board[row][col].angle = (short) grid[row][col];
            }
        }
    }
    
    private static boolean isBoardCell(int cell) {
        return cell >= 0 && cell < 64;
    }

    // Converts an index of the column-wise scan in autoPlay to a row-major board cell.
    private static int toCellIndex(int i) {
        // Example: scan index 10 is column 1, third from the bottom, so row 7 - 2 = 5 and the cell
        // is 5 * 8 + 1 = 41.
        return (7 - i % 8) * 8 + i / 8;
    }
}
