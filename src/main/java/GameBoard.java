/*
 * Keeps the state of one battle and runs it. The constructor reads the card and zombie templates
 * from binary resources. Play uses the chosen card slots, a 5-row by 9-column grid whose cells can
 * stack up to three units through next links, the live zombies and a shared static list of
 * effects. update() clears dead units, lets zombies strike the top unit of their cell and applies
 * effect hits. tick() runs at most once every half second: it adds sun, marks lanes that hold
 * zombies, fires unit effects, counts down cooldowns and steps the wave scheduler. advanceStage
 * saves progress and drops the scheduler, so reset must run again before the next wave.
 */
import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

//本类 为游戏主控类
public final class GameBoard {
	
	public static Hashtable imageCache = new Hashtable(3);			// 图片缓存 避免反复读取
	/**
	 * Static, so it is shared by every board; reset and clearBoard leave it unchanged, while
	 * placeArm, tick and addSun change it.
	 */
	public static int sun = 0;										// 阳光
	public UnitSprite armCards[] = null;							// 所有卡牌类型
	/**
	 * Set only by a successful tryPick and read by placeArm to find the slot whose cost and
	 * cooldown apply, so tryPick must come before placeArm.
	 */
	private int selectedSlot = 0;									// 选中的槽位下标 (base index 0)
	public ActorSprite zombieTypes[] = null;						// 僵尸类别
	public Vector selectedCards = null;								// 选择的卡牌								
	/**
	 * A unit in a cell may carry a second layer in next and a third in next.next; update and
	 * updateArm act on the topmost one.
	 */
	public UnitSprite grid[][] = null; 								// 战场格子[行][列]
	public Vector zombies = null;									// 场上的僵尸
	public static Vector projectiles = new Vector();				// 场上的特效
	private WaveScheduler wave;
	private int maxProgress = 0;									// 进度条最大值
	/**
	 * checkWaveEnd reports this only while it is above 0; it turns into 100 when the last mode-0
	 * substage ends.
	 */
	public int pendingType = 0; 									// 关卡结束后解锁的卡牌下标
	public int mode = 0;											// 游戏模式
	public int stage = 0;
	public int substage = 0;
	public int stageCounter = 0;
	private int destroyedUnits = 0;										// 被摧毁的卡牌数
	private int fallenEnemies = 0;
	private int spent = 0;											// 已花费
	/**
	 * Grows by 2 once per second in tick, so starting at -30 keeps getProgress at 0 for the first
	 * 15 seconds.
	 */
	private int progressTicks = PROGRESS_DELAY;						// 当前进度
	public GameView game = null;
	/**
	 * Rebuilt on every tick from the zombies' rows; lanes marked false put most units to idle.
	 */
	public boolean[] laneActive = new boolean[NUM_ROWS];			// 当前有僵尸的行
	private long lastTick = 0l;										// 时间
	private boolean blink = false;									// 每次计时翻转的开关
	/**
	 * Holds slot instances from selectedCards; tick lowers each one's cooldown and removes it when
	 * the cooldown reaches 0.
	 */
	public Vector cooldowns = new Vector();							// 冷却中的卡牌
	public int[][] scriptData;										// 脚本数据(以load方式读取)
	
	private static final int PROGRESS_DELAY = -30;
	private static final int NUM_ROWS = 5;
	

	/**
	 * Both tables must be loaded before any copy, select or draw method runs, because all of them
	 * index armCards or zombieTypes.
	 */
	public GameBoard() {
		loadArms("/arms.bin");
		loadZombies("/zombie.bin");
	}

