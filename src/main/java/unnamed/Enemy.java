package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The actors of a level: the player, the camera, enemies and bosses, props, pickups and the
 * invisible ones (battlezones, wave spawners, triggers, rects). The ground is a plane seen from
 * the side: posX and posY (8.8 fixed point world pixels) are where an actor's feet touch it,
 * altitude how far above it the actor is, so it is drawn at screenY - altitude. Actors sit in the
 * lists of actorLists, linked by next; the record layout and the kinds are in the README.
 */
final class Enemy {
	/** Lists: 0 the camera, 1 live actors (drawn), 2 triggers, 3 grounds, 4 battlezones, 5 templates, 6 occluders, 7 wave spawners, 8 walls, 9 camera blockers. */
	static Enemy[] actorLists = new Enemy[10];
	/** Sprites of the level: 0-43 chunk i of "/8", 44-47 chunk i - 44 of "/9". */
	private static Sprite[] slots = new Sprite[48];
	/** Props that command 134 raises and lowers (getAltitudePixels, setAltitudePixels); propUsed marks a used slot. */
	static Enemy[] propActors = new Enemy[44];
	static boolean[] propUsed = new boolean[44], propRaisable = new boolean[44];
	/** The character sprites ("/9") a level uses, and those that load module maps ("/10" on). */
	static boolean[] characterUsed = new boolean[4], hasModuleMaps = new boolean[4];
	static Sprite[] characterSprites = new Sprite[4];

	/** The enemy the player hit last (its name and health show in the HUD). */
	static Enemy activeTarget;
	/** The ground the player stands on, set by scripts (commands 125, 129), and the one saved with the last safe spot. */
	static Enemy currentGround, savedGround;
	/** The player (command 125 moves it with its ground). */
	static Enemy instance;
	static int lives;
	/** The power meter, in milliseconds of power; every 1000 pays for one power attack. */
	static int powerMeter;
	/** Hits in the running combo, the combo's remaining display time (ms), and the frame of its digits (0-3). */
	static int comboHits, comboTime, comboFrame;
	/** Time trial clock (ms) and the score of the score challenge. */
	static int trialTime, challengeScore;
	/** Wave level (command 152), and the count of enemies finished with the power attack. */
	static int waveLevel, powerKills;
	/** The player's direction key while it moves: 3 left, 4 right (the camera leads by it). */
	static int moveKey;
	/** With debugMode (command 157) the player's health does not fall below minHealth. */
	static int minHealth;
	/** Warning time (ms) before a strike; while it runs, no new warning starts. */
	static int warningTime;
	/** The player's position and ground saved by command 137. */
	static int savedY, savedX;
	/** Kills in the battlezone being fought. */
	static int zoneKills;
	/** The pull on jumps and falls (verticalSpeed grows by twice this a ms); command 149 sets 40 to 80 for its throw. */
	static int gravity = 60;
	static int nextId;
	/** Milliseconds of slow motion left (after a boss falls). */
	static int slowMotionTime;
	static boolean alert, attacked, cheatToggle, debugMode, damageCapped, gameOver, halted, fromExtras, paused, skipUpdate, warningShown;

	int kind, id;
	int posX, posY, altitude, verticalSpeed, baseHeight;
	/** Sideways speed of a jump or a knock back, 8.8 pixels per ms. */
	private int vx;
	int screenX, screenY, column;
	int health, maxHealth, state, timeout, facing;
	/** Milliseconds the actor cannot be hurt. */
	int invulnerableTime;
	/** Milliseconds before an enemy may strike again. */
	int delay;
	int[] stats = new int[32];
	/** Rects: bounds on screen (lists 6, 8) or in 8.8 world (battlezones, blockers, grounds); clipRect in world pixels. */
	int[] bounds = new int[4], clipRect;
	TileLayer sprite;
	int spriteId, animId, objectId, moduleMapId = -1, movementMode;
	Enemy next, carried;
	boolean hidden, frozen, locked, dead, noShadow, onHold;
	/** Script flags of opcodes 23 and 24. */
	int flags;
	/** Speech bubble: text id (-1 none) and display time; dialog state and the actor spoken to. */
	int bubbleTextId = -1, bubbleTime, dialogState, dialogTarget = -1;
	int attachedTo;
	private int[] record;
	private boolean scripted, struck;
	private int hitsTaken, spawnCount, lastX, lastY;

	/** Builds an actor from a record [kind, id, x, y, n, n words] and puts it in its list. */
	static Enemy create(int[] rec) {
		Enemy e = new Enemy();
		e.readFrom(rec);
		if (e.kind == 5) {
			Game.player = instance = e;
		}
		if (e.kind == 1) {
			for (int i = 0; i < 44; i++) {
				if (!propUsed[i]) {
					propActors[i] = e;
					propUsed[i] = true;
					propRaisable[i] = e.stats[1] == 1;
					break;
				}
			}
		}
		if (e.kind == -6) {
			e.stats[0] = -1;
			EffectSpawner.initSprites();
		}
		if (e.spriteId >= 44 && e.spriteId < 48) {
			characterUsed[e.spriteId - 44] = true;
		}
		e.attach();
		int actorKind = e.kind;
		insert(e, actorKind == 3 ? 0 : actorKind == 10 ? 2 : actorKind == 19 ? 3 : actorKind == 4 ? 4 : actorKind == 11 ? 6 : actorKind == 8 ? 7 : actorKind == 12 ? 8 : actorKind == 9 ? 9 : 1);
		return e;
	}

