/*
 * Draws and runs the game on a full-screen canvas, with paint acting as a state machine on
 * gamestate: -10 splash, -9 load and init, -1 title, 0 play, 1 game over, 2 menu, 4 level up, and
 * -100 and -101 to save the ranking. Each paint draws the current state and may move to the next,
 * so several states last only one paint. keyPressed switches states and passes arrow keys to
 * processArrow, which checks them against the arrows makeArrow picks for each Player step cycle.
 * Game and ranking fields are static, and the MIDlet reads the ranking and sets gamestate.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Gamescreen extends FullCanvas{
    	Run runner;
    	Thread thread;
    	MIDlet midlet;
    	Random rnd;  
    	Nsound nsound;
    	
    private static Image chImg;
    private static Image pandaImg;
    private static Image bgImg;
    private static Image bgpatternImg;
    private static Image arrowImg;
    private static Image btitle01Img;
    private static Image lifeImg;
    private static Image hitcloudImg;
    private static Image btitle02Img;
    private static Image buttonImg;
	private static Image pattern01Img;
	private static Image maintitleImg;
	private static Image menuwordImg;
	private static Image pattern02Img;
	private static Image lvImg;
	private static Image nosImg;
	private static Image swordImg;
	
    
    private static Image mbounce;
    private static boolean con=false;
    
    Ranking rank;
    /**
     * Five ranking slots, with index 0 the top one; getRank swaps in the arrays from Ranking, and
     * insertRank shifts entries down to keep the order.
     */
    static String rankName[]=new String[5];
    static int	rankScore[]={0,0,0,0,0};
    static int	rankLevel[]={0,0,0,0,0};
    private static int	level=0;
    private static int	score=0;
    Player	player;
    private static int	pandaFlag;
	
    /**
     * Arrow codes as keyPressed maps them: 0 up, 1 down, 2 right, 3 left. Only the first arrowNum
     * entries (3 to 6) are used, and currentArrow counts those already matched.
     */
    private static int	arrowSet[]=	{0,0,0,0,0, 0};
    private static int	arrowNum=	6;
    private static int	currentArrow=	0;
    private static boolean	stepOK=false;
    
    /**
     * Starts at -10 so the first paint shows the splash before the images load.
     */
    static int		gamestate=-10;
    private static int	frame=0;
    private static int	selected=0;
    /**
     * Set on level-up so the next sub-layer pass skips the arrows once and clears the flag.
     */
    private static boolean fixing=false;
    
    
    public Gamescreen(MIDlet midlet){
	this.midlet = midlet;
	runner= new Run(this);
	thread= new Thread(runner);
	runner.sleepTime=100;
	thread.start();
	rnd= new Random();
	try{
    		mbounce=Image.createImage("/image/mbounce.png");
	}catch(Exception e){
	}
    }
    /**
     * Order matters: Player must exist before reset, which calls player.setup, and getRank needs
     * the Ranking made just before it.
     */
    private void init(){
	player=new Player();
	player.resetMotion();
	reset();
	player.setup();
	gamestate=-1;
	rank= new Ranking();
	getRank();
    }
    private void reset(){
	score=0;
	stepOK=false;
	currentArrow=0;
	pandaFlag=0;
	frame=0;
	
	level=1;
	player.setup();
	arrowNum=3;
	con=false;
    }
    private void loadImage(){
		try{
	    		chImg=Image.createImage("/image/ch.png");
	    		pandaImg=Image.createImage("/image/panda.png");
	    		
	    		bgImg=Image.createImage("/image/bg.png");
	    		bgpatternImg=Image.createImage("/image/bgpattern.png");	   
	    		arrowImg=Image.createImage("/image/arrow.png"); 
    			btitle01Img=Image.createImage("/image/btitle01.png");
    			btitle02Img=Image.createImage("/image/btitle02.png");
    			
    			lifeImg=Image.createImage("/image/life.png");
    			hitcloudImg=Image.createImage("/image/hitcloud.png");
				
				pattern01Img=Image.createImage("/image/pattern01.png");
				pattern02Img=Image.createImage("/image/pattern02.png");
				
				maintitleImg=Image.createImage("/image/maintitle.png");
				menuwordImg=Image.createImage("/image/menuword.png");
				buttonImg=Image.createImage("/image/button.png");
				
				lvImg=Image.createImage("/image/lv.png");
				nosImg=Image.createImage("/image/nos.png");
				swordImg=Image.createImage("/image/sword.png");
				nsound=new Nsound();
		}catch(Exception e){
		}
    }
    /**
     * Frames sit side by side in a strip of 97x24 cells. The method clips to one cell, shifts the
     * image left by f cells, then restores the full clip. The other strip painters work the same
     * way.
     */
    private void paintBigTitle01(Graphics g, int x, int y, int f){
		g.setClip(x, y, 97, 24);
    	g.drawImage(btitle01Img, x-f*97, y, Graphics.TOP|Graphics.LEFT);
		g.setClip(0, 0, S.screen_width, S.screen_height);		
    }  
    private void paintBigTitle02(Graphics g, int x, int y, int f){
		g.setClip(x, y, 81, 19);
    	g.drawImage(btitle02Img, x-f*81, y, Graphics.TOP|Graphics.LEFT);
    	g.setClip(0, 0, S.screen_width, S.screen_height);		
    }      
    /**
     * Draws the top 10-pixel bar: one life icon per remaining life, 9 pixels apart, then the score
     * as four digits and the level as two.
     */
    private void paintLife(Graphics g){
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, S.screen_width, 10);
		
	      		g.setColor(255, 252, 0);
	      		g.fillRect(25, 4, 50, 3);

		for(int i=0; i<player.life; i++){
		  g.drawImage(lifeImg,26+i*9, 2, Graphics.TOP|Graphics.LEFT);
		}
		g.setClip(76, 2, 20, 7);
    		
    		g.drawImage(swordImg, 76, 2, Graphics.TOP|Graphics.LEFT);
    		paintNumber(g, score, 95,2,4);
    		g.drawImage(lvImg, 2, 1, Graphics.TOP|Graphics.LEFT);
    		paintNumber(g, level, 0,2,2);
    }    
	private void open(){
		pandaFlag=4;
	}
	private void close(){
		pandaFlag=1;
	}
	/**
	 * Splits s into four decimal digits and draws the last l of them through 6x7 clips, shifting
	 * the digit strip left by digit*6. For s=345 and l=4 the digits are 0,3,4,5; with l=2 only 4
	 * and 5 are drawn, at x+12 and x+18.
	 */
	private void paintNumber(Graphics g, int s, int x, int y, int l){
		int[]  a=new int[4];
		a[0]=	(s/1000)%10;
		a[1]=	(s/100)%10;
		a[2]=	(s/10)%10;
		a[3]=	s%10;
		
		int i=4-l;
		while(i < 4){
			g.setClip(x+i*6, y, 6,7);
			g.drawImage(nosImg, x+i*6-(a[i]*6), y, Graphics.TOP|Graphics.LEFT);
			i++;
		}
		g.setClip(0, 0, S.screen_width, S.screen_height);		
	}
	/**
	 * True if s beats any slot; setting i to 100 ends the loop at the first hit.
	 */
	private boolean needRanking(int s){
		boolean b=false;
		for(int i=0; i<5; i++){
			if(s>rankScore[i]){
				b=true;
				i=100;
			}
		}
		return  b;
	}    
	/**
	 * Inserts at the first slot the score beats. With scores 50,40,30,20,10 and a score of 35, the
	 * entry goes to slot 2 and 10 drops out. Equal scores do not displace an entry.
	 */
	public void updateRank(String n){
		for(int i=0; i<5; i++){
			if(score>rankScore[i]){
				insertRank(score, n, 0, i);
				
				i=100;
			} 
		}
	}
	private void insertRank(int s, String n, int level, int r){
		for(int j=4; j>r; j--){
			rankName[j]=rankName[j-1];
			rankScore[j]=rankScore[j-1];
			rankLevel[j]=rankLevel[j-1];
		}
		rankName[r]=n;
		rankScore[r]=s;
		rankLevel[r]=level;
	}   
	void saveRank(){
	rank.save(rankScore,rankName,rankLevel,0);
	rank.saveData();
	}	
	private void getRank(){
		// Load high scores
		rankName=rank.getName();
		rankScore=rank.getScore();
		rankLevel=rank.getLevel();   
	}   
	/**
	 * Cycles 0..5; case 0 turns this into panda frames 0,1,2,2,1,0.
	 */
	private void moveFlag(){
		if (pandaFlag<5) pandaFlag++;
		else pandaFlag=0;
	}
	/**
	 * Fills the first arrowNum slots with codes 0..3 and clears progress for the new step.
	 */
	private void makeArrow(){
		//make arrows
		for (int i=0; i<arrowNum; i++)
			arrowSet[i]=getRand(4);
	stepOK=false;
	currentArrow=0;
	}
	/**
	 * A press counts only while the dancer moves forward before frame 6, and a wrong key is
	 * ignored. Matching all arrows sets stepOK and adds 10 points; each multiple of 100 starts the
	 * level-up state with a 20-paint countdown.
	 */
	private void processArrow(int i){
	if (currentArrow<arrowNum){
		if (player.frame<6 && player.dir==1){
		// correct arrow
		if (i==arrowSet[currentArrow]){					
			currentArrow++;
			if (currentArrow==arrowNum){
				stepOK=true;
				score+=10;
				if (score%100==0){
					gamestate=4;
					frame=20;
				}
			}
		}
		}
	}
	}
	private void paintMenuWord(Graphics g, int x, int y, int f){
		g.setClip(x, y, 51, 6);
		g.drawImage(menuwordImg, x-f*51, y, Graphics.TOP|Graphics.LEFT);
		g.setClip(0, 0, S.screen_width, S.screen_height);
	}
	/**
	 * Arrows are 8x8 cells: column f picks the direction, and row i is 1 for an arrow already
	 * matched.
	 */
	private void paintArrow(Graphics g, int x, int y, int f, int i){
		g.setClip(x, y, 8, 8);
    		g.drawImage(arrowImg, x-f*8, y-i*8, Graphics.TOP|Graphics.LEFT);
    	
	}
	private void paintMainMenu(Graphics g){
		for(int i=0; i<S.screen_width; i+=30){
			for(int j=0; j<S.screen_height; j+=30){
				g.drawImage(pattern02Img, i, j, Graphics.TOP|Graphics.LEFT);
			}
		}
		
		
		// The box and the dancer icon follow the selection, 14 pixels per item; item 0, Continue,
		// is drawn only when con is set.
		paintSelectBox(g, 25,31+selected*14);
		paintPlayer(g, 10,25+selected*14,0);
	if (con){
		paintMenuWord(g, 46, 34, 0);
	}
		paintMenuWord(g, 45, 48, 1);
	if (nsound.ok){
		paintMenuWord(g, 46, 62, 2);
	}else{
		paintMenuWord(g, 46, 62, 3);
	}
		paintMenuWord(g, 41, 76, 4);
		paintMenuWord(g, 43, 89, 5);
		paintMenuWord(g, 60, 103, 6);

		paintBigTitle01(g, 15, 3, 0);

	}
	private void paintSelectBox(Graphics g, int x, int y){
	g.setColor(0, 0, 0);
	
		g.fillRect(x, y, 78, 11);
	g.setColor(255, 0, 0);
	g.drawRect(x, y, 78, 11);

	}

	private void paintMenu(Graphics g){
	g.setClip(0, 0, S.screen_width, S.screen_height);
	g.setColor(203, 255, 182);
	g.fillRect(0, 118, 35, 10);
	g.fillRect(96, 118, 32, 10);
	g.setColor(152, 89, 0);
	
	
	g.drawRect(35, 114, 61, 14);
	g.setColor(254, 255, 182);
	g.drawRect(36, 115, 59, 13);
	g.setColor(175, 159, 254);
	g.drawRect(37, 116, 57, 12);
	
	g.setColor(0, 0, 0);
	g.fillRect(38, 117, 55, 10);
	}
	private void paintPanda(Graphics g, int x, int y, int f){
    	g.setClip(x, y, 122,31);
    	g.drawImage(pandaImg, x, y-31*f, Graphics.TOP|Graphics.LEFT);
    }
    
    /**
     * Dancer frames run horizontally, 41 pixels each. Case 0 uses animFlag while stepping back, 2
     * stepping forward, 3 on a success and 5 on a miss.
     */
    private void paintPlayer(Graphics g, int x, int y, int f){
    	g.setClip(x, y, 41,35);
    	g.drawImage(chImg, x-41*f, y, Graphics.TOP|Graphics.LEFT);
    }
    private void paintBG(Graphics g){
	// add BG images
	g.drawImage(bgImg, 0, 10, Graphics.TOP|Graphics.LEFT);
	for(int i=0; i<63; i+=30) {
			for(int j=0; j<S.screen_width; j+=30) {
				g.drawImage(bgpatternImg, 0+j, 64+i, Graphics.TOP|Graphics.LEFT);
			}
	}
    }  
    
    /**
     * Rectangles overlap only when they share area, so touching edges (for example ax=0, aw=10,
     * tx=10) give false.
     */
    private boolean isTouch(int ax, int ay, int aw, int ah, int tx, int ty, int tw, int th){
    	boolean b=false;
    	if (ax<tx+tw && ax+aw>tx && ay<ty+th && ay+ah>ty) b=true;
    	return b;
    }
	private void paintButton(Graphics g, int x, int y, int f){
    	g.setClip(x, y, 28, 8);
    	g.drawImage(buttonImg, x-f*28, y, Graphics.TOP|Graphics.LEFT);
	g.setClip(0, 0, S.screen_width, S.screen_height);		
	}
    private void paintArrow(Graphics g){
	for(int i=0; i<arrowNum; i++) {
		if (i<currentArrow){
			paintArrow(g, 38+i*9, 118, arrowSet[i],1);
		}else{
			paintArrow(g, 38+i*9, 118, arrowSet[i],0);
		}
	}
    }
    private int getRand(int n){
	return Math.abs(rnd.nextInt() % n);
    }
    public void paint(Graphics g){
	g.setColor(255,255,255);
	g.fillRect(0,0,S.screen_width,S.screen_height);
	 switch(gamestate) {
	// The wait message from -100 was shown on the previous paint; the ranking is saved here, then
	// the title returns.
	case -101:
		saveRank();
		
		gamestate=-1;
		
		break;
	case -100:
		g.setColor(0,0,0);
		g.fillRect(0,0,S.screen_width,S.screen_height);
		g.setColor(255,255,255);
		g.drawString("Please wait", 64, 60, Graphics.TOP|Graphics.HCENTER);
		
		gamestate=-101;
		break;
	case -10:
		g.drawImage(mbounce, 1, 20, Graphics.TOP|Graphics.LEFT);
		g.setColor(0, 0, 0);
		g.drawString("loading.....", 30, 50, Graphics.TOP|Graphics.LEFT);
		gamestate=-9;
		break;
	case -9:
		loadImage();
		init();
		break;
	case -1:
		//open image
			for(int i=0; i<S.screen_width; i+=59) {
				for(int j=0; j<S.screen_height; j+=28) {
					g.drawImage(pattern01Img, i, j, Graphics.TOP|Graphics.LEFT);
				}
			}

			g.drawImage(maintitleImg, 3, 11, Graphics.TOP|Graphics.LEFT);
			paintPlayer(g,45,70,0);
			paintButton(g,1,118,0);

		        break;
	case 0:
		paintBG(g);
		moveFlag();
		// Runs while frame is 0 before move, which is the start of each forward pass.
		if (player.frame==0){
			makeArrow();
		}
		// Panda frame 3 is drawn at frame 8, and at frame 6 when the step was missed.
		if ((player.frame==8)||(player.frame==6 && !stepOK)){
			paintPanda(g, 3,70,3);
		}else{
			if (pandaFlag<3){
				paintPanda(g, 3,70,pandaFlag);
			}else{
				paintPanda(g, 3,70,5-pandaFlag);
			}
		}
		// move player
	
		player.move();
		// Forward poses use pos[frame-3], so frames 4..8 map to entries 1..5; frames below 4 all
		// use entry 0.
		if (player.frame<4){// back step
			paintPlayer(g, player.pos[0][0], player.pos[0][1],player.animFlag);
		}else{//front step
		// Frame 5 is reached both going up and going down, so the sound plays twice per cycle.
		if (player.frame==5){
			nsound.start();
		}
			if ((player.frame==8)||(player.frame==6)){
				if (stepOK){//correct
					paintPlayer(g, player.pos[player.frame-3][0], player.pos[player.frame-3][1],3);
				}else{//wrong
			// dir is still 1 on the paint where frame reaches 8, so a miss costs one life per
			// cycle; the sixth miss starts the game-over countdown.
			if (player.frame==8 && player.dir==1){
				
				if (player.life>1)
					player.life--;
				else{
					player.life=0;
					gamestate=1;
					frame=20;
				}
			}
					paintPlayer(g, player.pos[player.frame-3][0], player.pos[player.frame-3][1],5);
					for(int i=0; i<3; i++){
						g.drawImage(hitcloudImg, player.pos[player.frame-3][0]+getRand(25), player.pos[player.frame-3][1]+getRand(10)+16,Graphics.TOP|Graphics.LEFT);
					}
				}
			}else{
				paintPlayer(g, player.pos[player.frame-3][0], player.pos[player.frame-3][1],2);
			}
		}
		
				if (player.frame>=6){
					if (!stepOK){
						paintBigTitle02(g, 27, 30, 1);
					}else{
						paintBigTitle02(g, 40, 30, 0);
					}
		
			        }
		 break;
	case 1:
		paintBG(g); 
		paintPanda(g, 3,70,0);
		paintBigTitle01(g, 15, 40, 3);
		paintMenu(g);
		// Counts down 20 paints, then asks for a name if the score ranks, otherwise resets to the
		// title.
		if (frame>0){
			frame--;
		}else{
			if (needRanking(score)){
				rank.saveState(0,0);
				((BamboDance)midlet).enterName();
			}else{
				reset();
				gamestate=-1;
			}
		}	
		break;
	case 2:
		paintMainMenu(g);
		paintButton(g,1,118,3);

		break;
	case 4:
		paintBG(g);
		paintPanda(g, 3,70,0);
		paintBigTitle01(g, 15, 40, 2);
		paintMenu(g);
		// After 20 paints the next level starts with one more arrow, up to a cap of 6, so the 3
		// arrows at level 1 become 6 at level 4.
		if (frame>0){
			frame--;
		}else{
			player.resetMotion();
			stepOK=false;
			currentArrow=0;
			pandaFlag=0;			
			
			fixing=true;
			
			frame=0;
			gamestate=0;
			level++;
		if (arrowNum<6)
			arrowNum++;
	} 
  	   break;
	}
	
	//sub-layer
	if (gamestate>-5){
		if (!(gamestate==0 || gamestate==1 || gamestate==4)){
		
		}else{
			paintMenu(g);
			// Arrows show only during the forward phase up to frame 6.
			if (player.frame<7 && player.dir==1){
				if (fixing){
					fixing=false;
				}else{
					paintArrow(g);
				}
			}  
			g.setClip(0, 0, S.screen_width, S.screen_height);
			paintLife(g);	
			paintButton(g,1, 118,0);
		}

		if (gamestate==-1||gamestate==2){
			paintButton(g,112,118,2);
		}else{
			paintButton(g,112,118,1);
		}


			g.setClip(0, 0, S.screen_width, S.screen_height);
			g.setColor(0, 0, 0);
			g.drawRect(0, 0, S.screen_width, S.screen_height);
	}
   	
   	}
    
    public void keyPressed(int keyCode){
	int gameAction=getGameAction(keyCode);
	
	// Soft key 2 exits from the title or the menu, and otherwise drops back to the title.
	if (keyCode==KEY_SOFTKEY2){
		if (gamestate== -1 || gamestate==2){
	    		((BamboDance)midlet).destroyApp(true);
		}else{
			gamestate=-1;
		}
	}else if (keyCode==KEY_SOFTKEY1){
  		switch (gamestate){
  		case -1:
  			gamestate=2;
  			selected=1;
  			con=false;
  			break;
  		case 0:
			selected=0;
			con=true;
			gamestate=2;
			break;
  		case 2:
  		// Items: 0 continue, 1 new game, 2 sound toggle, 3 instructions, 4 high scores, 5 about.
  		switch (selected){
  		
  		case 0:  
  			gamestate=0;
  			break;
  		case 1:
	    		reset();
	    		gamestate=0;
	    		break;
	    	case 2:if (nsound.ok){
				nsound.ok=false;
			}else{
				nsound.ok=true;
			}
  			break;
	      	case 3:
  			((BamboDance)midlet).showForm();
  			break;
	      	case 4:
	    		((BamboDance)midlet).showScore();
  			break;
  			
  		case 5:
  			((BamboDance)midlet).showAbout();
	    		break;
  		}
 		break;
  		}
  	}else if(gamestate == 0){
	switch(gameAction){
	    case UP:
	    	processArrow(0);
	    	break;
	    case RIGHT:

	    	processArrow(2);
	    	break;
	    case LEFT:
	    	processArrow(3);
	    	break;
	    case DOWN:
	    	processArrow(1);
	    	break;
	}
  	}else if (gamestate==2){
  	switch(gameAction){
	    case UP:
	    // Selection wraps; without con the range is 1..5, so the hidden Continue item cannot be
	    // chosen.
	    if (con){
	    	if (selected>0){
	    		selected--;
	    	}else{
	    		selected=5;
	    	}
    		}else{
	    	if (selected>1){
	    		selected--;
	    	}else{
	    		selected=5;
	    	}
    		}
	    	break;
	    case DOWN:
	    if (con){
	    	if (selected<5){
	    		selected++;
	    	}else{
	    		selected=0;
	    	}
    		}else{
	    	if (selected<5){
	    		selected++;
	    	}else{
	    		selected=1;
	    	}
    		}
    		break;
    	}
  	}
    }
    
    public void keyReleased(int keyCode){
	
    }
}