	/**
	 * Record layout per card: image path, frame count as text, two ignored strings, cooldown,
	 * period, an ignored int, cost, locked and health, after a leading count; type is the array
	 * index.
	 */
	private void loadArms(String path) {
		byte[] buf = ImageLoader.readResource(path);
		ByteArrayInputStream bais = new ByteArrayInputStream(buf);
		ProtocolRequest req = new ProtocolRequest();
		req.receive(bais);

		int count = req.readInt();
		armCards = new UnitSprite[count];

		CardData a = null;
		for (int i = 0; i < count; i++) {
			a = new CardData();
			a.type = i;
			a.image = ImageLoader.loadImage(imageCache, req.readString());
			// The frame count is stored as text, and a non-numeric value throws NumberFormatException.
			a.frameCount = Integer.parseInt(req.readString());
			req.readString();
			req.readString();
			a.cooldown = req.readInt();
			a.period = req.readInt();
			req.readInt();
			a.cost = req.readInt();
			a.locked = req.readInt();
			a.health = req.readInt();
			armCards[i] = new UnitSprite(a);
		}
	}

	/**
	 * Record layout per zombie, after a leading count: image path, frame count as text, two
	 * ignored strings, an ignored int, hp, damage and step.
	 */
	private void loadZombies(String path) {
		byte[] buf = ImageLoader.readResource(path);
		ByteArrayInputStream bais = new ByteArrayInputStream(buf);
		ProtocolRequest req = new ProtocolRequest();
		req.receive(bais);

		int count = req.readInt();
		zombieTypes = new ActorSprite[count];

		CardData z = null;
		for (int i = 0; i < count; i++) {
			z = new CardData();
			z.type = i;
			z.image = ImageLoader.loadImage(imageCache, req.readString());
			z.frameCount = Integer.parseInt(req.readString());
			req.readString();
			req.readString();
			req.readInt();
			z.hp = req.readInt();
			z.damage = req.readInt();
			z.step = req.readInt();
			zombieTypes[i] = new ActorSprite(z);
		}
	}

	/**
	 * The new unit is built from the template's CardData object, and index equals the card type
	 * because loadArms sets type to the array position.
	 */
	public final UnitSprite copyArm(int index) {
		return new UnitSprite(armCards[index].cardData);
	}
	/**
	 描述:选择卡牌 参数> 卡牌下标 index
	 返回值: 1 已加入 0 未加入 -1 已选满
	 */
	public final int selectArm(int index) {
		if(selectedCards==null) {
			selectedCards=new Vector(2);}
		// The slot limit is the smaller of the saved key-action value 5 and 10.
		if(selectedCards.size()>=game.saveData.getKeyAction(5)||selectedCards.size()==SCRIPT_TABLE_SIZE) return -1;	//已选满
		Enumeration e = selectedCards.elements();
		// The do-while walks the chosen cards: it returns 0 as soon as one has this type, and it
		// tries to add the card only once the enumeration is exhausted.
		do if(!e.hasMoreElements())											   			//该卡牌尚未被选择
		{
			if (armCards[index].status == 0) {
				armCards[index].status = 1;										   			//状态设为已选择
				selectedCards.addElement(copyArm(index));
				return 1;
			} 
			// Here the status is not 0, for example 2 after setStage locks it, yet in stage 0
			// cards 0 and 1 are still added.
			if(stage == 0 && index < 2)											   			 //stage0时前两张卡牌总可选择
			{
				armCards[index].status = 1;
				selectedCards.addElement(copyArm(index));					   	   		//加入到选择数组中
				return 1;
			} else
				return 0;
		}
		while (((UnitSprite) e.nextElement()).cardData.type != index);
		return 0;																   		//返回值为0 意味着该卡牌已被选择
	}

