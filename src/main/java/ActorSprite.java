/*
 * Loads an actor's stats from a packed binary record in Game.actorData, picks its sprite frames
 * and images from a resource pack, and then runs it once per tick through update. update drains
 * the delayed effect queue, runs timers and status effects, and then calls updateState unless a
 * hit-stop is active. updateState chooses a pose from kind, state and facing, runs the hit tests
 * (strikeTarget against faction 0, attackNearby against the others) on active frames, and advances
 * frameIdx. A hit moves the target into state 20, and chooseNextState and setupState then pick and
 * prime the knockback, launch, bounce or lie-down state. paintAt draws the shadow, frames, health
 * bar, path cells and marker; moveCooldowns is static and shared by every instance.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 角色精灵：数据读取、状态机、攻击判定与绘制
 */
public final class ActorSprite extends Actor {
    /**
     * Pack chosen in the constructor from where the PNG and CRD paths are found; loadSprite and
     * both image loads read from it.
     */
    TileSet pack;
    /**
     * Copy of the first part's body box, filled in by loadFrames.
     */
    Rect animator = new Rect();
    /**
     * When set, a mode 1 actor is forced into walking state 1 on every updateState tick, whatever
     * the input.
     */
    boolean draw;
    /**
     * Cells as int arrays; paintAt outlines each one as a magenta square at its tile position, so
     * an empty vector draws nothing.
     */
    Vector path = new Vector();

    /**
     * States reported by isIdle. finishMove leaves them unchanged, setFacing ignores turns while
     * in them, and mode 1 input cannot override them. Apart from 30 (death) they are the
     * hit-reaction states 20 to 25, which the state machine steps through on its own.
     */
    static byte[] idleStates = {20, 22, 24, 25, 21, 23, 30};
    /**
     * While in any of these states, isBusy is true, so attackNearby and strikeTarget skip this
     * actor as a target.
     */
    static byte[] guardStates = {30, 25, 23, 31, 32, 33};
    /**
     * Tested by isHurt alongside isIdle, so finishMove and mode 1 input leave states 21 and 23
     * alone.
     */
    static byte[] hurtStates = {21, 23};
    static byte[] knockdownStates = {4, 6};
    /**
     * In mode 1, being in one of these states sets animSpeed to 1 (one frame per tick) and stops
     * the no-input switch back to idle.
     */
    static byte[] attackStates = {2, 3, 4, 5, 6, 7, 8};

    Image bodyImage;
    Image faceImage;
    static String sharedLabel;
    /** 完整 CRD 路径 */
    String crdPath;
    String displayName;
    String speech;
    /** 完整 PNG 路径 */
    String pngPath;
    /** 脚本文件路径 */
    String scriptPath;
    int currentFrame;
    int spawnRange;
    int chaseRange;
    /**
     * Index into parts of the frame now shown, taken from pose.frames[frameIdx] at the end of
     * updateState.
     */
    int currentPart;
    /**
     * -1 means inactive; a positive value counts down in update, and on reaching 0 the removal
     * callback fires and the tick ends early.
     */
    int deathTimer = -1;
    /**
     * Ticks since the last frame advance; updateState advances frameIdx when this reaches a
     * multiple of animSpeed, so animSpeed 2 shows each frame for two ticks.
     */
    byte frameCounter = 0;
    /**
     * Ticks per animation frame. It is used as a modulus, so it must stay non-zero; the
     * constructor replaces any value of 0 or less with 2.
     */
    byte animSpeed;
    byte baseAnimSpeed;
    /**
     * Counts hit-stop ticks while recovering is set; with recoilFrames 2 the actor skips
     * updateState for three ticks.
     */
    byte recoilTimer;
    /**
     * State 8 pins frame 0 and jitters while dashDistance is below this limit.
     */
    byte dashMaxDistance = 20;
    /**
     * Frame index at which this actor was last struck. attackNearby skips a target whose value
     * equals the attacker's frameIdx, so one attack frame lands once per target. finishMove resets
     * it to -1.
     */
    byte lastHitFrame = -1;
    /**
     * Level 3 spin counters in state 7: spinLoops replays frames 3 to 6, and finishLoops replays
     * frames from 9 on; each replay uses up one count.
     */
    byte spinLoops;
    byte finishLoops;
    byte attackIndex = -1;
    byte targetIndex = -1;
    byte deathFrames;
    byte stunTimer;
    byte attackType;
    byte specialMove;
    /**
     * Record byte that also serves as animSpeed for kinds 0 and 2.
     */
    byte range;
    /**
     * Record byte that selects the updateState branch: 1 and 3 run the full state machine, 0 and 2
     * to 10 just play the pose named by action. attackNearby only targets kinds 1 and 10.
     */
    byte kind;
    /**
     * Skill id. The constructor reads it twice, and the second byte wins. spawnAttack and
     * startMove swap it briefly, and state 7 uses it to index moveCooldowns, which holds 15
     * entries.
     */
    byte currentMove;
    /**
     * Skill restored by finishMove when a combo or a pending skill ends.
     */
    byte savedMove;
    /**
     * Position in the current pose. Several states decrement it before the end-of-tick advance,
     * which holds the same frame for another tick.
     */
    byte frameIdx;
    /** 朝向：1=上 2=下 3=左 4=右 */
    byte direction;
    byte savedDir;
    /**
     * Pose index played directly by the kinds that skip the state machine; kind 0 wraps it to 0
     * when it is out of range.
     */
    byte action;
    /**
     * State 20 counts ticks in shakeStep until it passes shakeSteps, then moves to the chosen
     * reaction state.
     */
    byte shakeStep;
    byte liftStep;
    byte pushSteps;
    byte phaseTimer;
    /**
     * Direction consumed by pushBack, starting at -1. It is reversed when a wall blocks the push,
     * so the next tick moves the other way.
     */
    byte knockDir = -1;
    /**
     * Main state number switched on in updateState for kinds 1 and 3.
     */
    byte state;
    /**
     * State the attacker was in when the hit landed; chooseNextState branches on it for leader
     * types 1 and 2.
     */
    byte attackerState;
    byte comboStep;
    /**
     * State before the last hit. chooseNextState keeps 22 to 25 so a new hit does not drop an
     * airborne or downed actor back to the ground states.
     */
    byte savedState;
    byte pushStep;
    byte pushForce;
    byte liftSteps;
    byte shakeSteps = 1;
    byte recoilFrames = 0;
    byte shakeAmount = 1;
    byte pushSpeed;
    byte pushCount;
    byte bounceStep;
    byte bounceForce;
    /**
     * Drawing offsets added to the sprite position. A negative offsetY means the actor is in the
     * air. These are bytes, so the values stay within -128 to 127.
     */
    byte offsetX;
    byte offsetY;
    byte liftPush;
    byte liftSpeed;
    /**
     * Hero combo stage; attack poses are picked as dirIdx + 19 + attackLevel * 4, and level 3 is
     * the spin that makes isBusy true.
     */
    byte attackLevel;
    /**
     * For heroes, incremented on each hit taken and wrapped from 4 back to 0. For others, copied
     * from the attacker's attackLevel and read by chooseNextState and setupState.
     */
    byte comboLevel;
    byte shakeCount;
    byte cooldown;
    /**
     * While positive, isBusy is true; state 23 sets it to 15 for heroes and 8 for others when they
     * get up, which gives a short window of immunity.
     */
    int idleCooldown;
    /**
     * Set to -1 when finishMove restores savedMove.
     */
    byte pendingMove = -1;
    /**
     * Hits taken since the actor last got up; from the third consecutive hit, a faction 0 actor is
     * launched instead of pushed.
     */
    byte attackCount;
    byte[] resistances = {0, 0, 0, 0, 0, 0, 0};
    /** 招式冷却计时 */
    static short[] moveCooldowns = new short[15];
    static short[] moveCooldownMax = new short[15];
    int maxAttack;
    /**
     * Level read from the record. halfHealth and maxSpeed are derived from it, the health bar
     * shows it and colours itself by comparing it with the leader's, and the random special move
     * needs more than 2.
     */
    int power;
    int strikeCount;
    int halfHealth;
    int hp;
    int maxHp;
    /**
     * While positive, each tick restores 1 hp, up to maxHp.
     */
    int healTimer;
    int attack;
    int baseAttack;
    int defence;
    int wear;
    int hitTimer;
    int maxSpeed;
    int defaultMaxSpeed;
    int attackDelay = 5;
    int attackRangeValue = 15;
    int sleepTime;
    int animId;
    /** 阵营：0=玩家方 */
    int faction;
    /**
     * Record index into Game.actorData and the name and file tables; reset, strikeTarget and
     * paintAt also special-case certain values.
     */
    int type;
    /**
     * Status effect id applied each tick by tickTimers until statusTime passes 50.
     */
    int status;
    int statusTime;
    int dashDistance;
    int worldOffsetX;
    int worldOffsetY;
    /**
     * Map position. For non-hero actors this is where paintAt draws them, after adding the camera
     * offset.
     */
    int posX;
    int posY;
    int spawnX;
    int spawnY;
    int targetX;
    int targetY;
    int currentX;
    int currentY;
    int moveSpeed;
    int baseSpeed;
    int specialChance;
    int weightLevel;
    int boxX;
    int boxY;
    int boxWidth;
    int boxHeight;
    int blinkStep;
    int moveDelay;
    int frameDelay;
    int anchorX;
    int anchorY;
    int speechTimer;
    int dataCursor;
    int maxFrameW;
    int maxFrameH;
    /**
     * 1 means the actor follows Game's direction keys in updateState. Mode 0 non-zero types use
     * strikeTarget, and every other case uses attackNearby.
     */
    int mode;
    int speechDuration;
    int speechElapsed;
    /**
     * Phase counter that update wraps once it exceeds 100.
     */
    int bobPhase;
    int sparePhase;
    int speed;
    byte ai;
    byte attackRange;
    byte tier = -1;
    byte team;
    byte groupId;
    /**
     * While positive, isBusy is true and the actor cannot be hit.
     */
    byte invulnTimer;
    /**
     * Remaining replays for a queued action; -1 means no count, so the action finishes normally.
     */
    byte sequenceCount = -1;
    /**
     * Momentum of lunges and slides, used as moveSpeed for one move and then reduced by 1 each
     * tick down to 1.
     */
    byte speedLevel;
    byte recoilStep;
    /**
     * Extra hits in state 6; each one holds the frame and strikes again.
     */
    byte comboHits;
    byte weaponId;
    byte armorId;
    byte itemId;
    byte skinId;
    byte[] moveList;
    byte[] dropList;
    byte[] flagList;
    boolean dead;
    boolean drawEnabled;
    boolean alive;
    boolean visible;
    boolean speechShown;
    boolean healthBarShown;
    boolean doubleStrike;
    boolean recovering;
    boolean blinkDir;
    boolean slowed;
    boolean frozen;
    boolean charging;
    boolean stunned;
    boolean hidden;
    boolean boss;
    boolean selected;
    /**
     * Pose index forced by startAction; while it is not -1 the state machine is bypassed.
     */
    byte queuedAction = -1;
    /**
     * Delayed effect entries built by queueSpawn and drained by update.
     */
    Vector spawnQueue = new Vector();
    boolean showMarker;