	/** Takes the record's words (unsigned 16-bit from the files; the words after the fifth are read signed). */
	void readFrom(int[] rec) {
		record = rec;
		kind = (short) rec[0];
		objectId = id = (short) rec[1];
		int x = rec[2], y = rec[3];
		posX = x << 8;
		posY = y << 8;
		for (int i = 0; rec.length > 4 && i < rec[4] && i < 32; i++) {
			stats[i] = (short) rec[5 + i];
		}
		spriteId = stats[0];
		switch (kind) {
		case 4:
			bounds = new int[] {x << 8, y << 8, x + stats[2] << 8, y + stats[3] << 8};
			break;
		case 9:
			bounds = new int[] {x << 8, y << 8, x + stats[0] << 8, y + stats[1] << 8};
			break;
		case 10:
		case 11:
		case 12:
			clipRect = new int[] {x, y, x + stats[0], y + stats[1]};
			break;
		case 19:
			stats[1] <<= 8;
			stats[2] <<= 8;
			bounds = new int[] {x << 8, y << 8, x + stats[3] << 8, y + stats[4] << 8};
			break;
		case 1:
			altitude = stats[2] << 8;
			break;
		default:
			if (isEnemyType(kind)) {
				health = maxHealth = stats[1] > 0 ? stats[1] : 30;
				movementMode = stats[9];
				if (kind == 31) {
					altitude = 48 << 8;
				}
			}
		}
	}

	static void insert(Enemy e, int list) {
		e.next = actorLists[list];
		actorLists[list] = e;
	}

	/** The first actor with this id in any list but the templates, or null. */
	static Enemy findById(int id) {
		for (int l = 0; l < 10; l++) {
			Enemy e = l == 5 ? null : findInBucket(id, l);
			if (e != null) {
				return e;
			}
		}
		return null;
	}

	static Enemy findInBucket(int id, int list) {
		Enemy e = actorLists[list];
		while (e != null && e.id != id) {
			e = e.next;
		}
		return e;
	}

	static boolean isEnemyType(int kind) {
		return kind == 6 || kind == 31 || isBoss(kind);
	}

	private static boolean isBoss(int kind) {
		return kind == 18 || kind == 25 || kind == 27 || kind == 28 || kind == 30 || kind == 32 || kind == 33;
	}

	/** Kinds besides 1, 2, 3, 5 and 6 that a script track takes over (event 22). */
	static boolean isScriptedKind(int kind) {
		return isEnemyType(kind) && kind != 6;
	}

	static boolean isNotBossLevel() {
		return !Game.isBossLevel();
	}

	static boolean isSpecialMode() {
		return Game.isSpecialMode();
	}

	/** Whether (x, y) lies in rect {x, y, width, height}. */
	static boolean containsPoint(int x, int y, int[] rect) {
		return x >= rect[0] && y >= rect[1] && x < rect[0] + rect[2] && y < rect[1] + rect[3];
	}

	// ---- the level's tables: load step 0, entities, sprites, step 58; unload

	static void allocateTables() {
		clearActors();
		slots = new Sprite[48];
		propActors = new Enemy[44];
		propUsed = new boolean[44];
		propRaisable = new boolean[44];
		characterUsed = new boolean[4];
		hasModuleMaps = new boolean[4];
		characterSprites = new Sprite[4];
	}

	/** Drops every actor but the templates. */
	static void clearActors() {
		for (int l = 0; l < 10; l++) {
			if (l != 5) {
				actorLists[l] = null;
			}
		}
		activeTarget = currentGround = savedGround = instance = null;
	}