	public final boolean deselectArm(int index) {
		// index is a slot position in selectedCards, not a card type; the template's status is
		// reset to 0 whatever it was.
		if (selectedCards != null && selectedCards.size() > index && index >= 0) {	    //删除选择的卡牌
			UnitSprite c = (UnitSprite) selectedCards.elementAt(index);
			armCards[c.cardData.type].status = 0;									    //状态归0
			selectedCards.removeElementAt(index);
			return true;
		}
		return false;
	}
	
	
	/**
	 * An empty cell takes type 12 only on the special row and any other type except 12 and 15
	 * elsewhere. A type-12 cell takes a second layer of any type but 15, or type 15 as third layer
	 * once a second exists. Any other occupied cell takes only type 15, as its next layer.
	 */
	public final boolean placeArm(UnitSprite card, int row, int column) {			    //放置卡牌
		if (grid == null)
			grid = new UnitSprite[NUM_ROWS][9];										    //初始化战场

		boolean success = false;
		// Cost and cooldown come from this slot instance, not from card, so a valid selectedSlot
		// from tryPick is needed.
		UnitSprite selectedInstance = (UnitSprite) selectedCards.elementAt(selectedSlot);				//当前选中的卡牌

		if (grid[row][column] == null) {											    //当前所选中的格子为空
			if (isSpecialRow(row)) {												    //特殊行只能放置类型12
				if (card.cardData.type == 12)
				{
					card.setIdle();
					// When addAreaEffects returns true the card is not stored in the grid, but
					// cooldown and cost still apply, here and in the branches below.
					if (!UnitSprite.addAreaEffects(card)) {
						grid[row][column] = card;
					}
					selectedInstance.resetCooldown();
					cooldowns.addElement(selectedInstance);									// 增加当前冷却(卡牌冷却)
					success = true;
				}
			} 
			else if (card.cardData.type != 12 && card.cardData.type != 15)
			{
				card.setIdle();
				if ( !UnitSprite.addAreaEffects(card))
				{
					grid[row][column] = card;                               					// 放置卡牌到当前被指定的格子
				}
				selectedInstance.resetCooldown();
				cooldowns.addElement(selectedInstance);
				success = true;
			}
		} 
		else if (grid[row][column].cardData.type == 12)
		{
			if (grid[row][column].next != null && card.cardData.type == 15) 
			{
				card.setIdle();
				if ( !UnitSprite.addAreaEffects(card))                  							// 放置在第三层
					grid[row][column].next.next = card;
				selectedInstance.resetCooldown();
				cooldowns.addElement(selectedInstance);
				success = true;
			} else if (grid[row][column].next == null && card.cardData.type != 15) {  			// 放置在第二层
				card.setIdle();
				if ( !UnitSprite.addAreaEffects(card)) {
					grid[row][column].next = card;
				}
				selectedInstance.resetCooldown();
				cooldowns.addElement(selectedInstance);
				success = true;
			}
		} 
		else if (card.cardData.type == 15)
		{ 
			card.setIdle();
			if (!UnitSprite.addAreaEffects(card)) {
				grid[row][column].next = card;                              					// 放置在next层
			}
			selectedInstance.resetCooldown();
			cooldowns.addElement(selectedInstance);
			success = true;
		}

		// With infiniteFlag set, no sun is taken, but the cost is still added to spent.
		if (success) {																			//扣除成本
			if (!game.infiniteFlag)
				sun -= selectedInstance.cardData.cost;
			spent += selectedInstance.cardData.cost;
		}
		return success;
	}
	/**
	 描述: 当前实例拷贝 已初始化 (无论当前是何种实例)
	 @param type 加载到zombie的第type类型
	 */
	public final ActorSprite copyZombie(int type) {
		return new ActorSprite(zombieTypes[type].cardData);
	}
	/**
	 描述:重置游戏数据 初始化游戏数据
	 */
	public final void reset() {
		// maxProgress is ten progress steps per wave; for example a waveLimit of 6 gives 60.
		wave = new WaveScheduler(this);											//创建新的一轮进攻
		maxProgress = 10 * wave.waveLimit;											//进度条最大值
		progressTicks = 0;
		GameState.busy = false;
		grid = new UnitSprite[NUM_ROWS][9];											//重新规定了战场布局
		// The 0 set above is replaced here, so each stage starts with the same 15-second delay as
		// a new board.
		progressTicks = PROGRESS_DELAY;
	}
	/**
	描述:绘制所有卡牌
	参数:index为当前选择到的位置
	参数:x,y 为需要绘制到的起始位置
	 */
	public final void drawArms(Graphics g, int x, int y, int index) {							
		int length = armCards.length;															
		int x0 = x;																				 //记录起始位置x的数值
		for (int i = 0; i < length; i++) {
			UnitSprite a = armCards[i];
			a.drawAt(g, x, y);																	 //定位x，y绘制
			if (index == i)																		 //当前角标被选到
				ImageDrawer.drawImage(g, ImageLoader.loadImage(imageCache, "/s_szk.png"), x - 3, y - 1, 0);	 //画出选中框 位置为(x-3,y-1)
			// Cards sit five to a row at 35 px by 42 px; for example card 7 is drawn at (x+70,
			// y+42).
			x += 35;																			 //横向
			if (i % 5 == 4) {																	 //准备换行
				y += 42;																		 //纵向
				x = x0;																			 //横向
			}
		}
	}
	/**
	 描述:绘制所有僵尸类别
	 参数:x,y为绘制起点位置
	 */
	public final void drawZombies(Graphics g, int x, int y, int index) {
		int length = zombieTypes.length;
		int x0 = x;
		
		for (int i = 0; i < length; i++) {
			ActorSprite z = zombieTypes[i];
			z.paintPreview(g, x, y);
			if (index == i)
				ImageDrawer.drawImage(g, ImageLoader.loadImage(imageCache, "/s_szk1.png"), x - 3, y - 3, 0);
			// Zombies sit three to a row at 60 px by 43 px; for example zombie 4 is drawn at
			// (x+60, y+43).
			x += 60;
			if (i % 3 == 2) {
				y += 43;
				x = x0;
			}
		}
	}
	/**
	 描述:绘制卡牌预览 位置 为x,y
	 */
	public static void drawArmPreview(Graphics g, int x, int y, UnitSprite card) {
		card.drawCentered(g, x, y);
		// The name strips are 15 px tall and stacked by type, so type 3 reads rows 45 to 59; the
		// description image uses 48 px strips the same way.
		ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache, "/arm0.png"), 0, 15 * card.cardData.type,
				74, 15, 0, x + 30, y + 60, Graphics.TOP | Graphics.HCENTER );

		ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache, "/arm1.png"), 0, 48 * card.cardData.type, 
				119, 48, 0, x + 70, y + 10,  Graphics.TOP |  Graphics.LEFT  );
	}
	/**
	描述:绘制僵尸预览
	 */
	public static void drawZombiePreview(Graphics g, int x, int y, ActorSprite zombie) {
		zombie.paintCentered(g, x, y);
		// Same strip layout as drawArmPreview, taken from the zombie sheets.
		ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache, "/zom0.png"), 0, 15 * zombie.cardData.type, 
				74, 15, 0, x + 30, y + 60, Graphics.TOP | Graphics.HCENTER );

		ImageDrawer.drawRegion(g, ImageLoader.loadImage(imageCache, "/zom1.png"), 0, 48 * zombie.cardData.type, 
				119, 48, 0, x + 70, y + 10,  Graphics.TOP | Graphics.LEFT  );
	}
	/**
	 描述：复制指定的卡牌 并设为空闲状态
	 */
	public final UnitSprite takeArm(int index) {
		// armCards[index].cardData.type equals index, so this gives an idle copy of card index.
		UnitSprite a = copyArm(armCards[index].cardData.type);
		a.setIdle();
		return a;
	}
	/**
	 描述：复制指定的僵尸, 并且设置该僵尸为默认状态
	 */
	public final ActorSprite takeZombie(int index) {
		ActorSprite zombie = copyZombie(zombieTypes[index].cardData.type);
		zombie.setNormalSequence();
		return zombie;
	}
	/**
	 描述:更新卡牌 僵尸 和特效的状态
	 */
	public final void update() {
		if (grid != null) {
			// Only the topmost layer of a cell is checked for death, so a dead lower layer is
			// cleared only after the ones above it are gone.
			for (int i = 0; i < grid.length; i++)
				for (int j = 0; j < grid[i].length; j++) {
					if (grid[i][j] != null) {
						if (grid[i][j].next != null) {
							// delayTicks is set to 1 here, and the unit is cleared and counted in
							// destroyedUnits once it reads 5.
							if (grid[i][j].next.next != null) {									// 只处理最上层
								if (grid[i][j].next.next.health <= 0) {
									if (grid[i][j].next.next.delayTicks == 0) {					// 生命值耗尽后开始计时 计到5时移除
										grid[i][j].next.next.delayTicks = 1;
									} else if (grid[i][j].next.next.delayTicks == 5) {
										grid[i][j].next.next = null;
										destroyedUnits++;
									}
								}
							} else if (grid[i][j].next.health <= 0) {
								if (grid[i][j].next.delayTicks == 0) {
									grid[i][j].next.delayTicks = 1;
								} else if (grid[i][j].next.delayTicks == 5) {
									grid[i][j].next = null;
									destroyedUnits++;
								}
							}
						} else if (grid[i][j].health <= 0) {
							if (grid[i][j].delayTicks == 0) {
								grid[i][j].delayTicks = 1;
							} else if (grid[i][j].delayTicks == 5) {
								grid[i][j] = null;
								destroyedUnits++;
							}
						}
					}
				}
		}
		if (zombies != null) {									//遍历僵尸
			for (int k = 0; k < zombies.size(); k++) {
				ActorSprite zombie = (ActorSprite) zombies.elementAt(k);
				// State 3 zombies are removed only after the last animation frame, and each one
				// counts in fallenEnemies.
				if (zombie.state == 3) {
					if (zombie.getFrame() == zombie.getFrameSequenceLength() - 1) {	//动画播完后移除
						// k is decremented so that the zombie shifted into slot k is not skipped.
						zombies.removeElementAt(k--);
						fallenEnemies++;
					}
				} else if (zombie.state == 1) {
					int r = Grid.rowOf(zombie.posY);
					// The zombie's cell comes from its position, probed 10 px ahead; columns
					// outside 0 to 8 cause no contact.
					int c = Grid.columnOf(zombie.posX+10);
					if (c >= 0 && c < 9) {
						if (grid[r][c] != null) {
							if (grid[r][c].next != null) {	            					//如果当前第二层不为null 则计算当前第二层的位置
								if (grid[r][c].next.next != null) {							//第三层不为null 则计算第三层的位置
									// Only the top layer of the cell blocks the zombie. When
									// addSingleEffect reports the unit destroyed, that layer is
									// cleared and the zombie falls.
									if (grid[r][c].next.next.collidesAhead(zombie, false)) {
										boolean dead = UnitSprite.addSingleEffect(grid[r][c].next.next);
										if (dead) {
											grid[r][c].next.next = null;
											zombie.setFallSequence();
											// A type 7 zombie that destroys a third-layer unit
											// adds two type 0 zombies at its posX and posX+10.
											// They join the end of the list, so this same loop
											// processes them.
											if(zombie.cardData.type==7)
												for(int i=0;i<2;i++){
													ActorSprite a=copyZombie(0);
													a.posX=zombie.posX+i*10;
													a.posY=zombie.posY;
													a.setMoveSequence();
													zombies.addElement(a);
													}
										} else if (zombie.state == 1)
											zombie.engage(grid[r][c].next.next);
									}
								} else if (grid[r][c].next.collidesAhead(zombie, false)) {	    			//第二层 其他同上
									boolean dead = UnitSprite.addSingleEffect(grid[r][c].next);
									if (dead) {
										grid[r][c].next = null;
										zombie.setFallSequence();
									} else if (zombie.state == 1)
										zombie.engage(grid[r][c].next);
								}
							} else if (grid[r][c].collidesAhead(zombie, false)) {   //第一层
								boolean dead = UnitSprite.addSingleEffect(grid[r][c]);
								if (dead) {
									grid[r][c] = null;
									zombie.setFallSequence();
								} else if (zombie.state == 1)
									zombie.engage(grid[r][c]);
							}
						}
					}
				}
			}
		}
		if (projectiles != null) {                                  	//检测所有特效
			for (int i = 0; i < projectiles.size(); i++) {
				FloatEffect p = (FloatEffect) projectiles.elementAt(i);
				// An effect is dropped when its timer reaches 100 or isExpired reports true; only
				// the others are tested against zombies.
				if (p.timer == 100) {
					projectiles.removeElement(p);
				} else if (p.isExpired()) {
					projectiles.removeElement(p);
				} else {
					Enumeration e = zombies.elements();
					while (e.hasMoreElements()) {
						ActorSprite zombie = (ActorSprite) e.nextElement();
						if (zombie.state != 3) {
							if (p.hits(zombie)) {
								// Each hit adds the effect's amount to hp, and an hp of 0 or
								// less makes the zombie fall.
								zombie.hp += FloatEffect.getAmount(p.type);
								// Type 5 sets a wait count of 50 and type 11 sets one of 100, both
								// with waitMode 1.
								if (p.type == 5) {
									zombie.waitMode = 1;
									zombie.waitCount = 50;
								}
								else if (p.type == 11) {
									zombie.waitMode = 1;
									zombie.waitCount = 100;
								}
								if (zombie.hp <= 0) {
									zombie.setFallSequence();
								}
								if (p.type != 2 && p.type != 13) {   //类型2和13以外的特效命中后即刻删除
									projectiles.removeElement(p);
									break;
								}
							}
						}
					}
				}
			}
		}
	}
	/**
	 描述：计数 生成阳光
	 */
	public final void tick() {

		// Nothing advances outside mode 0, while busy, while a tip dialog is open, or within 500
		// ms of the last run.
		if (GameState.mode != 0) return;
		if(GameState.busy)return;
		
		if (TipDialog.instance != null) return;    

		if (lastTick + 500L > System.currentTimeMillis()) return;			//每0.5s计时一次
		lastTick = System.currentTimeMillis();

		// blink flips on each run, so progress gains 2 every second run, once per second.
		if (this.blink = !this.blink) {
			this.progressTicks += 2;
			// Java's remainder keeps the sign of the dividend, so negative values never give 2.
			// Starting from -30, the first 5 sun comes at 2 and then every 4 more, every two
			// seconds.
			if (this.stage != 2 && this.progressTicks % 4 == 2 && !game.infiniteFlag)
				sun += 5;
		}
		for (int i = 0; i < laneActive.length; i++)
			laneActive[i] = false;
		if (zombies != null) {
			for (int k = 0; k < zombies.size(); k++) {
				ActorSprite zombie = (ActorSprite) zombies.elementAt(k);
				// Before mode 3, each zombie passing the left edge raises the BattleView phase and
				// is removed. When the phase reaches 3 the game switches to mode 3 and plays the
				// fail music, and that zombie stays; in mode 3 such zombies are just removed.
				if (zombie.posX < 41) { //僵尸到达左侧边界
					if(GameState.mode !=3)
					{
					BattleView.setPhase(BattleView.getPhase()+1);
					if(BattleView.getPhase()==3)
					{GameState.mode =3;
					game.playFailMusic();}
					else 
					zombies.removeElementAt(k--);
					}
					else
						zombies.removeElementAt(k--);
				} else {
					laneActive[Grid.rowOf(zombie.posY)] = true;
				}
			}
		}
		if (grid != null) {
			for (int i = 0; i < grid.length; i++) {
				if (laneActive[i]) { 												//该行有僵尸
					for (int j = 0; j < grid[i].length; j++)
						updateArm(grid[i][j]);
				} else {
					for (int j = 0; j < grid[i].length; j++) {
						if (grid[i][j]!=null) {
							if (grid[i][j].cardData.type == 1
							|| grid[i][j].cardData.type == 17
							|| grid[i][j].cardData.type == 7) {   	//这些类型在无僵尸时也照常计时
								// The effect fires when phase equals period and phase then
								// restarts at 1, so a period of 4 fires every fourth run, every
								// two seconds.
								if (grid[i][j].cardData.period == grid[i][j].phase) {  	//达到时间间隔
									UnitSprite.addTypeEffect(grid[i][j]);
									grid[i][j].phase = 0;                              		//重置计数
								}
								if (grid[i][j].phase < grid[i][j].cardData.period) grid[i][j].phase++;
							} else {
								// Other types in a lane without zombies go idle and restart their
								// count from 0.
								grid[i][j].setIdle();									//设置为闲置
								grid[i][j].phase = 0;
							}
						}
					}
				}
			}
		}
		if (cooldowns == null) {
			return;
		}
		for (int k = 0; k < cooldowns.size(); k++) {				//冷却中
			UnitSprite a = (UnitSprite) cooldowns.elementAt(k);
		
			// A cooldown of N set by resetCooldown ends after N runs, N half-seconds.
			a.cooldown--;															//自减冷却
			if (a.cooldown == 0){													//如果冷却到0 移除
				cooldowns.removeElementAt(k--);
			}
		}
		
		if (wave != null) {
			wave.tick();
		}
		System.gc();
	}

	
	/**
	 描述 选取已选的卡牌 返回卡牌类型 -1为冷却中 -2为阳光不足 -3为已锁定
	 */
	public final int tryPick(int index) {
		UnitSprite a = (UnitSprite) selectedCards.elementAt(index);								//取出所选的卡槽 位置为index
		// Checks run in order: locked (ignored in stage 2, with a tip shown), cooldown, then cost;
		// for example a cost of 100 with 75 sun returns -2. Only a pass updates selectedSlot.
		if (stage != 2 && a.cardData.locked == 1) {
			TipDialog.showNumber(21, 0);
			return -3;
		}
		if (a.cooldown != 0)  return -1;                                                    //存在有冷却的情况
		if (a.cardData.cost > sun)
			return -2;
		selectedSlot = index;                                               //设置当前选择的位置具体为index
		return a.cardData.type;
	}
	
	/**
	 描述 僵尸全部消灭后 返回解锁的卡牌下标
	 */
	public final int checkWaveEnd() {
		
		if (wave == null) return 0;
		if(pendingType<=0) return 0;
		// A null zombies list counts as not cleared. pendingType is not reset here, so later calls
		// keep returning it until clearBoard sets it to 0.
		if(zombies!=null&&zombies.size()==0)
		{
			if(mode==0&&stage==3&&substage==4)
			{pendingType=100;}
			else
			{armCards[pendingType].status=0;}
			return pendingType;
		}
		
		return 0;
	}
	/**
	 描述:进入下一关 并保存进度
	 */
	public final void advanceStage() {
		if (mode == 1) {
			stage++;
			// Mode 1 cycles substages 0 to 4 and then wraps. stageCounter grows by wave.waveLimit+1, so
			// wave must still be set here.
			if(substage<=3){substage++;stageCounter+=wave.waveLimit+1;}else{
			substage = 0;
			stageCounter = 0;}
		} else {
			// Outside mode 1, stage 0 has substages 0 and 1, and later stages have 0 to 4. At
			// stage 3 substage 4 nothing changes; for example stage 1 substage 4 becomes stage 2
			// substage 0.
			if (stage == 0) {
				if (substage == 0) {
					substage++;
					stageCounter+=wave.waveLimit+1;
				} else {
					stage = 1;
					substage = 0;
					stageCounter = 0;
				}
			} else {
				if(substage<=3){substage++;stageCounter+=wave.waveLimit+1;}else
				if(stage!=3)
				{
				stageCounter = 0;
				substage = 0;
				stage++;
				}
			}
		}
		GameState.config.setValues(stage,substage,stageCounter);
		GameState.config.saveData();
		// The scheduler is dropped after the save, so getProgress and checkWaveEnd return 0 until
		// reset builds a new one.
		wave=null;
		System.gc();
	}
	/**
	 描述:清空当前所有卡牌 僵尸 和特效
	 */
	public final void clearBoard() {
		// Only selected templates get status 0 back; sun, cooldowns and the wave are not touched.
		if (selectedCards != null) {
			Enumeration e = selectedCards.elements();
			while (e.hasMoreElements()) {
				UnitSprite c = (UnitSprite) e.nextElement();
				armCards[c.cardData.type].status = 0;
			}
			selectedCards.removeAllElements();
		}
		if (grid != null) {
			for (int i = 0; i < grid.length; i++)
				for (int j = 0; j < grid[i].length; j++)
					grid[i][j] = null;
		}
		if (zombies != null)
			zombies.removeAllElements();
		if (projectiles != null)
			projectiles.removeAllElements();
		pendingType = 0;
		System.gc();
	}
	/**
	描述:设置关卡 并解锁对应数量的卡牌
	 */
	public final void setStage(int mode, int stage, int substage, int stageCounter) {
		this.mode = mode;
		this.stage = stage;
		this.substage = substage;
		this.stageCounter = stageCounter;
		// k is the count of unlocked cards; for example stage 2 substage 3 gives 2+5+3+1 = 11. k
		// must not exceed armCards.length.
		int k = 0;
		if (mode == 1) {
			k = armCards.length;
		} else {
			if (this.stage == 0)
				k = this.substage == 0 ? 1 : 2;
			else
				k = 2 + 5 * (this.stage - 1) + this.substage + 1;
		}
		for (int i = 0; i < k; i++) {
			armCards[i].status = 0;
		}
		for (int i = k; i < armCards.length; i++) {
			armCards[i].status = 2;
		}
	}
	/**
	 描述:读取关卡脚本文件
	 */
	public final void loadScript() {
		// Mode 1 always reads script4; otherwise the stage number picks the file.
		byte[] buf = ImageLoader.readResource("/script" + (mode == 1 ? 4:stage) + ".bin");
		ByteArrayInputStream bais = new ByteArrayInputStream(buf);
		ProtocolRequest req = new ProtocolRequest();
		req.receive(bais);
		// Layout: a row count, then for each row its length followed by that many ints, so rows
		// may differ in length.
		int size = req.readInt();
		scriptData = new int[size][];
		for (int i = 0; i < size; i++) {
			scriptData[i] = new int[req.readInt()];
			for (int j = 0; j < scriptData[i].length; j++) {
				scriptData[i][j] = req.readInt();
			}
		}
	}
	/**
	 描述 获得当前的进度百分比
	 */
	public final int getProgress() {
		if (wave == null || maxProgress == 0 || progressTicks <= 0) return 0;
		// Integer steps: with maxProgress 60 and progressTicks 60, this gives 30*100/60 = 50.
		return (progressTicks / 2 * 100 / maxProgress);
	}
	/**
	 描述:增加阳光
	 */
	public static void addSun(int i) {
		// With optionFlag set, the amount is added twice, so addSun(25) gives 50. Unlike tick's
		// sun, this ignores infiniteFlag.
		if (GameView.optionFlag) sun += i;
		sun += i;
	}
	/**
	 描述:刷新卡牌 先处理上层
	 */
	private boolean updateArm(UnitSprite a) {
		if (a == null) return false;
		// The recursion returns true for any unit, so when a layer sits above this unit, only that
		// top layer is updated.
		if (updateArm(a.next)) return true;
		if (a.variant == 0)
			a.setActive();
		if (a.cardData.period == a.phase) {
			UnitSprite.addTypeEffect(a);
			a.phase = 0;
		}
		if (a.phase < a.cardData.period) a.phase++;
		return true;
	}

	private boolean isSpecialRow(int index) {
		// Returns true only for row 2, and only in mode 1 or in mode 0 from stage 3 on.
		if ((mode != 1 && (mode != 0 || stage < 3)) || index != 2) return false;
		return true;
	}

	private static final int SCRIPT_TABLE_SIZE = 10;
}