    /**
     * Builds the actor from record `index` of Game.actorData, then resolves its names and files
     * from the same index, loads frames and images, and calls reset. The reads consume 24 bytes
     * from the record start, and readByte and readShort both advance dataCursor.
     */
    public ActorSprite(int index, int faction, int idType) {
        this.tier = (byte) idType;
        this.type = index;
        this.faction = faction;
        // 每条记录前有2字节头
        dataCursor = 2 + this.type * Game.actorRecordSize;
        readByte();
        power = readByte();
        kind = readByte();
        readByte();
        moveSpeed = readByte();
        range = readByte();
        currentMove = readByte();
        currentMove = readByte();
        readByte();
        readByte();
        readByte();
        hp = readShort();
        attack = readShort();
        defence = readShort();
        wear = readShort();
        readShort();
        readShort();
        readByte();

        // Integer arithmetic: power 10 gives halfHealth 5 and maxSpeed 72; power 4 gives
        // halfHealth 2 and maxSpeed 70.
        this.halfHealth = power * 50 / 100;
        maxSpeed = 70 + power / 5;
        maxHp = hp;
        baseAttack = attack;
        defaultMaxSpeed = maxSpeed;
        this.baseSpeed = moveSpeed;
        attackRangeValue = Game.random(10, 30);

        this.displayName = Game.actorNames[this.type];
        String spriteBase = Game.actorSpriteFiles[this.type];
        this.scriptPath = "/" + Game.actorScriptFiles[this.type] + ".s";
        // Without a comma, "abc" gives /abc.png and /abc.crd; with one, "a,b" gives /a.png and
        // /b.crd. The face path below always uses the whole string, so "a,b" gives /a,bh.png.
        if (spriteBase.indexOf(",") == -1) {
            this.pngPath = "/" + spriteBase + ".png";
            this.crdPath = "/" + spriteBase + ".crd";
        } else {
            // "图片名,坐标名" 形式
            String pngName = spriteBase.substring(0, spriteBase.indexOf(","));
            String crdName = spriteBase.substring(spriteBase.indexOf(",") + 1, spriteBase.length());
            this.pngPath = "/" + pngName + ".png";
            this.crdPath = "/" + crdName + ".crd";
        }
        String faceImgPath = "/" + spriteBase + "h.png";
        this.animSpeed = 2;
        // Kinds 0 and 2 animate at their range byte, kind 1 at 2 and kind 6 at 1, and every other
        // kind keeps 2. The guard after the switch matters because updateState divides by
        // animSpeed, so a zero range would throw ArithmeticException.
        switch (this.kind) {
            case 0:
                this.animSpeed = this.range;
                break;
            case 1:
                this.animSpeed = 2;
                break;
            case 2:
                this.animSpeed = this.range;
                break;
            case 6:
                this.animSpeed = 1;
                break;
            default:
                break;
        }
        if (this.animSpeed <= 0) {
            this.animSpeed = 2;
        }
        this.baseAnimSpeed = this.animSpeed;
        this.frameDelay = 4;
        this.moveDelay = 0;
        this.spawnRange = Game.random(20, 100);
        this.chaseRange = 100 + this.power;

        // The PNG check picks the primary pack when its index is 0 or more, and the secondary pack
        // otherwise. A CRD found in either pack then overrides that choice, but this test needs an
        // index above 0. If the CRD is in neither pack, the PNG's choice stays.
        if (Game.primaryPack.indexOf(this.pngPath) >= 0) {
            pack = Game.primaryPack;
        } else {
            pack = Game.secondaryPack;
        }
        if (Game.primaryPack.indexOf(this.crdPath) > 0) {
            pack = Game.primaryPack;
        } else if (Game.secondaryPack.indexOf(this.crdPath) > 0) {
            pack = Game.secondaryPack;
        }

        // Faction 0 actors skip loading body frames and the body image here, but every actor tries
        // to load its face image.
        if (this.faction != 0) {
            this.loadSprite(this.crdPath, pack);
            this.bodyImage = Game.loadImage(pack, this.pngPath);
        }

        // 头像图片
        this.faceImage = Game.loadImage(pack, faceImgPath);

        this.reset();
    }

    public final void clearResources() {
        // Drops references to frames, image and text. Afterwards paintFrames draws nothing, since
        // bodyImage is null, and setPose does nothing, since poses is null.
        level = null;
        part = null;
        pose = null;
        rects = null;
        parts = null;
        poses = null;
        bodyImage = null;
        displayName = null;
        speech = null;
        scriptPath = null;
    }

    public final void setSpeed(int newSpeed) {
        this.moveSpeed = newSpeed;
    }

    /**
     * 从Level提取帧资源引用
     */
    public final void loadFrames(Level level) {
        // parts must hold at least one entry, because the box fields and the size scan start from
        // parts[0].
        if (level == null) {
            return;
        }
        this.rects = level.rects;
        this.parts = level.parts;
        this.poses = level.poses;
        this.anchorX = level.anchorX;
        this.anchorY = level.anchorY;
        this.animator.x = this.parts[0].bodyBox.x;
        this.animator.y = this.parts[0].bodyBox.y;
        this.animator.width = this.parts[0].bodyBox.width;
        this.animator.height = this.parts[0].bodyBox.height;
        this.currentX = this.parts[0].bodyBox.width;
        // Both currentX and currentY take the first body box's width.
        this.currentY = this.parts[0].bodyBox.width;
        this.maxFrameW = this.parts[0].hitBox.width;
        this.maxFrameH = this.parts[0].hitBox.height;

        boxX = this.parts[0].bodyBox.x;
        boxY = this.parts[0].bodyBox.y;
        boxWidth = this.parts[0].bodyBox.width;
        boxHeight = this.parts[0].bodyBox.height;
        // 遍历所有帧，计算最大帧尺寸
        for (int i = 0; i < this.parts.length; i++) {
            if (this.maxFrameW < this.parts[i].hitBox.width) {
                this.maxFrameW = this.parts[i].hitBox.width;
            }
            if (this.maxFrameH < this.parts[i].hitBox.height) {
                this.maxFrameH = this.parts[i].hitBox.height;
            }
        }
    }