	static void releaseTables() {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null) {
				slots[i].release();
			}
		}
		allocateTables();
	}

	/** Loads object sprite i (chunk i of "/8", open) if an actor or a template uses it. */
	static void loadObjectSprite(int i) {
		if (used(i)) {
			slots[i] = Game.loadSprite(i, 1, true, true);
			attachAll();
		}
	}

	/** Loads character sprite i (chunk i of "/9", open); the player's also takes its module maps. */
	static void loadCharacterSprite(int i) {
		if (used(44 + i)) {
			slots[44 + i] = characterSprites[i] = Game.loadSprite(i, 1, true, true);
			characterUsed[i] = true;
			hasModuleMaps[i] = Game.player != null && Game.player.spriteId == 44 + i;
			attachAll();
		}
	}

	private static boolean used(int slot) {
		for (int l = 0; l < 10; l++) {
			for (Enemy e = actorLists[l]; e != null; e = e.next) {
				if (e.spriteId == slot && e.hasSprite()) {
					return true;
				}
			}
		}
		return false;
	}

	private static void attachAll() {
		for (int l = 1; l < 10; l++) {
			for (Enemy e = actorLists[l]; e != null; e = e.next) {
				e.attach();
			}
		}
	}

	private boolean hasSprite() {
		return kind == 1 || kind == 2 || kind == 5 || kind == 24 || isEnemyType(kind);
	}

	private void attach() {
		if (sprite == null && hasSprite() && spriteId >= 0 && spriteId < 48 && slots[spriteId] != null) {
			sprite = new TileLayer(slots[spriteId], 0, 0);
			play(0, -1);
		}
	}

	/** Starts a level (load step 58): clears the counters, readies the player and the camera. */
	static void resetState() {
		comboHits = comboTime = comboFrame = trialTime = challengeScore = waveLevel = warningTime = zoneKills = slowMotionTime = 0;
		gameOver = halted = alert = damageCapped = attacked = false;
		gravity = 60;
		activeTarget = currentGround = savedGround = null;
		Game.battlezoneId = -1;
		Game.bonusPending = false;
		Game.targetActor = null;
		Game.raceTimeLeft = 0;
		Game.isScrollingRight = true;
		Game.scrollMinX = 0;
		Game.scrollMaxX = TileLayer.layerState[1][2] << 12;
		Enemy player = Game.player;
		Sprite look = Game.sprites == null ? null : Game.sprites[6];
		if (player != null) {
			player.health = player.maxHealth = 120 + 60 * (Game.healthStat / 100);
			player.setState(0);
			player.facing = 1;
			player.lastX = player.posX;
			player.lastY = player.posY;
			// the camera starts on the player
			TileLayer.scroll(1, MathUtil.fromFixed(player.posX) - (MathUtil.screenWidth >> 1), MathUtil.fromFixed(player.posY) - (MathUtil.screenHeight >> 1) - 40);
			if (player.sprite != null) {
				look = player.sprite.source;
				look.setModuleMap(Game.altLookEnabled ? 3 : 0);
			}
		}
		if (Game.cameraActor != null) {
			Game.cameraActor.posX = TileLayer.layerState[1][12] << 8;
			Game.cameraActor.posY = TileLayer.getScrollY(1) << 8;
		}
		// the figure of the pause and stats panels
		Game.panelFigure = new TileLayer(look, 170, 150);
		Game.panelFigure.setSequence(player == null ? 0 : player.stats[3], -1);
		updateScreenPositions();
	}

	// ---- every frame

	static void updateAll() {
		int dt = MathUtil.frameDelta;
		if (comboTime > 0 && (comboTime -= dt) <= 0) {
			comboTime = comboHits = 0;
		}
		warningTime = Math.max(0, warningTime - dt);
		slowMotionTime = Math.max(0, slowMotionTime - dt);
		EffectSpawner.updateAll();
		alert = false;
		for (int l = 1; l < 8; l++) {
			for (Enemy e = l == 3 || l == 5 || l == 6 ? null : actorLists[l]; e != null && !skipUpdate; e = e.next) {
				e.update(dt);
			}
		}
	}

	/** Screen positions after the camera moved. */
	static void updateScreenPositions() {
		for (Enemy e = actorLists[1]; e != null; e = e.next) {
			e.updateScreenPos();
		}
	}

	/** Unlinks the removed actors (kind -1). */
	static void removeDead() {
		for (int l = 0; l < 10; l++) {
			Enemy prev = null;
			for (Enemy e = l == 5 ? null : actorLists[l]; e != null; e = e.next) {
				if (e.kind != -1) {
					prev = e;
				} else if (prev == null) {
					actorLists[l] = e.next;
				} else {
					prev.next = e.next;
				}
			}
		}
		if (activeTarget != null && activeTarget.kind == -1) {
			activeTarget = null;
		}
		if (Game.targetActor != null && Game.targetActor.kind == -1) {
			Game.targetActor = null;
		}
	}

	/** Sorts list by depth (posY), so drawAll draws the far actors first; particles go last. */
	static void sortByDepth(int list) {
		Enemy sorted = null;
		for (Enemy e = actorLists[list], following; e != null; e = following) {
			following = e.next;
			if (sorted == null || e.depth() < sorted.depth()) {
				e.next = sorted;
				sorted = e;
			} else {
				Enemy cursor = sorted;
				while (cursor.next != null && cursor.next.depth() <= e.depth()) {
					cursor = cursor.next;
				}
				e.next = cursor.next;
				cursor.next = e;
			}
		}
		actorLists[list] = sorted;
	}

	private int depth() {
		return kind == -6 ? Integer.MAX_VALUE : posY;
	}

	/** The map, then the visible actors of list 1, far to near, each with what stands in front of it. */
	static void drawAll() {
		TileLayer.drawLayer(1);
		for (Enemy e = actorLists[1]; e != null; e = e.next) {
			if (!e.hidden && !e.dead) {
				e.draw(MathUtil.graphics);
			}
		}
	}

	private void draw(Graphics g) {
		int y = screenY - MathUtil.fromFixed(altitude);
		if (kind == -6) {
			EffectSpawner.draw(g, stats);
			return;
		}
		if (kind == -9) {
			// a strike: a bolt from the top of the screen while it falls, a flash where it lands
			g.setColor(altitude > 0 ? 0xFFFF80 : 0xFFFFFF);
			g.drawLine(screenX, altitude > 0 ? 0 : y - 100, screenX, y);
			return;
		}
		if (sprite == null || sprite.source == null
				|| (invulnerableTime > 0 && kind == 5 || state == 4 && timeout < 800) && (Game.animFrame & 2) != 0) {
			return;
		}
		if (!noShadow && kind != 1 && kind != -7) {
			g.setColor(0);
			g.fillArc(screenX - 12, screenY - 3, 24, 6, 0, 360);
		}
		drawSprite(g, screenX, y);
		if (kind == -7 && carried != null && state == 1) {
			drawSprite(g, carried.screenX, carried.screenY);
		}
		Game.repaintOccluders(screenX - 16, y - 80, screenX + 16, screenY, false, this);
		Game.repaintRect(new int[] {screenX - 16, y - 80, screenX + 16, screenY}, true);
	}

	private void drawSprite(Graphics g, int x, int y) {
		short[][] seqs = sprite.source.sequences;
		if (sprite.sequence >= 0 && sprite.sequence < seqs.length && seqs[sprite.sequence].length > 0) {
			sprite.source.drawFrame(g, seqs[sprite.sequence][sprite.frame * 2], x, y, facing == 0 ? 1 : 0, 0, 0);
		}
	}

	void updateScreenPos() {
		screenX = MathUtil.fromFixed(posX) - TileLayer.layerState[1][12];
		screenY = MathUtil.fromFixed(posY) - TileLayer.getScrollY(1);
		column = posX >> 12;
	}

	private void update(int dt) {
		if (sprite != null && sprite.source != null && !frozen) {
			sprite.advance(dt);
		}
		invulnerableTime = Math.max(0, invulnerableTime - dt);
		timeout -= dt;
		int mode = Game.playMode;
		if (Game.gameState == 14 && (mode == 0 || mode == 5 || mode == 6) && !scripted && !dead && !hidden) {
			if (movementMode == 1 || movementMode == 125) {
				leave(dt);
			} else if (kind == 5) {
				updatePlayer(dt);
			} else if (isEnemyType(kind)) {
				updateEnemy(dt);
			} else {
				updateThing(dt);
			}
			if (hasSprite() && kind != 31 && movementMode != 125) {
				fall(dt);
			}
		}
		updateScreenPos();
	}

	/** Jumps and knock backs: the actor rises and falls by gravity and drifts by vx. */
	private void fall(int dt) {
		if (vx != 0) {
			move(vx * dt, 0);
		}
		if (altitude > 0 || verticalSpeed < 0) {
			verticalSpeed += gravity * 2 * dt;
			altitude -= verticalSpeed * dt >> 8;
			if (altitude <= 0) {
				altitude = verticalSpeed = vx = 0;
				if (kind == 5 && !fits(posX, posY)) {
					posX = lastX;
					posY = lastY;
				}
				if (state == 6) {
					setState(0);
				}
			}
		}
	}

	/** Moves by (dx, dy) in 8.8 where the map lets the actor stand; false if it did not move at all. */
	private boolean move(int dx, int dy) {
		boolean moved = false;
		if (dx != 0 && fits(posX + dx, posY)) {
			posX += dx;
			moved = true;
			if (kind == 5 && actorLists[8] != null) {
				updateScreenPos();
				int y = screenY - MathUtil.fromFixed(altitude);
				if (Game.checkRectCollision(new int[] {screenX - 16, y - 80, screenX + 16, screenY}, true, this)) {
					posX -= dx;
					moved = false;
				}
			}
		}
		if (dy != 0 && fits(posX, posY + dy)) {
			posY += dy;
			moved = true;
		}
		return moved;
	}

	/** Feet at (x, y) (8.8): no wall, and free ground unless high enough to pass over it; the player keeps to its ground's band. */
	private boolean fits(int x, int y) {
		x >>= 8;
		y >>= 8;
		if (Game.isWall(x - 6, y) || Game.isWall(x + 6, y)
				|| altitude < 24 << 8 && (!Game.isFree(x - 6, y) || !Game.isFree(x + 6, y))) {
			return false;
		}
		Enemy ground = kind == 5 ? currentGround : null;
		return ground == null || (ground.stats[1] == 0 || y << 8 >= ground.stats[1]) && (ground.stats[2] == 0 || y << 8 <= ground.stats[2]);
	}

	private void play(int offset, int loops) {
		animId = stats[3] + offset;
		if (sprite != null && (sprite.sequence != animId || loops == 1)) {
			sprite.setSequence(animId, loops);
		}
	}

	// ---- the player

	/**
	 * The keys of a frame (Game.updatePlayerInput): dx -1 left, 1 right; dy -1 back, 1 forward;
	 * action 1 punch, 2 kick, 3 power attack, 4 jump.
	 */
	void control(int dx, int dy, int action) {
		if (hidden || frozen || locked || scripted || health <= 0 || state != 0 && state != 1) {
			return;
		}
		if (dx != 0) {
			facing = dx > 0 ? 1 : 0;
			moveKey = dx > 0 ? 4 : 3;
		}
		if (action == 1 || action == 2) {
			strikeAs(action == 2 ? 3 : 2);
		} else if (action == 3 && powerMeter >= 1000) {
			powerMeter -= 1000;
			strikeAs(7);
			Game.startScreenShake();
		} else if (action == 4) {
			setState(6);
			verticalSpeed = -31000;
			vx = dx * 28;
		} else {
			int dt = MathUtil.frameDelta;
			move(dx * 28 * dt, dy * 18 * dt);
			if (state != (dx != 0 || dy != 0 ? 1 : 0)) {
				setState(dx != 0 || dy != 0 ? 1 : 0);
			}
		}
	}

	private void strikeAs(int attackState) {
		setState(attackState);
		timeout = attackState == 2 ? 250 : attackState == 3 ? 400 : 600;
		struck = false;
	}

	private void updatePlayer(int dt) {
		if (altitude == 0 && fits(posX, posY)) {
			lastX = posX;
			lastY = posY;
		}
		if (!recovering() && (state == 2 || state == 3 || state == 7)) {
			if (!struck && timeout <= (state == 7 ? 300 : 150)) {
				struck = true;
				strike();
			}
			if (timeout <= 0) {
				setState(0);
			}
		}
		// a target the script points at (camera mode 5) is reached by walking up to it
		Enemy target = Game.targetActor;
		if (Game.playMode == 5 && target != null && !isEnemyType(target.kind) && near(target, 24, 16)) {
			Game.targetActor = null;
			Game.setScreenState(0);
			target.onEvent(20, 0);
		}
	}

	/**
	 * The timers every figure shares: down for good (4: the player loses a life, an enemy goes),
	 * hurt (5) and knocked down (102: up again once landed). True while in one of them.
	 */
	private boolean recovering() {
		if (state == 4 && timeout <= 0) {
			if (kind == 5) {
				lose();
			} else {
				remove();
			}
		} else if ((state == 5 || state == 102) && timeout <= 0 && altitude == 0) {
			setState(kind == 5 ? 0 : 1);
		}
		return state == 4 || state == 5 || state == 102;
	}

	/** The player's blow lands on the enemies in reach: punch (2), kick (3) or power attack (7, all round). */
	private void strike() {
		int damage = 8 + Game.attackStat / 25;
		int dir = facing == 1 ? 1 : -1;
		for (Enemy e = actorLists[1]; e != null; e = e.next) {
			if (isEnemyType(e.kind) && e.health > 0 && !e.hidden && !e.dead && e.state != 4
					&& (state == 7 ? near(e, 100, 40) : near(e, state == 3 ? 52 : 44, 12) && (e.posX - posX) * dir >= 0)) {
				boolean power = state == 7;
				e.hurtBy(power ? damage * 3 : state == 3 ? damage * 3 / 2 : damage, e.posX > posX ? 1 : -1, power ? 60 : 30, power || state == 3);
				if (power && e.health <= 0) {
					powerKills++;
					Game.checkKillAchievements();
				}
				activeTarget = e;
				comboHits++;
				comboTime = 2000;
				comboFrame = 0;
				powerMeter = Math.min(powerMeter + 100, Math.min(3, Game.powerStat / 100) * 1000);
				Game.checkComboAchievements();
				if (Game.effectActors != null) {
					EffectSpawner.spawn(e.posX, e.posY - e.altitude - (40 << 8), 0, e);
				}
			}
		}
	}

	/** The player is down for good: a life goes, or the continue screen (or a challenge's results) comes. */
	private void lose() {
		int level = Game.currentLevel;
		skipUpdate = true;
		if (level == Game.levelIndexMap[17] || level == Game.levelIndexMap[18]) {
			if (level == Game.levelIndexMap[18]) {
				if (challengeScore > Game.bestScore) {
					Game.bestScore = challengeScore;
					Game.writeSave();
				}
				fromExtras = true;
			}
			Game.runCommand(114, level, 1, -1, -1);
		} else if (--lives > 0) {
			health = maxHealth;
			invulnerableTime = 2000;
			posX = lastX;
			posY = lastY;
			setState(0);
			skipUpdate = false;
		} else {
			lives = 0;
			gameOver = true;
			Game.targetState = 14;
			Game.requestState(20);
		}
	}

	// ---- enemies

	private void updateEnemy(int dt) {
		Enemy player = Game.player;
		if (recovering()) {
			return;
		}
		if (state == 2) {
			if (!struck && timeout <= 250) {
				struck = true;
				if (player != null && player.health > 0 && near(player, 44, 12) && (player.posX - posX) * (facing == 1 ? 1 : -1) >= 0) {
					player.hurtBy(stats[4] > 0 ? stats[4] : 8, facing == 1 ? 1 : -1, 30, isBoss(kind) || random(3) == 0);
				}
			}
			if (timeout <= 0) {
				setState(1);
				delay = 600 + random(800);
			}
			return;
		}
		if (player == null || player.health <= 0 || player.hidden || Game.enemyFreezeFlag || halted) {
			if (state != 0) {
				setState(0);
			}
			return;
		}
		int dx = player.posX - posX, dy = player.posY - posY;
		if (state == 0) {
			int range = stats[7] > 0 ? stats[7] : MathUtil.screenWidth >> 1;
			if (onHold || Math.abs(dx) > range << 8) {
				return;
			}
			wake();
		}
		alert = true;
		facing = dx > 0 ? 1 : 0;
		delay -= dt;
		if (near(player, 44, 10) && delay <= 0 && player.altitude < 40 << 8) {
			setState(2);
			timeout = 500;
			struck = false;
			return;
		}
		// each enemy takes its own spot beside the player, on the side it came from
		int tx = player.posX + (dx > 0 ? -1 : 1) * (34 + (id & 1) * 8 << 8) - posX;
		int ty = dy + ((id & 1) << 11) - (1 << 10);
		int speed = (stats[5] > 0 ? stats[5] : 60) * 256 / 1000 * dt;
		move(clamp(tx, speed), clamp(ty, speed * 2 / 3));
		play(Math.abs(tx) > 4 << 8 || Math.abs(ty) > 4 << 8 ? 1 : 0, -1);
	}

	private void wake() {
		setState(1);
		if (isBoss(kind) && sprite != null && stats[3] + 8 < sprite.source.sequences.length) {
			// a boss arrives with its own picture behind the fighters
			Game.bossSprite = new TileLayer(sprite.source, 0, 0);
			Game.bossSprite.setSequence(stats[3] + 8, 1);
			Game.bossSpriteActive = true;
		}
	}

	private static int clamp(int value, int max) {
		return value > max ? max : value < -max ? -max : value;
	}

	private static int random(int bound) {
		return MathUtil.random(0, bound);
	}

	/** Whether other is within dx pixels sideways and dy pixels in depth, at about the same height. */
	private boolean near(Enemy other, int dx, int dy) {
		return Math.abs(other.posX - posX) <= dx << 8 && Math.abs(other.posY - posY) <= dy << 8 && Math.abs(other.altitude - altitude) <= 48 << 8;
	}

	/** A blow that pushes the way dir says (1 right, -1 left, 0 none) at force px/s; heavy ones (or a third in a row) knock down. */
	void hurtBy(int damage, int dir, int force, boolean heavy) {
		if (health <= 0 || state == 4 || kind == 5 && (invulnerableTime > 0 || cheatToggle)) {
			return;
		}
		if (dir != 0) {
			facing = dir > 0 ? 0 : 1;
		}
		applyHit(damage);
		if (health > 0) {
			if (heavy || ++hitsTaken >= 3) {
				hitsTaken = 0;
				setState(102);
				verticalSpeed = -16000;
				vx = dir * force * 256 / 1000;
				invulnerableTime = kind == 5 ? 1200 : 0;
			} else {
				setState(5);
			}
		}
	}

	/** Takes damage; at no health left the actor dies. */
	void applyHit(int damage) {
		health -= damage;
		if (kind == 5 && debugMode && health < minHealth) {
			health = minHealth;
		}
		if (health <= 0 && state != 4) {
			health = 0;
			setState(4);
			verticalSpeed = -12000;
			if (kind != 5) {
				defeated();
			}
		}
	}

	/** The rewards of a kill. */
	private void defeated() {
		int points = stats[6] > 0 ? stats[6] : 10;
		Game.killCount++;
		Game.bonusPoints += points;
		challengeScore += points;
		if (Game.battlezoneId != -1) {
			zoneKills++;
		}
		Game.checkKillAchievements();
		Game.checkBonusAchievements();
		if (isBoss(kind)) {
			slowMotionTime = 1500;
			Game.checkSpecialAchievement();
		}
		if (this == Game.targetActor && Game.playMode == 5) {
			Game.targetActor = null;
			Game.setScreenState(0);
		}
	}

	// ---- the others

	private void updateThing(int dt) {
		Enemy player = Game.player;
		switch (kind) {
		case 4:
			updateZone(player);
			break;
		case 8:
			if (state == 1 && (delay -= dt) <= 0) {
				delay = stats[2] > 0 ? stats[2] : 1000;
				int x = TileLayer.layerState[1][12] + ((spawnCount & 1) == 0 ? 24 : MathUtil.screenWidth - 24);
				spawnOne(stats[0], x << 8, posY + (stats[3] > 0 ? random(stats[3]) << 8 : 0));
				if (++spawnCount >= stats[1]) {
					remove();
				}
			}
			break;
		case 10:
			// fires as the player steps in (onHold: the player is in it; state 1: switched off)
			boolean in = player != null && containsPoint(MathUtil.fromFixed(player.posX), MathUtil.fromFixed(player.posY),
					new int[] {clipRect[0], clipRect[1], stats[0], stats[1]});
			if (in && !onHold && state == 0) {
				fire();
			}
			onHold = in;
			break;
		case 24:
			if (player != null && player.health > 0 && near(player, 20, 12)) {
				take(player);
			}
			break;
		case -7:
			if (state == 1 && carried != null && (carried.posY += 600 * 256 / 1000 * dt) >= posY) {
				if (player != null && near(player, 24, 16)) {
					player.hurtBy(20, 0, 0, true);
				}
				Game.startScreenShake();
				remove();
			}
			if (carried != null) {
				carried.updateScreenPos();
			}
			break;
		case -9:
			if (altitude > 0 && (altitude -= 500 * 256 / 1000 * dt) <= 0) {
				altitude = 0;
				timeout = 150;
				if (player != null && Math.abs(player.posX - posX) < 16 << 8 && player.posY <= posY && player.posY >= posY - (100 << 8)) {
					player.hurtBy(15, 0, 0, true);
				}
			} else if (altitude <= 0 && timeout <= 0) {
				remove();
			}
			break;
		case -11:
			// command 149: the player is thrown up and the world runs without the keys until it lands
			if (state == 0 && player != null) {
				state = 1;
				player.setState(6);
				player.verticalSpeed = -gravity * 600;
			} else if (player == null || player.state != 6) {
				Game.setScreenState(0);
				remove();
			}
			break;
		default:
			// a follower (command 132) keeps near the player
			if (this == Game.followTarget && Game.followTargetEnabled && player != null && !near(player, 48, 16)) {
				int step = 90 * 256 / 1000 * dt;
				facing = player.posX > posX ? 1 : 0;
				move(clamp(player.posX - posX, step), clamp(player.posY - posY, step));
			}
		}
	}

	private void updateZone(Enemy player) {
		if (player == null) {
			return;
		}
		if (Game.battlezoneId == -1 && state == 0 && player.posX >= bounds[0] + (32 << 8) && player.posX <= bounds[2] - (32 << 8)) {
			state = 1;
			Game.battlezoneId = id;
			zoneKills = 0;
		}
		if (state != 1 || Game.battlezoneId != id) {
			return;
		}
		int alive = 0;
		for (Enemy e = actorLists[1]; e != null; e = e.next) {
			if (isEnemyType(e.kind) && e.health > 0 && e.posX >= bounds[0] && e.posX <= bounds[2]) {
				alive++;
			}
		}
		if (spawnCount < stats[5] && alive < Math.max(1, stats[6]) && (delay -= MathUtil.frameDelta) <= 0) {
			delay = 800;
			int x = TileLayer.layerState[1][12] + ((spawnCount & 1) == 0 ? 24 : MathUtil.screenWidth - 24);
			spawnOne(stats[4], x << 8, player.posY);
			spawnCount++;
		}
		if (alive == 0 && zoneKills >= (stats[13] > 0 ? stats[13] : stats[5])) {
			Game.bonusPending = true;
			Game.runCommand(120, -1, -1, -1, -1);
		}
	}

	/** A trigger runs its cinematic, once unless stats[4] is 1 (then again each time the player steps in). */
	private void fire() {
		if (stats[4] != 1) {
			remove();
		}
		Game.runCommand(100, stats[3], stats[2], -1, -1);
	}

	private void take(Enemy player) {
		int amount = stats[2];
		switch (stats[1]) {
		case 1:
			player.health = Math.min(player.maxHealth, player.health + amount);
			break;
		case 2:
			powerMeter = Math.min(powerMeter + amount, Math.min(3, Game.powerStat / 100) * 1000);
			break;
		case 4: // a comic found: bit amount of Game.comicFlags, saved at once
			Game.comicFlags |= 1 << amount;
			Game.writeSave();
			break;
		default:
			Game.bonusPoints += amount;
			challengeScore += amount;
			Game.checkBonusAchievements();
		}
		remove();
		if (stats[4] != -1) {
			Game.runCommand(100, 0, stats[4], -1, -1);
		}
	}

	/** Movement modes 1 (walks off the nearer side) and 125 (flies off): the actor goes once off the screen. */
	private void leave(int dt) {
		int step = 120 * 256 / 1000 * dt;
		if (movementMode == 125) {
			altitude += step;
		} else {
			facing = screenX > MathUtil.screenWidth >> 1 ? 1 : 0;
			posX += facing == 1 ? step : -step;
			play(1, -1);
		}
		if (screenX < -60 || screenX > MathUtil.screenWidth + 60 || screenY - MathUtil.fromFixed(altitude) < -120) {
			remove();
		}
	}

	// ---- spawning

	/** One actor of template type at (x, y) (8.8), dropping in from 160 px above. */
	private static Enemy spawnOne(int type, int x, int y) {
		Enemy template = findInBucket(type, 5);
		if (template == null) {
			return null;
		}
		int[] rec = new int[template.record.length];
		System.arraycopy(template.record, 0, rec, 0, rec.length);
		rec[2] = x >> 8;
		rec[3] = y >> 8;
		Enemy e = create(rec);
		e.altitude = e.kind == 31 ? 48 << 8 : 160 << 8;
		e.wake();
		e.updateScreenPos();
		return e;
	}

	/** Command 122: one actor of template type at (x, y) (8.8). */
	static void spawn(int type, int x, int y) {
		Enemy e = spawnOne(type, x, y);
		if (e != null && e.kind != 31) {
			e.altitude = 0;
		}
	}

	/** Command 138: count actors of template type dropping in at ground y (px), between screen x minX and maxX. */
	static void spawnWave(int type, int count, int y, int minX, int maxX) {
		for (int i = 0; i < count; i++) {
			spawnOne(type, TileLayer.layerState[1][12] + MathUtil.random(minX, maxX) << 8, y << 8);
		}
	}

	/**
	 * The storm: count strikes falling from height (px) onto tile columns minCol to maxCol - 1, each
	 * 100 px long, with its foot at a ground y between minY and maxY (px).
	 */
	static void spawnWaveAt(int count, int minY, int maxY, int minCol, int maxCol, int height) {
		for (int i = 0; i < count; i++) {
			Enemy e = create(new int[] {-9, -9, MathUtil.random(minCol, Math.max(minCol + 1, maxCol)) * 16 + 8, MathUtil.random(minY, maxY + 1), 0});
			e.altitude = height << 8;
			e.updateScreenPos();
		}
	}

	/** The bombs over the markers (kind -7) start to fall. */
	static void releaseMinions() {
		for (Enemy e = actorLists[1]; e != null; e = e.next) {
			if (e.kind == -7) {
				e.state = 1;
			}
		}
	}

	static void clearMinions() {
		for (Enemy e = actorLists[1]; e != null; e = e.next) {
			if (e.kind == -7 || e.kind == -9) {
				e.remove();
			}
		}
	}

	/** The storm stops (command 140): no warning runs and no strike is left. */
	static void resetCooldowns() {
		warningTime = 0;
		clearMinions();
	}

	/** A wave spawner starts its wave (command 151). */
	void startWave() {
		state = 1;
		spawnCount = delay = 0;
	}

	// ---- what scripts and Game do to an actor

	/**
	 * Events from scripts: 10 hide, 11 show, 12 remove, 20 activate (an enemy wakes, a trigger is
	 * switched on and fires if the player stands in it, a spawner starts), 21 hold (an enemy waits
	 * for 20, a trigger is switched off, a spawner stops), 22 a script
	 * takes the actor, 23 gives it back, 24 face value (0 left, 1 right), 25 kill, 26 play
	 * sequence value.
	 */
	void onEvent(int event, int value) {
		switch (event) {
		case 10:
			hidden = true;
			break;
		case 11:
			hidden = false;
			break;
		case 12:
			remove();
			break;
		case 20:
			onHold = false;
			if (kind == 8) {
				startWave();
			} else if (kind == 10) {
				state = 0;
			} else if (isEnemyType(kind) && state == 0) {
				wake();
			}
			break;
		case 21:
			if (isEnemyType(kind)) {
				onHold = true;
				setState(0);
			} else {
				state = kind == 10 ? 1 : 0;
			}
			break;
		case 22:
			scripted = true;
			hidden = false;
			vx = verticalSpeed = 0;
			break;
		case 23:
			scripted = false;
			break;
		case 24:
			facing = value;
			break;
		case 25:
			applyHit(health);
			break;
		case 26:
			if (sprite != null) {
				sprite.setSequence(value, -1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * States: 0 stand, 1 walk, 2 punch, 3 kick, 4 down for good, 5 hurt, 6 jump, 7 power attack,
	 * 101 held by a script, 102 knocked down. The sequence played is the actor's first sequence
	 * (stats[3]) plus the state (plus 4 for 102).
	 */
	void setState(int newState) {
		state = newState;
		timeout = newState == 4 ? 1500 : newState == 5 ? 300 : newState == 102 ? 900 : 0;
		if (newState == 0 || newState == 101) {
			vx = 0;
		}
		play(newState == 102 ? 4 : newState == 101 ? 0 : newState, newState == 0 || newState == 1 || newState == 101 ? -1 : 1);
	}

	/** 0 stands and faces right; 1 walks off the screen, 125 flies off; both remove the actor once gone. */
	void setMovementMode(int mode) {
		movementMode = mode;
		if (mode == 0) {
			facing = 1;
			if (kind == 5 && health > 0) {
				setState(0);
			}
		}
	}

	/** Faces the nearest enemy. */
	void aimAtTarget() {
		Enemy best = null;
		for (Enemy e = actorLists[1]; e != null; e = e.next) {
			if (isEnemyType(e.kind) && e.health > 0 && (best == null || Math.abs(e.posX - posX) < Math.abs(best.posX - posX))) {
				best = e;
			}
		}
		if (best != null) {
			facing = best.posX > posX ? 1 : 0;
		}
	}

	/** The camera closes 1/speed of the way to (x, y) (8.8). */
	void moveToward(int x, int y, int speed) {
		posX += (x - posX) / speed;
		posY += (y - posY) / speed;
	}

	/** Lets go of what the actor carries. */
	void unlock() {
		if (carried != null) {
			carried.locked = false;
			carried = null;
		}
	}

	/** Frees the actor from a hold. */
	void release() {
		locked = frozen = false;
	}

	void remove() {
		kind = -1;
	}

	int getAltitudePixels() {
		return MathUtil.fromFixed(altitude);
	}

	/** A raisable prop stands raised by layer pixels. */
	void setAltitudePixels(int layer) {
		altitude = layer << 8;
	}
}