    /**
     * 从给定路径读取sprite资源
     */
    public final void loadSprite(String path, TileSet pack) {
        // Failures are printed and swallowed, so level and the frame arrays may stay null; setPose
        // and paintFrames check for null before use.
        try {
            level = null;
            level = Game.loadLevel(pack, path);
            this.loadFrames(level);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取单字节
     */
    private byte readByte() {
        byte val = Game.actorData[dataCursor];
        dataCursor++;
        return val;
    }

    /**
     * 读取2字节短整数（大端序）
     */
    private int readShort() {
        // Big-endian: bytes 0x01 and 0x2C give 300. The 0xFF masks stop sign extension, so a byte
        // of -1 counts as 255 and results fall in 0 to 65535.
        byte hi = Game.actorData[dataCursor++];
        byte lo = Game.actorData[dataCursor++];
        return ((hi & 0xFF) << 8) | (lo & 0xFF);
    }

    /**
     * 重置角色状态为初始状态
     */
    public final void reset() {
        // Puts the actor back at the origin facing direction 2 with cleared offsets, then applies
        // the random special move and the per-type and per-faction overrides.
        worldOffsetY = 0;
        worldOffsetX = 0;
        posY = 0;
        posX = 0;
        direction = 2;
        alive = true;
        visible = true;
        // nextInt() % 200 lies in -199 to 199, so after abs the phase starts between -399 and
        // -200.
        bobPhase = -200 - Math.abs(GameConfig.random.nextInt() % 200);

        // About a 1 in 11 chance, as random is inclusive. Only melee-kind (1) non-zero
        // types above power 2 get a random special move from 1 to 7, doubled strikes and +2 speed.
        if (power > 2 && Game.random(0, 10) == 0 && type != 0 && kind == 1) {
            specialMove = (byte) Game.random(1, 7);
            strikeCount *= 2;
            this.moveSpeed += 2;
        }

        // Types 43 to 46 get fixed hp (1, 2000, 2000 and 20000), with defence 100, wear 1 and one
        // strike, whatever their record held.
        if (type >= 43 && type <= 46) {
            if (type == 43) {
                maxHp = 1;
                hp = 1;
            }
            if (type == 44) {
                maxHp = 2000;
                hp = 2000;
            }
            if (type == 45) {
                maxHp = 2000;
                hp = 2000;
            }
            if (type == 46) {
                maxHp = 20000;
                hp = 20000;
            }
            defence = 100;
            wear = 1;
            strikeCount = 1;
        }
        // Applied last, so faction 0 actors end at speed 6 even after the special move's +2.
        if (this.faction == 0) {
            moveSpeed = 6;
            baseSpeed = 6;
        }
    }

    /**
     * 显示血条
     */
    public final void showHealthBar() {
        // Resetting speechTimer keeps the bar up; update hides it once the timer passes 40, about
        // 41 ticks after the last call.
        speechTimer = 0;
        healthBarShown = true;
    }

    /**
     * 显示名字
     */
    public final void showSpeech(String text, int speechDuration) {
        // text must not be null. speechDuration is compared in paintAt with speechElapsed, which
        // grows by Game.frameTime per paint, so both use frameTime's units.
        if (text.equals("n")) {
            text = Game.placeholderName + "?";
        }
        this.speech = text;
        this.speechDuration = speechDuration;
        this.speechShown = true;
    }

    /**
     * 生成攻击效果
     */
    public final void spawnAttack(int skillIndex, int x, int y, int wave, int waveOffset, int index, int total) {
        // currentMove is swapped to skillIndex so the EffectSpawner built from this actor reads
        // the requested skill, and then restored. The 24 test sees the swapped value, and that
        // case spawns at the actor's own position, ignoring x and y.
        byte ownMove = currentMove;
        currentMove = (byte) skillIndex;
        if (mode != 1 && kind != 2) {
            Game.spawners.addElement(new EffectSpawner((byte) 1, this, x, y, wave, waveOffset, index, total));
        } else if (currentMove == 24) {
            Game.spawnEffectAt(66, 25, posX, posY, 0, 4, 70, 0);
        } else {
            Game.spawners.addElement(new EffectSpawner((byte) 0, this, x, y, wave, waveOffset, index, total));
        }
        currentMove = ownMove;
    }

    /**
     * 在自身位置生成效果
     */
    private void spawnEffect(byte skillIndex, int wave, int waveOffset, int index, int total) {
        // Same as spawnAttack with the actor's own position as origin; update uses it to fire
        // queued waves.
        spawnAttack(skillIndex, posX, posY, wave, waveOffset, index, total);
    }

    /**
     * 启动新动作
     * @param effectId 效果id
     */
    public final void startMove(byte effectId) {
        // Same swap-and-restore as spawnAttack: spawner type 1 for actors not in mode 1 and not
        // kind 2, type 0 at the actor's position otherwise.
        byte ownMove = currentMove;
        currentMove = effectId;
        if (mode != 1 && kind != 2) {
            Game.spawners.addElement(new EffectSpawner((byte) 1, this, 0, 0));
        } else {
            Game.spawners.addElement(new EffectSpawner((byte) 0, this, posX, posY));
        }
        currentMove = ownMove;
    }

    /**
     * 方向到朝向的数组索引
     */
    public static byte toIndex(int direction) {
        // Maps directions 1 to 4 onto 0 to 3, and anything else onto 0. Poses come in groups of
        // four, one per facing, so facing 4 walking gives pose 3 + 4 = 7.
        int n = 0;
        switch (direction) {
            case 1: n = 0; break;
            case 2: n = 1; break;
            case 3: n = 2; break;
            case 4: n = 3; break;
            default: break;
        }
        return (byte) n;
    }

    /**
     * 当前状态更新
     */
    private void updateState() {
        // 当前朝向数组索引
        byte dirIdx = toIndex(this.direction);
        // A queued action overrides the whole state machine: its pose plays as is, and active
        // frames only run strikeTarget.
        if (this.queuedAction != -1) {
            setPose(this.queuedAction);
            if (part != null && part.active) {
                strikeTarget();
            }
        } else {
            if (this.mode == 1) {
                this.animSpeed = 2;
                for (int j = 0; j < attackStates.length; j++) {
                    if (this.state == attackStates[j]) {
                        this.animSpeed = 1;
                    }
                }
                // With no key and no command pressed, outside the attack speed and outside idle
                // and hurt states, the actor drops to idle 0. A direction key moves it to walking
                // 1 unless it is attacking (2), idle, hurt or pressing a command; for leader type
                // 0 the move to walking only starts from state 0.
                if (!Game.upPress && !Game.rightPress && !Game.downPress && !Game.leftPress && !Game.comPressed && this.animSpeed != 1 && !isIdle() && !isHurt()) {
                    this.state = 0;
                } else if ((Game.upPress || Game.rightPress || Game.downPress || Game.leftPress) && this.state != 2 && !isIdle() && !isHurt() && !Game.comPressed && (Game.leaderType != 0 || this.state == 0)) {
                    this.state = 1;
                }
                // Parsed as (sceneId 62 and step 0) or draw, and either one forces walking.
                if (Game.sceneId == 62 && Game.sceneStep == 0 || this.draw) {
                    this.state = 1;
                }
                if (Game.fastMode) {
                    this.animSpeed = 1;
                }
            }

            switch (this.kind) {
                case 0:
                    if (action >= poses.length) {
                        action = 0;
                    }
                    setPose(action);
                    break;
                case 1:
                case 3:
                    // Pose layout for kinds 1 and 3: idle is dirIdx + 0, walk is + 4, fast walk
                    // (heroes) is + 8, and a hero's double-strike idle is + 12.
                    switch (this.state) {
                        case 0:
                            setPose(dirIdx + 0);
                            if (this.faction == 0 && this.doubleStrike) {
                                setPose(dirIdx + 12);
                            }
                            break;
                        case 1:
                            if (this.faction == 0) {
                                if (Game.fastMode) {
                                    setPose(dirIdx + 8);
                                    break;
                                }
                                setPose(dirIdx + 4);
                                break;
                            }
                            setPose(dirIdx + 4);
                            break;
                        // States 2 and 3 are attacks at one frame per tick. State 3 shows pose 21,
                        // a charging actor shows dirIdx + 23 (plus 12 more for move 1), heroes
                        // pick their combo pose by move, and others show dirIdx + 21.
                        case 2:
                        case 3:
                            this.animSpeed = 1;
                            if (this.state == 3) {
                                setPose(21);
                            } else if (this.charging) {
                                if (currentMove == 1) {
                                    setPose(dirIdx + 23 + 12);
                                } else {
                                    setPose(dirIdx + 23);
                                }
                            } else if (this.faction == 0) {
                                switch (currentMove) {
                                    case 0:
                                        if (this.attackLevel < 3) {
                                            // Levels 0 to 2 give shakeSteps and recoilFrames of 1
                                            // to 3; level 3 and above fall back to 1.
                                            this.shakeSteps = this.recoilFrames = (byte) (this.attackLevel + 1);
                                        } else {
                                            this.recoilFrames = 1;
                                            this.shakeSteps = 1;
                                        }
                                        // Facing down (index 1) at attack level 2 gives pose 1 +
                                        // 19 + 8 = 28; move 1 adds 12 to that for pose 40.
                                        setPose(dirIdx + 19 + this.attackLevel * 4);
                                        break;
                                    case 1:
                                        if (this.attackLevel < 3) {
                                            this.shakeSteps = this.recoilFrames = (byte) (this.attackLevel + 1);
                                        } else {
                                            this.recoilFrames = 1;
                                            this.shakeSteps = 1;
                                        }
                                        setPose(dirIdx + 19 + 12 + this.attackLevel * 4);
                                        break;
                                    case 2:
                                        setPose(43);
                                        break;
                                    case 3:
                                        setPose(44);
                                        if (frameIdx == 7) {
                                            Game.shake(2, 4);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                setPose(dirIdx + 21);
                            }
                            if (this.faction == 0) {
                                // Lunges move the hero away from the facing direction through
                                // getOppositeDirection (the opposite direction). speedLevel decays by
                                // 1 each frame to a floor of 1, and moveSpeed is restored after
                                // the move.
                                int d = getOppositeDirection();
                                if (part != null && part.active || this.attackLevel == 1) {
                                    this.moveSpeed = this.speedLevel;
                                    if (this.speedLevel > 1 && !this.charging) {
                                        this.speedLevel--;
                                    }
                                    if (this.attackLevel > 0 && this.speedLevel > 1 && GameHost.instance.canMove(this)) {
                                        GameHost.instance.moveHero(d);
                                    }
                                    this.moveSpeed = this.baseSpeed;
                                }
                                // While charging, the hero moves each tick as long as speedLevel
                                // is above 1 and canMove allows it.
                                if (this.charging && part != null) {
                                    this.moveSpeed = this.speedLevel;
                                    if (this.speedLevel > 1 && !this.charging) {
                                        this.speedLevel--;
                                    }
                                    if (this.speedLevel > 1 && GameHost.instance.canMove(this)) {
                                        GameHost.instance.moveHero(d);
                                    }
                                    this.moveSpeed = this.baseSpeed;
                                }
                            }
                            // 是否命中
                            if (part != null && part.active) {
                                if (this.type != 0 && this.mode == 0) {
                                    strikeTarget();
                                } else {
                                    attackNearby();
                                }
                            }
                            break;
                        // Slide: the actor moves toward the opposite of its facing at speedLevel,
                        // losing 1 speed per tick, while applyRecoil raises and lowers offsetY
                        // over the pose.
                        case 4:
                            this.animSpeed = 1;
                            setPose(dirIdx + 21);
                            if (part != null && pose != null) {
                                int d = getOppositeDirection();
                                this.moveSpeed = this.speedLevel;
                                if (this.speedLevel > 1) {
                                    this.speedLevel--;
                                }
                                if (GameHost.instance.canMove(this)) {
                                    this.moveAxis(d);
                                }
                                this.moveSpeed = this.baseSpeed;
                                applyRecoil();
                            }
                            if (part != null && part.active) {
                                if (this.type != 0 && this.mode == 0) {
                                    strikeTarget();
                                } else {
                                    attackNearby();
                                }
                            }
                            break;
                        // Rush: while speedLevel is above 1, the frameIdx decrement below holds an
                        // active frame so the hit test repeats. A blocked path sets speedLevel to
                        // 1, which ends the hold.
                        case 5:
                            this.animSpeed = 1;
                            if (this.faction == 0) {
                                setPose(dirIdx + 23);
                            } else {
                                setPose(dirIdx + 21);
                            }
                            if (part != null && part.active) {
                                this.moveSpeed = this.speedLevel;
                                if (this.speedLevel > 1) {
                                    this.speedLevel--;
                                }
                                if (GameHost.instance.canMove(this)) {
                                    if (this.faction == 0) {
                                        int d = getOppositeDirection();
                                        GameHost.instance.moveHero(d);
                                    } else {
                                        this.moveAxis(getOppositeDirection());
                                    }
                                } else {
                                    this.speedLevel = 1;
                                }
                                this.moveSpeed = this.baseSpeed;
                            }
                            if (part != null && part.active) {
                                if (this.type != 0 && this.mode == 0) {
                                    strikeTarget();
                                } else {
                                    attackNearby();
                                }
                                if (this.speedLevel > 1) {
                                    this.frameIdx--;
                                }
                            }
                            break;
                        case 6:
                            this.animSpeed = 1;
                            setPose(dirIdx + 21);
                            if (part != null) {
                                // Each extra hit flips facing to the opposite of the current one,
                                // so the actor alternates sides hit by hit until comboHits reaches
                                // 0; after that it slides back with recoil.
                                if (part.active && this.comboHits > 0) {
                                    setFacing(getOppositeDirection());
                                    this.comboHits--;
                                    this.frameIdx--;
                                    if (this.type != 0 && this.mode == 0) {
                                        strikeTarget();
                                    } else {
                                        attackNearby();
                                    }
                                } else {
                                    this.moveSpeed = this.speedLevel;
                                    if (this.speedLevel > 1) {
                                        this.speedLevel--;
                                    }
                                    if (GameHost.instance.canMove(this)) {
                                        this.moveAxis(getOppositeDirection());
                                    } else {
                                        this.speedLevel = 1;
                                    }
                                    this.moveSpeed = this.baseSpeed;
                                    applyRecoil();
                                }
                            }
                            break;
                        case 7:
                            this.animSpeed = 1;
                            if (this.faction == 0) {
                                switch (this.attackLevel) {
                                    case 0:
                                        setPose(dirIdx + 19);
                                        break;
                                    case 1:
                                        setPose(dirIdx + 19 + 4);
                                        break;
                                    case 2:
                                        setPose(dirIdx + 19 + 8);
                                        break;
                                    case 3:
                                        // Level 3 spin: frames 4 to 6 run at two ticks each,
                                        // passing frame 6 jumps back to 3 while spinLoops remains,
                                        // and passing 15 jumps back to 9 while finishLoops
                                        // remains.
                                        if (frameIdx > 3 && frameIdx <= 6) {
                                            this.animSpeed = 2;
                                        }
                                        // 循环播放指定帧段
                                        if (frameIdx > 6 && spinLoops > 0) {
                                            spinLoops--;
                                            frameIdx = 3;
                                        }
                                        if (frameIdx > 15 && finishLoops > 0) {
                                            finishLoops--;
                                            frameIdx = 9;
                                        }
                                        setPose(31);
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                setPose(dirIdx + 21);
                            }
                            if (part != null && part.active) {
                                if (this.type != 0 && this.mode == 0) {
                                    strikeTarget();
                                } else {
                                    attackNearby();
                                }
                                // On an active frame of a skill, columns 15 to 18 of the skill
                                // table give interval, repeats, per-tick count and spacing, and
                                // column 12 names a linked effect. A positive link repeats the
                                // same wave pattern; a negative one spawns its absolute id either
                                // with fixed values (for 34) or once.
                                if (currentMove != 0) {
                                    int interval = Game.skillValue(currentMove, 15);
                                    int repeats = Game.skillValue(currentMove, 16);
                                    int perTick = Game.skillValue(currentMove, 17);
                                    int spacing = Game.skillValue(currentMove, 18);
                                    int linkedEffect = Game.skillValue(currentMove, 12);
                                    savedDir = direction;
                                    queueSpawn(currentMove, interval, repeats, perTick, spacing);
                                    if (linkedEffect > 0) {
                                        queueSpawn(linkedEffect, interval, repeats, perTick, spacing);
                                    }
                                    if (linkedEffect < 0) {
                                        int abs = Math.abs(linkedEffect);
                                        switch (abs) {
                                            case 34:
                                                queueSpawn(abs, 7, 10, 8, 20);
                                                break;
                                            default:
                                                queueSpawn(abs, 1, 1, 1, 0);
                                                break;
                                        }
                                    }
                                    if (currentMove == 6) {
                                        Game.shake(2, 2);
                                    }
                                    if (currentMove == 12) {
                                        Game.shake(100, 4);
                                    }
                                    if (currentMove == 13) {
                                        Game.shake(80, 1);
                                    }
                                    // The cooldown is three times column 9, so a value of 20
                                    // blocks the move for 60 hero ticks, since only faction 0
                                    // actors count it down.
                                    moveCooldowns[currentMove] = (short) (Game.skillValue(currentMove, 9) * 3);
                                    moveCooldownMax[currentMove] = moveCooldowns[currentMove];
                                }
                            }
                            break;
                        case 8:
                            if (this.faction == 0) {
                                setPose(dirIdx + 23);
                            } else {
                                setPose(dirIdx + 21);
                            }
                            // While dashDistance is below dashMaxDistance, frame 0 is pinned and
                            // offsetX moves back and forth by shakeAmount on even and odd frames;
                            // the state itself does not change dashDistance.
                            if (dashDistance < dashMaxDistance) {
                                frameIdx = 0;
                                if (Game.frameCount % 2 == 0) {
                                    offsetX -= shakeAmount;
                                    break;
                                }
                                offsetX += shakeAmount;
                                break;
                            }
                            frameIdx = 1;
                            break;
                        case 12:
                            this.animSpeed = 1;
                            setPose(dirIdx + 21);
                            if (part != null) {
                                // At frame 1, shakeCount ticks of ±2 jitter are spent holding the
                                // frame. Active frames then strike and slide back while movement
                                // is possible.
                                if (frameIdx == 1 && shakeCount > 0) {
                                    frameIdx--;
                                    shakeCount--;
                                    if (Game.frameCount % 2 == 0) {
                                        offsetX -= 2;
                                    } else {
                                        offsetX += 2;
                                    }
                                } else if (part.active) {
                                    if (this.type != 0 && this.mode == 0) {
                                        strikeTarget();
                                    }
                                    this.moveSpeed = this.speedLevel;
                                    if (GameHost.instance.canMove(this)) {
                                        frameIdx--;
                                        this.moveAxis(getOppositeDirection());
                                    }
                                    this.moveSpeed = this.baseSpeed;
                                }
                            }
                            break;
                        case 20: {
                            // 受击晃动，结束后进入下一状态
                            if (shakeStep % 2 == 0) {
                                offsetX -= shakeAmount;
                            } else {
                                offsetX += shakeAmount;
                            }
                            // The reaction is chosen on every tick of the stun, so
                            // setPoseForAction shows its pose before the switch. For a hero,
                            // attackCount rises by one per completed stun: the first and second
                            // hits push (21), and the third launches (22).
                            int nextState = chooseNextState();
                            setPoseForAction(nextState, dirIdx);
                            shakeStep++;
                            if (shakeStep > shakeSteps) {
                                attackCount++;
                                state = (byte) nextState;
                                setupState(state);
                            }
                            break;
                        }
                        case 21:
                            if (this.faction == 0) {
                                setPose(dirIdx + 12);
                            } else {
                                setPose(dirIdx + 8);
                            }
                            // pushBack may reverse knockDir against a wall, so the remaining force
                            // carries the actor back the other way.
                            pushBack(pushForce);
                            // Halving force: 4, 2, 1, 0, so the push fades out. When pushStep
                            // passes pushSteps the actor returns to idle.
                            pushForce /= 2;
                            pushStep++;
                            if (pushStep > pushSteps) {
                                pushStep = 0;
                                state = 0;
                            }
                            break;
                        case 22:
                            // Launch rises for liftSteps ticks with halving speed (10, 5, 2, 1),
                            // then falls with doubling speed until offsetY returns to 0 or above,
                            // which leads to the bounce state 25.
                            if (liftStep < liftSteps) {
                                if (this.faction == 0) {
                                    setPose(16);
                                } else {
                                    setPose(dirIdx + 12);
                                }
                                offsetY -= liftSpeed;
                                if (liftSpeed > 1) {
                                    liftSpeed /= 2;
                                }
                            } else {
                                if (this.faction == 0) {
                                    setPose(17);
                                } else {
                                    setPose(dirIdx + 16);
                                }
                                offsetY += liftSpeed;
                                liftSpeed *= 2;
                            }
                            // Fall trace from offsetY -28 with speed 1: -27, -25, -21, -13, then
                            // +3, which is clamped to 0 and lands. An enemy with no hp left is
                            // killed on landing, because attackNearby only kills grounded targets.
                            pushBack(liftPush);
                            liftStep++;
                            if (offsetY >= 0) {
                                offsetY = 0;
                                liftStep = 0;
                                state = 25;
                                bounceForce = 2;
                                if (hp <= 0 && this.faction != 0) {
                                    GameHost.instance.killActor(this, this.faction);
                                }
                            }
                            break;
                        case 23:
                            if (this.faction == 0) {
                                setPose(18);
                            } else {
                                setPose(dirIdx + 16);
                            }
                            // The actor lies down for 10 ticks, then returns to idle with its hit
                            // count and saved state cleared and a short idleCooldown.
                            phaseTimer++;
                            if (phaseTimer >= 10) {
                                phaseTimer = 0;
                                attackCount = 0;
                                state = 0;
                                savedState = 0;
                                if (this.faction == 0) {
                                    idleCooldown = 15;
                                } else {
                                    idleCooldown = 8;
                                }
                            }
                            break;
                        case 24:
                            // From offsetY 0 with pushSpeed 16, the rise goes -16, -24, -28, -30,
                            // -31. The fall then doubles first: -29, -25, -17, -1, then +31, which
                            // lands on the fifth falling tick.
                            if (pushCount < 5) {
                                if (this.faction == 0) {
                                    setPose(16);
                                } else {
                                    setPose(dirIdx + 12);
                                }
                                offsetY -= pushSpeed;
                                if (pushSpeed > 1) {
                                    pushSpeed /= 2;
                                }
                            } else {
                                if (this.faction == 0) {
                                    setPose(17);
                                } else {
                                    setPose(dirIdx + 16);
                                }
                                pushSpeed *= 2;
                                offsetY += pushSpeed;
                            }
                            pushCount++;
                            if (offsetY >= 0) {
                                offsetY = 0;
                                pushSpeed = 0;
                                pushCount = 0;
                                state = 25;
                            }
                            break;
                        case 25:
                            // From the ground: two ticks up by 2 and then down by 2, giving -2,
                            // -4, -2, 0, so the bounce lasts four ticks before lying down in state
                            // 23.
                            if (bounceForce > 0) {
                                pushBack(bounceForce);
                            }
                            if (bounceStep < 2) {
                                if (this.faction == 0) {
                                    setPose(16);
                                } else {
                                    setPose(dirIdx + 12);
                                }
                                offsetY -= 2;
                            } else {
                                if (this.faction == 0) {
                                    setPose(17);
                                } else {
                                    setPose(dirIdx + 16);
                                }
                                offsetY += 2;
                            }
                            bounceStep++;
                            if (offsetY >= 0) {
                                offsetY = 0;
                                bounceStep = 0;
                                bounceForce = 0;
                                state = 23;
                            }
                            break;
                        case 30:
                            setPose(20);
                            break;
                        case 31:
                            if (this.faction == 0) {
                                setPose(dirIdx + 19);
                            } else {
                                setPose(dirIdx + 21);
                            }
                            if (part != null && part.active) {
                                // Spawns at tile coordinates by integer division, for example posX
                                // 50 with 16-pixel tiles gives column 3.
                                Game.spawnObject(1, 4, this.posX / Game.tileWidth, this.posY / Game.tileHeight, 0, 0, 0);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    setPose(action);
                    break;
                default:
                    break;
            }
        }
        // pose.frames maps frameIdx to a part index, while pose.frameCount decides when the pose
        // has ended. The lookup is skipped once frameIdx runs past frames, which keeps the last
        // part.
        if (pose != null) {
            if (frameIdx < pose.frames.length) {
                currentPart = pose.frames[frameIdx];
                part = parts[currentPart];
            }

            frameCounter++;
            if (frameCounter % animSpeed == 0) {
                frameIdx++;
                frameCounter = 0;
            }
            if (frameIdx >= pose.frameCount) {
                // 死亡时停在最后一帧，计时后从列表移除
                if (this.state == 30) {
                    frameIdx = (byte) pose.frameCount;
                    deathFrames++;
                    if (deathFrames > 60) {
                        deathFrames = 0;
                        Game.removedActors.addElement(this);
                        GameHost.instance.onActorRemoved(faction, 0, 0);
                    }
                    return;
                }
                // A stun longer than the pose holds the last frame instead of finishing, so the
                // state machine keeps control.
                if ((this.state == 20 || this.state == 21) && this.shakeSteps >= pose.frameCount) {
                    frameIdx = (byte) pose.frameCount;
                    return;
                }
                // With no count, the pose finishes and kind 5 also drops its queued action. With a
                // count, startAction(a, 2) plays three times (2 to 1, 1 to 0, 0 to -1), then
                // sequenceCount is clamped to 0 and the last frame holds on every later tick.
                if (this.sequenceCount == -1) {
                    finishMove();
                    switch (this.kind) {
                        case 5:
                            startAction(-1, 0);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                this.sequenceCount--;
                if (this.sequenceCount < 0) {
                    this.sequenceCount = 0;
                    frameIdx = (byte) pose.frameCount;
                    return;
                }
                finishMove();
            }
        }
    }

    /**
     * 根据行为和朝向设置姿态索引
     */
    private void setPoseForAction(int action, int dir) {
        // Shows the same poses the reaction states 21 to 23 pick, so the stun frames already
        // preview the reaction. Other actions leave the current pose unchanged.
        switch (action) {
            case 20:
            case 21:
                if (this.faction == 0) {
                    setPose(dir + 12);
                    return;
                }
                setPose(dir + 8);
                return;
            case 22:
            case 24:
                if (this.faction == 0) {
                    setPose(16);
                    return;
                }
                setPose(dir + 12);
                return;
            case 23:
                if (this.faction == 0) {
                    setPose(18);
                    return;
                }
                setPose(dir + 16);
                break;
            default:
                break;
        }
    }

    /**
     * 选择下一个状态
     */
    private int chooseNextState() {
        // Returns the state a hit actor enters after its stun, and may set offsetY to -10 to lift
        // a launch off the ground. Cases without a match fall back to 0 (idle), and the checks at
        // the end override the choice.
        byte nextState = 0;
        if (this.faction == 0) {
            if (this.attackCount >= 2) {
                if (this.offsetY == 0) {
                    this.offsetY = -10;
                }
                nextState = 22;
            } else {
                nextState = 21;
            }
        } else {
            switch (Game.leaderType) {
                case 0:
                    // Leader type 0 maps column 5 of its current skill onto the reaction: 0 to 2
                    // push back, 3 shakes the screen and launches, and any other value returns to
                    // idle.
                    switch (Game.skillValue(Game.heroes[Game.leaderType].currentMove, 5)) {
                        case 0:
                        case 1:
                            nextState = 21;
                            break;
                        case 2:
                            nextState = 21;
                            break;
                        case 3:
                            Game.shake(2, 1);
                            if (this.offsetY == 0) {
                                this.offsetY = -10;
                            }
                            nextState = 22;
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                case 2:
                    // Leader types 1 and 2 go by the attacker's state. Combo attacks (2) use the
                    // hit actor's comboLevel for moves 0 and 1, and moves 2 and 3 push or launch.
                    // Rushes (5) always launch, and skills (7) pick by comboStep.
                    switch (this.attackerState) {
                        case 2:
                            switch (Game.heroes[Game.leaderType].currentMove) {
                                case 0:
                                case 1:
                                    switch (this.comboLevel) {
                                        case 0:
                                            nextState = 21;
                                            break;
                                        case 1:
                                            nextState = 21;
                                            break;
                                        case 2:
                                            Game.shake(2, 1);
                                            if (this.offsetY == 0) {
                                                this.offsetY = -10;
                                            }
                                            nextState = 22;
                                            break;
                                        case 3:
                                            if (this.offsetY == 0) {
                                                this.offsetY = -10;
                                            }
                                            nextState = 24;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 2:
                                    nextState = 21;
                                    break;
                                case 3:
                                    nextState = 22;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 5:
                            if (this.offsetY == 0) {
                                this.offsetY = -10;
                            }
                            nextState = 22;
                            break;
                        case 7:
                            switch (this.comboStep) {
                                case 0:
                                    nextState = 22;
                                    break;
                                case 1:
                                    nextState = 21;
                                    break;
                                case 2:
                                    nextState = 24;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

        if (this.savedState == 22 || this.savedState == 24 || this.savedState == 23 || this.savedState == 25) {
            nextState = this.savedState;
        }

        // 浮空时强制进入击飞状态
        if (offsetY != 0) {
            nextState = 22;
        }

        return nextState;
    }

    /**
     * 指令帧数
     *
     * @param action 指令
     * @return int
     */
    public final int getFrameCount(int action) {
        // Out-of-range actions fall back to pose 0 through getPose, so the count is that pose's
        // frame list length.
        Pose handle = getPose(action);
        if (handle == null) {
            return 0;
        }
        return handle.frames.length;
    }

    /**
     * 指令帧
     *
     * @param action 指令
     * @return 指令帧
     */
    private Pose getPose(int action) {
        if (action < 0 || action >= poses.length) {
            action = 0;
        }
        return poses[action];
    }

    /**
     * 攻击碰撞检测
     */
    public final boolean canHit(ActorSprite attacker, int reach) {
        // Tests this actor's attack poses (20 to 23 for heroes, 22 to 25 for others) against the
        // attacker's current body box, checking every active frame of each pose. A positive reach
        // checks only the box shifted by reach right, left, down and up. Without reach, an overlap
        // counts only when this actor is not faction 0.
        if (attacker != null && attacker.part != null) {
            for (int i = 1; i < 5; i++) {
                int poseIndex;
                if (faction == 0) {
                    poseIndex = i + 19;
                } else {
                    poseIndex = i + 21;
                }
                if (poses == null) {
                    return false;
                }
                Pose attackPose = getPose(poseIndex);

                if (attackPose != null) {
                    int targetX;
                    int targetY;
                    int targetW;
                    int targetH;
                    if (faction == 0) {
                        targetX = attacker.posX + Game.cameraX + attacker.part.bodyBox.x + attacker.offsetX;
                        targetY = attacker.posY + Game.cameraY + attacker.part.bodyBox.y + attacker.offsetY;
                        targetW = attacker.part.bodyBox.width;
                        targetH = attacker.part.bodyBox.height;
                    } else {
                        targetX = attacker.part.bodyBox.x + attacker.worldOffsetX - attacker.offsetX;
                        targetY = attacker.part.bodyBox.y + attacker.worldOffsetY - attacker.offsetY;
                        targetW = attacker.part.bodyBox.width;
                        targetH = attacker.part.bodyBox.height;
                    }
                    for (int j = 0; j < attackPose.frames.length; j++) {
                        int currPart = attackPose.frames[j];
                        Part hitPart = parts[currPart];
                        if (hitPart != null && hitPart.active) {
                            int ox;
                            int oy;
                            int ow;
                            int oh;
                            if (faction == 0) {
                                ox = hitPart.hitBox.x + worldOffsetX;
                                oy = hitPart.hitBox.y + worldOffsetY;
                                ow = hitPart.hitBox.width;
                                oh = hitPart.hitBox.height;
                            } else {
                                ox = posX + Game.cameraX + hitPart.hitBox.x + offsetX;
                                oy = posY + Game.cameraY + hitPart.hitBox.y + offsetY;
                                ow = hitPart.hitBox.width;
                                oh = hitPart.hitBox.height;
                            }
                            if (reach > 0) {
                                if (Game.intersects(ox + reach, oy, ow, oh, targetX, targetY, targetW, targetH)) return true;
                                if (Game.intersects(ox - reach, oy, ow, oh, targetX, targetY, targetW, targetH)) return true;
                                if (Game.intersects(ox, oy + reach, ow, oh, targetX, targetY, targetW, targetH)) return true;
                                if (Game.intersects(ox, oy - reach, ow, oh, targetX, targetY, targetW, targetH)) return true;
                            } else if (Game.intersects(ox, oy, ow, oh, targetX, targetY, targetW, targetH) && faction != 0) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 前半段上升，后半段下落
     */
    private void applyRecoil() {
        // With a 12-frame pose the actor rises by recoilStep while frameIdx is below 5 and sinks
        // afterwards. The clamp keeps it from going below ground.
        if (this.frameIdx < this.pose.frames.length / 2 - 1) {
            this.offsetY -= this.recoilStep;
        } else {
            this.offsetY += this.recoilStep;
        }
        if (this.offsetY >= 0) {
            this.offsetY = 0;
        }
    }

    /**
     * 计算攻击伤害
     *
     * @param atkType 攻击类型
     * @return 伤害值
     */
    public static int rollDamage(int atkType) {
        // Attack types 1 and 2 roll from 3 to 5, types 3 and 4 from 1 to 3, and any other type
        // deals 0.
        int damage = 0;
        switch (atkType) {
            case 1:
            case 2:
                damage = Game.random(3, 5);
                break;
            case 3:
            case 4:
                damage = Game.random(1, 3);
                break;
            default:
                break;
        }
        return damage;
    }

    /**
     * 当前朝向的反方向
     */
    public final int getOppositeDirection() {
        return opposite(direction);
    }

    /**
     * 反向朝向
     *
     * @param dir 方向
     * @return 反向编码
     */
    public static int opposite(int dir) {
        // Swaps 1 with 2 and 3 with 4; any other value gives 0, which most switches in this class
        // ignore.
        int resultDir = 0;
        switch (dir) {
            case 1: resultDir = 2; break;
            case 2: resultDir = 1; break;
            case 3: resultDir = 4; break;
            case 4: resultDir = 3; break;
            default: break;
        }
        return resultDir;
    }

    /**
     * 根据状态初始化计时器
     */
    private void setupState(int action) {
        // Primes the counters of the state a stun leads into. Every path ends with offsetX at 0,
        // which clears the stun jitter.
        switch (action) {
            case 20:
                this.shakeStep = 0;
                break;
            case 21:
                switch (Game.leaderType) {
                    case 0:
                        if (Game.skillValue(Game.heroes[Game.leaderType].currentMove, 5) > 1) {
                            // Only strong skill tiers (column 5 above 1) set push values; weaker
                            // hits keep whatever pushForce and pushSteps were left from before.
                            this.pushForce = 4;
                            this.pushSteps = 4;
                        }
                        this.offsetX = 0;
                        return;
                    case 1:
                    case 2:
                        this.pushForce = 4;
                        this.pushSteps = 4;
                        // Leader types 1 and 2 always push 4 pixels over 4 steps, rising to 10
                        // pixels when a level 1 combo used move 1.
                        if (this.comboLevel == 1 && Game.heroes[Game.leaderType].currentMove == 1) {
                            this.pushForce = 10;
                        }
                        this.offsetX = 0;
                        return;
                    default:
                        this.offsetX = 0;
                        return;
                }
            case 22:
                // A non-hero launched by the leader's move 3 rises faster (30, 15, 7, 3) with no
                // push. All other launches use 10, 5, 2, 1 and push 4 each tick.
                if (this.faction != 0) {
                    if (Game.heroes[Game.leaderType].currentMove == 3) {
                        this.liftStep = 0;
                        this.liftSpeed = 30;
                        this.liftPush = 0;
                        this.liftSteps = 4;
                        break;
                    }
                    this.liftStep = 0;
                    this.liftSpeed = 10;
                    this.liftPush = 4;
                    this.liftSteps = 4;
                    break;
                }
                this.liftStep = 0;
                this.liftSpeed = 10;
                this.liftPush = 4;
                this.liftSteps = 4;
                break;
            case 23:
                this.phaseTimer = 0;
                break;
            case 24:
                this.pushSpeed = 16;
                this.pushCount = 0;
                break;
            case 25:
                this.bounceStep = 0;
                break;
            default:
                break;
        }
        this.offsetX = 0;
    }

    /**
     * 重置所有特殊状态
     */
    public final void resetTimers() {
        // Clears the reaction counters and offsets but not state, so the caller must set the state
        // as well.
        this.shakeStep = 0;
        this.pushForce = 0;
        this.pushSteps = 0;
        this.liftStep = 0;
        this.liftSpeed = 0;
        this.liftPush = 0;
        this.liftSteps = 0;
        this.phaseTimer = 0;
        this.pushSpeed = 0;
        this.pushCount = 0;
        this.bounceStep = 0;
        this.offsetY = 0;
        this.offsetX = 0;
    }

    /**
     * 完成当前连击/动作
     */
    public final void finishMove() {
        // Ending a combo clears the attack and combo levels and restores savedMove; a skill with a
        // pending move restores it too. Idle and hurt states keep their state, and any other state
        // returns to 0 with lastHitFrame cleared.
        if (this.state == 2) {
            this.attackLevel = 0;
            this.comboLevel = 0;
            this.currentMove = this.savedMove;
            this.pendingMove = -1;
        }
        if (this.state == 7 && this.pendingMove != -1) {
            this.currentMove = this.savedMove;
            this.pendingMove = -1;
        }
        this.offsetX = 0;
        this.frameIdx = this.startFrame;
        if (!isIdle() && !isHurt()) {
            this.state = 0;
            this.lastHitFrame = -1;
        }
        this.animSpeed = this.baseAnimSpeed;
    }

    /**
     * 被击退
     */
    private void pushBack(int speed) {
        // 临时按击退方向检测能否移动
        byte savedDir = this.direction;
        this.direction = this.knockDir;
        this.moveSpeed = speed;
        // pushBack writes moveSpeed back to baseSpeed, so a status that lowered moveSpeed only
        // takes effect again on the next tickTimers.
        boolean canMoveBack = GameHost.instance.canMove(this);
        this.moveSpeed = this.baseSpeed;
        this.direction = savedDir;

        if (!canMoveBack) {
            // 撞墙则反向
            this.knockDir = (byte) ActorSprite.opposite(this.knockDir);
            if (speed > 2 && this.faction == 0) {
                this.setPose(17);
                Game.shake(2, 2);
            }
        }
        // A hero moves its map position, then either scrolls the camera or shifts its screen
        // offset. Moving up with cameraY -10 and speed 4 scrolls to -6. With cameraY -3, scrolling
        // would pass 0, so worldOffsetY drops by 4 instead.
        if (this.faction == 0 && canMoveBack) {
            switch (this.knockDir) {
                case 1:
                    this.posY -= speed;
                    break;
                case 2:
                    this.posY += speed;
                    break;
                case 3:
                    this.posX -= speed;
                    break;
                case 4:
                    this.posX += speed;
                    break;
                default:
                    break;
            }
            // 优先滚动镜头，到达边界后移动角色
            switch (this.knockDir) {
                case 1:
                    if (Game.cameraY + speed < 0 && !Game.isScrollBlocked(1)) {
                        Game.cameraY += speed;
                        return;
                    }
                    worldOffsetY -= speed;
                    return;
                case 2:
                    // The lower camera limit is screen height minus map height; a 200-pixel screen
                    // over a 320-pixel map gives -120.
                    if (Game.cameraY - speed > GameConfig.screenHeight - Game.mapRows * Game.tileHeight && !Game.isScrollBlocked(2)) {
                        Game.cameraY -= speed;
                        return;
                    }
                    worldOffsetY += speed;
                    return;
                case 3:
                    if (Game.cameraX + speed < 0 && !Game.isScrollBlocked(3)) {
                        Game.cameraX += speed;
                        return;
                    }
                    worldOffsetX -= speed;
                    break;
                case 4:
                    if (Game.cameraX - speed > GameConfig.screenWidth - Game.mapCols * Game.tileWidth && !Game.isScrollBlocked(4)) {
                        Game.cameraX -= speed;
                        return;
                    }
                    worldOffsetX += speed;
                    return;
                default:
                    break;
            }
            return;
        }
        // Non-heroes only change posX or posY, in the same direction mapping as the hero branch.
        if (canMoveBack) {
            switch (this.knockDir) {
                case 1: this.posY -= speed; return;
                case 2: this.posY += speed; return;
                case 3: this.posX -= speed; break;
                case 4: this.posX += speed; return;
                default: break;
            }
        }
    }

    /**
     * 玩家攻击判定：检测并命中附近敌方
     */
    private void attackNearby() {
        // Hero-side attack: the active hit box in screen space, using worldOffset, is tested
        // against the screen-space body of each actor from index 1 on, so element 0 is never a
        // target. Only kinds 1 and 10 not in mode 1 and on screen are checked.
        int attX = part.hitBox.x + worldOffsetX;
        int attY = part.hitBox.y + worldOffsetY;
        int attW = part.hitBox.width;
        int attH = part.hitBox.height;
        int shooterY = posY;
        for (int j = 1; j < Game.actors.size(); j++) {
            ActorSprite enemy = (ActorSprite) Game.actors.elementAt(j);
            if (enemy.mode != 1 && (enemy.kind == 1 || enemy.kind == 10) && enemy.part != null && Game.isOnScreen(enemy)) {
                int bodyX = enemy.posX + Game.cameraX + enemy.part.bodyBox.x + enemy.offsetX;
                int bodyY = enemy.posY + Game.cameraY + enemy.part.bodyBox.y + enemy.offsetY;
                int bodyW = enemy.part.bodyBox.width;
                int bodyH = enemy.part.bodyBox.height;
                int enemyY = enemy.posY;
                // A target passes when this frame hasn't hit it yet, when shooterY is non-zero or
                // within 20 of its posY, when it is less than 50 pixels up, and when it is not
                // busy.
                if (enemy.lastHitFrame != frameIdx
                        && (shooterY > enemyY - 20 && shooterY < enemyY + 20 || shooterY != 0)
                        && enemy.offsetY > -50 && !enemy.isBusy()
                        && Game.intersects(attX, attY, attW, attH, bodyX, bodyY, bodyW, bodyH)) {
                    enemy.lastHitFrame = frameIdx;
                    int atk = Game.random(98, 112);
                    int enemyOldX = enemy.posX;
                    int enemyOldY = enemy.posY;
                    int shooterOldX = posX;
                    int shooterOldY = posY;
                    setHitReaction(enemy, this, -1);
                    this.recovering = true;
                    enemy.showHealthBar();
                    // The target enters stun state 20 for shakeSteps 4, keeping its prior state
                    // for chooseNextState. Unless leader type 1 uses move 2, it is turned to face
                    // the attacker.
                    enemy.savedState = enemy.state;
                    enemy.attackerState = this.state;
                    enemy.state = 20;
                    enemy.shakeSteps = 4;
                    enemy.shakeStep = 0;
                    enemy.frameIdx = 0;
                    enemy.comboLevel = attackLevel;
                    enemy.knockDir = direction;
                    if (Game.leaderType == 1 && this.attackLevel == 1 && this.currentMove == 1) {
                        enemy.knockDir = (byte) getOppositeDirection();
                    }
                    if (Game.leaderType == 1 && this.currentMove == 2) {
                        // The axis is picked from signed differences: a shooter at (100,100) and a
                        // target at (80,90) give 20 >= 10, so the knockback is horizontal. Since
                        // the target lies to the left, it is knocked left (3).
                        if (shooterOldX - enemyOldX >= shooterOldY - enemyOldY) {
                            if (enemyOldX > shooterOldX) {
                                enemy.knockDir = 4;
                            } else {
                                enemy.knockDir = 3;
                            }
                        } else if (enemyOldY > shooterOldY) {
                            enemy.knockDir = 2;
                        } else {
                            enemy.knockDir = 1;
                        }
                    } else {
                        enemy.direction = (byte) getOppositeDirection();
                    }
                    // Kind 10 targets only take damage from a rush (state 5). Damage is 98 to 112,
                    // not clamped, and the kill waits until the target is on the ground.
                    if (enemy.kind != 10 || state == 5) {
                        enemy.hp -= atk;
                        Game.showDamage(enemy, atk);
                    }
                    if (enemy.hp <= 0 && enemy.offsetY == 0 && enemy.faction != 0) {
                        GameHost.instance.killActor(enemy, enemy.faction);
                    }
                }
            }
        }
    }

    /**
     * 设定命中时的反应动作
     */
    private static void setHitReaction(ActorSprite target, ActorSprite shooter, int effectId) {
        // effectId -1 means the shooter's current move. Under leader type 0, column 22 of that
        // move names the effect: 0 means 39, and a negative value means none. Leader types 1 and 2
        // use 30 for move 3 and 29 otherwise, and a non-hero shooter always uses 29.
        if (shooter.faction == 0) {
            int moveId;
            if (effectId == -1) {
                moveId = shooter.currentMove;
            } else {
                moveId = effectId;
            }
            switch (Game.leaderType) {
                case 0: {
                    byte hitEffect = (byte) Game.skillValue(moveId, 22);
                    if (hitEffect >= 0) {
                        if (hitEffect == 0) {
                            target.startMove((byte) 39);
                            return;
                        }
                        target.startMove(hitEffect);
                        return;
                    }
                    break;
                }
                case 1:
                case 2:
                    switch (moveId) {
                        case 0:
                        case 1:
                        case 2:
                            target.startMove((byte) 29);
                            return;
                        case 3:
                            target.startMove((byte) 30);
                            return;
                        default:
                            target.startMove((byte) 29);
                            return;
                    }
                default:
                    break;
            }
            return;
        }
        target.startMove((byte) 29);
    }

    /**
     * 敌方攻击判定：检测并命中玩家方
     *
     * @return 是否命中
     */
    private boolean strikeTarget() {
        // Enemy-side attack: scans every actor, but only faction 0 actors with a part are tested.
        // The loop returns on the first hit, so each call strikes at most one hero.
        for (int j = 0; j < Game.actors.size(); j++) {
            ActorSprite hero = (ActorSprite) Game.actors.elementAt(j);
            if (hero.faction == 0 && hero.part != null) {
                int attX = posX + Game.cameraX + part.hitBox.x;
                int attY = posY + Game.cameraY + part.hitBox.y;
                int attW = part.hitBox.width;
                int attH = part.hitBox.height;
                int bodyX;
                int bodyY;
                int bodyW;
                int bodyH;
                if (hero.faction == 0) {
                    bodyX = hero.part.bodyBox.x + hero.worldOffsetX - hero.offsetX;
                    bodyY = hero.part.bodyBox.y + hero.worldOffsetY - hero.offsetY;
                    bodyW = hero.part.bodyBox.width;
                    bodyH = hero.part.bodyBox.height;
                } else {
                    bodyX = hero.posX + Game.cameraX + hero.part.bodyBox.x + hero.offsetX;
                    bodyY = hero.posY + Game.cameraY + hero.part.bodyBox.y + hero.offsetY;
                    bodyW = hero.part.bodyBox.width;
                    bodyH = hero.part.bodyBox.height;
                }
                if (!hero.isBusy() && Game.intersects(attX, attY, attW, attH, bodyX, bodyY, bodyW, bodyH)) {
                    hero.lastHitFrame = frameIdx;
                    // A special move has about a 3 in 11 chance to inflict its status through
                    // inflictStatus.
                    if (specialMove > 0 && specialMove <= 7 && Game.random(0, 10) > 7) {
                        hero.inflictStatus(specialMove, 2);
                    }
                    // comboLevel cycles through 0 to 3 as hits land: the fourth hit wraps it back
                    // to 0.
                    hero.attackLevel = 0;
                    hero.comboLevel++;
                    Game.comboTimer = 100;
                    if (hero.comboLevel > 3) {
                        hero.comboLevel = 0;
                    }
                    setHitReaction(hero, this, -1);
                    // recovering makes update skip this attacker's updateState for recoilFrames +
                    // 1 ticks, freezing its attack frame.
                    this.recovering = true;
                    hero.knockDir = this.direction;
                    hero.attackerState = this.state;
                    hero.state = 20;
                    hero.shakeSteps = 2;
                    hero.shakeStep = 0;
                    hero.frameIdx = 0;
                    int atk;
                    if (this.type == 13) {
                        atk = Game.random(55, 65);
                    } else {
                        // Type 13 rolls 55 to 65 damage, every other type 11 to 15; hp is clamped
                        // at 0 before the damage display.
                        atk = Game.random(11, 15);
                    }
                    hero.hp -= atk;
                    if (hero.hp < 0) {
                        hero.hp = 0;
                    }
                    Game.showDamage(hero, atk);
                    Game.onHeroHit();
                    return true;
                }
            }
        }
        return false;
    }

    public final void startAction(int action, int loop) {
        // Restarts from frame 0. Passing -1 clears the queued action and the count together,
        // returning control to the state machine.
        this.frameIdx = 0;
        this.queuedAction = (byte) action;
        this.sequenceCount = (byte) loop;
        if (this.queuedAction == -1) {
            this.sequenceCount = -1;
        }
    }

    /**
     * 每帧更新：延迟效果、计时器和状态
     */
    public final void update() {
        // The loop runs while the game is not paused.
        if (Game.paused) return;
        // 处理延迟生成效果队列
        for (int i = 0; i < spawnQueue.size(); i++) {
            int[] delaySpawnInfo = (int[]) spawnQueue.elementAt(i);
            if (Game.frameCount % delaySpawnInfo[1] == 0) {
                for (int j = 0; j < delaySpawnInfo[3]; j++) {
                    spawnEffect((byte) delaySpawnInfo[0],
                            delaySpawnInfo[5] - delaySpawnInfo[2] + 1,
                            (delaySpawnInfo[5] - delaySpawnInfo[2]) * delaySpawnInfo[4],
                            j,
                            delaySpawnInfo[3]);
                }
                delaySpawnInfo[2]--;
                if (delaySpawnInfo[2] <= 0) {
                    spawnQueue.removeElementAt(i--);
                }
            }
        }
        tickTimers();

        bobPhase++;
        if (bobPhase > 100) {
            // Wraps to between -399 and -100, depending on frameCount.
            bobPhase = -100 - (Game.frameCount % 300);
        }

        if (invulnTimer > 0) invulnTimer--;
        if (idleCooldown > 0) idleCooldown--;
        if (cooldown > 0) cooldown--;

        if (deathTimer > 0) {
            deathTimer--;
            if (deathTimer == 0) {
                GameHost.instance.onActorRemoved(faction, 0, 0);
                return;
            }
        }

        // During hit-stop the actor's state machine and animation stay frozen, while the timers
        // above keep running.
        if (!recovering) {
            updateState();
        } else {
            recoilTimer++;
            if (recoilTimer > recoilFrames) {
                recoilTimer = 0;
                recovering = false;
            }
        }

        speechTimer++;
        if (speechTimer > 40) {
            speechTimer++;
            healthBarShown = false;
        }
    }

    /**
     * 加入延迟生成效果队列
     */
    private void queueSpawn(int effectId, int interval, int repeats, int perTick, int spacing) {
        // The array is kept and mutated in place: update decrements slot 2 on each firing and
        // reads slot 5 to number the waves.
        int[] entry = new int[] {
            effectId,    // 0: 效果ID
            interval,    // 1: 间隔帧数
            repeats,     // 2: 剩余次数
            perTick,     // 3: 每次生成个数
            spacing,     // 4: 位移倍数
            repeats      // 5: 初始次数
        };
        spawnQueue.addElement(entry);
    }

    /**
     * 计时器与异常状态
     */
    private void tickTimers() {
        // 玩家才有冷却时间
        if (this.faction == 0) {
            // The cooldown table is static, and each faction 0 actor's tick decrements it once, so
            // the rate grows with the number of faction 0 actors updated per frame.
            for (int i = 0; i < moveCooldowns.length; i++) {
                if (moveCooldowns[i] > 0) {
                    moveCooldowns[i]--;
                }
            }
        }
        // 随时间恢复生命值
        if (healTimer > 0) {
            healTimer--;
            if (hp < maxHp) {
                hp++;
            }
        }

        if (hitTimer > 0) {
            hitTimer--;
        }
        // Effects 1, 3 and 7 overwrite speed values each tick, and 2 and 4 set flags. After 51
        // ticks everything is restored and stunTimer is set to 2.
        if (status > 0) {
            switch (status) {
                case 1:
                    this.moveSpeed = 0;
                    break;
                case 2:
                    this.slowed = true;
                    break;
                case 3:
                    this.moveSpeed = 1;
                    break;
                case 4:
                    this.frozen = true;
                    break;
                case 6:
                    // 持续掉血
                    if (hp > 0 && Game.frameCount % 20 == 0) {
                        // maxHp / 100 uses integer division: maxHp 250 loses 2 every 20 frames,
                        // and a maxHp below 100 loses nothing. hp is not clamped here.
                        hp -= maxHp / 100 * 1;
                        showHealthBar();
                    }
                    break;
                case 7:
                    this.maxSpeed = 0;
                    break;
                default:
                    break;
            }
            statusTime++;
            if (statusTime > 50) {
                // 解除异常状态
                this.moveSpeed = this.baseSpeed;
                this.maxSpeed = this.defaultMaxSpeed;
                this.slowed = false;
                this.frozen = false;
                this.stunTimer = 2;
                this.status = 0;
                this.statusTime = 0;
            }
        }
    }

    /**
     * 绘制名字
     *
     * @param g 图形画布
     */
    public final void paintSpeech(Graphics g) {
        if (this.speechShown) {
            // The text is centred 5 pixels right of posX and sits fontHeight + boxHeight + 5
            // pixels above posY, both shifted by the camera.
            int width = GameConfig.font.stringWidth(this.speech);
            int y = GameConfig.fontHeight + this.boxHeight + 5;
            g.setColor(0xFFFFFF);
            Game.drawOutlinedString(g, this.speech, this.posX + Game.cameraX - width / 2 + 5,
                    this.posY + Game.cameraY - y, 0, 0xFFFF00);
        }
    }

    /**
     * 按帧数据绘制sprite
     *
     * @param g       图形画布
     * @param screenX 绘制的屏幕x坐标
     * @param screenY 绘制的屏幕y坐标
     */
    private void paintFrames(Graphics g, int screenX, int screenY) {
        // Each part is a list of pieces. A piece names a cell of rects, which gives the source
        // area in bodyImage, plus a screen offset and a transform. The clip is narrowed to each
        // piece before it is drawn and is left set afterwards.
        try {
            if (part != null && bodyImage != null) {
                for (int j = 0; j < part.count; j++) {
                    short top = part.rectRows[j];
                    short bottom = part.rectCols[j];
                    Rect frame = rects[top][bottom];
                    g.setClip(screenX + part.offsetsX[j], screenY + part.offsetsY[j], frame.width, frame.height);
                    Game.drawRegion(g, bodyImage, frame.x, frame.y, frame.width, frame.height, part.transforms[j], screenX + part.offsetsX[j], screenY + part.offsetsY[j]);
                }
            }
        } catch (Exception e) {
            // A bad index in the frame data stops drawing this part and prints the current move.
            System.out.println("crdFileErr!!=" + currentMove);
        }
    }

    /**
     * 绘制血条和等级
     *
     * @param g  图形画布
     * @param barX 血条x
     * @param barY 血条y
     */
    private void paintHealthBar(Graphics g, int barX, int barY) {
        if (healthBarShown) {
            // 按与当前主角的等级差选颜色
            if (power + 3 < Game.heroes[Game.leaderType].power) {
                g.setColor(0xCDCDA8);
            } else if (power - 3 > Game.heroes[Game.leaderType].power) {
                g.setColor(0xFF4747);
            } else {
                g.setColor(0x162CFF);
            }
            // maxHp must be non-zero. hp 150 of 300 fills 10 of the 20 pixels.
            g.fillRect(barX, barY, hp * 20 / maxHp, 2);
            g.setColor(0x5D5D5D);
            g.drawRect(barX - 1, barY, 21, 2);
            String levelText = power + "";
            // Each extra digit moves the icon and number 3 pixels left, so level 15 shifts by 3.
            int shift = (levelText.length() - 1) * 3;
            g.drawImage(Game.levelIcon, barX + 2 - shift, barY - 8, 0);
            Game.drawNumber(g, Game.numberFont, power + "", barX + 15 - shift, barY - 8, 0);
        }
    }

    /**
     * 绘制sprite和标记
     *
     * @param g       图形画布
     * @param cameraX 摄像机X偏移
     * @param cameraY 摄像机Y偏移
     */
    public final void paintAt(Graphics g, int cameraX, int cameraY) {
        if (!visible) return;
        // 名字显示时长
        if (speechShown) {
            speechElapsed += Game.frameTime;
            if (speechElapsed > speechDuration) {
                speechShown = false;
                speech = null;
                speechElapsed = 0;
            }
        }

        int px = posX + cameraX;
        int py = posY + cameraY;

        // 影子随离地高度缩小
        int r = Math.abs(offsetY) / 10;
        if ((kind == 0 || kind == 1) && type != 98) {
            g.setColor(0x000000);
            g.fillArc(px - 2 + r, py + 2 + r, 15 - r * 2, 5 - (r > 3 ? 3 : r), 0, 360);
        }

        // Centres the 20-pixel bar on the body box: boxX -8 with width 16 gives px - 10.
        int charX = px + (boxX - (20 - boxWidth) / 2);
        int charY = py + 10;
        paintFrames(g, px + offsetX, py + offsetY);

        paintHealthBar(g, charX, charY);
        if (path.size() > 0) {
            for (int cellIndex = 0; cellIndex < path.size(); cellIndex++) {
                int[] cell = (int[]) path.elementAt(cellIndex);
                // PathFinder gives each cell as {x, y}: column first
                int col = cell[0];
                int row = cell[1];
                g.setColor(0xFF00FF);
                // Cells use Game's camera rather than the cameraX and cameraY arguments.
                g.drawRect(Game.cameraX + col * Game.tileWidth, Game.cameraY + row * Game.tileHeight, 15, 15);
                g.setColor(0xFFFFFF);
            }
        }

        if (showMarker && kind == 0) {
            // blinkStep swings between -2 and 2, turning round at each end.
            if (blinkDir) {
                blinkStep++;
                if (blinkStep > 1) {
                    blinkDir = false;
                }
            } else {
                blinkStep--;
                if (blinkStep < -1) {
                    blinkDir = true;
                }
            }

            // scriptPath starts with "/", so charAt(1) is the script name's first character, and a
            // name starting with '-' hides the marker.
            if (scriptPath.charAt(1) != '-' && Game.guideStep == 5) {
                Game.drawMarker(g, charX - 4, py + boxY - 19);
            }
        }
    }

    public final void inflictStatus(int status, int kind) {
        // Out-of-range ids skip the label but are still stored. statusTime is not reset, so a
        // status applied during another one inherits its elapsed time.
        if (status >= 1 && status < Game.statusNames.length) {
            showSpeech(Game.statusNames[status], 1000);
        }
        this.status = status;
    }

    public final void setPose(int index) {
        if (poses == null) {
            return;
        }
        // Pose 12 falls back to 8 when the pose list is too short for it, and any other
        // out-of-range index falls back to 0.
        if (index == 12 && index >= poses.length) {
            index = 8;
        }
        if (index < 0 || index >= poses.length) {
            index = 0;
        }
        this.pose = poses[index];
    }

    /**
     * 朝指定方向移动
     */
    public final void moveToward(int direction, int leftBound, int topBound, int rightBound, int bottomBound) {
        // A weight level above 4 halves only the vertical offset change: moveSpeed 6 gives
        // worldOffsetY +3. Horizontal moves and moveAxis use the full speed.
        int step = this.moveSpeed;
        if (this.weightLevel > 4) {
            step /= 2;
        }
        switch (direction) {
            case 1:
                if (this.worldOffsetY < bottomBound) {
                    this.worldOffsetY += step;
                    moveAxis(direction);
                    return;
                }
                break;
            case 2:
                if (this.worldOffsetY > topBound) {
                    this.worldOffsetY -= step;
                    moveAxis(direction);
                    return;
                }
                break;
            case 3:
                if (this.worldOffsetX < rightBound) {
                    this.worldOffsetX += this.moveSpeed;
                    moveAxis(direction);
                }
                break;
            case 4:
                if (this.worldOffsetX > leftBound) {
                    this.worldOffsetX -= this.moveSpeed;
                    moveAxis(direction);
                    return;
                }
                break;
            default:
                break;
        }
    }

    public final void moveAxis(int d) {
        // Direction 1 adds to posY and 3 adds to posX, which mirrors pushBack's mapping, where
        // knockDir 1 subtracts from posY.
        switch (d) {
            case 1:
                posY += moveSpeed;
                return;
            case 2:
                posY -= moveSpeed;
                return;
            case 3:
                posX += moveSpeed;
                break;
            case 4:
                posX -= moveSpeed;
                return;
            default:
                break;
        }
    }

    /**
     * True when the actor must not be hit: a guard state, an active idle or invulnerability
     * cooldown, or the level 3 spin.
     */
    public final boolean isBusy() {
        for (int i = 0; i < guardStates.length; i++) {
            if (this.state == guardStates[i]) {
                return true;
            }
        }
        if (idleCooldown > 0) {
            return true;
        }
        if (invulnTimer > 0) {
            return true;
        }
        if (this.state == 7 && this.attackLevel == 3) {
            return true;
        }
        return false;
    }

    public final boolean isIdle() {
        for (int i = 0; i < idleStates.length; i++) {
            if (state == idleStates[i]) {
                return true;
            }
        }
        return false;
    }

    private boolean isHurt() {
        for (int i = 0; i < hurtStates.length; i++) {
            if (state == hurtStates[i]) {
                return true;
            }
        }
        return false;
    }

    public final boolean isKnockedDown() {
        for (int i = 0; i < knockdownStates.length; i++) {
            if (state == knockdownStates[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * 设置朝向方向
     *
     * @param dir 朝向
     */
    public final void setFacing(int dir) {
        // Facing stays locked in any idleStates state, so a knocked-down or dying actor keeps its
        // direction. Values outside 1 to 4 are ignored.
        if (isIdle()) return;
        switch (dir) {
            case 1: direction = 1; return;
            case 2: direction = 2; return;
            case 3: direction = 3; return;
            case 4: direction = 4; break;
            default: break;
        }
    }

    /**
     * 反向朝向
     *
     * @param dir 方向
     */
    public final void setFacingOpposite(int dir) {
        // Goes through setFacing, so the same idle lock applies, and values outside 1 to 4 are
        // ignored.
        switch (dir) {
            case 1:
                setFacing(2);
                return;
            case 2:
                setFacing(1);
                return;
            case 3:
                setFacing(4);
                return;
            case 4:
                setFacing(3);
                break;
            default:
                break;
        }
    }
}
